/*
 * Exposes an MCP tool that sends one SNMP GET or SET request to a configured target and returns
 * the exchange as JSON. execute checks the parameters and looks up the named target through the
 * supplier. It then applies any per-call overrides and parses the text bindings.
 * executeSnmpOperation configures the target and PDU through McpSnmpBuilder, and formatResponse
 * serialises the resulting event. A single SnmpBuilder and Snmp session are created lazily and
 * shared by all calls. Their configuration happens while holding the instance lock, but the
 * blocking send runs outside it. The target list is fetched from the supplier again on each
 * lookup, so later configuration changes are picked up.
 */
package org.snmp4j.mcp.tool.snmp.set;

import com.talvador.smi.SmiManager;

import io.modelcontextprotocol.spec.McpSchema;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.Target;
import org.snmp4j.fluent.PduBuilder;
import org.snmp4j.fluent.SnmpBuilder;
import org.snmp4j.log.LogAdapter;
import org.snmp4j.log.LogFactory;
import org.snmp4j.mcp.SnmpMcpServer;
import org.snmp4j.mcp.tool.McpTool;
import org.snmp4j.mcp.tool.McpToolException;
import org.snmp4j.mcp.tool.ToolParameter;
import org.snmp4j.mcp.tool.ToolResult;
import org.snmp4j.mcp.tool.snmp.AdhocOverrides;
import org.snmp4j.mcp.tool.snmp.McpSnmpBuilder;
import org.snmp4j.mcp.tool.snmp.SnmpVariableParser;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;

import tools.jackson.databind.ObjectMapper;
import tools.jackson.databind.json.JsonMapper;

public class SnmpSet implements McpTool {

    public static final String TOOL_ID = "snmp_set";

    private static final LogAdapter LOGGER = LogFactory.getLogger(SnmpSet.class.getName());

    /**
     * Queried afresh by isAvailable, findTarget and collectTargetNames, with no caching, so
     * separate calls may see different lists.
     */
    private final Supplier<List<SnmpMcpServer.ServerConfiguration.SnmpTargetConfig>> snmpTargetsSupplier;
    private final SmiManager smiManager;
    /**
     * Used both to parse the parameterOverrides JSON string into a Map and to serialise the
     * response map.
     */
    private final ObjectMapper objectMapper;

    // Lazily initialised and reused across calls.
    private SnmpBuilder snmpBuilder;
    /**
     * Assigned inside the synchronized block of executeSnmpOperation, and its current value is
     * passed back into buildSnmp on every call.
     */
    private Snmp snmp;

    public SnmpSet(Supplier<List<SnmpMcpServer.ServerConfiguration.SnmpTargetConfig>> snmpTargetsSupplier,
                   SmiManager smiManager) {
        this.snmpTargetsSupplier = snmpTargetsSupplier;
        this.smiManager = smiManager;
        this.objectMapper = JsonMapper.builder().build();
    }

    @Override
    public String getId() {
        return TOOL_ID;
    }

    @Override
    public String getName() {
        return "snmp_set";
    }

    @Override
    public String getVersion() {
        return "0.1.0";
    }

    @Override
    public String getTitle() {
        return "SNMP Get / Set";
    }

    @Override
    public String getDescription() {
        return "Sends an SNMP GET (default, read-only) or SET request to a configured target. " +
                "Variable bindings are given as a plain-text list, one entry per line or comma (auto-detected). " +
                "In GET mode each entry is an OID; in SET mode each entry has the form OID=value (value follows " +
                "the SNMP4J string syntax, e.g. 'string:hello', 'integer:42'). Returns the SNMP response as JSON.";
    }

    @Override
    public boolean isAvailable() {
        List<SnmpMcpServer.ServerConfiguration.SnmpTargetConfig> targets = snmpTargetsSupplier.get();
        return targets != null && !targets.isEmpty();
    }

    @Override
    public List<String> getRequiredContexts() {
        return Collections.singletonList("snmp-agent");
    }

