package org.snmp4j.mcp.tool.snmp.agent;

import com.talvador.smi.SmiManager;
import com.talvador.smi.SmiObject;
import com.talvador.smi.SmiObjectFilter;
import com.talvador.smi.SmiType;

import io.modelcontextprotocol.spec.McpSchema;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.Target;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.fluent.SnmpBuilder;
import org.snmp4j.log.LogAdapter;
import org.snmp4j.log.LogFactory;
import org.snmp4j.mcp.SnmpMcpServer;
import org.snmp4j.mcp.tool.McpTool;
import org.snmp4j.mcp.tool.McpToolException;
import org.snmp4j.mcp.tool.ToolParameter;
import org.snmp4j.mcp.tool.ToolResult;
import org.snmp4j.mcp.tool.snmp.McpSnmpBuilder;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.VariableBinding;

/**
 * MCP tool that determines which loaded MIB modules are implemented by an
 * SNMP target.
 * <ul>
 *   <li><b>Table objects:</b> batched {@code GETNEXT} with VBs drawn
 *       round-robin from each module's table queue.  A module is confirmed
 *       supported when a response VB's OID has the requested OID as a
 *       prefix.</li>
 *   <li><b>Scalar objects:</b> batched {@code GET} (PDU type
 *       -96) with VBs drawn round-robin from each module's scalar queue (OID +
 *       {@code .0}).  A module is confirmed supported when the response VB is
 *       not an exception.</li>
 * </ul>
 * All OIDs for both types are queued and sent as batch PDUs; results are flushed
 * whenever the accumulation buffer reaches the configured limit, keeping the
 * number of round-trips minimal for large MIB sets.
 * The result is returned as a JSON object containing the list of implemented
 * MIB module names, the target name, and the implemented module count.
 *
 * @see McpTool
 * @see McpSnmpBuilder
 */
public class McpSnmpModuleSupport implements McpTool {

    public static final String TOOL_ID = "snmp_detect_mib_modules";

    private static final LogAdapter LOGGER =
            LogFactory.getLogger(McpSnmpModuleSupport.class.getName());

    /** Default VB batch limit per PDU. */
    private static final int DEFAULT_LIMIT = 5;
    /** Minimum allowed limit. */
    private static final int MIN_LIMIT = 1;
    /** Maximum allowed limit. */
    private static final int MAX_LIMIT = 10;

    private final Supplier<List<SnmpMcpServer.ServerConfiguration.SnmpTargetConfig>> snmpTargetsSupplier;
    private final SmiManager smiManager;

    // SNMP infrastructure — shared across repeated tool calls
    private SnmpBuilder snmpBuilder;
    private Snmp snmp;
    private McpSnmpBuilder builder;

    /**
     * Creates a new instance of the {@code McpSnmpModuleSupport} tool.
     *
     * @param snmpTargetsSupplier supplier of configured SNMP targets
     * @param smiManager          SMI manager containing the loaded MIB modules
     */
    public McpSnmpModuleSupport(
            Supplier<List<SnmpMcpServer.ServerConfiguration.SnmpTargetConfig>> snmpTargetsSupplier,
            SmiManager smiManager) {
        this.snmpTargetsSupplier = snmpTargetsSupplier;
        this.smiManager = smiManager;
    }

    @Override public String getId()      { return TOOL_ID; }
    @Override public String getName()    { return TOOL_ID; }
    @Override public String getVersion() { return "0.1.0"; }
    @Override public String getTitle()   { return "SNMP MIB Module Support Detection"; }

    @Override
    public McpSchema.ToolAnnotations getAnnotation() {
        return new McpSchema.ToolAnnotations(
                getId(),
                true,   // readOnlyHint
                false,  // destructiveHint
                false,  // idempotentHint
                true,   // openWorldHint
                false); // returnDirect
    }

    @Override
    public String getDescription() {
        return "Determines which loaded MIB modules are implemented by an SNMP target by "
                + "probing table objects (via GETNEXT) and scalar objects (via GET). "
                + "Returns the supported module names as a comma-separated list. "
                + "MIB modules must be loaded on the server before calling this tool.";
    }

    @Override
    public boolean isAvailable() {
        List<SnmpMcpServer.ServerConfiguration.SnmpTargetConfig> targets = snmpTargetsSupplier.get();
        return targets != null && !targets.isEmpty() && smiManager != null;
    }

    @Override
    public List<String> getRequiredContexts() {
        return Collections.singletonList("snmp-agent");
    }

    @Override
    public List<ToolParameter> getParameters() {
        return List.of(
                new ToolParameter("targetName",
                        "Unique name of the SNMP target configuration to use. " +
                        "See the snmp/target/{targetName} resources for available targets.",
                        true, String.class),
                new ToolParameter("limit",
                        "Maximum number of variable bindings per PDU (1–10, default 5). " +
                        "A higher value reduces the number of round-trips at the cost of larger PDUs.",
                        false, Integer.class));
    }

