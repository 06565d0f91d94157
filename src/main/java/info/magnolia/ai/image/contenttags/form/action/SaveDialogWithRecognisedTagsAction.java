/*
 * Extends the tag-saving dialog action so that, after a valid save, an item backed by a JCR node
 * has its path passed to ImageRecognitionModule.markAsRecognitionAttempted. When that item's
 * mgnl:tags property is absent, null or an empty list, the node's binary is read and checked for
 * an image content type. If it is an image, it is sent to the image recognition service and the
 * returned labels are stored as the node's tags. Execute drives this sequence, with fetchBytes,
 * isImage and getMimeType as helpers. Repository, I/O and asynchronous recognition failures are
 * wrapped in ActionExecutionException.
 */
package info.magnolia.ai.image.contenttags.form.action;

import com.vaadin.v7.data.Item;

import info.magnolia.ai.image.ImageLabel;
import info.magnolia.ai.image.ImageRecognitionModule;
import info.magnolia.ai.image.ImageRecognitionService;
import info.magnolia.contenttags.form.action.SaveDialogWithTagsAction;
import info.magnolia.contenttags.manager.TagManager;
import info.magnolia.context.MgnlContext;
import info.magnolia.ui.api.action.ActionExecutionException;
import info.magnolia.ui.form.EditorCallback;
import info.magnolia.ui.form.EditorValidator;
import info.magnolia.ui.vaadin.integration.jcr.JcrNodeAdapter;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.jcr.Binary;
import javax.jcr.Node;
import javax.jcr.RepositoryException;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

public class SaveDialogWithRecognisedTagsAction<T extends SaveDialogWithRecognisedTagsActionDefinition> extends SaveDialogWithTagsAction {

    private final Item item;
    private final TagManager tagManager;
    private final ImageRecognitionService imageRecognitionService;

    @Inject
    SaveDialogWithRecognisedTagsAction(T definition, Item item, EditorValidator validator, EditorCallback callback, TagManager tagManager, ImageRecognitionService imageRecognitionService) {
        super(definition, item, validator, callback, tagManager);
        this.item = item;
        this.tagManager = tagManager;
        this.imageRecognitionService = imageRecognitionService;
    }

    @Override
    public void execute() throws ActionExecutionException {
        // Nothing happens when validation fails. The superclass save runs first, so tags entered
        // in the dialog are persisted before the tag check below reads them.
        if (super.validateForm()) {
            super.execute();

            Node node = null;
            // For any other item type, node stays null, which skips both the marking and the
            // recognition.
            if (item instanceof JcrNodeAdapter) {
                node = ((JcrNodeAdapter) item).getJcrItem();

                try {
                    ImageRecognitionModule.markAsRecognitionAttempted(MgnlContext.getInstance(), node.getPath());
                } catch (RepositoryException e) {
                    throw new ActionExecutionException(e);
                }
            }

            // Only do image content recognition if the image has no tags yet
            if (node != null && (item.getItemProperty("mgnl:tags") == null ||
                    item.getItemProperty("mgnl:tags").getValue() == null ||
                    ((List) item.getItemProperty("mgnl:tags").getValue()).isEmpty()
            )) {
                try {
                    byte[] bytes = fetchBytes(node);

                    if (isImage(bytes)) {
                        // get() blocks until the recognition future completes; interruption or a
                        // failed computation surfaces as InterruptedException or
                        // ExecutionException.
                        Collection<ImageLabel> imageLabels = imageRecognitionService.submitImageRecognitionRequest(bytes).get();

                        // Collecting into a set collapses duplicate labels, so two results
                        // labelled "cat" become one tag.
                        Set<String> labels = imageLabels.stream().map(ImageLabel::getLabel).collect(Collectors.toSet());

                        tagManager.setTags(node, labels);
                    }
                } catch (RepositoryException | IOException | InterruptedException | ExecutionException e) {
                    throw new ActionExecutionException(e);
                }
            }
        }
    }

    private byte[] fetchBytes(Node node) throws RepositoryException, IOException {
        // A missing jcr:content child or jcr:data property raises a RepositoryException; the whole
        // binary is then loaded into memory.
        Binary binary = node.getNode("jcr:content").getProperty("jcr:data").getBinary();
        try (InputStream stream = binary.getStream()) {
            return IOUtils.toByteArray(stream);
        } finally {
            // Disposing releases the binary's resources once the stream is closed, even when
            // reading fails.
            binary.dispose();
        }
    }

    private boolean isImage(byte[] bytes) throws IOException {
        String contentType = getMimeType(bytes);

        // guessContentTypeFromStream returns null for unrecognised data, so null counts as not an
        // image; a PNG header yields "image/png" and passes.
        return StringUtils.isNotBlank(contentType) && contentType.startsWith("image");
    }

    private String getMimeType(byte[] bytes) throws IOException {
        try (ByteArrayInputStream is = new ByteArrayInputStream(bytes)) {
            // ByteArrayInputStream supports mark/reset, which this method relies on to inspect the
            // leading bytes without consuming them.
            return URLConnection.guessContentTypeFromStream(is);
        }
    }
}