    @Override
    public List<ToolParameter> getParameters() {
        return List.of(
                new ToolParameter(
                        "targetName",
                        "Unique name of the SNMP target configuration to use. " +
                                "See the snmp/target/{targetName} resources for available targets.",
                        true,
                        String.class
                ),
                new ToolParameter(
                        "variableBindings",
                        "Plain-text list of variable bindings. " +
                                "Entries are separated by line-feed or comma (whichever appears first in the input). " +
                                "In GET mode (default), each entry is an OID; any text after an '=' sign is ignored. " +
                                "In SET mode (set=true), each entry has the form 'OID=value' where the value follows " +
                                "the SNMP4J string syntax (e.g. 'string:hello', 'integer:42', 'oid:1.3.6.1'); " +
                                "without a type prefix the type is resolved via the SmiManager when MIBs are loaded.",
                        true,
                        String.class
                ),
                new ToolParameter(
                        "set",
                        "When true, send a SET PDU using the parsed OID=value pairs. " +
                                "When false (default), send a GET PDU containing only the OIDs (read-only).",
                        false,
                        Boolean.class,
                        Boolean.FALSE
                ),
                new ToolParameter(
                        "parameterOverrides",
                        "Optional JSON object overriding this target's security/transport parameters for this call " +
                                "only (the target address and port are never changed). Only honoured when the target " +
                                "has \"allowAdhocParameterOverwrite\": true. Mirrors the SNMP[] config entry: " +
                                "top-level keys community, version, retries, timeout, maxSizeResponsePdu, plus nested " +
                                "\"SNMPv3\" and \"TLS\" objects. Example: {\"SNMPv3\":{\"authPassphrase\":\"wrongKey\"}} " +
                                "to probe USM error handling.",
                        false,
                        String.class
                )
        );
    }

    @Override
    public McpSchema.ToolAnnotations getAnnotation() {
        // Marked as not read-only and as destructive because set=true can change agent state, even
        // though GET is the default mode.
        return new McpSchema.ToolAnnotations(
                getId(),
                false, // readOnlyHint
                true, //destructiveHint
                false, // idempotentHint
                true,
                false
        );
    }

    @Override
    public ToolResult execute(Map<String, Object> params) throws McpToolException {
        String targetName = (String) params.get("targetName");
        if (targetName == null || targetName.isBlank()) {
            return ToolResult.failure("Missing required parameter: targetName");
        }
        String vbsInput = (String) params.get("variableBindings");
        if (vbsInput == null || vbsInput.isBlank()) {
            return ToolResult.failure("Missing required parameter: variableBindings");
        }
        // Accepts a Boolean or strings such as "yes" or "off"; an unrecognised string falls back
        // to false, which means GET.
        boolean setMode = toBoolean(params.get("set"), false);

        SnmpMcpServer.ServerConfiguration.SnmpTargetConfig targetConfig = findTarget(targetName);
        if (targetConfig == null) {
            return ToolResult.failure("SNMP target '" + targetName + "' not found. " +
                    "Available targets: " + collectTargetNames());
        }
        try {
            // Invalid override JSON, or any IllegalArgumentException raised by AdhocOverrides, is
            // passed to the caller as the failure message.
            targetConfig = applyOverrides(targetConfig, params.get("parameterOverrides"));
        } catch (IllegalArgumentException e) {
            return ToolResult.failure(e.getMessage());
        }

        List<VariableBinding> vbs;
        try {
            vbs = parseVariableBindings(vbsInput, setMode);
        } catch (IllegalArgumentException e) {
            return ToolResult.failure(e.getMessage());
        }
        // Input made up only of separators and whitespace, for example ", ,", parses to an empty
        // list and is rejected here.
        if (vbs.isEmpty()) {
            return ToolResult.failure("No variable bindings parsed from input.");
        }

        try {
            String responseJson = executeSnmpOperation(targetConfig, setMode, vbs);
            return ToolResult.success(responseJson);
        } catch (IOException e) {
            throw new McpToolException("SNMP communication error: " + e.getMessage(), e);
        }
    }

