/*
 * Builds a v2c GET with the encoder, sends the bytes unchanged to a local snmpd through the raw
 * sender, and decodes the answer both as text and as a JSON tree. A second target points at a UDP
 * socket that is bound but never read. Sending to it ends in a timeout, reported in the result's
 * error field rather than as a failed tool call.
 */
package org.snmp4j.mcp.tool.snmp.raw;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.snmp4j.SnmpdAgent;
import org.snmp4j.mcp.SnmpMcpServer.ServerConfiguration.SnmpTargetConfig;
import org.snmp4j.mcp.tool.ToolResult;
import org.snmp4j.mcp.tool.snmp.ber.McpSnmpEncodeBER;
import org.snmp4j.mcp.tool.snmp.ber.McpSnmpMessageBER;

import tools.jackson.databind.JsonNode;
import tools.jackson.databind.json.JsonMapper;

/**
 * snmp_send_raw against Debian's snmpd, between snmp_encode_ber and snmp_message_ber, each called
 * as the server calls its tools.
 */
class McpSnmpSendRawTest {

    private static SnmpdAgent agent;
    /** Bound and never answering. */
    private static DatagramSocket silent;
    /**
     * Shared by all tests and created once the agent's port is known.
     */
    private static List<SnmpTargetConfig> targets;

    @BeforeAll
    static void start() throws Exception {
        agent = new SnmpdAgent();
        silent = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        targets = List.of(
                new SnmpTargetConfig("local", "udp:127.0.0.1/" + agent.port, "public", 1, 2000, "v2c", 0, null, null, false),
                new SnmpTargetConfig("silent", "udp:127.0.0.1/" + silent.getLocalPort(), "public", 1, 200, "v2c", 0,
                        null, null, false));
    }

    @AfterAll
    static void stop() throws Exception {
        silent.close();
        agent.close();
    }

    /**
     * Fails the test with the tool's message when the call did not succeed; otherwise parses the
     * JSON result.
     */
    private static JsonNode json(ToolResult result) {
        assertTrue(result.isSuccess(), result.getMessage());
        return JsonMapper.builder().build().readTree(result.getResult().toString());
    }

    @Test
    void sendsAnEncodedGetAndDecodesTheResponse() throws Exception {
        String request = json(new McpSnmpEncodeBER().execute(Map.of("version", "v2c", "requestID", 4711,
                "pdu", "{\"type\":\"GET\",\"variableBindings\":[{\"oid\":\"1.3.6.1.2.1.1.4.0\"}]}")))
                .get("messageHex").asString();
        JsonNode sent = json(new McpSnmpSendRaw(() -> targets).execute(Map.of("targetName", "local", "messageHex", request)));
        assertTrue(sent.get("error").isNull(), sent.toString());
        String response = sent.get("responseHex").asString();

        McpSnmpMessageBER decoder = new McpSnmpMessageBER(() -> targets);
        String text = decoder.execute(Map.of("messageHex", response)).getResult().toString();
        assertTrue(text.startsWith("SEQUENCE (SNMP Message)"), text);
        assertTrue(text.contains("GetResponse-PDU"), text);
        assertTrue(text.contains("INTEGER (Request-ID) = 4711"), text);
        // The message sequence holds version, community and PDU, so index 2 is the PDU, and tag
        // 0xa2 marks a GetResponse.
        JsonNode pdu = json(decoder.execute(Map.of("messageHex", response, "outputAsJSON", true))).get("children").get(2);
        assertEquals("0xa2", pdu.get("tag").asString());
        // In the PDU, request-id, error-status and error-index come first, so index 3 is the
        // binding list; its first binding holds the OID and then the value.
        JsonNode vb = pdu.get("children").get(3).get("children").get(0);
        assertEquals("1.3.6.1.2.1.1.4.0", vb.get("children").get(0).get("oid").asString());
        assertEquals("OCTET STRING", vb.get("children").get(1).get("tagName").asString());
    }

    @Test
    void answersATimeout() throws Exception {
        // Any bytes will do, since the socket never answers.
        JsonNode sent = json(new McpSnmpSendRaw(() -> targets).execute(Map.of("targetName", "silent", "messageHex", "3000")));
        assertTrue(sent.get("responseHex").isNull());
        // The 200 and the 1 in the silent target's configuration show up as 200 ms and two
        // transmissions.
        assertEquals("Timeout: no response within 200 ms after 2 transmission(s)", sent.get("error").asString());
    }
}
