/*
 * Sends a single SNMP request to one named target and returns the outcome as JSON, exposed as an
 * MCP tool. execute checks the parameters first. It then resolves the target from the supplier,
 * applies any per-call overrides, parses the PDU JSON into the PduRequest and VbRequest records
 * and hands off to executeSnmpOperation. That method configures the shared SnmpBuilder and Snmp
 * session under the instance lock, builds the PDU, sends it synchronously and serializes the
 * ResponseEvent. Input and validation errors come back as failure results, while I/O errors during
 * the send are thrown as McpToolException.
 */
package org.snmp4j.mcp.tool.snmp;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.talvador.smi.SmiManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Supplier;

import org.snmp4j.PDU;
import org.snmp4j.ScopedPDU;
import org.snmp4j.Snmp;
import org.snmp4j.Target;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.fluent.PduBuilder;
import org.snmp4j.fluent.SnmpBuilder;
import org.snmp4j.log.LogAdapter;
import org.snmp4j.log.LogFactory;
import org.snmp4j.mcp.SnmpMcpServer;
import org.snmp4j.mcp.tool.McpTool;
import org.snmp4j.mcp.tool.McpToolException;
import org.snmp4j.mcp.tool.ToolParameter;
import org.snmp4j.mcp.tool.ToolResult;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;

import tools.jackson.databind.DeserializationFeature;
import tools.jackson.databind.ObjectMapper;
import tools.jackson.databind.json.JsonMapper;

/**
 * An MCP tool that builds and sends an SNMP PDU to a configured SNMP target and returns the
 * response as a JSON string.
 * <p>
 * The tool is available only when at least one SNMP target is configured. Protocol-specific
 * configuration (version, community, SNMPv3 credentials, TLS security level) is taken from the
 * {@link SnmpMcpServer.ServerConfiguration.SnmpTargetConfig} of
 * the selected target; the optional "parameterOverrides" input can override security/transport
 * parameters for a single call, while the target address and port are never changed.
 * </p>
 * <p>The full JSON schema for the PDU request is available at resource {@link #PDU_REQUEST_SCHEMA_RESOURCE_URI},
 * the schema for the response at resource {@link #RESPONSE_SCHEMA_RESOURCE_URI}, and a SNMP_TARGET_ADDR_ENTRY create-row SET sample at {@link #SNMP_TARGET_ADDR_ENTRY_CREATE_ROW_SAMPLE_URI}.
 * Use the "pdu" input parameter to specify the PDU to be sent to a SNMP target.
 * </p>
 * When MIB definitions are loaded and {@code type} is omitted from a variable binding, the value type
 * is inferred via MIB lookup.
 */
public class McpSnmpCommandGenerator implements McpTool {

    public static final String TOOL_ID = "snmp_command_generator";
    /**
     * The three resource URIs are only string identifiers. getDescription and getParameters embed
     * them in text for clients, and the matching JSON bodies are returned by the three static
     * schema and sample getters below.
     */
    public static final String RESPONSE_SCHEMA_RESOURCE_URI = "snmp4j/schema/SnmpResponseEvent.json";
    public static final String PDU_REQUEST_SCHEMA_RESOURCE_URI = "snmp4j/schema/SnmpPduRequest.json";
    public static final String SNMP_TARGET_ADDR_ENTRY_CREATE_ROW_SAMPLE_URI = "snmp4j/samples/SnmpPduRequest-snmpTargetAddrEntry-createRow.json";

    private static final LogAdapter LOGGER = LogFactory.getLogger(McpSnmpCommandGenerator.class.getName());

    // -------------------------------------------------------------------------
    // Input JSON schema
    // -------------------------------------------------------------------------

    /**
     * Jackson record matching the PDU JSON schema passed by MCP clients.
     *
     * @param type            SNMP PDU type (GET | GETNEXT | GETBULK | SET | INFORM).
     * @param variableBindings list of variable bindings.
     *                         For GET/GETNEXT/GETBULK {@code value} may be {@code null};
     *                         for SET it must be present.
     * @param contextName     SNMPv3 context name; empty/null for SNMPv1/v2c.
     * @param contextEngineID SNMPv3 context engine ID as hex string; empty/null for SNMPv1/v2c.
     * @param maxRepetitions  GETBULK max-repetitions (default 10); ignored for other PDU types.
     * @param nonRepeaters    GETBULK non-repeaters (default 0); ignored for other PDU types.
     */
    public record PduRequest(
            @JsonProperty("type") String type,
            @JsonProperty("variableBindings") List<VbRequest> variableBindings,
            @JsonProperty("contextName") String contextName,
            @JsonProperty("contextEngineID") String contextEngineID,
            @JsonProperty("maxRepetitions") Integer maxRepetitions,
            @JsonProperty("nonRepeaters") Integer nonRepeaters
    ) {}

