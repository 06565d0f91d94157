/*
 * Hands each request to CompletableFuture.supplyAsync, so the caller returns at once while the
 * recogniser runs on the default async pool; an exception from the recogniser comes out of
 * Future.get wrapped in ExecutionException.
 */
package info.magnolia.ai.image;

import java.util.Collection;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

import javax.inject.Inject;

/**
 * Runs the configured image recogniser off the caller's thread.
 */
public class ImageRecognitionService {

    private final ImageRecogniser imageRecogniser;

    @Inject
    public ImageRecognitionService(ImageRecogniser imageRecogniser) {
        this.imageRecogniser = imageRecogniser;
    }

    public Future<Collection<ImageLabel>> submitImageRecognitionRequest(byte[] bytes) {
        return CompletableFuture.supplyAsync(() -> imageRecogniser.recognise(bytes));
    }
}
