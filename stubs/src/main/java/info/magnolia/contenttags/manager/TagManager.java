package info.magnolia.contenttags.manager;

import java.util.Set;

import javax.jcr.Node;
import javax.jcr.RepositoryException;

/**
 * Stand-in for the CMS host's tag manager: a node's tags are its multi-valued mgnl:tags.
 */
public class TagManager {

    public void setTags(Node node, Set<String> tags) throws RepositoryException {
        node.setProperty("mgnl:tags", tags.toArray(new String[0]));
        node.getSession().save();
    }
}
