/*
 * Definition whose implementation class is SaveDialogWithRecognisedTagsAction, so configuring this
 * definition makes the dialog run the recognised-tags save.
 */
package info.magnolia.ai.image.contenttags.form.action;

import info.magnolia.contenttags.form.action.SaveDialogWithTagsActionDefinition;

public class SaveDialogWithRecognisedTagsActionDefinition extends SaveDialogWithTagsActionDefinition {

    public SaveDialogWithRecognisedTagsActionDefinition() {
        setImplementationClass(SaveDialogWithRecognisedTagsAction.class);
    }
}