    /**
     * Holds one requested binding; both value and smiType may be absent. buildVariableBinding uses
     * smiType only when value is also present. Otherwise value goes through inline-prefix or MIB
     * inference, and a binding with no value is sent with a Null variable.
     */
    public record VbRequest(
            @JsonProperty("oid") String oid,
            @JsonProperty("value") String value,
            @JsonProperty("type") String smiType   // optional explicit type; when present 'value' is a raw string for that type
    ) {}

    // -------------------------------------------------------------------------
    // JSON Schema for the PDU input parameter (JSON Schema 2020-12)
    // -------------------------------------------------------------------------

    public static String getPduRequestSchemaJson() {
        // This schema is published to clients only; execute does not validate against it. In code,
        // only the non-null 'type', a supported type name and a non-empty oid per binding are
        // checked. Because the mapper ignores unknown properties, fields outside this schema are
        // dropped silently rather than rejected.
        return """
                {
                  "$schema": "https://json-schema.org/draft/2020-12/schema",
                  "title": "SnmpPduRequest",
                  "description": "JSON representation of the SNMP PDU passed as the 'pdu' parameter to the snmp_command_generator tool",
                  "type": "object",
                  "required": ["type", "variableBindings"],
                  "properties": {
                    "type": {
                      "type": "string",
                      "enum": ["GET", "GETNEXT", "GETBULK", "SET", "INFORM"],
                      "description": "SNMP PDU type"
                    },
                    "variableBindings": {
                      "type": "array",
                      "description": "Variable bindings. For GET/GETNEXT/GETBULK the 'value' field may be omitted; for SET it is required.",
                      "items": { "$ref": "#/$defs/variableBinding" },
                      "minItems": 1
                    },
                    "contextName": {
                      "type": "string",
                      "description": "SNMPv3 context name (UTF-8). Ignored for SNMPv1/v2c.",
                      "default": ""
                    },
                    "contextEngineID": {
                      "type": "string",
                      "description": "SNMPv3 context engine ID as a lower-case hex string (e.g. '80000000c1234567'). Ignored for SNMPv1/v2c.",
                      "default": ""
                    },
                    "maxRepetitions": {
                      "type": "integer",
                      "description": "GETBULK max-repetitions. Ignored for other PDU types.",
                      "default": 10,
                      "minimum": 0
                    },
                    "nonRepeaters": {
                      "type": "integer",
                      "description": "GETBULK non-repeaters. Ignored for other PDU types.",
                      "default": 0,
                      "minimum": 0
                    }
                  },
                  "additionalProperties": false,
                  "$defs": {
                    "variableBinding": {
                      "type": "object",
                      "required": ["oid"],
                      "additionalProperties": false,
                      "properties": {
                        "oid": {
                          "type": "string",
                          "description": "Dotted-decimal OID (e.g. '1.3.6.1.2.1.1.1.0')"
                        },
                        "type": {
                          "type": "string",
                          "description": "Explicit SMI type for the value. When present, 'value' is treated as a raw string for that type — no colon prefix is parsed or expected. When absent, the type is inferred via MIB lookup or from an inline 'alias:value' prefix in the value field.",
                          "enum": [
                            "string", "hexstring", "opaque",
                            "integer", "integer32", "int",
                            "gauge32", "gauge", "unsigned32",
                            "counter32", "counter",
                            "counter64",
                            "timeticks",
                            "ipaddress", "ip",
                            "oid",
                            "null",
                            "OctetString", "Integer32", "Gauge32", "Unsigned32",
                            "Counter32", "Counter64", "TimeTicks",
                            "IpAddress", "OID", "Opaque", "Null"
                          ]
                        },
                        "value": {
                          "type": "string",
                          "description": "Variable value. When 'type' is set this is the raw value. Otherwise an optional 'type:' prefix may be used: string:hello | hexstring:0102AABB | integer:42 | gauge32:100 | counter32:1 | counter64:9999 | timeticks:100 | ipaddress:1.2.3.4 | oid:1.3.6.1 | opaque:DEADBEEF | null:"
                        }
                      }
                    }
                  }
                }
                """;
    }

