package stubs;

import com.vaadin.v7.data.util.ObjectProperty;

import info.magnolia.ai.image.ImageRecognitionService;
import info.magnolia.ai.image.amazon.AmazonImageRecogniser;
import info.magnolia.ai.image.amazon.AmazonImageRecogniserConfiguration;
import info.magnolia.ai.image.contenttags.form.action.SaveDialogWithRecognisedTagsActionDefinition;
import info.magnolia.contenttags.form.action.SaveDialogWithTagsAction;
import info.magnolia.contenttags.manager.TagManager;
import info.magnolia.context.Context;
import info.magnolia.context.MgnlContext;
import info.magnolia.keystore.registry.PasswordRegistry;
import info.magnolia.license.License;
import info.magnolia.license.LicenseStatus;
import info.magnolia.ui.form.EditorCallback;
import info.magnolia.ui.form.EditorValidator;
import info.magnolia.ui.vaadin.integration.jcr.JcrNodeAdapter;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Provider;
import javax.jcr.Node;
import javax.jcr.Session;
import javax.jcr.Value;

/**
 * Plays the CMS host, which cannot be had here: sets the module up as the host would, then saves
 * each file given as an editor's upload through the recognising save action and prints its tags.
 */
public final class TagImages {

    public static void main(String[] args) throws Exception {
        RekognitionStandIn.start();
        try {
            ImageRecognitionService service = host();
            for (String file : args) {
                Path path = Path.of(file);
                Node node = upload(service, path.getFileName().toString(), Files.readAllBytes(path), List.of(), () -> true);
                System.out.println(file + " tags=" + tags(node) + " recognitionAttempted=" + node.hasProperty("recognitionAttempted"));
            }
        } finally {
            RekognitionStandIn.stop();
        }
    }

    /**
     * The host's part: the configuration from module config, the licence check and the recogniser.
     */
    public static ImageRecognitionService host() throws Exception {
        Context context = context();
        AmazonImageRecogniserConfiguration configuration = configuration();
        if (configuration.checkLicense(new License()).getStatus() != LicenseStatus.STATUS_VALID) {
            throw new IllegalStateException("The module's licence is not valid.");
        }
        Constructor<AmazonImageRecogniser> constructor = AmazonImageRecogniser.class.getDeclaredConstructor(Provider.class, PasswordRegistry.class, Context.class);
        constructor.setAccessible(true);
        Provider<AmazonImageRecogniserConfiguration> provider = () -> configuration;
        return new ImageRecognitionService(constructor.newInstance(provider, new PasswordRegistry(context), context));
    }

    /**
     * The host's context, with dummy AWS keys in its keystore: the stand-in does not check them.
     */
    public static Context context() throws Exception {
        Context context = new Context();
        MgnlContext.setInstance(context);
        Session keystore = context.getJCRSession("keystore");
        Node credentials = keystore.getRootNode().addNode("aws-credentials");
        credentials.addNode("aws_access_key_id").setProperty("value", "stand-in-key-id");
        credentials.addNode("aws_secret_access_key").setProperty("value", "stand-in-secret-key");
        keystore.save();
        return context;
    }

    public static AmazonImageRecogniserConfiguration configuration() {
        AmazonImageRecogniserConfiguration configuration = new AmazonImageRecogniserConfiguration();
        configuration.setRegionName("eu-central-1");
        configuration.setMaxLabels(5);
        configuration.setMinConfidence(10);
        configuration.setSupportedFormats(List.of("jpeg", "png"));
        return configuration;
    }

    /**
     * An editor's upload and save: an asset node with the file's bytes, saved through the action
     * that the definition names.
     */
    public static Node upload(ImageRecognitionService service, String name, byte[] bytes, List<String> tags, EditorValidator validator) throws Exception {
        Session dam = MgnlContext.getInstance().getJCRSession("dam");
        Node node = dam.getRootNode().addNode(name);
        node.addNode("jcr:content").setProperty("jcr:data", dam.getValueFactory().createBinary(new ByteArrayInputStream(bytes)));
        JcrNodeAdapter item = new JcrNodeAdapter(node);
        item.addItemProperty("mgnl:tags", new ObjectProperty<>(tags));
        SaveDialogWithRecognisedTagsActionDefinition definition = new SaveDialogWithRecognisedTagsActionDefinition();
        Constructor<?> constructor = definition.getImplementationClass().getDeclaredConstructors()[0];
        constructor.setAccessible(true);
        EditorCallback callback = actionName -> { };
        ((SaveDialogWithTagsAction) constructor.newInstance(definition, item, validator, callback, new TagManager(), service)).execute();
        return node;
    }

    public static List<String> tags(Node node) throws Exception {
        List<String> tags = new ArrayList<>();
        for (Value value : node.getProperty("mgnl:tags").getValues()) {
            tags.add(value.getString());
        }
        return tags;
    }
}
