package info.magnolia.ai.image;

import info.magnolia.context.Context;

import javax.jcr.RepositoryException;
import javax.jcr.Session;

/**
 * The image recognition module: records on an image that its recognition was attempted.
 */
public class ImageRecognitionModule {

    /**
     * Fails with PathNotFoundException if no node is at path; the save also commits any other
     * pending change in the dam session.
     */
    public static void markAsRecognitionAttempted(Context context, String path) throws RepositoryException {
        Session session = context.getJCRSession("dam");
        session.getNode(path).setProperty("recognitionAttempted", true);
        session.save();
    }
}
