/*
 * Encodes an SNMP message to BER and returns it as hex, without sending it. execute checks that
 * version and pdu are present, reads the PDU and the optional SNMPv3 settings from JSON, and
 * builds a target configuration from the community, version and USM settings. McpSnmpBuilder turns
 * that configuration into a target and a base PDU, and commandGenerator fills the PDU from the
 * request. A UserTarget is encoded by an MPv3 with its own USM that is created for each call, and
 * any other target by MPv1 or MPv2c. The hex and its length are returned as JSON in the form that
 * getEncodeBerResultSchemaJson describes.
 */
package org.snmp4j.mcp.tool.snmp.ber;

import java.io.IOException;
import java.util.Collections;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.snmp4j.PDU;
import org.snmp4j.Target;
import org.snmp4j.UserTarget;
import org.snmp4j.fluent.SnmpBuilder;
import org.snmp4j.mcp.SnmpMcpServer;
import org.snmp4j.mcp.tool.McpTool;
import org.snmp4j.mcp.tool.McpToolException;
import org.snmp4j.mcp.tool.ToolParameter;
import org.snmp4j.mcp.tool.ToolResult;
import org.snmp4j.mcp.tool.snmp.HexUtil;
import org.snmp4j.mcp.tool.snmp.McpSnmpBuilder;
import org.snmp4j.mcp.tool.snmp.McpSnmpCommandGenerator;
import org.snmp4j.mp.MPv1;
import org.snmp4j.mp.MPv2c;
import org.snmp4j.mp.MPv3;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.USM;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.Integer32;

import tools.jackson.core.JacksonException;
import tools.jackson.databind.DeserializationFeature;
import tools.jackson.databind.ObjectMapper;
import tools.jackson.databind.json.JsonMapper;

/**
 * MCP tool that encodes an SNMP message (SNMPv1, v2c or SNMPv3 with USM) to its BER bytes, given
 * as hex, without sending it. The PDU is given and built as for snmp_command_generator; the
 * message parameters as in the SNMP[] entries of the configuration.
 */
public class McpSnmpEncodeBER implements McpTool {

    /**
     * Serves as the tool id and the tool name, and also as the target name of the configuration
     * that execute builds.
     */
    public static final String TOOL_ID = "snmp_encode_ber";
    /**
     * The description points clients to this URI for the schema of the result.
     */
    public static final String ENCODE_BER_RESULT_SCHEMA_RESOURCE_URI = "snmp4j/schema/SnmpEncodeBerResult.json";

    /** Only selects the transport mapping of the target, which is never opened: nothing is sent. */
    private static final String UNUSED_ADDRESS = "udp:127.0.0.1/161";

    /**
     * Unknown properties, nulls for primitives and missing creator properties are all accepted, so
     * partial PDU or SNMPv3 JSON still maps to its record with empty or default fields; the same
     * mapper also writes the result.
     */
    private final ObjectMapper objectMapper = JsonMapper.builder()
            .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
            .disable(DeserializationFeature.FAIL_ON_NULL_FOR_PRIMITIVES)
            .disable(DeserializationFeature.FAIL_ON_MISSING_CREATOR_PROPERTIES)
            .build();
    /** Builds the PDUs as for snmp_command_generator; it has no targets and no MIB manager. */
    private final McpSnmpCommandGenerator commandGenerator = new McpSnmpCommandGenerator(Collections::emptyList, null);

    @Override public String getId() { return TOOL_ID; }
    @Override public String getName() { return TOOL_ID; }
    @Override public String getVersion() { return "0.1.0"; }
    @Override public String getTitle() { return "SNMP Message BER Encoder"; }

    @Override
    public String getDescription() {
        return "Encodes an SNMP message (SNMPv1, v2c with a community, or SNMPv3 with USM user credentials) " +
                "to BER and returns it as hex, without sending it; snmp_send_raw sends it and snmp_message_ber " +
                "decodes it. The PDU has the form of resource " + McpSnmpCommandGenerator.PDU_REQUEST_SCHEMA_RESOURCE_URI +
                ". The response JSON schema is available at resource: " + ENCODE_BER_RESULT_SCHEMA_RESOURCE_URI;
    }