    /**
     * Each binding in the sample carries its type as an inline 'alias:value' prefix with no
     * separate 'type' field, so buildVariableBinding sends every value through
     * SnmpVariableParser.parse. All OIDs share the same index suffix, so together they address
     * columns of one table row in a single SET.
     */
    public static String getSnmpTargetAddrEntryCreateRowSampleJson() {
        return """
                {
                  "type": "SET",
                  "variableBindings": [
                    {
                      "oid": "1.3.6.1.6.3.12.1.2.1.2.116.101.115.116",
                      "value": "oid:1.3.6.1.6.1.1"
                    },
                    {
                      "oid": "1.3.6.1.6.3.12.1.2.1.3.116.101.115.116",
                      "value": "hexstring:C0A8016400A1"
                    },
                    {
                      "oid": "1.3.6.1.6.3.12.1.2.1.4.116.101.115.116",
                      "value": "integer:1500"
                    },
                    {
                      "oid": "1.3.6.1.6.3.12.1.2.1.5.116.101.115.116",
                      "value": "integer:3"
                    },
                    {
                      "oid": "1.3.6.1.6.3.12.1.2.1.6.116.101.115.116",
                      "value": "string:"
                    },
                    {
                      "oid": "1.3.6.1.6.3.12.1.2.1.7.116.101.115.116",
                      "value": "string:v2cParams"
                    },
                    {
                      "oid": "1.3.6.1.6.3.12.1.2.1.8.116.101.115.116",
                      "value": "integer:3"
                    },
                    {
                      "oid": "1.3.6.1.6.3.12.1.2.1.9.116.101.115.116",
                      "value": "integer:4"
                    }
                  ]
                }
                """;
    }

    /**
     * Returns the JSON Schema (draft 2020-12) for the response event returned by this tool.
     * Exposed as an MCP resource at {@link #RESPONSE_SCHEMA_RESOURCE_URI}.
     */
    public static String getResponseEventSchemaJson() {
        // Describes the map built by formatResponse and pduToMap. pduToMap also writes a
        // per-binding 'type' field, which this schema accepts because it does not forbid extra
        // properties. The error-status fields appear only on response and REPORT PDUs.
        return """
                {
                  "$schema": "https://json-schema.org/draft/2020-12/schema",
                  "title": "SnmpResponseEvent",
                  "description": "Response returned by the snmp_command_generator MCP tool",
                  "type": "object",
                  "required": ["targetName", "durationNanos"],
                  "properties": {
                    "targetName": {
                      "type": "string",
                      "description": "Name of the SNMP target that was queried"
                    },
                    "peerAddress": {
                      "type": ["string", "null"],
                      "description": "Transport address of the responding SNMP agent"
                    },
                    "error": {
                      "type": ["string", "null"],
                      "description": "Transport-level error message; null when the send succeeded"
                    },
                    "durationNanos": {
                      "type": "integer",
                      "description": "Round-trip time in nanoseconds"
                    },
                    "request": {
                      "description": "The SNMP PDU that was sent",
                      "$ref": "#/$defs/pdu"
                    },
                    "response": {
                      "description": "The SNMP PDU received; null on timeout or transport error",
                      "oneOf": [
                        { "$ref": "#/$defs/responsePdu" },
                        { "type": "null" }
                      ]
                    }
                  },
                  "$defs": {
                    "variableBinding": {
                      "type": "object",
                      "required": ["oid"],
                      "properties": {
                        "oid":   { "type": "string", "description": "Dotted-decimal OID" },
                        "value": { "type": ["string", "null"], "description": "Variable value in SNMP4J string form" }
                      }
                    },
                    "pdu": {
                      "type": "object",
                      "properties": {
                        "type":             { "type": "string", "description": "PDU type string, e.g. GET, GETNEXT, GETBULK, SET" },
                        "requestId":        { "type": "integer" },
                        "variableBindings": {
                          "type": "array",
                          "items": { "$ref": "#/$defs/variableBinding" }
                        }
                      }
                    },
                    "responsePdu": {
                      "type": "object",
                      "properties": {
                        "type":             { "type": "string" },
                        "requestId":        { "type": "integer" },
                        "errorStatus":      { "type": "integer", "description": "SNMP error-status (0 = noError)" },
                        "errorStatusText":  { "type": "string",  "description": "Human-readable error-status" },
                        "errorIndex":       { "type": "integer", "description": "1-based index of the failing VB (0 = none)" },
                        "variableBindings": {
                          "type": "array",
                          "items": { "$ref": "#/$defs/variableBinding" }
                        }
                      }
                    }
                  }
                }
                """;
    }

