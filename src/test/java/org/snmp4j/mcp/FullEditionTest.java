/*
 * Runs one server child process for the whole class, with a full-edition SmiManager and a single
 * v2c target that points at a local snmpd agent. The tests share that process and the agent, which
 * start in start and close in stop. Each test speaks MCP through McpServerProcess: tool calls via
 * call or callForJson, and resource reads and completions via result. It then checks the text or
 * JSON that comes back.
 */
package org.snmp4j.mcp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.snmp4j.SnmpdAgent;
import org.snmp4j.mcp.McpServerProcess.ToolAnswer;

import tools.jackson.databind.JsonNode;

/**
 * What reads the object model (SmiManager's find*), behind the licence check of a full-edition key
 * ({@link McpServerProcess#fullEdition}), with a v2c target on Debian's snmpd, called over stdio.
 */
class FullEditionTest {

    @TempDir
    static Path dir;
    private static SnmpdAgent agent;
    private static McpServerProcess server;

    @BeforeAll
    static void start() throws Exception {
        // Started first, because its port goes into the target address in the server's
        // configuration.
        agent = new SnmpdAgent();
        // The %d takes the agent's port. fullEdition also performs the initialize handshake, so
        // the server takes calls as soon as start returns.
        server = McpServerProcess.fullEdition(dir, """
                [{"targetName": "v2c", "address": "udp:127.0.0.1/%d", "version": "v2c", "community": "public",
                  "retries": 1, "timeout": 2000}]""".formatted(agent.port));
    }

    @AfterAll
    static void stop() throws Exception {
        // close shuts the server's stdin and waits up to ten seconds before killing it; only then
        // is the agent stopped.
        server.close();
        agent.close();
    }

    @Test
    void findsObjectsByPatternAndByInstanceOid() throws Exception {
        // The pattern is a JSON object whose objectName value is a regular expression: ^sys.*
        // matches sysDescr and sysORTable but not ifTable.
        ToolAnswer byPattern = server.call("find_mib_objects", Map.of("operation", "findSmiObjectsByRegexMatching",
                "smiObjectJsonPattern", "{\"objectName\":\"^sys.*\"}"));
        assertFalse(byPattern.isError(), byPattern.texts().toString());
        String found = String.join("\n", byPattern.texts());
        assertTrue(found.contains("sysDescr OBJECT-TYPE") && found.contains("sysORTable OBJECT-TYPE"), found);
        assertFalse(found.contains("ifTable OBJECT-TYPE"), found);

        // Restricted to SNMPv2-TC by moduleName, the pattern must still find the DisplayString
        // definition.
        ToolAnswer noRevisions = server.call("find_mib_objects", Map.of("operation", "findSmiObjectsByRegexMatching",
                "moduleName", "SNMPv2-TC", "smiObjectJsonPattern", "{\"objectName\":\"^Display.*\"}"));
        assertFalse(noRevisions.isError(), noRevisions.texts().toString());
        assertTrue(String.join("\n", noRevisions.texts()).contains("DisplayString"), noRevisions.texts().toString());

        // findSmiObject accepts an instance OID with the scalar's trailing .0, and it resolves to
        // sysContact.
        ToolAnswer byInstance = server.call("find_mib_objects", Map.of("operation", "findSmiObject",
                "oid", "1.3.6.1.2.1.1.4.0"));
        assertFalse(byInstance.isError(), byInstance.texts().toString());
        assertTrue(byInstance.texts().getFirst().contains("sysContact"), byInstance.texts().toString());
    }

    @Test
    void searchesSemantically() throws Exception {
        // While the index is being built, the answer says so. The loop asks again up to 100 times,
        // 200 ms apart (about 20 s), and then the top result must be ifOperStatus.
        ToolAnswer answer = server.call("semantic_search_mib", Map.of("query", "interface operational status"));
        for (int i = 0; i < 100 && answer.texts().getFirst().startsWith("The semantic index is being built"); i++) {
            Thread.sleep(200);
            answer = server.call("semantic_search_mib", Map.of("query", "interface operational status"));
        }
        JsonNode results = McpServerProcess.MAPPER.readTree(answer.texts().getFirst()).get("results");
        assertEquals("ifOperStatus", results.get(0).get("name").asString(), results.toString());
    }

    @Test
    void detectsModulesAndFormatsTableValues() throws Exception {
        JsonNode detected = server.callForJson("snmp_detect_mib_modules", Map.of("targetName", "v2c"));
        List<String> modules = detected.get("implementedModules").valueStream().map(JsonNode::asString).toList();
        assertTrue(modules.containsAll(List.of("SNMPv2-MIB", "IF-MIB")), detected.toString());

        // A table can be named by its MIB name. The first row's ifType cell must carry its
        // enumeration label with the number, softwareLoopback(24).
        JsonNode table = server.callForJson("snmp_get_table", Map.of("targetName", "v2c", "columnOIDs", "ifTable"));
        JsonNode loopback = table.get("rows").get(0);
        assertTrue(loopback.get("cells").valueStream().anyMatch(c -> c.get("value").asString()
                .equals("softwareLoopback(24)")), table.toString());
    }

    /**
     * Sends completion/complete for one template argument, with the other arguments' values as
     * context, and returns the completion object of a successful result.
     */
    private static JsonNode complete(String uri, String argument, String value, Map<String, String> context)
            throws Exception {
        return server.result("completion/complete", McpServerProcess.completion(uri, argument, value, context))
                .get("completion");
    }

    private static String read(String uri) throws Exception {
        return server.result("resources/read", Map.of("uri", uri)).at("/contents/0/text").asString();
    }

    @Test
    void servesModuleAndObjectTemplatesWithCompletions() throws Exception {
        String module = read("mib/module/IF-MIB");
        assertTrue(module.contains("ifMIB MODULE-IDENTITY"), module);
        assertTrue(read("mib/object/IF-MIB/ifIndex").startsWith("ifIndex OBJECT-TYPE"));
        assertTrue(read("mib/object/1.3.6.1.2.1.2.2.1.1").startsWith("ifIndex OBJECT-TYPE"));

        // config.json caps completions at autoCompletionMaxElements = 3, so exactly three IF-MIB
        // objects starting with "if" come back, in the order shown.
        assertEquals("[\"ifAdminStatus\",\"ifAlias\",\"ifCompliance\"]", complete("mib/object/{moduleName}/{objectName}",
                "objectName", "if", Map.of("moduleName", "IF-MIB")).get("values").toString());
        // Under the prefix 1.3.6.1.2.1.1. only the children .1 to .3 fit within the cap, and
        // hasMore tells the client that more exist.
        JsonNode oids = complete("mib/object/{oid}", "oid", "1.3.6.1.2.1.1.", Map.of());
        assertEquals("[\"1.3.6.1.2.1.1.1\",\"1.3.6.1.2.1.1.2\",\"1.3.6.1.2.1.1.3\"]", oids.get("values").toString());
        assertTrue(oids.get("hasMore").asBoolean());
    }
}
