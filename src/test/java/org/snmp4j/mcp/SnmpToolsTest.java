/*
 * Starts a local snmpd agent and one server with an unlicensed SmiManager. Both targets point at
 * that agent: a v2c target and a v3 authPriv target. Tests send GET, GETNEXT, GETBULK and SET
 * through snmp_command_generator on both targets, and use snmp_set for textual bindings. They also
 * show where snmp_get_table and module detection differ between an unlicensed server and one
 * without an SmiManager, which one test starts for itself.
 */
package org.snmp4j.mcp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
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
 * The SNMP tools of the server behind the licence check against Debian's snmpd, through a v2c and
 * a v3 authPriv target of the configuration, called over stdio as a client calls them.
 */
class SnmpToolsTest {

    private static final String SYS_DESCR = "1.3.6.1.2.1.1.1.0";

    @TempDir
    static Path dir;
    private static SnmpdAgent agent;
    private static McpServerProcess server;
    /**
     * Kept so the server without an SmiManager can be configured with the same two targets.
     */
    private static String targets;

    @BeforeAll
    static void start() throws Exception {
        agent = new SnmpdAgent();
        String address = "udp:127.0.0.1/" + agent.port;
        // Both targets address the same agent. v3 uses SHA-256 authentication and AES-128 privacy
        // with the agent's own passphrases.
        targets = """
                [{"targetName": "v2c", "address": "%s", "version": "v2c", "community": "public", "retries": 1, "timeout": 2000},
                 {"targetName": "v3", "address": "%s", "version": "v3", "retries": 1, "timeout": 2000,
                  "SNMPv3": {"securityName": "sha256aes", "authProtocol": "SHA-256", "authPassphrase": "%s",
                             "privProtocol": "AES-128", "privPassphrase": "%s", "securityLevel": "authPriv"}}]"""
                .formatted(address, address, SnmpdAgent.AUTH, SnmpdAgent.PRIV);
        // Runs in the subdirectory "unlicensed", so the server started later under "none" has its
        // own config, repository and stderr.
        server = McpServerProcess.behindTheCheck(Files.createDirectories(dir.resolve("unlicensed")), targets, true);
    }

    @AfterAll
    static void stop() throws Exception {
        server.close();
        agent.close();
    }

    /**
     * Sends one PDU, requires a RESPONSE with errorStatus 0, and returns its variable bindings.
     */
    private static JsonNode send(String target, String pdu) throws Exception {
        JsonNode event = server.callForJson("snmp_command_generator", Map.of("targetName", target, "pdu", pdu));
        JsonNode response = event.get("response");
        assertEquals("RESPONSE", response.get("type").asString(), event.toString());
        assertEquals(0, response.get("errorStatus").asInt(), event.toString());
        return response.get("variableBindings");
    }

    private static List<String> oids(JsonNode vbs) {
        return vbs.valueStream().map(vb -> vb.get("oid").asString()).toList();
    }

    @Test
    void commandGeneratorSendsGetGetNextGetBulkAndSet() throws Exception {
        for (String target : List.of("v2c", "v3")) {
            JsonNode vbs = send(target, "{\"type\": \"GET\", \"variableBindings\": [{\"oid\": \"" + SYS_DESCR + "\"}]}");
            assertTrue(vbs.get(0).get("value").asString().startsWith("Linux"), vbs.toString());
        }
        // OIDs are shown with their MIB names, as the server sets its SmiManager as the OID format
        assertEquals(List.of("sysDescr.0"),
                oids(send("v2c", "{\"type\": \"GETNEXT\", \"variableBindings\": [{\"oid\": \"1.3.6.1.2.1.1\"}]}")));
        // maxRepetitions 3 from the system group yields exactly the three objects that follow it.
        assertEquals(List.of("sysDescr.0", "sysObjectID.0", "sysUpTime.0"), oids(send("v3",
                "{\"type\": \"GETBULK\", \"maxRepetitions\": 3, \"variableBindings\": [{\"oid\": \"1.3.6.1.2.1.1\"}]}")));
        // Writes sysContact.0 through v2c, then reads it back through v3, which shows both targets
        // reach the same agent data.
        send("v2c", "{\"type\": \"SET\", \"variableBindings\": [{\"oid\": \"1.3.6.1.2.1.1.4.0\", \"type\": \"string\","
                + " \"value\": \"set by the command generator\"}]}");
        assertEquals("set by the command generator", send("v3",
                "{\"type\": \"GET\", \"variableBindings\": [{\"oid\": \"1.3.6.1.2.1.1.4.0\"}]}").get(0).get("value").asString());
    }

