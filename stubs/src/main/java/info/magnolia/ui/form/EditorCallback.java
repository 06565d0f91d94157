package info.magnolia.ui.form;

/**
 * Stand-in for the CMS host's callback told when a dialog's action succeeds.
 */
public interface EditorCallback {

    void onSuccess(String actionName);
}