    /** Encoding needs no target, so the tool is always available. */
    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public List<String> getRequiredContexts() {
        return Collections.emptyList();
    }

    @Override
    public List<ToolParameter> getParameters() {
        // The defaults declared here only appear in the input schema; execute applies its own
        // fallbacks (public, 0, 0, 1), so both places have to be changed together.
        return List.of(
                new ToolParameter("version", "SNMP version of the message: v1, v2c or v3.", true, String.class),
                new ToolParameter("pdu",
                        "JSON object of the PDU to encode, as for snmp_command_generator. Full schema: " +
                                McpSnmpCommandGenerator.PDU_REQUEST_SCHEMA_RESOURCE_URI + ".",
                        true, String.class),
                new ToolParameter("community", "Community of an SNMPv1/v2c message.", false, String.class, "public"),
                new ToolParameter("SNMPv3",
                        "JSON object of the USM parameters of an SNMPv3 message, as in the \"SNMPv3\" section of " +
                                "a target configuration: securityName, authProtocol, authPassphrase, privProtocol, " +
                                "privPassphrase, and authoritativeEngineID (hex) for which the keys are localized.",
                        false, String.class),
                new ToolParameter("engineBoots", "SNMPv3 msgAuthoritativeEngineBoots.", false, Integer.class, 0),
                new ToolParameter("engineTime", "SNMPv3 msgAuthoritativeEngineTime.", false, Integer.class, 0),
                new ToolParameter("requestID", "Request ID of the PDU, also the msgID of an SNMPv3 message.",
                        false, Integer.class, 1)
        );
    }