    /**
     * snmp_set takes bindings as text, one per line: OID=value when set is true, bare OIDs for a
     * GET.
     */
    @Test
    void snmpSetSetsAndGets() throws Exception {
        // the value's type comes from the MIB (sysLocation: DisplayString)
        JsonNode set = server.callForJson("snmp_set", Map.of("targetName", "v3", "set", true,
                "variableBindings", "1.3.6.1.2.1.1.6.0=rack 4 row 2"));
        assertEquals("SET", set.get("operation").asString());
        assertEquals(0, set.at("/response/errorStatus").asInt(), set.toString());
        // Without set, a GET is done. The values come back in request order, and sysLocation holds
        // what was written through v3.
        JsonNode get = server.callForJson("snmp_set", Map.of("targetName", "v2c",
                "variableBindings", "1.3.6.1.2.1.1.6.0\n" + SYS_DESCR));
        assertEquals("GET", get.get("operation").asString());
        JsonNode vbs = get.at("/response/variableBindings");
        assertEquals(List.of("sysLocation.0", "sysDescr.0"), oids(vbs));
        assertEquals("rack 4 row 2", vbs.get(0).get("value").asString());
    }

    @Test
    void tableNeedsTheObjectModelAndRunsWithoutAMibManager() throws Exception {
        // The ifDescr and ifType columns, given by numeric OID.
        String columns = "1.3.6.1.2.1.2.2.1.2,1.3.6.1.2.1.2.2.1.3";
        // The unlicensed SmiManager accepts none of these columns, so the call fails with this
        // exact message.
        ToolAnswer refused = server.call("snmp_get_table", Map.of("targetName", "v2c", "columnOIDs", columns));
        assertTrue(refused.isError());
        assertEquals(List.of("No valid column OIDs found in: " + columns), refused.texts());

        // try-with-resources closes this second server even if an assertion fails.
        try (McpServerProcess withoutMibs = McpServerProcess.behindTheCheck(
                Files.createDirectories(dir.resolve("none")), targets, false)) {
            for (String target : List.of("v2c", "v3")) {
                JsonNode table = withoutMibs.callForJson("snmp_get_table", Map.of("targetName", target,
                        "columnOIDs", columns, "includeOids", true));
                assertTrue(table.get("rowCount").asInt() >= 1, table.toString());
                JsonNode loopback = table.get("rows").get(0);
                // The row index is the instance suffix: the first row is interface 1, "lo", with
                // type 24. includeOids adds each cell's full OID.
                assertEquals("1", loopback.get("index").asString());
                assertEquals("lo", loopback.at("/cells/0/value").asString());
                assertEquals("1.3.6.1.2.1.2.2.1.3.1", loopback.at("/cells/1/oid").asString());
                assertEquals("24", loopback.at("/cells/1/value").asString());
            }
        }
    }

    @Test
    void moduleDetectionFindsNoModuleUnlicensed() throws Exception {
        // Unlicensed, detection reports zero modules, whereas the full edition finds SNMPv2-MIB
        // and IF-MIB on the same agent.
        JsonNode detected = server.callForJson("snmp_detect_mib_modules", Map.of("targetName", "v2c"));
        assertEquals(0, detected.get("moduleCount").asInt());
        assertEquals(0, detected.get("implementedModules").size());
    }
}
