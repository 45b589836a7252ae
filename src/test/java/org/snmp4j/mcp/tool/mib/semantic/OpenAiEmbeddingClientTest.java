/*
 * Points the embedding client at a local HTTP stub through system properties, then checks that
 * batch and single embeddings agree and that the related text scores closer.
 */
package org.snmp4j.mcp.tool.mib.semantic;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;
import static org.snmp4j.mcp.tool.mib.semantic.EmbeddingTestSupport.*;

import com.sun.net.httpserver.HttpServer;

import java.util.List;

import org.junit.jupiter.api.Test;

import stubs.openai.EmbeddingsServer;

class OpenAiEmbeddingClientTest {

    @Test
    void similarTextsScoreCloserThroughTheBaseUrlSetting() throws Exception {
        // The environment takes precedence over the properties set here.
        assumeTrue(System.getenv("OPENAI_API_KEY") == null && System.getenv("OPENAI_BASE_URL") == null);
        // With neither environment variable nor property set, the factory gives no client.
        assertNull(OpenAiEmbeddingClient.fromEnvironment());

        // Port 0 lets the system pick a free port, which is read back for the base URL.
        HttpServer server = EmbeddingsServer.start(0);
        try {
            System.setProperty("openai.api.key", "placeholder");
            System.setProperty("openai.base.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/v1");
            OpenAiEmbeddingClient client = OpenAiEmbeddingClient.fromEnvironment();
            List<float[]> v = client.batchEmbed(List.of(QUERY, NEAR, FAR));
            // The single call must return the same vector as the first batch element.
            assertArrayEquals(v.get(0), client.embed(QUERY));
            assertTrue(cosine(v.get(0), v.get(1)) > cosine(v.get(0), v.get(2)) + 0.2,
                    cosine(v.get(0), v.get(1)) + " vs " + cosine(v.get(0), v.get(2)));
        } finally {
            // Cleared in finally so that later tests in the same JVM don't pick up a configured
            // client.
            System.clearProperty("openai.api.key");
            System.clearProperty("openai.base.url");
            server.stop(0);
        }
    }
}