    @Override
    public ToolResult execute(Map<String, Object> params) throws McpToolException {
        String targetName = (String) params.get("targetName");
        if (targetName == null || targetName.isBlank()) {
            return ToolResult.failure("Missing required parameter: targetName");
        }

        int limit = DEFAULT_LIMIT;
        Object limitObj = params.get("limit");
        if (limitObj != null) {
            try {
                int parsed = Integer.parseInt(limitObj.toString());
                // Out-of-range values are clamped rather than rejected, so 0 becomes 1 and 50
                // becomes 10; only non-numeric text fails.
                limit = Math.clamp(parsed, MIN_LIMIT, MAX_LIMIT);
            } catch (NumberFormatException e) {
                return ToolResult.failure("Parameter 'limit' must be an integer between 1 and 10");
            }
        }

        SnmpMcpServer.ServerConfiguration.SnmpTargetConfig targetConfig = findTarget(targetName);
        if (targetConfig == null) {
            return ToolResult.failure("SNMP target '" + targetName + "' not found. " +
                    "Available targets: " + collectTargetNames());
        }

        if (smiManager == null) {
            return ToolResult.failure("No SmiManager available; load MIB modules before using this tool.");
        }

        try {
            List<String> implemented = detectModules(targetConfig, limit);
            String json = buildResultJson(targetName, implemented, limit);
            return ToolResult.success(json, "Detected " + implemented.size() +
                    " implemented MIB module(s) on " + targetName);
        } catch (IOException e) {
            throw new McpToolException("SNMP communication error: " + e.getMessage(), e);
        }
    }

    // ── Core detection logic ──────────────────────────────────────────────────

