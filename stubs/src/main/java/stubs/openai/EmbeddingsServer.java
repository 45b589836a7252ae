// Stand-in for the OpenAI embeddings service: serves POST .../embeddings on loopback with vectors computed from the text.
package stubs.openai;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import tools.jackson.core.JacksonException;
import tools.jackson.databind.JsonNode;
import tools.jackson.databind.ObjectMapper;
import tools.jackson.databind.json.JsonMapper;
import tools.jackson.databind.node.ArrayNode;
import tools.jackson.databind.node.ObjectNode;

/**
 * Answers {@code POST <any prefix>/embeddings} with {@code {"model","input":[...]}} like the
 * OpenAI API. Each vector hashes the text's words and character trigrams into
 * {@value #DIMENSION} signed buckets and is L2-normalised, so texts sharing words score closer.
 * The bearer key is required but not checked.
 */
public final class EmbeddingsServer {

    public static final int DIMENSION = 1536;

    private static final ObjectMapper MAPPER = JsonMapper.builder().build();

    private EmbeddingsServer() {
    }

    /** Starts the server on 127.0.0.1 at {@code port} (0 picks a free one); stop it with {@code stop(0)}. */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", EmbeddingsServer::handle);
        server.start();
        return server;
    }

    /** Runs the server until the process ends; the argument is the port (default 0). */
    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("base URL: http://127.0.0.1:" + server.getAddress().getPort() + "/v1");
    }

    private static void handle(HttpExchange ex) throws IOException {
        try (ex) {
            if (!"POST".equals(ex.getRequestMethod()) || !ex.getRequestURI().getPath().endsWith("/embeddings")) {
                reply(ex, 404, error("Unknown request " + ex.getRequestMethod() + " " + ex.getRequestURI()));
                return;
            }
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            if (auth == null || !auth.startsWith("Bearer ")) {
                reply(ex, 401, error("Missing bearer key"));
                return;
            }
            JsonNode request;
            try {
                request = MAPPER.readTree(ex.getRequestBody());
            } catch (JacksonException e) {
                reply(ex, 400, error("Malformed JSON: " + e.getOriginalMessage()));
                return;
            }
            JsonNode input = request.path("input");
            if (!input.isArray() && !input.isString()) {
                reply(ex, 400, error("'input' must be a string or an array of strings"));
                return;
            }
            ObjectNode response = MAPPER.createObjectNode();
            response.put("object", "list");
            ArrayNode data = response.putArray("data");
            int index = 0;
            for (JsonNode text : input.isArray() ? input : MAPPER.createArrayNode().add(input)) {
                ObjectNode item = data.addObject();
                item.put("object", "embedding");
                item.put("index", index++);
                ArrayNode vector = item.putArray("embedding");
                for (float f : embed(text.asString())) vector.add(f);
            }
            response.put("model", request.path("model").asString("text-embedding-3-small"));
            reply(ex, 200, response);
        }
    }

    /** Signed feature hashing of lower-cased words and of the trigrams of "#word#", L2-normalised. */
    static float[] embed(String text) {
        float[] v = new float[DIMENSION];
        for (String word : text.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")) {
            if (word.isEmpty()) continue;
            add(v, "w:" + word, 1f);
            String padded = "#" + word + "#";
            for (int i = 0; i + 3 <= padded.length(); i++) add(v, "t:" + padded.substring(i, i + 3), 0.5f);
        }
        double norm = 0;
        for (float f : v) norm += (double) f * f;
        norm = Math.sqrt(norm);
        if (norm > 0) {
            for (int i = 0; i < v.length; i++) v[i] /= (float) norm;
        }
        return v;
    }

    private static void add(float[] v, String feature, float weight) {
        int h = feature.hashCode() * 0x9E3779B1;
        v[Math.floorMod(h >>> 1, DIMENSION)] += (h & 1) == 0 ? weight : -weight;
    }

    private static ObjectNode error(String message) {
        ObjectNode root = MAPPER.createObjectNode();
        root.putObject("error").put("message", message);
        return root;
    }

    private static void reply(HttpExchange ex, int status, JsonNode body) throws IOException {
        byte[] bytes = MAPPER.writeValueAsBytes(body);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
