/*
 * Detects labels in raw image bytes through the Amazon Rekognition client from the AWS SDK. The
 * constructor reads AWS credentials from the keystore JCR workspace and builds one client, which
 * every later call reuses. Each recognise call first sniffs the image type from the leading bytes.
 * It only calls the service when that type's subtype is listed in the configuration, and it maps
 * each returned label to a name and confidence pair.
 */
package info.magnolia.ai.image.amazon;

import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.AWSStaticCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.rekognition.AmazonRekognition;
import com.amazonaws.services.rekognition.AmazonRekognitionClientBuilder;
import com.amazonaws.services.rekognition.model.DetectLabelsRequest;
import com.amazonaws.services.rekognition.model.Image;
import com.amazonaws.services.rekognition.model.Label;
import com.google.common.collect.Lists;

import info.magnolia.ai.image.ImageLabel;
import info.magnolia.ai.image.ImageRecogniser;
import info.magnolia.context.Context;
import info.magnolia.keystore.registry.PasswordRegistry;
import info.magnolia.objectfactory.annotation.LazySingleton;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.util.Collection;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.jcr.RepositoryException;
import javax.jcr.Session;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *<p> Image recogniser implementation for Amazon Rekognition.</p>
 * <p><b>For configuration parameters see {@link AmazonImageRecogniserConfiguration}.</b></p>
 *<p> Uses password manager to store the AWS credentials.
 * Credentials are expected at the following keystore paths:
 * <ul>
 *     <li>/keystore/aws-credentials/aws_access_key_id</li>
 *     <li>/keystore/aws-credentials/aws_secret_access_key</li>
 * </ul>
 */
@LazySingleton
public class AmazonImageRecogniser implements ImageRecogniser {

    private static final Logger log = LoggerFactory.getLogger(AmazonImageRecogniser.class);
    /**
     * Resolved once in the constructor, so later configuration changes do not affect the region or
     * credentials of the existing client.
     */
    private AmazonImageRecogniserConfiguration configuration;
    private PasswordRegistry passwordRegistry;
    /**
     * Built once by initialiseClient and shared by all recognise calls.
     */
    private AmazonRekognition rekognitionClient;
    private Context context;

    @Inject
    AmazonImageRecogniser(Provider<AmazonImageRecogniserConfiguration> configurationProvider, PasswordRegistry passwordRegistry, Context context) throws RepositoryException {
        this.configuration = configurationProvider.get();
        this.passwordRegistry = passwordRegistry;
        // Must be assigned before initialiseClient runs, because that method opens the keystore
        // session through this context.
        this.context = context;
        this.rekognitionClient = initialiseClient(configuration);
    }

    /**
     * Leaves every field unset; only the injected constructor builds a client.
     */
    public AmazonImageRecogniser() {
    }

    @Override
    public Collection<ImageLabel> recognise(byte[] bytes) {
        // Unsupported or unrecognised input returns an empty list without calling the remote
        // service.
        if (!isFormatSupported(bytes)) {
            return Lists.newArrayList();
        }
        // Max labels and min confidence are passed to the service, which limits how many labels it
        // returns and drops those scoring below the threshold.
        DetectLabelsRequest request = new DetectLabelsRequest()
                .withImage(new Image().withBytes(ByteBuffer.wrap(bytes)))
                .withMaxLabels(configuration.getMaxLabels())
                .withMinConfidence(configuration.getMinConfidence());
        // Labels keep the order in which the service returns them.
        return rekognitionClient.detectLabels(request)
                .getLabels().stream()
                .map(this::convertAmazonLabelToImageLabel)
                .collect(Collectors.toList());
    }

    /**
     * Check if image's format is supported by Amazon Rekognition.
     */
    private boolean isFormatSupported(byte[] bytes) {
        String imageFormat;
        // ByteArrayInputStream supports mark and reset, which guessContentTypeFromStream needs to
        // peek at the header bytes. It returns null when the header matches no known type.
        try (ByteArrayInputStream inputStream = new ByteArrayInputStream(bytes)) {
            imageFormat = URLConnection.guessContentTypeFromStream(inputStream);
        } catch (IOException e) {
            log.error("Failed to create input stream from bytes.");
            return false;
        }
        // The subtype must match a supportedFormats entry exactly and case-sensitively. For
        // example, a PNG header yields "image/png", so "png" must be listed.
        if (StringUtils.isNotBlank(imageFormat) &&
                imageFormat.startsWith("image/") &&
                configuration.getSupportedFormats().contains(StringUtils.substringAfter(imageFormat, "image/"))) {
            return true;
        }
        // Also reached when the type could not be guessed, in which case null is logged.
        log.debug("Image format: '{}' is not supported.", imageFormat);
        return false;
    }

    private AmazonRekognition initialiseClient(AmazonImageRecogniserConfiguration configuration) throws RepositoryException {
        // The credential node identifiers, not their paths, are the keys used to look up the
        // stored passwords.
        Session session = context.getJCRSession("keystore");
        if (session.nodeExists("/aws-credentials/aws_access_key_id") && session.nodeExists("/aws-credentials/aws_secret_access_key")) {
            String awsAccessKeyIdNodeID = session.getNode("/aws-credentials/aws_access_key_id").getIdentifier();
            String awsSecretAccessKeyNodeID = session.getNode("/aws-credentials/aws_secret_access_key").getIdentifier();
            // Both secrets are decrypted here, once, and held by the static provider for the
            // client's lifetime.
            AWSCredentials awsCredentials = new BasicAWSCredentials(passwordRegistry.getPassword(awsAccessKeyIdNodeID).getDecryptedValue(), passwordRegistry.getPassword(awsSecretAccessKeyNodeID).getDecryptedValue());
            return AmazonRekognitionClientBuilder.standard()
                    .withRegion(Regions.fromName(configuration.getRegionName()))
                    .withCredentials(new AWSStaticCredentialsProvider(awsCredentials))
                    .build();
        }
        // Reached when either credential node is missing; the exception propagates out of the
        // constructor.
        log.error("AWS credentials are expected to be set in Password manager module.");
        throw new IllegalArgumentException("AWS credentials are expected to be set");
    }

    private ImageLabel convertAmazonLabelToImageLabel(Label label) {
        // Rekognition reports confidence as a percentage from 0 to 100.
        return new ImageLabel(label.getName(), label.getConfidence());
    }
}
