/*
 * Runs the server as a separate process in a temporary directory with an unlicensed SmiManager and
 * calls semantic_search_mib over stdio. An empty query is answered at once as an error. A real
 * query gets a non-error retry text and starts building the index in the background. That build
 * fails because SmiManager.findSmiObject is refused, and the failure is written to the server log.
 * The next call still gets the retry text, and no index file is left behind.
 */
package org.snmp4j.mcp.tool.mib.semantic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.snmp4j.mcp.McpServerProcess;
import org.snmp4j.mcp.McpServerProcess.ToolAnswer;

/**
 * semantic_search_mib of the server behind the licence check (unlicensed SmiManager), with the
 * OpenAI-style stand-in as its embedding client, called over stdio as a client calls it.
 */
class McpMibSemanticSearchTest {

    private static final List<String> BEING_BUILT = List.of("The semantic index is being built. Please retry in a few"
            + " seconds — this happens only once per server start.");

    @TempDir
    Path dir;

    @Test
    void checksTheQueryAndNeverGetsAnIndexUnlicensed() throws Exception {
        try (McpServerProcess server = McpServerProcess.behindTheCheck(dir, "[]", true)) {
            ToolAnswer empty = server.call("semantic_search_mib", Map.of("query", ""));
            assertTrue(empty.isError());
            assertEquals(List.of("Missing required parameter: query"), empty.texts());

            ToolAnswer first = server.call("semantic_search_mib", Map.of("query", "system uptime"));
            assertFalse(first.isError());
            assertEquals(BEING_BUILT, first.texts());
            // the index reads the loaded objects through SmiManager.findSmiObject, which is refused
            Path log = dir.resolve(".snmp4j-mcp-log");
            String refused = "Failed to build semantic index: null\njava.lang.UnsupportedOperationException\n"
                    + "\tat com.talvador.smi.SmiManager.findSmiObject(";
            // Polls up to 100 times at 100 ms, about ten seconds, because the build finishes after
            // the answer has been sent; the assertion below fails if the text never shows up.
            for (int i = 0; i < 100 && !Files.readString(log).contains(refused); i++) {
                Thread.sleep(100);
            }
            assertTrue(Files.readString(log).contains(refused));
            assertEquals(BEING_BUILT, server.call("semantic_search_mib", Map.of("query", "system uptime")).texts());
            assertFalse(Files.exists(dir.resolve("mib-semantic-index.json.gz")));
        }
    }
}
