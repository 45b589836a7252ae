/*
 * Starts one server for the class with an unlicensed SmiManager and two targets on port 161: a v2c
 * one, and a v3 one with passphrases. No agent is started here, and no test sends an SNMP request.
 * The tests cover checking and compiling MIBs from files and from text, and reading MIB sources
 * limited to the mibs directory. They also cover the refused object search, and which templates
 * and completions answer and which fail. All tests share one server and working directory, so
 * files one test writes, such as MANY-ERRORS-MIB, stay for the others.
 */
package org.snmp4j.mcp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.snmp4j.mcp.McpServerProcess.ToolAnswer;

import tools.jackson.databind.JsonNode;

/**
 * The MIB tools, resource templates and completions of the server behind the licence check
 * (unlicensed SmiManager), called over stdio as a client calls them.
 */
class MibToolsTest {

    /**
     * A module header whose %s takes the module name, so the faulty and the good module share it,
     * and their objects sit under mcpTestMIB.
     */
    private static final String HEADER = """
            %s DEFINITIONS ::= BEGIN
            IMPORTS MODULE-IDENTITY, OBJECT-TYPE, Integer32, mib-2 FROM SNMPv2-SMI
                    OBJECT-GROUP FROM SNMPv2-CONF;
            mcpTestMIB MODULE-IDENTITY LAST-UPDATED "202401010000Z" ORGANIZATION "o" CONTACT-INFO "c"
                DESCRIPTION "d" ::= { mib-2 4711 }
            """;
    /**
     * A complete module with one scalar and an object group listing it, which compile_mib must
     * accept and store.
     */
    private static final String GOOD_MIB = HEADER.formatted("MCP-TEST-MIB") + """
            mcpTestValue OBJECT-TYPE SYNTAX Integer32 MAX-ACCESS read-only STATUS current
                DESCRIPTION "d" ::= { mcpTestMIB 1 }
            mcpTestGroup OBJECT-GROUP OBJECTS { mcpTestValue } STATUS current DESCRIPTION "d" ::= { mcpTestMIB 2 }
            END
            """;

    @TempDir
    static Path dir;
    private static McpServerProcess server;

    @BeforeAll
    static void start() throws Exception {
        // true selects the "unlicensed" SmiManager. The v3 passphrases both contain "secret",
        // which lets the target resource test check that neither is shown.
        server = McpServerProcess.behindTheCheck(dir, """
                [{"targetName": "v2c", "address": "udp:127.0.0.1/161", "version": "v2c", "community": "public"},
                 {"targetName": "v3", "address": "udp:127.0.0.1/161", "version": "v3",
                  "SNMPv3": {"securityName": "user", "authProtocol": "SHA-256", "authPassphrase": "secret1",
                             "privProtocol": "AES-128", "privPassphrase": "secret2"}}]""", true);
    }

    @AfterAll
    static void stop() throws Exception {
        server.close();
    }

    /**
     * Parses each content text of a tool answer as JSON, giving one node per entry.
     */
    private static List<JsonNode> results(ToolAnswer answer) {
        return answer.texts().stream().map(McpServerProcess.MAPPER::readTree).toList();
    }

    @Test
    void checksAndCompilesMibTextAndFiles() throws Exception {
        // Builds a module whose objects 1 to 25 each use an undefined syntax, Unknown1 to
        // Unknown25, so that each yields an error. The module is written under mibs, the
        // configured mibSourcePath.
        StringBuilder manyErrors = new StringBuilder(HEADER.formatted("MANY-ERRORS-MIB"));
        for (int i = 1; i <= 25; i++) {
            manyErrors.append("bad%d OBJECT-TYPE SYNTAX Unknown%d MAX-ACCESS read-only STATUS current DESCRIPTION \"d\" ::= { mcpTestMIB %d }\n"
                    .formatted(i, i, i));
        }
        manyErrors.append("END\n");
        Files.writeString(dir.resolve("mibs/MANY-ERRORS-MIB"), manyErrors);

        // check_mib reports a limited error list. check_mib_completely, given the same text, must
        // report more and at least 25, including Unknown25, the last one.
        ToolAnswer limited = server.call("check_mib", Map.of("mibFile", "MANY-ERRORS-MIB"));
        assertTrue(limited.isError());
        JsonNode result = results(limited).getFirst();
        assertEquals("MANY-ERRORS-MIB", result.get("fileName").asString());
        int errors = result.get("errors").size();
        ToolAnswer complete = server.call("check_mib_completely", Map.of("mibContent", manyErrors.toString()));
        result = results(complete).getFirst();
        // Content passed without a file name is reported as unnamed.mib.
        assertEquals("unnamed.mib", result.get("fileName").asString());
        assertTrue(result.get("errors").size() > errors && result.get("errors").size() >= 25, errors + " vs " + result);
        assertTrue(result.get("errors").valueStream().anyMatch(e -> e.get("message").asString().contains("Unknown25")));

        // A failed compile stores nothing in the repository. The good module, sent as text with a
        // file name, is stored under its module name, not under MCP-TEST-MIB.txt.
        assertTrue(server.call("compile_mib", Map.of("mibFile", "MANY-ERRORS-MIB")).isError());
        assertFalse(Files.exists(dir.resolve("repository/MANY-ERRORS-MIB")));
        ToolAnswer stored = server.call("compile_mib", Map.of("mibContent", GOOD_MIB, "fileName", "MCP-TEST-MIB.txt"));
        assertFalse(stored.isError(), stored.texts().toString());
        assertEquals(List.of("MCP-TEST-MIB"), results(stored).getFirst().get("moduleNames").valueStream()
                .map(JsonNode::asString).toList());
        assertTrue(Files.exists(dir.resolve("repository/MCP-TEST-MIB")));
    }