    // -------------------------------------------------------------------------
    // Fields
    // -------------------------------------------------------------------------

    private final Supplier<List<SnmpMcpServer.ServerConfiguration.SnmpTargetConfig>> snmpTargetsSupplier;
    /**
     * May be null. When it is null, explicit types that are not built-in aliases cannot be
     * resolved, and response values are rendered with plain toString instead of MIB formatting.
     */
    private final SmiManager smiManager;
    /**
     * Used both to read the client's PDU and override JSON and to write the response map back out
     * as a JSON string.
     */
    private final ObjectMapper objectMapper;
    /**
     * Created lazily on the first call and reused afterwards. It is read and written only inside
     * the synchronized block in executeSnmpOperation.
     */
    private SnmpBuilder snmpBuilder;
    /**
     * Shared session, null until the first send. Each call passes the current value to buildSnmp
     * and stores whatever that call returns.
     */
    private Snmp snmp;
    // -------------------------------------------------------------------------
    // Constructor
    // -------------------------------------------------------------------------

    /**
     * Creates a new tool instance.
     *
     * @param snmpTargetsSupplier supplier of the currently configured SNMP targets;
     *                            the tool is available only when the returned list is non-empty.
     * @param smiManager          optional SMI MIB registry used to infer the type of variable bindings
     *                            when {@code type} is omitted from the PDU variable binding.
     */
    public McpSnmpCommandGenerator(Supplier<List<SnmpMcpServer.ServerConfiguration.SnmpTargetConfig>> snmpTargetsSupplier,
                                   SmiManager smiManager) {
        // The supplier is queried again by isAvailable, findTarget and collectTargetNames on every
        // call, so changes to the configured targets take effect without creating a new tool.
        this.snmpTargetsSupplier = snmpTargetsSupplier;
        this.smiManager = smiManager;
        // Lenient deserialization of client-supplied JSON.
        this.objectMapper = JsonMapper.builder()
                .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
                .disable(DeserializationFeature.FAIL_ON_NULL_FOR_PRIMITIVES)
                .disable(DeserializationFeature.FAIL_ON_MISSING_CREATOR_PROPERTIES)
                .build();
    }

    // -------------------------------------------------------------------------
    // McpTool metadata
    // -------------------------------------------------------------------------

    @Override public String getId() { return TOOL_ID; }
    /**
     * The name is deliberately the same string as the id.
     */
    @Override public String getName() { return TOOL_ID; }
    @Override public String getVersion() { return "0.1.0"; }
    @Override public String getTitle() { return "SNMP Command Generator"; }
    @Override
    public String getDescription() {
        // Points clients to the response schema resource. The PDU schema is referenced from the
        // 'pdu' parameter description instead.
        return "Sends an SNMP PDU (GET, GETNEXT, GETBULK, SET, INFORM) to a configured SNMP target " +
                "and returns the response as JSON. " +
                "The response JSON schema is available at resource: " + RESPONSE_SCHEMA_RESOURCE_URI;
    }

    /** Available only when at least one SNMP target is configured. */
    @Override
    public boolean isAvailable() {
        // A null list and an empty list both make the tool unavailable.
        List<SnmpMcpServer.ServerConfiguration.SnmpTargetConfig> targets = snmpTargetsSupplier.get();
        return targets != null && !targets.isEmpty();
    }

    @Override
    public List<String> getRequiredContexts() {
        // Declares a single required context for this tool.
        return Collections.singletonList("snmp-agent");
    }

