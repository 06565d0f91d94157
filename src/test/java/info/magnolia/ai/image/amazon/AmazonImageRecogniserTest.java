/*
 * Runs AmazonImageRecogniser against the local RekognitionStandIn server, feeding it one-row
 * images built in memory and flattening each label to a "name confidence" string so whole lists
 * compare with assertEquals. JUnit makes a new instance, and so a fresh configuration, for each
 * test, so settings one test changes do not reach another. The context is made once for the class.
 */
package info.magnolia.ai.image.amazon;

import static org.junit.Assert.*;

import info.magnolia.context.Context;
import info.magnolia.keystore.registry.PasswordRegistry;
import info.magnolia.license.License;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Test;

import stubs.RekognitionStandIn;
import stubs.TagImages;

/**
 * Tests the recogniser against the Rekognition stand-in.
 */
public class AmazonImageRecogniserTest {

    private static Context context;
    private final AmazonImageRecogniserConfiguration configuration = TagImages.configuration();

    @BeforeClass
    public static void startRekognition() throws Exception {
        RekognitionStandIn.start();
        context = TagImages.context();
    }

    /**
     * A one-row image of the given pixels.
     */
    public static byte[] image(String format, int... pixels) throws Exception {
        // The image is one row of pixels.length pixels, so each colour's confidence is its plain
        // share of the values given. Passing no pixels means width 0, which BufferedImage rejects.
        BufferedImage image = new BufferedImage(pixels.length, 1, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, pixels.length, 1, pixels, 0, pixels.length);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, format, bytes);
        return bytes.toByteArray();
    }

    private List<String> recognise(byte[] bytes) throws Exception {
        return new AmazonImageRecogniser(() -> configuration, new PasswordRegistry(context), context).recognise(bytes).stream()
                .map(label -> label.getLabel() + " " + label.getConfidence()).collect(Collectors.toList());
    }

    @Test
    public void labelsAreBoundByMaxLabelsAndMinConfidence() throws Exception {
        byte[] png = image("png", 0xff0000, 0xff0000, 0xff0000, 0xff0000, 0x0000ff, 0x0000ff, 0x00ff00, 0xffffff);
        // Of eight pixels, red has 4 (50%), blue 2 (25%), and green and white 1 each (12.5%). A
        // floor of 20 drops the last two, and the labels come most frequent first.
        configuration.setMinConfidence(20);
        assertEquals(List.of("Red 50.0", "Blue 25.0"), recognise(png));
        configuration.setMaxLabels(1);
        assertEquals(List.of("Red 50.0"), recognise(png));
    }

    @Test
    public void unsupportedFormatGivesNoLabels() throws Exception {
        // gif is not among the configured formats, jpeg and png, and the expected result is an
        // empty list, not an exception.
        assertEquals(List.of(), recognise(image("gif", 0xff0000)));
    }

    @Test(expected = IllegalArgumentException.class)
    public void missingKeystoreNodesFailConstruction() throws Exception {
        // This Context's keystore lacks the aws-credentials nodes that TagImages.context adds, so
        // construction must fail.
        Context context = new Context();
        new AmazonImageRecogniser(() -> configuration, new PasswordRegistry(context), context);
    }

    @Test
    public void licenceWithNoKeyIsValid() {
        // An empty License must still get status 0, the value TagImages.host requires before it
        // builds the service.
        assertEquals(0, configuration.checkLicense(new License()).getStatus());
    }
}