    @Test
    void readsMibFilesUnderTheSourcePathOnly() throws Exception {
        ToolAnswer plain = server.call("get_mib_file_text", Map.of("fileName", "IF-MIB"));
        assertFalse(plain.isError());
        assertTrue(plain.texts().getFirst().strip().startsWith("IF-MIB DEFINITIONS ::= BEGIN"));
        // With zipFileName, fileName names an entry inside that zip under mibs; here it is the
        // SNMPv2-MIB entry written into standard.zip.
        ToolAnswer entry = server.call("get_mib_file_text", Map.of("fileName", "SNMPv2-MIB", "zipFileName", "standard.zip"));
        assertTrue(entry.texts().getFirst().startsWith("SNMPv2-MIB DEFINITIONS ::= BEGIN"), entry.texts().toString());
        // A path that climbs out of mibs with .. fails with exactly this message, even though
        // config.json exists one level up.
        ToolAnswer outside = server.call("get_mib_file_text", Map.of("fileName", "../config.json"));
        assertTrue(outside.isError());
        assertEquals(List.of("The 'fileName' value '../config.json' resolves outside the configured MIB source"
                + " directory and is rejected."), outside.texts());
    }

    @Test
    void refusesTheObjectSearchUnlicensed() throws Exception {
        // Unlicensed, findSmiObject fails, and the whole error text is compared as it stands.
        ToolAnswer answer = server.call("find_mib_objects", Map.of("operation", "findSmiObject", "oid", "1.3.6.1.2.1.1.1"));
        assertTrue(answer.isError());
        assertEquals(List.of("Error: Error executing operation 'findSmiObject': null"), answer.texts());
    }

    /**
     * Returns the whole answer message rather than just its result, so the refusal checks can read
     * the error member.
     */
    private static JsonNode complete(String uri, String argument, String value, Map<String, String> context)
            throws Exception {
        return server.request("completion/complete", McpServerProcess.completion(uri, argument, value, context));
    }

    @Test
    void servesTemplatesAndCompletionsAsFarAsTheyRunUnlicensed() throws Exception {
        JsonNode target = McpServerProcess.MAPPER.readTree(server.result("resources/read",
                Map.of("uri", "snmp/target/v3")).at("/contents/0/text").asString());
        assertEquals("user", target.at("/SNMPv3/securityName").asString());
        assertEquals("SHA-256", target.at("/SNMPv3/authProtocol").asString());
        assertFalse(target.toString().contains("secret"), target.toString());
        // Target-name completion lists both configured names, since both start with "v".
        assertEquals("[\"v2c\",\"v3\"]",
                complete("snmp/target/{targetName}", "targetName", "v", Map.of()).at("/result/completion/values").toString());

        // module names: the loaded ones, at most autoCompletionMaxElements (3) of them
        JsonNode modules = complete("mib/module/{moduleName}", "moduleName", "SNMPv2-", Map.of()).at("/result/completion");
        assertEquals("[\"SNMPv2-CONF\",\"SNMPv2-MIB\",\"SNMPv2-SMI\"]", modules.get("values").toString());
        // total gives the full count of four matches, although only three values fit under the
        // cap.
        assertEquals(4, modules.get("total").asInt());
        assertTrue(modules.get("hasMore").asBoolean());
        // The moduleName argument of the object template completes from the loaded modules as
        // well.
        assertEquals("[\"IF-MIB\"]", complete("mib/object/{moduleName}/{objectName}", "moduleName", "IF", Map.of())
                .at("/result/completion/values").toString());

        // what reads the object model (find*) is refused
        for (JsonNode refused : List.of(server.request("resources/read", Map.of("uri", "mib/module/IF-MIB")),
                server.request("resources/read", Map.of("uri", "mib/object/IF-MIB/ifIndex")),
                server.request("resources/read", Map.of("uri", "mib/object/1.3.6.1.2.1.2.2.1.1")),
                complete("mib/object/{moduleName}/{objectName}", "objectName", "if", Map.of("moduleName", "IF-MIB")),
                complete("mib/object/{oid}", "oid", "1.3.6.1.2.1.2", Map.of()))) {
            // -32603 is the JSON-RPC internal error code. Each of these reads and completions
            // needs find* and must fail with it instead of returning a result.
            assertEquals(-32603, refused.at("/error/code").asInt(), refused.toString());
        }
    }
}