    @Override
    public List<ToolParameter> getParameters() {
        // All three parameters are declared as String. applyOverrides additionally accepts an
        // already-parsed Map for parameterOverrides; targetName and pdu, however, must be strings.
        return List.of(
                new ToolParameter(
                        "targetName",
                        "Unique name of the SNMP target configuration to use. " +
                        "See the snmp/target/{targetName} resources for available targets.",
                        true,
                        String.class
                ),
                new ToolParameter(
                        "pdu",
                        "JSON object representing the SNMP PDU to send. " +
                        "Full schema: " + PDU_REQUEST_SCHEMA_RESOURCE_URI + ". " +
                        "Required fields: \"type\" (GET | GETNEXT | GETBULK | SET | INFORM), " +
                        "\"variableBindings\" (array of {\"oid\", \"type\", \"value\"}). " +
                        "For GET* operations the value may be omitted. " +
                        "Set \"type\" to an SMI type alias (e.g. integer, string, hexstring, oid, timeticks) or canonical name " +
                        "(e.g. Integer32, OctetString) to specify the value type explicitly. " +
                        "When MIB definitions are loaded and \"type\" is omitted, the type is inferred automatically.",
                        true,
                        String.class
                ),
                new ToolParameter(
                        "parameterOverrides",
                        "Optional JSON object overriding this target's security/transport parameters " +
                        "for this call only (the target address and port are never changed). " +
                        "Only honoured when the target has \"allowAdhocParameterOverwrite\": true. " +
                        "Mirrors the SNMP[] config entry: top-level keys community, version, retries, " +
                        "timeout, maxSizeResponsePdu, plus nested \"SNMPv3\" and \"TLS\" objects. " +
                        "Example: {\"community\":\"wrong\"} or {\"SNMPv3\":{\"securityLevel\":\"noAuthNoPriv\"}} " +
                        "to probe access-control and USM error handling.",
                        false,
                        String.class
                )
        );
    }

    // -------------------------------------------------------------------------
    // Execution
    // -------------------------------------------------------------------------

    @Override
    public ToolResult execute(Map<String, Object> params) throws McpToolException {
        // The cast assumes that targetName, when present, is a String; any other value type fails
        // with a ClassCastException rather than a failure result.
        String targetName = (String) params.get("targetName");
        if (targetName == null) {
            return ToolResult.failure("Missing required parameter: targetName");
        }
        String pduJson = (String) params.get("pdu");
        if (pduJson == null) {
            return ToolResult.failure("Missing required parameter: pdu");
        }

        // The target is resolved before the PDU JSON is parsed, so an unknown target name is
        // reported, together with the list of valid names, even when the PDU is also malformed.
        SnmpMcpServer.ServerConfiguration.SnmpTargetConfig targetConfig = findTarget(targetName);
        if (targetConfig == null) {
            return ToolResult.failure(
                    "SNMP target '" + targetName + "' not found. " +
                    "Available targets: " + collectTargetNames());
        }
        try {
            // Any IllegalArgumentException raised while parsing or applying the overrides becomes
            // a failure result, and nothing is sent.
            targetConfig = applyOverrides(targetConfig, params.get("parameterOverrides"));
        } catch (IllegalArgumentException e) {
            return ToolResult.failure(e.getMessage());
        }

        PduRequest pduRequest;
        try {
            // With the lenient settings, missing record fields deserialize as null and unknown
            // fields are ignored. That is why 'type' is checked right below and buildPdu guards
            // each optional field.
            pduRequest = objectMapper.readValue(pduJson, PduRequest.class);
        } catch (Exception e) {
            return ToolResult.failure("Invalid PDU JSON: " + e.getMessage());
        }
        // Only presence is checked here. An unsupported value such as "TRAP" is rejected later by
        // parsePduType and reaches the IllegalArgumentException handler below.
        if (pduRequest.type() == null) {
            return ToolResult.failure("PDU 'type' field is required");
        }

        try {
            // Bad input found while building the PDU, such as an unsupported type, an empty oid or
            // an unknown value type, surfaces as IllegalArgumentException and becomes a failure
            // result. A failed send throws IOException, which is rethrown to the caller.
            String responseJson = executeSnmpOperation(targetConfig, pduRequest);
            return ToolResult.success(responseJson);
        } catch (IllegalArgumentException e) {
            return ToolResult.failure(e.getMessage());
        } catch (IOException e) {
            throw new McpToolException("SNMP communication error: " + e.getMessage(), e);
        }
    }

    // -------------------------------------------------------------------------
    // SNMP operation
    // -------------------------------------------------------------------------

