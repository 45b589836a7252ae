package org.snmp4j.mcp.tool.mib.semantic;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import tools.jackson.core.JacksonException;
import tools.jackson.databind.JsonNode;
import tools.jackson.databind.ObjectMapper;
import tools.jackson.databind.json.JsonMapper;
import tools.jackson.databind.node.ArrayNode;
import tools.jackson.databind.node.ObjectNode;

/**
 * {@link EmbeddingClient} that calls an OpenAI-style embeddings endpoint
 * ({@code POST <base URL>/embeddings}).
 *
 * <p>Settings are read from an environment variable, else from the JVM system
 * property of the same meaning:
 * <ul>
 *   <li>{@code OPENAI_API_KEY} / {@code openai.api.key}: the API key (required);</li>
 *   <li>{@code OPENAI_BASE_URL} / {@code openai.base.url}: the base URL
 *       (default {@value #DEFAULT_BASE_URL});</li>
 *   <li>{@code OPENAI_EMBEDDING_MODEL} / {@code openai.embedding.model}: the model
 *       (default {@value #DEFAULT_MODEL}).</li>
 * </ul>
 */
public class OpenAiEmbeddingClient implements EmbeddingClient {

    public static final String DEFAULT_BASE_URL  = "https://api.openai.com/v1";
    public static final String DEFAULT_MODEL     = "text-embedding-3-small";
    public static final int    DEFAULT_DIMENSION = 1536;

    /** Texts sent per request; the API accepts at most 2048 inputs in one call. */
    private static final int BATCH_SIZE = 256;

    private static final ObjectMapper MAPPER = JsonMapper.builder().build();

    private final HttpClient http = HttpClient.newHttpClient();
    private final String apiKey;
    private final String baseUrl;
    private final String model;
    /** The length of the vectors last received; the model's usual one before the first call. */
    private volatile int dimension = DEFAULT_DIMENSION;

    private OpenAiEmbeddingClient(String apiKey, String baseUrl, String model) {
        this.apiKey = apiKey;
        this.baseUrl = baseUrl;
        this.model = model;
    }

    /**
     * Create a client from the environment (or system properties); return {@code null}
     * if no API key is set.
     */
    public static OpenAiEmbeddingClient fromEnvironment() {
        String key = setting("OPENAI_API_KEY", "openai.api.key", null);
        if (key == null) return null;
        return new OpenAiEmbeddingClient(key,
                setting("OPENAI_BASE_URL", "openai.base.url", DEFAULT_BASE_URL),
                setting("OPENAI_EMBEDDING_MODEL", "openai.embedding.model", DEFAULT_MODEL));
    }

    private static String setting(String envName, String propertyName, String defaultValue) {
        String value = System.getenv(envName);
        if (value == null || value.isBlank()) value = System.getProperty(propertyName);
        return (value == null || value.isBlank()) ? defaultValue : value.trim();
    }

    // ---- EmbeddingClient ----

    @Override
    public float[] embed(String text) throws IOException {
        return request(List.of(text)).getFirst();
    }

    @Override
    public List<float[]> batchEmbed(List<String> texts) throws IOException {
        List<float[]> out = new ArrayList<>(texts.size());
        for (int i = 0; i < texts.size(); i += BATCH_SIZE) {
            out.addAll(request(texts.subList(i, Math.min(texts.size(), i + BATCH_SIZE))));
        }
        return out;
    }

    @Override
    public int getDimension() { return dimension; }

    @Override
    public String getModelId() { return model; }

    // ---- Internal helpers ----

    private List<float[]> request(List<String> texts) throws IOException {
        ObjectNode body = MAPPER.createObjectNode();
        body.put("model", model);
        ArrayNode input = body.putArray("input");
        texts.forEach(input::add);
        body.put("encoding_format", "float");

        HttpRequest req = HttpRequest.newBuilder(URI.create(baseUrl + "/embeddings"))
                .timeout(Duration.ofSeconds(60))
                .header("Authorization", "Bearer " + apiKey)
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(MAPPER.writeValueAsString(body)))
                .build();
        HttpResponse<String> resp;
        try {
            resp = http.send(req, HttpResponse.BodyHandlers.ofString());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException("Embedding request interrupted", e);
        }
        if (resp.statusCode() != 200) {
            throw new IOException("HTTP " + resp.statusCode() + " from " + req.uri() + ": " + resp.body());
        }

        // Each answer item names the input it belongs to by its index.
        float[][] vectors = new float[texts.size()][];
        try {
            for (JsonNode item : MAPPER.readTree(resp.body()).path("data")) {
                JsonNode emb = item.path("embedding");
                float[] vec = new float[emb.size()];
                for (int j = 0; j < vec.length; j++) vec[j] = (float) emb.get(j).doubleValue();
                vectors[item.path("index").intValue()] = vec;
            }
        } catch (JacksonException | IndexOutOfBoundsException e) {
            throw new IOException("Malformed embeddings response: " + e.getMessage(), e);
        }
        for (int i = 0; i < vectors.length; i++) {
            if (vectors[i] == null) throw new IOException("No embedding returned for input " + i);
        }
        dimension = vectors[0].length;
        return List.of(vectors);
    }
}