    /**
     * Parses the plain-text list of variable bindings. The separator (line-feed or comma) is
     * auto-detected: the one that appears first in the input wins. In GET mode each entry is an
     * OID (anything after an '=' is ignored). In SET mode each entry has the form OID=value.
     */
    List<VariableBinding> parseVariableBindings(String input, boolean setMode) {
        char separator = detectSeparator(input);
        // \R matches \r\n as a single break as well as a lone \n or \r, so CRLF input does not
        // leave stray fragments. Blank entries are skipped below in any case.
        String[] entries = input.split(separator == '\n' ? "\\R" : ",");
        List<VariableBinding> result = new ArrayList<>(entries.length);
        for (String raw : entries) {
            String entry = raw.strip();
            if (entry.isEmpty()) {
                continue;
            }
            // Only the first '=' splits the entry, so a value may itself contain '='.
            int eq = entry.indexOf('=');
            String oidStr;
            String valueStr;
            if (eq < 0) {
                oidStr = entry;
                valueStr = null;
            }
            else {
                oidStr = entry.substring(0, eq).strip();
                valueStr = entry.substring(eq + 1).strip();
            }
            if (oidStr.isEmpty()) {
                throw new IllegalArgumentException("Empty OID in entry: '" + entry + "'");
            }
            OID oid = parseOID(oidStr);
            if (oid == null) {
                throw new IllegalArgumentException("Invalid OID: '" + oidStr + "'");
            }
            if (setMode) {
                if (valueStr == null) {
                    throw new IllegalArgumentException(
                            "SET mode requires 'OID=value' entries; missing '=' in: '" + entry + "'");
                }
                // The SmiManager is passed along so a value without a type prefix can be typed
                // from loaded MIBs, as the parameter description states.
                Variable variable = SnmpVariableParser.parse(oid, valueStr, smiManager);
                result.add(new VariableBinding(oid, variable));
            }
            else {
                // In GET mode any text after '=' has already been split off and is dropped; the
                // binding carries only the OID.
                result.add(new VariableBinding(oid));
            }
        }
        return result;
    }

    /**
     * Detects the delimiter between variable bindings. The character (line break or comma) whose
     * first occurrence in the input is earliest wins. Returns '\n' if a line break comes first,
     * otherwise ','.
     */
    private static char detectSeparator(String input) {
        int firstNl = indexOfAny(input, '\n', '\r');
        int firstComma = input.indexOf(',');
        if (firstNl < 0) {
            return ',';
        }
        if (firstComma < 0) {
            return '\n';
        }
        return firstNl < firstComma ? '\n' : ',';
    }

    /**
     * Returns the smaller index of the two characters that were found, or -1 only when neither
     * character occurs.
     */
    private static int indexOfAny(String s, char a, char b) {
        int ia = s.indexOf(a);
        int ib = s.indexOf(b);
        if (ia < 0) {
            return ib;
        }
        if (ib < 0) {
            return ia;
        }
        return Math.min(ia, ib);
    }

    /**
     * Parses a textual OID, returning null on syntax errors.
     */
    private static OID parseOID(String oidText) {
        try {
            return new OID(oidText);
        }
        catch (Exception e) {
            return null;
        }
    }

    /**
     * The shared builder and session are configured for this target while holding the instance
     * lock. The PDU type and bindings are then set on the builder returned by buildPdu, and the
     * send happens after the lock is released.
     */
    private String executeSnmpOperation(SnmpMcpServer.ServerConfiguration.SnmpTargetConfig targetConfig,
                                        boolean setMode,
                                        List<VariableBinding> vbs) throws IOException {
        Target<Address> target;
        PduBuilder pduBuilder;
        int pduType;
        synchronized (this) {
            // Lazily create one SnmpBuilder/Snmp pair and reuse it across calls.
            snmpBuilder = snmpBuilder == null ?
                    new SnmpBuilder().allowIncrementalConfigAfterBuild() :
                    snmpBuilder;
            McpSnmpBuilder mcpSnmpBuilder = McpSnmpBuilder.builder(snmpBuilder)
                    .withTarget(targetConfig);
            target = mcpSnmpBuilder.buildTarget();
            snmp = mcpSnmpBuilder.buildSnmp(snmp);
            pduBuilder = mcpSnmpBuilder.buildPdu();
            pduType = setMode ? PDU.SET : PDU.GET;
        }
        pduBuilder.type(pduType);
        pduBuilder.vbs(vbs.toArray(new VariableBinding[0]));
        org.snmp4j.PDU pdu = pduBuilder.build();

        LOGGER.debug("Sending " + PDU.getTypeString(pdu.getType()) + " with " + vbs.size() +
                " variable binding(s) to " + targetConfig.address() +
                " (" + targetConfig.targetName() + ")");

        // A synchronous send returns an event whose response is null when no reply arrives before
        // the timeout. formatResponse still produces JSON in that case, with "response" set to
        // null.
        org.snmp4j.event.ResponseEvent<org.snmp4j.smi.Address> event = snmp.send(pdu, target);
        return formatResponse(targetConfig.targetName(), setMode, event);
    }

