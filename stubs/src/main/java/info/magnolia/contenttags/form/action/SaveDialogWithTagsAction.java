package info.magnolia.contenttags.form.action;

import com.vaadin.v7.data.Item;

import info.magnolia.contenttags.manager.TagManager;
import info.magnolia.ui.api.action.ActionExecutionException;
import info.magnolia.ui.form.EditorCallback;
import info.magnolia.ui.form.EditorValidator;
import info.magnolia.ui.vaadin.integration.jcr.JcrNodeAdapter;

import javax.jcr.RepositoryException;

/**
 * Stand-in for the CMS host's save action of the tags dialog: saves a valid form's values, tags
 * included, to its node.
 */
public class SaveDialogWithTagsAction {

    private final Item item;
    private final EditorValidator validator;
    private final EditorCallback callback;

    public SaveDialogWithTagsAction(SaveDialogWithTagsActionDefinition definition, Item item, EditorValidator validator, EditorCallback callback, TagManager tagManager) {
        this.item = item;
        this.validator = validator;
        this.callback = callback;
    }

    protected boolean validateForm() {
        return validator.isValid();
    }

    public void execute() throws ActionExecutionException {
        if (validateForm()) {
            try {
                ((JcrNodeAdapter) item).applyChanges().getSession().save();
            } catch (RepositoryException e) {
                throw new ActionExecutionException(e);
            }
            callback.onSuccess("commit");
        }
    }
}
