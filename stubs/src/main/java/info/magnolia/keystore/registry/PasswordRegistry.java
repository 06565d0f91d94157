package info.magnolia.keystore.registry;

import info.magnolia.context.Context;

import javax.jcr.RepositoryException;

/**
 * Stand-in for the CMS host's password registry: a password is the plain "value" property of its
 * node in the keystore workspace.
 */
public class PasswordRegistry {

    private final Context context;

    public PasswordRegistry(Context context) {
        this.context = context;
    }

    public Password getPassword(String id) throws RepositoryException {
        String value = context.getJCRSession("keystore").getNodeByIdentifier(id).getProperty("value").getString();
        return () -> value;
    }

    /**
     * A stored password.
     */
    public interface Password {

        String getDecryptedValue();
    }
}
