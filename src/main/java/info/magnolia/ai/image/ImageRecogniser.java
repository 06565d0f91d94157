package info.magnolia.ai.image;

import java.util.Collection;

/**
 * Recognises what an image shows.
 */
public interface ImageRecogniser {

    /**
     * The Amazon implementation returns an empty list for formats it does not support.
     */
    Collection<ImageLabel> recognise(byte[] bytes);
}