    /**
     * Builds the SNMP infrastructure for the given target, iterates all loaded
     * MIB modules (tables via GETNEXT batch, scalars via GET batch), and returns
     * the list of confirmed MIB module names.
     * <p>
     * Queue selection is round-robin: each pass takes one OID per module from
     * both queues.  For GETNEXT batches a VB is confirmed when the response
     * VB belongs to the requested module's OID sub-tree.  For GET batches a VB
     * is confirmed when no exception is present in the response.
     * </p>
     *
     * @param tc    target configuration
     * @param limit maximum number of VBs per PDU (same for both PDU types)
     * @return implemented module names in first-confirmation order
     * @throws IOException if communication fails
     */
    private synchronized List<String> detectModules(SnmpMcpServer.ServerConfiguration.SnmpTargetConfig tc, int limit)
            throws IOException {
        Target<Address> target;
        // The builder and Snmp session are shared fields, so they are rebuilt under the instance
        // lock; the session is passed back in so it is reused across calls.
        synchronized (this) {
            snmpBuilder = snmpBuilder == null
                    ? new SnmpBuilder().allowIncrementalConfigAfterBuild()
                    : snmpBuilder;
            builder = McpSnmpBuilder.builder(snmpBuilder).withTarget(tc);
            target  = builder.buildTarget();
            snmp    = builder.buildSnmp(snmp);
        }

        // Build per-module queues for table objects (GETNEXT) and scalars (GET)
        Map<String, Deque<SmiObject>> moduleNextQueues = new LinkedHashMap<>();
        Map<String, Deque<SmiObject>> moduleGetQueues  = new LinkedHashMap<>();
        List<String> orderedModules = new ArrayList<>();

        // The type filter selects tables and scalars, and the object filter accepts every object
        // of those types.
        SmiObjectFilter<SmiObject> tableOrScalar = new SmiObjectFilter<SmiObject>() {
            @Override
            public boolean passesFilter(SmiType type) {
                return type == SmiType.OBJECT_TYPE_TABLE || type == SmiType.OBJECT_TYPE_SCALAR;
            }
            @Override
            public boolean passesFilter(SmiObject obj) { return true; }
        };

        for (String moduleName : smiManager.getLoadedModuleNames()) {
            List<SmiObject> objs;
            try {
                // One module that fails to enumerate is logged and skipped so the rest can still
                // be probed.
                objs = smiManager.findSmiObject(moduleName, tableOrScalar);
            } catch (Exception e) {
                LOGGER.warn("Skipping module '" + moduleName + "': " + e.getMessage());
                continue;
            }
            if (objs == null || objs.isEmpty()) continue;

            Deque<SmiObject> nextQ = new ArrayDeque<>();
            Deque<SmiObject> getQ  = new ArrayDeque<>();
            for (SmiObject obj : objs) {
                try {
                    SmiType t = obj.getType();
                    if (t == SmiType.OBJECT_TYPE_TABLE)  nextQ.add(obj);
                    else if (t == SmiType.OBJECT_TYPE_SCALAR) getQ.add(obj);
                } catch (Exception ignored) { }
            }
            // Modules with neither tables nor scalars are left out of the ordering, so they can
            // never be reported.
            if (!nextQ.isEmpty() || !getQ.isEmpty()) {
                orderedModules.add(moduleName);
                if (!nextQ.isEmpty()) moduleNextQueues.put(moduleName, nextQ);
                if (!getQ.isEmpty())  moduleGetQueues.put(moduleName,  getQ);
            }
        }

        Set<String> implemented = new LinkedHashSet<>();

        // Batch accumulators: flush to respective sender when full
        List<VariableBinding> nextVBs  = new ArrayList<>();
        List<String>          nextVBMods = new ArrayList<>();
        List<VariableBinding> getVBs   = new ArrayList<>();
        List<String>          getVBMods  = new ArrayList<>();

        boolean anyMore = true;
        // Each round takes at most one table and one scalar per unconfirmed module, so
        // confirmation for one module cuts the remaining probes for it. Probes still queued for a
        // module confirmed mid-batch are still sent.
        while (anyMore) {
            anyMore = false;

            // GETNEXT pass: one table OID per module
            for (String mod : orderedModules) {
                // A confirmed module needs no further probes; this check only sees confirmations
                // from batches already flushed.
                if (implemented.contains(mod)) continue;
                Deque<SmiObject> q = moduleNextQueues.get(mod);
                if (q == null || q.isEmpty()) continue;
                OID oid = oidOf(q.poll());
                if (oid != null) {
                    nextVBs.add(new VariableBinding(oid));
                    nextVBMods.add(mod);
                    anyMore = true;
                    // Flushing inside the loop keeps every PDU at or below limit; with limit 5 and
                    // 12 queued OIDs, this sends batches of 5, 5 and 2.
                    if (nextVBs.size() >= limit) flushGetNext(target, nextVBs, nextVBMods, implemented);
                }
            }

            // GET pass: one scalar OID per module (OID + ".0")
            for (String mod : orderedModules) {
                if (implemented.contains(mod)) continue;
                Deque<SmiObject> q = moduleGetQueues.get(mod);
                if (q == null || q.isEmpty()) continue;
                OID oid = oidOf(q.poll());
                if (oid != null) {
                    OID scalarOid = new OID(oid);
                    // Scalar instances are addressed as the object OID with a trailing 0, for
                    // example 1.3.6.1.2.1.1.1 becomes 1.3.6.1.2.1.1.1.0.
                    scalarOid.append(0);
                    getVBs.add(new VariableBinding(scalarOid));
                    getVBMods.add(mod);
                    anyMore = true;
                    if (getVBs.size() >= limit) flushGet(target, getVBs, getVBMods, implemented);
                }
            }

            // Ends early once every probed module is confirmed; the empty check keeps an empty
            // module list from being treated as all confirmed.
            if (!orderedModules.isEmpty() && implemented.containsAll(orderedModules)) break;
        }

        // Flush any remaining partial batches
        if (!nextVBs.isEmpty()) flushGetNext(target, nextVBs, nextVBMods, implemented);
        if (!getVBs.isEmpty())  flushGet(target, getVBs, getVBMods, implemented);

        // Insertion order of the set gives the order of first confirmation.
        return new ArrayList<>(implemented);
    }

    /**
     * Sends a GETNEXT PDU and marks modules confirmed; then clears the batch lists.
     */
    private void flushGetNext(
            Target<Address> target,
            List<VariableBinding> vbs,
            List<String> modules,
            Set<String> implemented) throws IOException {
        PDU pdu = builder.buildPdu().build();
        pdu.setType(PDU.GETNEXT);
        for (VariableBinding vb : vbs) pdu.add(vb);
        LOGGER.debug("Sending GETNEXT with " + vbs.size() + " VBs to " + target.getAddress());
        // A null event or response, such as a timeout, confirms nothing, but the batch is still
        // cleared below.
        ResponseEvent<Address> event = snmp.send(pdu, target);
        if (event != null) {
            PDU response = event.getResponse();
            if (response != null && response.getErrorStatus() == PDU.noError) {
                List<? extends VariableBinding> respVBs = response.getVariableBindings();
                int errorIndex = response.getErrorIndex();
                // Requests and responses are paired by position; when the response is shorter,
                // extra requests go unconfirmed.
                for (int i = 0; i < Math.min(vbs.size(), respVBs.size()); i++) {
                    // The error index is 1-based, so the binding it points at is skipped; the
                    // others in the PDU are still evaluated.
                    if (errorIndex > 0 && errorIndex == i + 1) continue;
                    VariableBinding respVB = respVBs.get(i);
                    OID reqOID = vbs.get(i).getOid();
                    // GETNEXT returns the next object in the MIB tree, so a hit counts only if it
                    // lies under the requested table OID and not in a later subtree.
                    if (!respVB.isException() && respVB.getOid().startsWith(reqOID)) {
                        implemented.add(modules.get(i));
                    }
                }
            }
        }
        // Both lists are cleared together so request positions stay aligned with module names for
        // the next batch.
        vbs.clear();
        modules.clear();
    }

