package stubs;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.Comparator;
import java.util.stream.IntStream;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for Amazon Rekognition's DetectLabels on https://localhost:8443: a label is a colour
 * (which of red, green and blue are at least half bright), its confidence the share of pixels in it.
 */
public final class RekognitionStandIn {

    private static final String[] COLOURS = {"Black", "Red", "Green", "Yellow", "Blue", "Magenta", "Cyan", "White"};
    private static final ObjectMapper JSON = new ObjectMapper();
    private static HttpsServer server;

    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        // The certificate is self-signed.
        System.setProperty("com.amazonaws.sdk.disableCertChecking", "true");
        char[] password = "stand-in".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(RekognitionStandIn.class.getResourceAsStream("/rekognition-stand-in.p12"), password);
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("localhost", 8443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", RekognitionStandIn::detectLabels);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /**
     * Unlike Rekognition, which refuses requests whose AWS signature does not verify, this handler
     * reads only the JSON body and ignores headers, path and keys.
     */
    private static void detectLabels(HttpExchange exchange) throws IOException {
        JsonNode request = JSON.readTree(exchange.getRequestBody());
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(request.at("/Image/Bytes").binaryValue()));
        int[] counts = new int[COLOURS.length];
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int rgb = image.getRGB(x, y);
                counts[(rgb >> 23 & 1) | (rgb >> 14 & 2) | (rgb >> 5 & 4)]++;
            }
        }
        float pixels = image.getWidth() * image.getHeight();
        ObjectNode response = JSON.createObjectNode();
        ArrayNode labels = response.putArray("Labels");
        // A missing MaxLabels reads as 0 here and yields no labels, and a missing MinConfidence
        // reads as 0 and keeps every colour present. Rekognition applies its own defaults instead.
        IntStream.range(0, COLOURS.length)
                .filter(i -> counts[i] > 0 && 100 * counts[i] / pixels >= request.path("MinConfidence").floatValue())
                .boxed()
                .sorted(Comparator.comparingInt(i -> -counts[i]))
                .limit(request.path("MaxLabels").asInt())
                .forEach(i -> labels.addObject().put("Name", COLOURS[i]).put("Confidence", 100 * counts[i] / pixels));
        byte[] body = JSON.writeValueAsBytes(response);
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