    @Override
    public ToolResult execute(Map<String, Object> params) throws McpToolException {
        String version = (String) params.get("version");
        if (version == null || version.isBlank()) {
            return ToolResult.failure("Missing required parameter: version");
        }
        // Only presence is checked here; text that is not valid JSON is reported by the parsing
        // step below.
        if (params.get("pdu") == null) {
            return ToolResult.failure("Missing required parameter: pdu");
        }
        McpSnmpCommandGenerator.PduRequest pduRequest;
        SnmpMcpServer.ServerConfiguration.SnmpV3Config v3;
        try {
            // Parse errors from either path in readJson become an Invalid JSON failure instead of
            // an exception.
            pduRequest = readJson(params.get("pdu"), McpSnmpCommandGenerator.PduRequest.class);
            // v3 stays null when no SNMPv3 object is given.
            v3 = params.get("SNMPv3") == null ? null
                    : readJson(params.get("SNMPv3"), SnmpMcpServer.ServerConfiguration.SnmpV3Config.class);
        } catch (JacksonException | IllegalArgumentException e) {
            return ToolResult.failure("Invalid JSON: " + e.getMessage());
        }
        // A missing type is reported as a failure here, before any PDU is built.
        if (pduRequest.type() == null) {
            return ToolResult.failure("PDU 'type' field is required");
        }
        // Only Number values are used, so a requestID given as the string "5" falls back to 1.
        int requestID = intParam(params, "requestID", 1);
        // The community falls back to public only when the key is absent; under the Map contract a
        // key that is present with a null value yields null.
        SnmpMcpServer.ServerConfiguration.SnmpTargetConfig messageConfig =
                new SnmpMcpServer.ServerConfiguration.SnmpTargetConfig(TOOL_ID, UNUSED_ADDRESS,
                        (String) params.getOrDefault("community", "public"), 0, 0, version, 0, v3, null, false);
        try {
            // The class of the built target depends on the version in messageConfig; the
            // UserTarget check below relies on this to choose the encoding.
            McpSnmpBuilder builder = McpSnmpBuilder.builder(new SnmpBuilder()).withTarget(messageConfig);
            Target<Address> target = builder.buildTarget();
            // The builder supplies the base PDU for the version, and buildPdu fills it from the
            // request as snmp_command_generator does.
            PDU pdu = commandGenerator.buildPdu(pduRequest, builder.buildPdu().build());
            // The request ID is set after buildPdu, so it overrides whatever the built PDU
            // carries; for SNMPv3 the same value is also passed as the msgID.
            pdu.setRequestID(new Integer32(requestID));
            byte[] message;
            if (target instanceof UserTarget<Address> user) {
                // An absent or blank engine ID gives an empty one; bad hex throws
                // IllegalArgumentException, which is caught below and becomes a failure.
                byte[] engineID = v3.authoritativeEngineID() == null || v3.authoritativeEngineID().isBlank()
                        ? new byte[0] : HexUtil.parseHex(v3.authoritativeEngineID());
                // A new local engine ID and a new USM with the default protocols are created for
                // each call, so no engine or user state carries over between calls.
                MPv3 mpv3 = new MPv3(MPv3.createLocalEngineID());
                mpv3.setUSM(new USM(SecurityProtocols.getInstance().addDefaultProtocols()));
                // Stores the boots and time for the authoritative engine in this USM, which is
                // where the outgoing message takes its engine boots and time from.
                mpv3.getUSM().setEngineTime(engineID, intParam(params, "engineBoots", 0),
                        intParam(params, "engineTime", 0));
                // requestID is the msgID, and the security state comes from this same USM for the
                // user at engineID.
                message = mpv3.prepareOutgoingMessage(requestID, user, pdu, engineID,
                        mpv3.getUSM().securityStateFor(user, engineID));
            } else {
                // Only version1 selects MPv1; every other non-user target is encoded by MPv2c.
                message = (target.getVersion() == SnmpConstants.version1 ? new MPv1() : new MPv2c())
                        .prepareOutgoingMessage(target, pdu);
            }
            Map<String, Object> result = new LinkedHashMap<>();
            // HexFormat.of() writes lower-case digits without separators, which is what the schema
            // pattern requires; the linked map keeps messageHex before length.
            result.put("messageHex", HexFormat.of().formatHex(message));
            result.put("length", message.length);
            return ToolResult.success(objectMapper.writeValueAsString(result));
        } catch (IllegalArgumentException | IOException e) {
            return ToolResult.failure(e.getMessage());
        }
    }

    /**
     * A Map, that is JSON already parsed by the client, is converted directly; any other value is
     * turned into text and parsed, so pdu and SNMPv3 may each be an object or a JSON string.
     */
    private <T> T readJson(Object json, Class<T> type) {
        return json instanceof Map<?, ?> ? objectMapper.convertValue(json, type)
                : objectMapper.readValue(json.toString(), type);
    }

    private static int intParam(Map<String, Object> params, String name, int defaultValue) {
        // intValue truncates, so engineTime 3.7 gives 3.
        return params.get(name) instanceof Number n ? n.intValue() : defaultValue;
    }

    /** Returns the JSON Schema (draft 2020-12) of the result of this tool. */
    public static String getEncodeBerResultSchemaJson() {
        // Has to stay in step with the map that execute writes: two fields, both required, and no
        // others.
        return """
                {
                  "$schema": "https://json-schema.org/draft/2020-12/schema",
                  "title": "SnmpEncodeBerResult",
                  "description": "Response returned by the snmp_encode_ber MCP tool",
                  "type": "object",
                  "required": ["messageHex", "length"],
                  "properties": {
                    "messageHex": {
                      "type": "string",
                      "pattern": "^([0-9a-f]{2})*$",
                      "description": "The BER encoded SNMP message as lower-case hex without separators"
                    },
                    "length": {
                      "type": "integer",
                      "description": "Length of the message in bytes"
                    }
                  },
                  "additionalProperties": false
                }
                """;
    }
}
