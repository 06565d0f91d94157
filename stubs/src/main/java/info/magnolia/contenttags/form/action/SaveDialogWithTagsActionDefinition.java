package info.magnolia.contenttags.form.action;

/**
 * Stand-in for the CMS host's definition of the tags dialog's save action.
 */
public class SaveDialogWithTagsActionDefinition {

    private Class<?> implementationClass = SaveDialogWithTagsAction.class;

    public Class<?> getImplementationClass() {
        return implementationClass;
    }

    public void setImplementationClass(Class<?> implementationClass) {
        this.implementationClass = implementationClass;
    }
}
