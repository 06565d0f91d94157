package info.magnolia.ui.api.action;

/**
 * Stand-in for the CMS host's failure of an action.
 */
public class ActionExecutionException extends Exception {

    public ActionExecutionException(Throwable cause) {
        super(cause);
    }
}