    /**
     * Sends a GET PDU and marks modules confirmed when no exception is present;
     * then clears the batch lists.
     */
    private void flushGet(
            Target<Address> target,
            List<VariableBinding> vbs,
            List<String> modules,
            Set<String> implemented) throws IOException {
        PDU pdu = builder.buildPdu().build();
        pdu.setType(PDU.GET);
        for (VariableBinding vb : vbs) pdu.add(vb);
        LOGGER.debug("Sending GET with " + vbs.size() + " VBs to " + target.getAddress());
        ResponseEvent<Address> event = snmp.send(pdu, target);
        if (event != null) {
            PDU response = event.getResponse();
            if (response != null && response.getErrorStatus() == PDU.noError) {
                List<? extends VariableBinding> respVBs = response.getVariableBindings();
                int errorIndex = response.getErrorIndex();
                for (int i = 0; i < Math.min(vbs.size(), respVBs.size()); i++) {
                    if (errorIndex > 0 && errorIndex == i + 1) continue;
                    // A GET hit needs only a non-exception value; noSuchObject and noSuchInstance
                    // mark the scalar as absent.
                    if (!respVBs.get(i).isException()) {
                        implemented.add(modules.get(i));
                    }
                }
            }
        }
        vbs.clear();
        modules.clear();
    }

    /**
     * Returns the OID of {@code obj}, or {@code null} if unavailable.
     *
     * @param obj the SMI object
     * @return the OID, or {@code null}
     */
    private static OID oidOf(SmiObject obj) {
        try {
            // Any failure to obtain the OID yields null, and callers then drop that object from
            // probing.
            return obj.getOID();
        } catch (Exception e) {
            return null;
        }
    }

    // ── JSON builder ──────────────────────────────────────────────────────────

    /**
     * Builds the JSON result string.
     * <p>
     * Format:
     * <pre>{@code
     * {
     *   "targetName": "core-switch",
     *   "moduleCount": 3,
     *   "limit": 5,
     *   "moduleList": "IF-MIB, SNMPv2-MIB, BRIDGE-MIB",
     *   "implementedModules": ["IF-MIB", "SNMPv2-MIB", "BRIDGE-MIB"]
     * }
     * }</pre>
     * </p>
     *
     * @param targetName  the SNMP target name
     * @param modules     confirmed module names in detection order
     * @param limit       the VB batch limit used per PDU
     * @return JSON string
     */
    private String buildResultJson(String targetName, List<String> modules, int limit) {
        StringBuilder sb = new StringBuilder(256);
        sb.append("{\"targetName\":").append(jsonQuote(targetName));
        sb.append(",\"moduleCount\":").append(modules.size());
        sb.append(",\"limit\":").append(limit);
        // Flat comma-separated string suitable for display
        sb.append(",\"moduleList\":").append(jsonQuote(String.join(", ", modules)));
        // JSON array for programmatic consumers
        sb.append(",\"implementedModules\":[");
        for (int i = 0; i < modules.size(); i++) {
            if (i > 0) sb.append(',');
            sb.append(jsonQuote(modules.get(i)));
        }
        sb.append("]}");
        return sb.toString();
    }

    private static String jsonQuote(String s) {
        if (s == null) return "null";
        // Only backslash and double quote are escaped; other characters are written as they are.
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    // ── Target lookup ─────────────────────────────────────────────────────────

    private SnmpMcpServer.ServerConfiguration.SnmpTargetConfig findTarget(String name) {
        List<SnmpMcpServer.ServerConfiguration.SnmpTargetConfig> targets = this.snmpTargetsSupplier.get();
        if (targets == null) return null;
        for (SnmpMcpServer.ServerConfiguration.SnmpTargetConfig t : targets) {
            // Target names match exactly and case-sensitively; the first matching entry wins.
            if (name.equals(t.targetName())) return t;
        }
        return null;
    }

    private List<String> collectTargetNames() {
        List<SnmpMcpServer.ServerConfiguration.SnmpTargetConfig> targets = this.snmpTargetsSupplier.get();
        if (targets == null) return Collections.emptyList();
        List<String> names = new ArrayList<>(targets.size());
        for (SnmpMcpServer.ServerConfiguration.SnmpTargetConfig t : targets) names.add(t.targetName());
        return names;
    }
}
