/*
 * Calls the BER encoder directly with a version and a PDU given as JSON text, and checks the hex
 * and length it returns or the refusal it gives.
 */
package org.snmp4j.mcp.tool.snmp.ber;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.snmp4j.mcp.tool.ToolResult;

/** snmp_encode_ber, called as the server calls its tools. */
class McpSnmpEncodeBERTest {

    private final McpSnmpEncodeBER encoder = new McpSnmpEncodeBER();

    @Test
    void encodesAnSnmpV1Get() throws Exception {
        ToolResult result = encoder.execute(Map.of("version", "v1",
                "pdu", "{\"type\":\"GET\",\"variableBindings\":[{\"oid\":\"1.3.6.1.2.1.1.1.0\"}]}"));
        // RFC 1157 message: version 0, community "public", GetRequest-PDU with request-id 1 and sysDescr.0 = NULL
        assertEquals("{\"messageHex\":\"302602010004067075626c6963a019020101020100020100300e300c06082b060102010101000500\"," +
                "\"length\":40}", result.getResult());
    }

    @Test
    void encodesSetValuesByTheirInlineTypePrefix() throws Exception {
        // Each value picks its SMI type from the text before the first colon, and the rest, colons
        // included, is the value; a value without a known prefix stays a string.
        ToolResult result = encoder.execute(Map.of("version", "v2c", "pdu", """
                {"type":"SET","variableBindings":[{"oid":"1.3.6.1.2.1.1.6.0","value":"integer:5"},
                 {"oid":"1.3.6.1.2.1.1.6.0","value":"oid:1.3.6.1"},{"oid":"1.3.6.1.2.1.1.6.0","value":"string:a:b"},
                 {"oid":"1.3.6.1.2.1.1.6.0","value":"00:11"}]}"""));
        // sysLocation.0 = INTEGER 5, OBJECT IDENTIFIER 1.3.6.1, OCTET STRING "a:b", OCTET STRING "00:11"
        String vb = "06082b06010201010600", message = result.getResult().toString();
        // Matches only the run of encoded bindings, so the message header and request-id in front
        // of them don't affect the test.
        assertTrue(message.contains(vb + "020105" + "300f" + vb + "06032b0601" + "300f" + vb
                + "0403613a62" + "3011" + vb + "040530303a3131"), message);
    }

    @Test
    void refusesAGetBulkInSnmpV1() throws Exception {
        // v1 has no GETBULK PDU, so the tool reports failure with a message rather than throwing.
        ToolResult result = encoder.execute(Map.of("version", "v1",
                "pdu", "{\"type\":\"GETBULK\",\"variableBindings\":[{\"oid\":\"1.3.6.1.2.1.1\"}]}"));
        assertFalse(result.isSuccess());
        assertEquals("GETBULK is not supported by SNMPv1", result.getMessage());
    }
}
