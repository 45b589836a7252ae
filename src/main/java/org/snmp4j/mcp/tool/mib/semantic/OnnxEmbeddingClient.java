package org.snmp4j.mcp.tool.mib.semantic;

import ai.djl.huggingface.tokenizers.Encoding;
import ai.djl.huggingface.tokenizers.HuggingFaceTokenizer;
import ai.onnxruntime.OnnxTensor;
import ai.onnxruntime.OnnxValue;
import ai.onnxruntime.OrtEnvironment;
import ai.onnxruntime.OrtException;
import ai.onnxruntime.OrtSession;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.snmp4j.log.LogAdapter;
import org.snmp4j.log.LogFactory;

/**
 * {@link EmbeddingClient} that runs
 * {@code sentence-transformers/all-MiniLM-L6-v2} locally via ONNX Runtime.
 *
 * <p>On first use the quantised model weights and tokenizer JSON are
 * downloaded from the HuggingFace Hub to
 * {@code ~/.cache/snmp4j-mcp/all-MiniLM-L6-v2/} and reused on subsequent
 * starts.
 *
 * <p>Embeddings are L2-normalised — cosine similarity equals dot product.
 * Output dimension: {@value #DEFAULT_DIMENSION}.
 */
public class OnnxEmbeddingClient implements EmbeddingClient, AutoCloseable {

    private static final LogAdapter LOGGER =
            LogFactory.getLogger(OnnxEmbeddingClient.class.getName());

    public static final String DEFAULT_MODEL = "sentence-transformers/all-MiniLM-L6-v2";
    public static final int    DEFAULT_DIMENSION = 384;

    private static final String HF_BASE =
            "https://huggingface.co/Xenova/all-MiniLM-L6-v2/resolve/main/";

    /**
     * The cache location is fixed under the user's home directory, so all processes of the same
     * user share and reuse these files.
     */
    private static final Path CACHE_DIR =
            Path.of(System.getProperty("user.home"),
                    ".cache", "snmp4j-mcp", "all-MiniLM-L6-v2");

    private final HuggingFaceTokenizer tokenizer;
    private final OrtSession              session;
    private final Set<String>             modelInputNames;

    /** Minimum size a cached file must exceed to be reused instead of downloaded again. */
    private static final long MIN_VALID_SIZE = 10_000L;

    /**
     * Create the client, downloading model files if necessary.
     * The download happens on the calling thread; call from a worker thread
     * if non-blocking startup is required.
     *
     * @throws IOException if the download fails
     * @throws OrtException if the ONNX Runtime session cannot be created
     */
    public OnnxEmbeddingClient() throws IOException, OrtException {
        Files.createDirectories(CACHE_DIR);
        download(HF_BASE + "tokenizer.json",  CACHE_DIR.resolve("tokenizer.json"));
        Path modelPath = download(HF_BASE + "onnx/model_quantized.onnx",
                CACHE_DIR.resolve("model_quantized.onnx"));

        tokenizer = HuggingFaceTokenizer.newInstance(
                CACHE_DIR,
                Map.of("maxLength", "256", "padding", "true", "truncation", "true"));

        OrtEnvironment ort = OrtEnvironment.getEnvironment();
        try {
            session = ort.createSession(modelPath.toString());
        } catch (OrtException | RuntimeException | Error e) {
            tokenizer.close();
            throw e;
        }
        modelInputNames = session.getInputNames();

        LOGGER.info("Local ONNX embedding model loaded: " + DEFAULT_MODEL
                + " (inputs: " + modelInputNames + ")");
    }

    // ---- EmbeddingClient ----

    @Override
    public synchronized float[] embed(String text) throws IOException {
        Encoding enc = tokenizer.encode(text);

        long[][] ids   = {enc.getIds()};
        long[][] mask  = {enc.getAttentionMask()};
        long[][] types = {enc.getTypeIds()};

        OrtEnvironment ort = OrtEnvironment.getEnvironment();
        try (OnnxTensor idsTensor   = OnnxTensor.createTensor(ort, ids);
             OnnxTensor maskTensor  = OnnxTensor.createTensor(ort, mask);
             OnnxTensor typesTensor = OnnxTensor.createTensor(ort, types)) {

            Map<String, OnnxTensor> runInputs = new LinkedHashMap<>();
            runInputs.put("input_ids",      idsTensor);
            runInputs.put("attention_mask", maskTensor);
            // Some ONNX exports of this model take no token_type_ids input, and passing an unknown
            // input name makes the run fail, so it is added only when the session lists it.
            if (modelInputNames.contains("token_type_ids")) {
                runInputs.put("token_type_ids", typesTensor);
            }

            try (OrtSession.Result result = session.run(runInputs)) {
                // Output tensor shape: [1, seqLen, hiddenSize]
                OnnxValue output = result.iterator().next().getValue();
                float[][][] hidden = (float[][][]) output.getValue();
                return meanPoolAndNormalize(hidden[0], enc.getAttentionMask());
            }
        } catch (OrtException e) {
            throw new IOException("ONNX inference failed", e);
        }
    }

