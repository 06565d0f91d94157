/*
 * Saves asset nodes through the recognising action by way of TagImages.upload, then reads back
 * mgnl:tags and the recognitionAttempted mark. The RekognitionStandIn server and the host are
 * started once for the class. All uploads go into one shared dam session, so each test uses its
 * own node name.
 */
package info.magnolia.ai.image.contenttags.form.action;

import static info.magnolia.ai.image.amazon.AmazonImageRecogniserTest.image;
import static org.junit.Assert.*;
import static stubs.TagImages.tags;
import static stubs.TagImages.upload;

import info.magnolia.ai.image.ImageRecognitionService;

import java.util.List;
import java.util.Set;

import javax.jcr.Node;

import org.junit.BeforeClass;
import org.junit.Test;

import stubs.RekognitionStandIn;
import stubs.TagImages;

/**
 * Tests the recognising save action, joined to the Amazon recogniser as the example host joins them.
 */
public class SaveDialogWithRecognisedTagsActionTest {

    private static ImageRecognitionService service;

    @BeforeClass
    public static void startHost() throws Exception {
        RekognitionStandIn.start();
        service = TagImages.host();
    }

    @Test
    public void untaggedImageGetsRecognisedLabels() throws Exception {
        // Three red pixels and one blue give Red at 75% and Blue at 25%, both above the configured
        // floor of 10, so both become tags. Comparing as sets ignores their order.
        Node node = upload(service, "untagged.png", image("png", 0xff0000, 0xff0000, 0xff0000, 0x0000ff), List.of(), () -> true);
        assertEquals(Set.of("Red", "Blue"), Set.copyOf(tags(node)));
        assertTrue(node.getProperty("recognitionAttempted").getBoolean());
    }

    @Test
    public void givenTagsStayAndRecognitionDoesNotRun() throws Exception {
        Node node = upload(service, "tagged.png", image("png", 0xff0000), List.of("sunset"), () -> true);
        assertEquals(List.of("sunset"), tags(node));
        assertTrue(node.hasProperty("recognitionAttempted"));
    }

    @Test
    public void bytesThatAreNoImageGetNoTags() throws Exception {
        // These bytes are no image, and the expected outcome is an empty tag list plus the mark,
        // not a failed save.
        Node node = upload(service, "notes.txt", "plain text".getBytes(), List.of(), () -> true);
        assertEquals(List.of(), tags(node));
        assertTrue(node.hasProperty("recognitionAttempted"));
    }

    @Test
    public void rejectedFormIsNeitherSavedNorMarked() throws Exception {
        // A validator that refuses leaves the node unsaved, so isNew stays true and no mark is
        // written.
        Node node = upload(service, "rejected.png", image("png", 0xff0000), List.of(), () -> false);
        assertTrue(node.isNew());
        assertFalse(node.hasProperty("recognitionAttempted"));
    }
}