    /**
     * Builds the SNMP PDU, sends it synchronously via {@link Snmp#send(PDU, Target)}, and formats
     * the resulting {@link ResponseEvent} as a JSON string.
     * <p>
     * Protocol-specific configuration is obtained from {@code targetConfig} via
     * {@link McpSnmpBuilder#buildTarget()} and {@link McpSnmpBuilder#buildSnmp(Snmp)}.
     * </p>
     */
    private String executeSnmpOperation(SnmpMcpServer.ServerConfiguration.SnmpTargetConfig targetConfig,
                                        PduRequest pduRequest) throws IOException {
        // Build the SNMP target and the Snmp instance using McpSnmpBuilder
        Target<Address> target;
        PduBuilder pduBuilder;
        Snmp session;
        // The lock guards lazy creation of the shared builder and session and their per-target
        // reconfiguration. The session is copied into a local inside the lock, and the send runs
        // after the lock is released, so concurrent calls may overlap on the same Snmp instance.
        synchronized (this) {
            // The builder is created only once, with incremental configuration allowed after
            // build, and is kept so that later calls reconfigure it instead of creating a new one.
            snmpBuilder = snmpBuilder == null ? new SnmpBuilder().allowIncrementalConfigAfterBuild() : snmpBuilder;
            McpSnmpBuilder mcpSnmpBuilder = McpSnmpBuilder.builder(snmpBuilder)
                    .withTarget(targetConfig);
            target = mcpSnmpBuilder.buildTarget();
            // On the first call the snmp field is still null. After that, the existing session is
            // handed back to buildSnmp, and its return value replaces the field.
            snmp = mcpSnmpBuilder.buildSnmp(snmp);
            // The PduBuilder comes from the same target configuration, so the PDU class it builds
            // matches the target's SNMP version.
            pduBuilder = mcpSnmpBuilder.buildPdu();
            session = snmp;
        }
        // Build the PDU to send
        PDU pdu = buildPdu(pduRequest, pduBuilder.build());

        // The log reports the PDU type after buildPdu has applied the requested type, not the
        // builder's default.
        LOGGER.debug("Sending " + PDU.getTypeString(pdu.getType()) +
                " to " + targetConfig.address() + " (" + targetConfig.targetName() + ")");

        // This is a blocking call. According to the response schema, the event's response is null
        // on timeout or transport error, and formatResponse reports that as a null 'response'.
        ResponseEvent<Address> event = session.send(pdu, target );

        // The configured target name is reported, not an address, so clients can match the result
        // to the name they passed in.
        return formatResponse(targetConfig.targetName(), event);
    }

    // -------------------------------------------------------------------------
    // PDU builder
    // -------------------------------------------------------------------------

    public PDU buildPdu(PduRequest request, PDU pdu) {
        // The type is parsed before anything touches the PDU, so an unsupported type throws and
        // leaves the PDU unmodified.
        int type = parsePduType(request.type());
        // The PDU comes from the target's PduBuilder: a ScopedPDU for SNMPv3 targets, a plain PDU
        // for SNMPv1/v2c. The context fields are set only on a ScopedPDU and only when supplied.
        pdu.setType(type);

        // An empty contextName is still set, as a zero-length OctetString. Only null skips the
        // call.
        if (pdu instanceof ScopedPDU scopedPDU && request.contextName() != null) {
            scopedPDU.setContextName(new OctetString(request.contextName()));
        }
        // An empty engine ID is skipped, because fromHexStringPairs of "" would set a zero-length ID
        // rather than leave it unset.
        if (pdu instanceof ScopedPDU scopedPDU && request.contextEngineID() != null && !request.contextEngineID().isEmpty()) {
            scopedPDU.setContextEngineID(OctetString.fromHexStringPairs(request.contextEngineID()));
        }

        // A null binding list adds nothing, so the PDU is sent with zero bindings.
        if (request.variableBindings() != null) {
            for (VbRequest vbr : request.variableBindings()) {
                // An invalid binding aborts the whole request. Bindings already added to this PDU
                // are discarded along with it, because nothing is sent.
                if (vbr.oid() == null || vbr.oid().isEmpty()) {
                    throw new IllegalArgumentException("Each variable binding must specify a non-empty 'oid'");
                }
                pdu.add(buildVariableBinding(vbr));
            }
        }

        // Defaults apply per field. For example, {"type":"getbulk"} with neither field yields
        // maxRepetitions 10 and nonRepeaters 0. Supplied values are passed through without a range
        // check.
        if (type == PDU.GETBULK) {
            pdu.setMaxRepetitions(request.maxRepetitions() != null ? request.maxRepetitions() : 10);
            pdu.setNonRepeaters(request.nonRepeaters() != null ? request.nonRepeaters() : 0);
        }

        return pdu;
    }