    /**
     * LinkedHashMap keeps the JSON keys in insertion order. Absent parts such as a missing
     * response, error or peer address are written as null rather than left out. A serialisation
     * failure produces a small error JSON string instead of an exception.
     */
    private String formatResponse(String targetName, boolean setMode,
                                  org.snmp4j.event.ResponseEvent<org.snmp4j.smi.Address> event) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("targetName", targetName);
        result.put("operation", setMode ? "SET" : "GET");
        result.put("peerAddress", event.getPeerAddress() != null ? event.getPeerAddress().toString() : null);
        result.put("error", event.getError() != null ? event.getError().getMessage() : null);
        result.put("durationNanos", event.getDurationNanos());
        result.put("request", event.getRequest() != null ? pduToMap(event.getRequest()) : null);
        result.put("response", event.getResponse() != null ? pduToMap(event.getResponse()) : null);
        try {
            return objectMapper.writeValueAsString(result);
        }
        catch (Exception e) {
            return "{\"error\":\"Failed to serialize response: " + e.getMessage() + "\"}";
        }
    }

    /**
     * Error status, error text and error index are included only for response or REPORT PDUs,
     * because request PDUs carry no meaningful error fields. Each binding is reported with its
     * OID, its formatted value and its SMI syntax name.
     */
    private Map<String, Object> pduToMap(org.snmp4j.PDU pdu) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("type", PDU.getTypeString(pdu.getType()));
        map.put("requestId", pdu.getRequestID().getValue());
        if (pdu.isResponsePdu() || pdu.getType() == org.snmp4j.PDU.REPORT) {
            map.put("errorStatus", pdu.getErrorStatus());
            map.put("errorStatusText", pdu.getErrorStatusText());
            map.put("errorIndex", pdu.getErrorIndex());
        }
        List<Map<String, Object>> vbs = new ArrayList<>();
        for (VariableBinding vb : pdu.getVariableBindings()) {
            Map<String, Object> vbMap = new LinkedHashMap<>();
            vbMap.put("oid", vb.getOid().toString());
            // Exception values such as noSuchObject, and every value when no SmiManager is
            // present, are shown with their plain toString. Otherwise the SmiManager formats the
            // value, receiving the PDU's full binding list as context.
            vbMap.put("value", (vb.isException() || smiManager == null) ?
                    vb.getVariable().toString() :
                    smiManager.formatVariable(vb.getOid(), vb.getVariable(), pdu.getVariableBindings(), smiManager));
            vbMap.put("type", vb.getVariable().getSyntaxString());
            vbs.add(vbMap);
        }
        map.put("variableBindings", vbs);
        return map;
    }

    /**
     * Examples: "Yes " gives true, "" gives false, and "maybe" gives defaultValue; a Boolean is
     * returned unchanged.
     */
    private static boolean toBoolean(Object value, boolean defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        if (value instanceof Boolean b) {
            return b;
        }
        return switch (value.toString().trim().toLowerCase()) {
            case "true", "yes", "1", "on" -> true;
            case "false", "no", "0", "off", "" -> false;
            default -> defaultValue;
        };
    }

    /**
     * Returns {@code base} with the optional {@code parameterOverrides} JSON object applied,
     * or {@code base} itself when no overrides are supplied. The logic lives in {@link AdhocOverrides}.
     *
     * @throws IllegalArgumentException relayed verbatim to the caller (e.g. invalid JSON).
     */
    @SuppressWarnings("unchecked")
    private SnmpMcpServer.ServerConfiguration.SnmpTargetConfig applyOverrides(
            SnmpMcpServer.ServerConfiguration.SnmpTargetConfig base, Object overridesParam) {
        if (overridesParam == null) {
            return base;
        }
        Map<String, Object> map;
        if (overridesParam instanceof Map) {
            map = (Map<String, Object>) overridesParam;
        }
        else {
            String json = overridesParam.toString().strip();
            if (json.isEmpty()) {
                return base;
            }
            try {
                // Parse errors are wrapped in IllegalArgumentException so that execute reports
                // them as a tool failure.
                map = objectMapper.readValue(json, Map.class);
            }
            catch (Exception e) {
                throw new IllegalArgumentException("Invalid parameterOverrides JSON: " + e.getMessage());
            }
        }
        return AdhocOverrides.apply(base, map);
    }

    /**
     * Names are compared exactly and case-sensitively; the first match wins, so any later entries
     * with the same name are never used.
     */
    private SnmpMcpServer.ServerConfiguration.SnmpTargetConfig findTarget(String name) {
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
     * Used only to build the "not found" failure message; a null supplier result gives an empty
     * list.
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
