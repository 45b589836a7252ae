/*
 * Compiles the MIBs under src/test/resources/mibs into a temporary repository, loads them into an
 * SmiManager, and walks a local snmpd through the subtree tool's MCP call handler. The handler's
 * first text content is parsed as JSON. It holds a tree of nodes keyed by sub-identifier, a count
 * and, when the walk stops early, an error. Tests check MIB-typed and MIB-formatted values, one
 * progress notification per result, and the cut-off at maxResults.
 */
package org.snmp4j.mcp.tool.snmp.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talvador.smi.SmiManager;

import io.modelcontextprotocol.server.McpSyncServerExchange;
import io.modelcontextprotocol.spec.McpSchema;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.snmp4j.SnmpdAgent;
import org.snmp4j.mcp.SnmpMcpServer.ServerConfiguration.SnmpTargetConfig;

import tools.jackson.databind.JsonNode;
import tools.jackson.databind.json.JsonMapper;

/** snmp_walk_subtree against Debian's snmpd, called through the tool's MCP call handler. */
class McpSnmpTreeTest {

    @TempDir
    static Path repository;
    private static SnmpdAgent agent;
    private static McpSnmpTree tool;

    @BeforeAll
    static void start() throws Exception {
        agent = new SnmpdAgent();
        SmiManager smiManager = new SmiManager(null, repository.toFile());
        smiManager.compile(new File("src/test/resources/mibs").listFiles(), null, true, true, false);
        smiManager.loadModules(smiManager.listModules(), 1, true);
        List<SnmpTargetConfig> targets = List.of(new SnmpTargetConfig("local", "udp:127.0.0.1/" + agent.port,
                "public", 1, 2000, "v2c", 0, null, null, false));
        tool = new McpSnmpTree(() -> targets, smiManager);
    }

    @AfterAll
    static void stop() throws Exception {
        agent.close();
    }

    /**
     * Sends the progress token "walk" in the request's metadata, and asserts the answer is not an
     * error before parsing so that a failure shows the tool's text.
     */
    private static JsonNode walk(Map<String, Object> arguments, McpSyncServerExchange exchange) {
        McpSchema.CallToolResult result = tool.toSyncToolSpec().callHandler().apply(exchange,
                new McpSchema.CallToolRequest(McpSnmpTree.TOOL_ID, arguments, Map.of("progressToken", "walk")));
        String text = ((McpSchema.TextContent) result.content().getFirst()).text();
        assertFalse(result.isError(), text);
        return JsonMapper.builder().build().readTree(text);
    }

    /** The node below the given one at the path of sub-identifiers. */
    private static JsonNode node(JsonNode node, long... subIds) {
        // Each sub-identifier selects one child among the current node's children; a missing one
        // fails the test and names that sub-identifier.
        for (long subId : subIds) {
            node = node.get("children").valueStream().filter(c -> c.get("subId").asLong() == subId)
                    .findFirst().orElseThrow(() -> new AssertionError("no sub-identifier " + subId));
        }
        return node;
    }

    @Test
    void walksSystemWithProgress() {
        List<McpSchema.ProgressNotification> progress = new ArrayList<>();
        // Built with null, this exchange only records the progress notifications it receives.
        McpSyncServerExchange exchange = new McpSyncServerExchange(null) {
            @Override
            public void progressNotification(McpSchema.ProgressNotification notification) {
                progress.add(notification);
            }
        };
        JsonNode result = walk(Map.of("targetName", "local", "rootOID", "1.3.6.1.2.1.1"), exchange);
        JsonNode tree = result.get("tree");
        assertEquals("1.3.6.1.2.1.1", tree.get("oid").asString());
        // Path 2, 0 below 1.3.6.1.2.1.1 is the instance 1.3.6.1.2.1.1.2.0.
        JsonNode sysObjectID = node(tree, 2, 0);
        assertEquals("OBJECT IDENTIFIER", sysObjectID.get("type").asString());
        assertTrue(sysObjectID.get("value").asString().startsWith("1.3.6.1.4.1.8072."));
        assertFalse(result.has("error"));
        int count = result.get("count").asInt();
        assertTrue(count > 7, result.toString());
        // There is one notification per retrieved object, and the last one carries the final count
        // and the token from the request.
        assertEquals(count, progress.size());
        assertEquals("walk", progress.getLast().progressToken());
        assertEquals(count, progress.getLast().progress());
    }

    @Test
    void walksATableWithMibFormattedValues() {
        // A null exchange is accepted here; includeOids gives the leaf its full OID, and the
        // integer is shown with its MIB enumeration label.
        JsonNode result = walk(Map.of("targetName", "local", "rootOID", "1.3.6.1.2.1.2.2", "includeOids", true), null);
        // ifTable.ifEntry.ifType of the loopback interface (ifIndex 1)
        JsonNode ifType = node(result.get("tree"), 1, 3, 1);
        assertEquals("softwareLoopback(24)", ifType.get("value").asString());
        assertEquals("1.3.6.1.2.1.2.2.1.3.1", ifType.get("oid").asString());
    }

    @Test
    void stopsAtMaxResults() {
        JsonNode result = walk(Map.of("targetName", "local", "rootOID", "1.3.6.1.2.1.2.2", "maxResults", 2), null);
        // The walk returns columns in order, so the first two objects are both ifIndex values;
        // they end up as two children under ifEntry.ifIndex (path 1, 1), one per interface.
        assertEquals(2, result.get("count").asInt());
        assertEquals(2, node(result.get("tree"), 1, 1).get("children").size());
        assertTrue(result.get("error").asString().startsWith("maxResults reached"));
    }
}
