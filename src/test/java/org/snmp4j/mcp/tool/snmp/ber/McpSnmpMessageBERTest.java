/*
 * Encodes an authPriv SNMPv3 GET and then decodes it twice. When a configured target is named, its
 * user credentials let the decoder decrypt the scoped PDU. Without a target, the PDU stays an
 * encrypted octet string. Also checks that text which is not hex is answered with an error result.
 */
package org.snmp4j.mcp.tool.snmp.ber;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.snmp4j.SnmpdAgent;
import org.snmp4j.mcp.SnmpMcpServer.ServerConfiguration.SnmpTargetConfig;
import org.snmp4j.mcp.SnmpMcpServer.ServerConfiguration.SnmpV3Config;
import org.snmp4j.mcp.tool.ToolResult;

import tools.jackson.databind.JsonNode;
import tools.jackson.databind.json.JsonMapper;

/** snmp_message_ber, called as the server calls its tools. */
class McpSnmpMessageBERTest {

    /**
     * User with SHA-256 authentication and AES-128 privacy; its name and passphrases equal those
     * given to the encoder below, otherwise decryption could not reproduce the keys.
     */
    private static final SnmpV3Config USER = new SnmpV3Config("sha256aes", "SHA-256", SnmpdAgent.AUTH,
            "AES-128", SnmpdAgent.PRIV, null, null, null, null);
    private static final List<SnmpTargetConfig> TARGETS = List.of(new SnmpTargetConfig("local-v3",
            "udp:127.0.0.1/161", null, 0, 1000, "v3", 0, USER, null, false));

    /**
     * Looks up targets through the supplier, so any target named in a call must be in TARGETS.
     */
    private final McpSnmpMessageBER decoder = new McpSnmpMessageBER(() -> TARGETS);

    @Test
    void decryptsAnAuthPrivRequestWithTheTargetsCredentials() throws Exception {
        JsonMapper mapper = JsonMapper.builder().build();
        // Uses the same user name, protocols and passphrases as USER, with a fixed authoritative
        // engine ID, engine boots and engine time.
        ToolResult encoded = new McpSnmpEncodeBER().execute(Map.of("version", "v3", "engineBoots", 3, "engineTime", 1234,
                "pdu", "{\"type\":\"GET\",\"variableBindings\":[{\"oid\":\"1.3.6.1.2.1.1.1.0\"}]}",
                "SNMPv3", mapper.writeValueAsString(Map.of("securityName", "sha256aes", "authProtocol", "SHA-256",
                        "authPassphrase", SnmpdAgent.AUTH, "privProtocol", "AES-128", "privPassphrase", SnmpdAgent.PRIV,
                        "authoritativeEngineID", "80:00:1f:88:80:01:02:03:04"))));
        String request = mapper.readTree(encoded.getResult().toString()).get("messageHex").asString();

        ToolResult decrypted = decoder.execute(Map.of("messageHex", request, "targetName", "local-v3", "outputAsJSON", true));
        JsonNode tree = mapper.readTree(decrypted.getResult().toString());
        // findValues searches the whole tree, so the OID is found wherever the decrypted binding
        // sits.
        assertTrue(tree.findValues("oid").stream().anyMatch(oid -> oid.asString().equals("1.3.6.1.2.1.1.1.0")), tree.toString());
        assertTrue(tree.findValues("decrypted").stream().anyMatch(JsonNode::asBoolean));

        // No targetName means no credentials, so the PDU cannot be decrypted and the requested OID
        // must not appear.
        String undecrypted = decoder.execute(Map.of("messageHex", request)).getResult().toString();
        assertTrue(undecrypted.contains("OCTET STRING (Encrypted PDU)"), undecrypted);
        assertFalse(undecrypted.contains("1.3.6.1.2.1.1.1.0"), undecrypted);
    }

    @Test
    void answersMalformedHexWithAnError() throws Exception {
        ToolResult result = decoder.execute(Map.of("messageHex", "30 0g"));
        assertFalse(result.isSuccess());
        assertTrue(result.getMessage().startsWith("messageHex is not a hexadecimal string"), result.getMessage());
    }
}
