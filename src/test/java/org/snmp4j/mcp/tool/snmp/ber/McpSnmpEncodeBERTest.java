package org.snmp4j.mcp.tool.snmp.ber;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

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
    void refusesAGetBulkInSnmpV1() throws Exception {
        ToolResult result = encoder.execute(Map.of("version", "v1",
                "pdu", "{\"type\":\"GETBULK\",\"variableBindings\":[{\"oid\":\"1.3.6.1.2.1.1\"}]}"));
        assertFalse(result.isSuccess());
        assertEquals("GETBULK is not supported by SNMPv1", result.getMessage());
    }
}
