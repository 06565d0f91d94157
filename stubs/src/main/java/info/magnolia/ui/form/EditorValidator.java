package info.magnolia.ui.form;

/**
 * Stand-in for the CMS host's validator of a dialog's form.
 */
public interface EditorValidator {

    boolean isValid();
}