    /**
     * Chooses one of three paths. With a value and an explicit type, the value is parsed as that
     * type, first as a built-in alias and then through a TC lookup. With a value only, the type is
     * inferred from an inline prefix or the MIB. With no value, the binding gets a Null variable,
     * as needed for GET-style requests.
     */
    private VariableBinding buildVariableBinding(VbRequest vbr) {
        OID oid = new OID(vbr.oid());
        // A type given without a value falls through to the last return. For example,
        // {"oid":"1.3.6.1.2.1.1.5.0","type":"string"} is sent with a Null variable and the type is
        // ignored.
        if (vbr.value() != null && vbr.smiType() != null && !vbr.smiType().isEmpty()) {
            // Explicit 'type' parameter present: value is a raw string for that type.
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("buildVariableBinding: oid=" + vbr.oid() + " explicit type='" + vbr.smiType() + "' value='" + vbr.value() + "'");
            }
            // Here the value is taken literally. With type "string", a value of "integer:5"
            // becomes the text "integer:5"; no prefix is stripped.
            Variable variable = SnmpVariableParser.parseByType(vbr.smiType(), vbr.value());
            // When no SmiManager is loaded and the type is not a built-in alias, variable stays
            // null and the unknown type is reported below.
            if (variable == null) {
                // Not a built-in alias: try as an SMIv2 TC name / standard type name / enum label.
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("buildVariableBinding: type '" + vbr.smiType() + "' not a built-in alias, trying TC lookup for oid=" + vbr.oid());
                }
                // The OID is passed along so the MIB registry can resolve the type name, or an
                // enum label, relative to the object being set.
                variable = smiManager != null ? smiManager.parseByTC(oid, vbr.smiType(), vbr.value()) : null;
                if (variable == null) {
                    throw new IllegalArgumentException(
                            "Unknown type prefix '" + vbr.smiType() +
                            "'. Use one of the short aliases (string, integer, oid, timeticks, ipaddress, " +
                            "hexstring, gauge32, counter32, counter64, opaque, null) or an official SMIv2 " +
                            "type name (e.g. Integer32, OctetString, Counter64).");
                }
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("buildVariableBinding: TC lookup resolved '" + vbr.smiType() + "' for oid=" + vbr.oid()
                            + " to " + variable.getSyntaxString() + "='" + variable + "'");
                }
            }
            return new VariableBinding(oid, variable);
        }
        if (vbr.value() != null) {
            // Here the value may carry its own prefix, as in "integer:42". Without a prefix, the
            // parser falls back to inference through smiManager when one is present.
            Variable variable = SnmpVariableParser.parse(oid, vbr.value(), smiManager);
            return new VariableBinding(oid, variable);
        }
        return new VariableBinding(oid);
    }

    /**
     * Matching is case-insensitive, so "getNext" maps to GETNEXT. Locale.ROOT keeps the
     * upper-casing independent of the default locale, where a locale-specific mapping of 'i' would
     * make "getbulk" fail to match. Only these five request types are accepted.
     */
    private static int parsePduType(String type) {
        return switch (type.toUpperCase(Locale.ROOT)) {
            case "GET"     -> PDU.GET;
            case "GETNEXT" -> PDU.GETNEXT;
            case "GETBULK" -> PDU.GETBULK;
            case "SET"     -> PDU.SET;
            case "INFORM"  -> PDU.INFORM;
            default -> throw new IllegalArgumentException(
                    "Unsupported PDU type: '" + type + "'. Supported: GET, GETNEXT, GETBULK, SET, INFORM");
        };
    }

    // -------------------------------------------------------------------------
    // Response serialization
    // -------------------------------------------------------------------------

    private String formatResponse(String targetName, ResponseEvent<Address> event) {
        // An insertion-ordered map keeps the JSON keys in the order they are put, with targetName
        // always first.
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("targetName", targetName);
        // Null, for example after a timeout with no reply, is written as a JSON null rather than
        // being omitted.
        result.put("peerAddress", event.getPeerAddress() != null ? event.getPeerAddress().toString() : null);
        result.put("error", event.getError() != null ? event.getError().getMessage() : null);
        result.put("durationNanos", event.getDurationNanos());

        // Both PDUs go through the same pduToMap, so the request and response share one layout,
        // apart from the error fields.
        result.put("request", event.getRequest() != null ? pduToMap(event.getRequest()) : null);
        result.put("response", event.getResponse() != null ? pduToMap(event.getResponse()) : null);

        try {
            // If serialization fails, a small object with a single 'error' key is still returned
            // as a successful tool result, instead of an exception.
            return objectMapper.writeValueAsString(result);
        } catch (Exception e) {
            return "{\"error\":\"Failed to serialize response: " + e.getMessage() + "\"}";
        }
    }

    /**
     * Converts one PDU into ordered maps ready for JSON, with bindings listed in PDU order.
     */
    private Map<String, Object> pduToMap(PDU pdu) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("type", PDU.getTypeString(pdu.getType()));
        map.put("requestId", pdu.getRequestID().getValue());

        // The error-status, error-status text and error-index fields are added only for
        // response-class and REPORT PDUs, so the echoed request carries none of them.
        if (pdu.isResponsePdu() || pdu.getType() == PDU.REPORT) {
            map.put("errorStatus", pdu.getErrorStatus());
            map.put("errorStatusText", pdu.getErrorStatusText());
            map.put("errorIndex", pdu.getErrorIndex());
        }

        List<Map<String, Object>> vbs = new ArrayList<>();
        for (VariableBinding vb : pdu.getVariableBindings()) {
            Map<String, Object> vbMap = new LinkedHashMap<>();
            vbMap.put("oid", vb.getOid().toString());
            // Exception values such as noSuchObject are always rendered with toString. Other
            // values are formatted through the MIB when smiManager is present, and the full
            // binding list is passed so the formatter can consult sibling bindings.
            vbMap.put("value", !vb.isException() && smiManager != null
                    ? smiManager.formatVariable(vb.getOid(), vb.getVariable(), pdu.getVariableBindings(), smiManager)
                    : vb.getVariable().toString());
            // The SMI syntax name is included so clients can tell the value type even when the
            // formatted string alone is ambiguous.
            vbMap.put("type", vb.getVariable().getSyntaxString());
            vbs.add(vbMap);
        }
        map.put("variableBindings", vbs);
        return map;
    }

    // -------------------------------------------------------------------------
    // Per-call overrides
    // -------------------------------------------------------------------------

    /**
     * Applies the optional {@code parameterOverrides} object (a map or a JSON string) onto the
     * target's configuration via {@link AdhocOverrides#apply}. An absent or blank value leaves
     * the configuration unchanged.
     */
    private SnmpMcpServer.ServerConfiguration.SnmpTargetConfig applyOverrides(
            SnmpMcpServer.ServerConfiguration.SnmpTargetConfig base, Object overridesParam) {
        // Absent overrides return the same config object, unchanged.
        if (overridesParam == null) {
            return base;
        }
        Map<String, Object> map;
        // A map passed directly is used without a copy or key checks; its keys are assumed to be
        // strings.
        if (overridesParam instanceof Map) {
            map = (Map<String, Object>) overridesParam;
        } else {
            // Any other value is read through toString and trimmed, so a string of only whitespace
            // is treated as no overrides.
            String json = overridesParam.toString().strip();
            if (json.isEmpty()) {
                return base;
            }
            try {
                // Parsing into a plain Map turns nested objects such as "SNMPv3" into nested maps,
                // which is the shape AdhocOverrides.apply receives.
                map = objectMapper.readValue(json, Map.class);
            } catch (Exception e) {
                // The parser's message is kept so the failure result shows the client where its
                // JSON went wrong.
                throw new IllegalArgumentException("Invalid parameterOverrides JSON: " + e.getMessage());
            }
        }
        return AdhocOverrides.apply(base, map);
    }

    // -------------------------------------------------------------------------
    // Target lookup helpers
    // -------------------------------------------------------------------------

    private SnmpMcpServer.ServerConfiguration.SnmpTargetConfig findTarget(String name) {
        // This is a linear, case-sensitive exact match. If two targets share a name, the first one
        // in supplier order wins.
        List<SnmpMcpServer.ServerConfiguration.SnmpTargetConfig> targets = snmpTargetsSupplier.get();
        if (targets == null) {
            return null;
        }
        for (SnmpMcpServer.ServerConfiguration.SnmpTargetConfig t : targets) {
            if (name.equals(t.targetName())) {
                return t;
            }
        }
        return null;
    }

    /**
     * Used only to build the not-found message. For targets "core" and "edge", List.toString makes
     * it read "Available targets: [core, edge]", and a null or empty list shows "[]".
     */
    private List<String> collectTargetNames() {
        List<SnmpMcpServer.ServerConfiguration.SnmpTargetConfig> targets = snmpTargetsSupplier.get();
        if (targets == null) {
            return Collections.emptyList();
        }
        List<String> names = new ArrayList<>(targets.size());
        for (SnmpMcpServer.ServerConfiguration.SnmpTargetConfig t : targets) {
            names.add(t.targetName());
        }
        return names;
    }
}
