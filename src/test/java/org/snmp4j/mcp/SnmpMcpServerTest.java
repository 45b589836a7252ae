/*
 * Starts SnmpMcpServer.main in a child JVM for each test and talks to it over stdio. The tests
 * check the handshake, the listed tools, templates and resources, and fifty calls sent without
 * waiting. They also check the command-line paths: help, an unknown option and an invalid licence
 * key.
 */
package org.snmp4j.mcp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import tools.jackson.databind.JsonNode;

/** The program's start: SnmpMcpServer.main in a child JVM, spoken to over stdio. */
class SnmpMcpServerTest {

    /**
     * The exact tool set the server must list once registration has finished.
     */
    private static final Set<String> TOOLS = Set.of("find_mib_objects", "check_mib", "check_mib_completely",
            "compile_mib", "get_mib_file_text", "snmp_command_generator", "snmp_set", "snmp_get_table",
            "snmp_walk_subtree", "snmp_message_ber", "snmp_detect_mib_modules", "snmp_send_raw", "snmp_encode_ber",
            "semantic_search_mib");

    /**
     * An instance field, so each test's child process gets a fresh working directory.
     */
    @TempDir
    Path dir;

    /**
     * Collects the given field of each item into a sorted set, so comparisons ignore order.
     */
    private static Set<String> names(JsonNode list, String key) {
        Set<String> names = new TreeSet<>();
        list.forEach(item -> names.add(item.get(key).asString()));
        return names;
    }

    @Test
    void answersTheHandshakeListsItsFeaturesAndServesItsSchemas() throws Exception {
        try (McpServerProcess server = McpServerProcess.main(dir)) {
            JsonNode init = server.initialize();
            assertEquals("snmp-server", init.at("/serverInfo/name").asString());
            assertTrue(init.at("/capabilities/completions").isObject(), init.toString());
            // the tools register while the client is answered: ask until all are there
            Set<String> tools = Set.of();
            // Polls tools/list at most 100 times: the first time at once, then 100 ms apart, until
            // the set equals TOOLS. If it never does, the assert shows the difference.
            for (int i = 0; i < 100 && !tools.equals(TOOLS); i++) {
                Thread.sleep(i == 0 ? 0 : 100);
                tools = names(server.result("tools/list", Map.of()).get("tools"), "name");
            }
            assertEquals(new TreeSet<>(TOOLS), tools);
            assertEquals(Set.of("mib/module/{moduleName}", "mib/object/{moduleName}/{objectName}",
                    "mib/object/{oid}", "snmp/target/{targetName}"),
                    names(server.result("resources/templates/list", Map.of()).get("resourceTemplates"), "uriTemplate"));

            // Eleven resources. Each must read back as JSON, and every one outside /samples/ must
            // be a schema that has $schema.
            JsonNode resources = server.result("resources/list", Map.of()).get("resources");
            assertEquals(11, resources.size());
            for (JsonNode resource : resources) {
                String uri = resource.get("uri").asString();
                JsonNode content = server.result("resources/read", Map.of("uri", uri)).get("contents").get(0);
                JsonNode json = McpServerProcess.MAPPER.readTree(content.get("text").asString());
                assertTrue(uri.contains("/samples/") || json.has("$schema"), uri);
            }
        }
    }

    @Test
    void answersEachOfManyToolCallsSentWithoutWaiting() throws Exception {
        try (McpServerProcess server = McpServerProcess.main(dir)) {
            server.initialize();
            // Fifty identical encode calls are written in one batch before any answer is read.
            // answers matches the replies by id, so each call must come back once and contain
            // messageHex.
            List<Map<String, Object>> calls = Collections.nCopies(50, Map.of("name", "snmp_encode_ber", "arguments",
                    Map.of("version", "v2c", "pdu", "{\"type\":\"GET\",\"variableBindings\":[{\"oid\":\"1.3.6.1.2.1.1.1.0\"}]}")));
            List<JsonNode> answers = server.answers("tools/call", calls);
            assertEquals(50, answers.size());
            for (JsonNode answer : answers) {
                assertTrue(answer.at("/result/content/0/text").asString().contains("messageHex"), answer.toString());
            }
        }
    }

    @Test
    void answersHelpAnUnknownOptionAndAConfigurationWithAKey() throws Exception {
        // finish closes stdin, waits for the exit and collects stdout. --help prints the usage and
        // exits with 0.
        McpServerProcess help = McpServerProcess.main(dir, "--help");
        assertEquals(0, help.finish());
        assertTrue(help.stdout().contains("\nUsage: java -jar snmp4j-mcp.jar [options]"), help.stdout());

        // The exit code is not checked here. The error line comes first, and splitting on "Usage:"
        // proves the usage is printed exactly once.
        McpServerProcess unknown = McpServerProcess.main(dir, "--verbose");
        unknown.finish();
        assertTrue(unknown.stdout().startsWith("Unknown or incomplete option: --verbose\n\n"),
                unknown.stdout());
        assertEquals(1, unknown.stdout().split("Usage:").length - 1, unknown.stdout());

        // An invalid key makes main exit with 1 and print the reason on stderr. No modules are
        // listed, and one load thread is used.
        Files.writeString(dir.resolve("config.json"), """
                {"License": {"license": "not-a-key"}, "MIB": {"moduleNames": [], "maxModuleLoadThreads": "1"}}""");
        McpServerProcess licensed = McpServerProcess.main(dir, "--config", "config.json");
        assertEquals(1, licensed.finish());
        assertTrue(licensed.stderr().contains("Invalid license, aborting!"), licensed.stderr());
    }
}
