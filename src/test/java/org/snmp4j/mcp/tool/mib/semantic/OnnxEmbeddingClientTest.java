/*
 * Embeds a query, a related text and an unrelated text with the local ONNX client, and expects
 * vectors of the client's dimension with the related text closer by more than 0.2.
 */
package org.snmp4j.mcp.tool.mib.semantic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.snmp4j.mcp.tool.mib.semantic.EmbeddingTestSupport.*;

import java.util.List;

import org.junit.jupiter.api.Test;

class OnnxEmbeddingClientTest {

    @Test
    void similarTextsScoreCloserWithTheSeededModel() throws Exception {
        // Must run before the client is built so that it finds the model files.
        seedOnnxModelCache();
        try (OnnxEmbeddingClient client = new OnnxEmbeddingClient()) {
            List<float[]> v = client.batchEmbed(List.of(QUERY, NEAR, FAR));
            assertEquals(client.getDimension(), v.get(0).length);
            assertTrue(cosine(v.get(0), v.get(1)) > cosine(v.get(0), v.get(2)) + 0.2,
                    cosine(v.get(0), v.get(1)) + " vs " + cosine(v.get(0), v.get(2)));
        }
    }
}
