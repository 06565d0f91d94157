package info.magnolia.ui.vaadin.integration.jcr;

import com.vaadin.v7.data.util.PropertysetItem;

import java.util.Collection;

import javax.jcr.Node;
import javax.jcr.RepositoryException;

/**
 * Stand-in for the CMS host's form item over a JCR node.
 */
public class JcrNodeAdapter extends PropertysetItem {

    private final Node node;

    public JcrNodeAdapter(Node node) {
        this.node = node;
    }

    public Node getJcrItem() {
        return node;
    }

    /**
     * Writes the item's values to its node, a collection as a multi-valued property.
     */
    public Node applyChanges() throws RepositoryException {
        for (Object id : getItemPropertyIds()) {
            Object value = getItemProperty(id).getValue();
            if (value instanceof Collection) {
                node.setProperty((String) id, ((Collection<?>) value).toArray(new String[0]));
            } else if (value != null) {
                node.setProperty((String) id, value.toString());
            }
        }
        return node;
    }
}
