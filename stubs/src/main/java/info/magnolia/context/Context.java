package info.magnolia.context;

import java.util.HashMap;
import java.util.Map;

import javax.jcr.RepositoryException;
import javax.jcr.Session;
import javax.jcr.SimpleCredentials;

import org.apache.jackrabbit.oak.jcr.Jcr;

/**
 * Stand-in for the CMS host's context: one session a workspace, each on an in-memory Oak repository.
 */
public class Context {

    private final Map<String, Session> sessions = new HashMap<>();

    public Session getJCRSession(String workspace) throws RepositoryException {
        Session session = sessions.get(workspace);
        if (session == null) {
            session = new Jcr().with(workspace).createRepository().login(new SimpleCredentials("admin", "admin".toCharArray()), workspace);
            session.getWorkspace().getNamespaceRegistry().registerNamespace("mgnl", "urn:mgnl");
            sessions.put(workspace, session);
        }
        return session;
    }
}
