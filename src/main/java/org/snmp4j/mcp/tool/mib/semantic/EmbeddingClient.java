package org.snmp4j.mcp.tool.mib.semantic;

import java.io.IOException;
import java.util.List;

/**
 * Abstraction over an embedding model that converts text to dense float vectors.
 */
public interface EmbeddingClient {

    /**
     * Generates an embedding vector for a single text string.
     *
     * @param text non-null, non-empty input string
     * @return float vector of length {@link #getDimension()}
     * @throws IOException if the embedding call fails
     */
    float[] embed(String text) throws IOException;

    /**
     * Generates embedding vectors for a batch of texts in a single call.
     *
     * @param texts list of non-null strings
     * @return list of float vectors, same order and size as {@code texts}
     * @throws IOException if the embedding call fails
     */
    List<float[]> batchEmbed(List<String> texts) throws IOException;

    /**
     * Returns the dimensionality of the embedding vectors produced by this
     * client.
     */
    int getDimension();

    /**
     * Returns an opaque string that uniquely identifies the model. Used to
     * detect whether a cached index was produced by the same model.
     */
    String getModelId();
}
