package info.magnolia.ai.image;

/**
 * A label recognised in an image, with its confidence.
 */
public class ImageLabel {

    private final String label;
    private final float confidence;

    /**
     * Confidence is stored as given, with no range check; the Amazon recogniser passes
     * Rekognition's percentage.
     */
    public ImageLabel(String label, float confidence) {
        this.label = label;
        this.confidence = confidence;
    }

    public String getLabel() {
        return label;
    }

    public float getConfidence() {
        return confidence;
    }
}