    @Override
    public List<float[]> batchEmbed(List<String> texts) throws IOException {
        List<float[]> out = new ArrayList<>(texts.size());
        for (String t : texts) out.add(embed(t));
        return out;
    }

    @Override
    public int getDimension() { return DEFAULT_DIMENSION; }

    @Override
    public String getModelId() { return DEFAULT_MODEL; }

    @Override
    public void close() {
        try {
            session.close();
        } catch (OrtException e) {
            LOGGER.warn("Failed to close ORT session: " + e.getMessage());
        }
        tokenizer.close();
    }

    // ---- Factory ----

    /**
     * Try to create an {@link OnnxEmbeddingClient}; return {@code null} if
     * the native ONNX Runtime library is not available or if the model
     * download fails.
     */
    public static OnnxEmbeddingClient createIfAvailable() {
        try {
            return new OnnxEmbeddingClient();
        } catch (NoClassDefFoundError | Exception e) {
            LOGGER.warn("Local ONNX embedding client unavailable: " + e.getMessage());
            return null;
        }
    }

    // ---- Internal helpers ----

    /**
     * Mean-pool token embeddings over the tokens set in the attention mask,
     * then L2-normalise the result.
     */
    private static float[] meanPoolAndNormalize(float[][] tokenEmbs, long[] mask) {
        int dim = tokenEmbs[0].length;
        double[] sum = new double[dim];
        int count = 0;
        for (int i = 0; i < tokenEmbs.length; i++) {
            // Only tokens marked 1 in the attention mask are summed, so padding does not pull the
            // mean toward the pad embedding.
            if (i < mask.length && mask[i] == 1L) {
                for (int j = 0; j < dim; j++) sum[j] += tokenEmbs[i][j];
                count++;
            }
        }
        float[] result = new float[dim];
        double norm = 0.0;
        for (int j = 0; j < dim; j++) {
            // Dividing by at least 1 keeps an all-masked input at a zero vector instead of NaN.
            result[j] = (float)(sum[j] / Math.max(1, count));
            norm += (double) result[j] * result[j];
        }
        norm = Math.sqrt(norm);
        // A zero vector is returned unnormalised, and cosineSimilarity then scores it 0 against
        // anything.
        if (norm > 1e-8) {
            for (int j = 0; j < dim; j++) result[j] /= (float) norm;
        }
        return result;
    }

    private static Path download(String url, Path target) throws IOException {
        // Any existing file over the size threshold is trusted as complete; its contents are not
        // checked further.
        if (Files.exists(target) && Files.size(target) > MIN_VALID_SIZE) return target;
        Files.deleteIfExists(target);
        LOGGER.info("Downloading " + url + " ...");
        try (HttpClient client = HttpClient.newBuilder()
                .followRedirects(HttpClient.Redirect.ALWAYS)
                .build()) {
            HttpRequest req = HttpRequest.newBuilder(URI.create(url)).build();
            try {
                HttpResponse<Path> resp = client.send(req,
                        HttpResponse.BodyHandlers.ofFile(target));
                // The body is written to the target before the status is known, so a non-200 reply
                // must delete the file or it could be reused as a model later.
                if (resp.statusCode() != 200) {
                    Files.deleteIfExists(target);
                    throw new IOException("HTTP " + resp.statusCode() + " downloading " + url);
                }
            } catch (IOException e) {
                Files.deleteIfExists(target);
                throw e;
            } catch (InterruptedException e) {
                Files.deleteIfExists(target);
                // The interrupt flag is restored before wrapping, so callers further up can still
                // see that the thread was interrupted.
                Thread.currentThread().interrupt();
                throw new IOException("Download interrupted", e);
            }
        }
        LOGGER.info("Downloaded " + url + " to " + target);
        return target;
    }
}
