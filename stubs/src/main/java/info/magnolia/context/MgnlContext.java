package info.magnolia.context;

/**
 * Stand-in for the CMS host's holder of the current context, which the host sets.
 */
public final class MgnlContext {

    private static Context instance;

    public static Context getInstance() {
        return instance;
    }

    public static void setInstance(Context context) {
        instance = context;
    }
}
