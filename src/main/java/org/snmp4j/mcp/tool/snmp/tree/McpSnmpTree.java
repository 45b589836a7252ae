/*
 * walk checks the parameters, resolves the target configuration and the root OID, and hands them
 * to walkSubtree. walkSubtree builds the target, PDU builder and a reused Snmp session under the
 * instance lock, starts the listener form of TableUtils.getTable, and blocks on a
 * CompletableFuture until finished is called. Each row's single column is collected into a list.
 * When the call came through callTool with a progress token, each row is also reported as
 * progress. buildTree then nests the collected OIDs into maps by sub-identifier, and errorMessage
 * turns the final event's status into an optional error field. execute takes the same path with no
 * exchange, so it never reports progress.
 */
package org.snmp4j.mcp.tool.snmp.tree;

import com.talvador.smi.SmiManager;

import io.modelcontextprotocol.server.McpServerFeatures;
import io.modelcontextprotocol.server.McpSyncServerExchange;
import io.modelcontextprotocol.spec.McpSchema;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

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
import org.snmp4j.mcp.tool.ToolSchemaConverterUtils;
import org.snmp4j.mcp.tool.snmp.McpSnmpBuilder;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.util.RetrievalEvent;
import org.snmp4j.util.TableEvent;
import org.snmp4j.util.TableListener;
import org.snmp4j.util.TableUtils;

import tools.jackson.databind.ObjectMapper;
import tools.jackson.databind.json.JsonMapper;

/**
 * MCP tool that walks the subtree below a root OID on a configured target and returns the
 * instances found as a tree of sub-identifiers. The subtree is retrieved like a table whose only
 * column is the root OID (GETNEXT for SNMPv1, GETBULK otherwise), so each row is one instance.
 */
public class McpSnmpTree implements McpTool {

    /**
     * Serves as both id and name, and through getId also as the annotation title.
     */
    public static final String TOOL_ID = "snmp_walk_subtree";
    /**
     * Named in the description only; getTreeResultSchemaJson returns the schema itself.
     */
    public static final String TREE_RESULT_SCHEMA_RESOURCE_URI =
            "snmp4j/schema/SnmpTreeResult.json";

    private static final LogAdapter LOGGER =
            LogFactory.getLogger(McpSnmpTree.class.getName());

    /**
     * Read again on every call, so targets added after construction are found.
     */
    private final Supplier<List<SnmpMcpServer.ServerConfiguration.SnmpTargetConfig>> snmpTargetsSupplier;
    /**
     * May be null; buildTree then falls back to the variable's plain value string.
     */
    private final SmiManager smiManager;
    private final ObjectMapper objectMapper = JsonMapper.builder().build();

    /**
     * Created on the first walk and shared by all calls. It is read and written only inside the
     * synchronized block, as is snmp.
     */
    private SnmpBuilder snmpBuilder;
    /** Lazily built and reused across calls. */
    private Snmp snmp;

    public McpSnmpTree(Supplier<List<SnmpMcpServer.ServerConfiguration.SnmpTargetConfig>> snmpTargetsSupplier,
                       SmiManager smiManager) {
        this.snmpTargetsSupplier = snmpTargetsSupplier;
        this.smiManager = smiManager;
    }

    @Override public String getId() { return TOOL_ID; }
    @Override public String getName() { return TOOL_ID; }
    @Override public String getVersion() { return "0.1.0"; }
    @Override public String getTitle() { return "SNMP Walk Subtree"; }

    @Override
    public McpSchema.ToolAnnotations getAnnotation() {
        // In the SDK's argument order: title, read-only, not destructive, not idempotent, open
        // world, no direct return.
        return new McpSchema.ToolAnnotations(getId(), true, false, false, true, false);
    }

    @Override
    public String getDescription() {
        return "Walks the subtree below a root OID on a configured SNMP target (like snmpwalk) and returns " +
                "the instances found as JSON: a tree whose nodes are the sub-identifiers below the root, " +
                "with the value and SMI type at each instance. Values are MIB-formatted when MIB modules are loaded. " +
                "Progress is reported to the MCP client during the walk. " +
                "The response JSON schema is available at resource: " + TREE_RESULT_SCHEMA_RESOURCE_URI;
    }

    @Override
    public boolean isAvailable() {
        // A null list from the supplier counts as no targets.
        List<SnmpMcpServer.ServerConfiguration.SnmpTargetConfig> targets = snmpTargetsSupplier.get();
        return targets != null && !targets.isEmpty();
    }

    @Override
    public List<String> getRequiredContexts() {
        return Collections.singletonList("snmp-agent");
    }

    @Override
    public List<ToolParameter> getParameters() {
        // walk applies the defaults of maxResults and includeOids itself when they are absent.
        return List.of(
                new ToolParameter("targetName",
                        "Unique name of the SNMP target configuration to use. " +
                                "See the snmp/target/{targetName} resources for available targets.",
                        true, String.class),
                new ToolParameter("rootOID",
                        "OID of the subtree root, e.g. '1.3.6.1.2.1.1' for the system group. " +
                                "Only instances below it are returned.",
                        true, String.class),
                new ToolParameter("maxResults",
                        "Maximum number of instances to return. 0 means no limit.",
                        false, Integer.class, 0),
                new ToolParameter("includeOids",
                        "Include the full instance OID at each instance node (default: false).",
                        false, Boolean.class, Boolean.FALSE)
        );
    }

    @Override
    public ToolResult execute(Map<String, Object> params) throws McpToolException {
        // Without an exchange, no progress notifications are sent.
        return walk(null, null, params);
    }

    /**
     * Synchronous CallToolHandler entry point; progress is reported when the request carries a
     * progress token.
     */
    public McpSchema.CallToolResult callTool(McpSyncServerExchange exchange, McpSchema.CallToolRequest request) {
        try {
            // Progress is sent only when both the exchange and the request's progress token are
            // non-null.
            ToolResult result = walk(exchange, request.progressToken(), request.arguments());
            // On success the text is the JSON string that walkSubtree built; on failure it is the
            // failure message, flagged with isError.
            return McpSchema.CallToolResult.builder()
                    .addTextContent(result.isSuccess() ? result.getResult().toString() : result.getMessage())
                    .isError(!result.isSuccess())
                    .build();
        } catch (Exception e) {
            // Any exception, McpToolException included, is logged and returned as an error result
            // instead of reaching the SDK.
            LOGGER.error("Error executing tool '" + TOOL_ID + "': " + e.getMessage(), e);
            return McpSchema.CallToolResult.builder()
                    .addTextContent("Error: " + e.getMessage())
                    .isError(true)
                    .build();
        }
    }

    /** Returns the tool specification with this tool's call handler. */
    public McpServerFeatures.SyncToolSpecification toSyncToolSpec() {
        // The input schema is derived from getParameters, so the parameter list and the advertised
        // schema stay in step.
        McpSchema.Tool tool = McpSchema.Tool.builder()
                .name(getName())
                .title(getTitle())
                .description(getDescription())
                .inputSchema(ToolSchemaConverterUtils.createInputSchema(getParameters()))
                .annotations(getAnnotation())
                .build();
        // The handler is callTool, so calls through this spec do not go through execute and can
        // report progress.
        return McpServerFeatures.SyncToolSpecification.builder()
                .tool(tool)
                .callHandler(this::callTool)
                .build();
    }

    private ToolResult walk(McpSyncServerExchange exchange, Object progressToken, Map<String, Object> params)
            throws McpToolException {
        String targetName = (String) params.get("targetName");
        if (targetName == null) {
            return ToolResult.failure("Missing required parameter: targetName");
        }
        String root = (String) params.get("rootOID");
        if (root == null || root.isBlank()) {
            return ToolResult.failure("Missing required parameter: rootOID");
        }
        List<SnmpMcpServer.ServerConfiguration.SnmpTargetConfig> targets = snmpTargetsSupplier.get();
        SnmpMcpServer.ServerConfiguration.SnmpTargetConfig targetConfig = targets.stream()
                .filter(t -> targetName.equals(t.targetName())).findFirst().orElse(null);
        if (targetConfig == null) {
            return ToolResult.failure("SNMP target '" + targetName + "' not found. Available targets: " +
                    targets.stream().map(SnmpMcpServer.ServerConfiguration.SnmpTargetConfig::targetName).toList());
        }
        OID rootOID;
        try {
            // Surrounding white space is trimmed before parsing; a parse failure raised as
            // IllegalArgumentException becomes a failure result.
            rootOID = new OID(root.trim());
        } catch (IllegalArgumentException e) {
            return ToolResult.failure("Invalid rootOID '" + root + "': " + e.getMessage());
        }
        // A non-Number value, such as the string "10", gives 0, which means no limit. A fractional
        // number is truncated. A negative one also sets no limit, because only a value above 0
        // reaches setRowLimit.
        int maxResults = params.get("maxResults") instanceof Number n ? n.intValue() : 0;
        // null becomes the string "null" and so false; Boolean true and the string "true" in any
        // case give true.
        boolean includeOids = Boolean.parseBoolean(String.valueOf(params.get("includeOids")));
        try {
            return ToolResult.success(
                    walkSubtree(exchange, progressToken, targetConfig, rootOID, maxResults, includeOids));
        } catch (IOException e) {
            throw new McpToolException("SNMP communication error: " + e.getMessage(), e);
        }
    }

    /**
     * Runs the walk and serializes the result; instances found before an early end are still
     * returned along with the error.
     */
    private String walkSubtree(McpSyncServerExchange exchange, Object progressToken,
                               SnmpMcpServer.ServerConfiguration.SnmpTargetConfig targetConfig,
                               OID rootOID, int maxResults, boolean includeOids) throws IOException {
        Target<Address> target;
        PduBuilder pduBuilder;
        // Target, PDU builder and the reused Snmp session come out of one builder state.
        synchronized (this) {
            // allowIncrementalConfigAfterBuild is called only when the builder is first created.
            snmpBuilder = snmpBuilder == null ? new SnmpBuilder().allowIncrementalConfigAfterBuild() : snmpBuilder;
            McpSnmpBuilder mcpSnmpBuilder = McpSnmpBuilder.builder(snmpBuilder).withTarget(targetConfig);
            target = mcpSnmpBuilder.buildTarget();
            // The current session, null on the first call, is passed to buildSnmp, and the
            // returned session is kept for the next call.
            snmp = mcpSnmpBuilder.buildSnmp(snmp);
            pduBuilder = mcpSnmpBuilder.buildPdu();
        }
        // A new TableUtils per call, so a row limit set here does not carry over to other walks.
        TableUtils tableUtils = new TableUtils(snmp, pduBuilder);
        if (maxResults > 0) {
            tableUtils.setRowLimit(maxResults);
        }
        // Filled by the listener callbacks and read only after end.join() returns.
        List<VariableBinding> instances = new ArrayList<>();
        CompletableFuture<TableEvent> end = new CompletableFuture<>();
        // The root OID is the only column, so every row is one instance below it. The three nulls
        // pass no user object and no lower or upper bound, which asks for the whole column.
        tableUtils.getTable(target, new OID[]{rootOID}, new TableListener() {
            @Override
            public boolean next(TableEvent event) {
                // Index 0 is the only column requested.
                instances.add(event.getColumns()[0]);
                notifyProgress(exchange, progressToken, instances.size(), maxResults);
                // Always continues; the row limit on tableUtils decides any early stop.
                return true;
            }

            @Override
            public void finished(TableEvent event) {
                // Completing the future releases end.join() in walkSubtree.
                end.complete(event);
            }

            @Override
            public boolean isFinished() {
                // Reports done only after finished has run.
                return end.isDone();
            }
        }, null, null, null);
        // Waits with no time limit of its own; SNMP timeouts end the walk through a TIMEOUT status
        // from TableUtils.
        TableEvent last = end.join();

        Map<String, Object> result = new LinkedHashMap<>();
        result.put("targetName", targetConfig.targetName());
        result.put("rootOID", rootOID.toString());
        result.put("count", instances.size());
        result.put("tree", buildTree(rootOID, instances, includeOids));
        // Added only for a non-OK status, so a complete walk has no error key, as the schema
        // allows.
        String error = errorMessage(last);
        if (error != null) {
            result.put("error", error);
        }
        return objectMapper.writeValueAsString(result);
    }

    /**
     * Reports the count so far. The total is maxResults when positive, otherwise null for an
     * unknown total. Example: 3 rows with maxResults 10 send progress 3, total 10.0 and the
     * message "Retrieved 3 instances".
     */
    private static void notifyProgress(McpSyncServerExchange exchange, Object progressToken, int count,
                                       int maxResults) {
        if (exchange == null || progressToken == null) {
            return;
        }
        try {
            exchange.progressNotification(new McpSchema.ProgressNotification(progressToken, count,
                    maxResults > 0 ? (double) maxResults : null,
                    "Retrieved " + count + " instance" + (count == 1 ? "" : "s")));
        } catch (Exception ex) {
            // a failed notification must not abort the walk
            LOGGER.warn("Progress notification failed: " + ex.getMessage());
        }
    }

    /**
     * The root node holds the root OID; every other node holds one sub-identifier below its parent,
     * and an instance node also its value and type.
     */
    private Map<String, Object> buildTree(OID rootOID, List<VariableBinding> instances, boolean includeOids) {
        Map<String, Object> tree = new LinkedHashMap<>();
        // The root node has no subId, matching the schema's node definition.
        tree.put("oid", rootOID.toString());
        for (VariableBinding vb : instances) {
            Map<String, Object> node = tree;
            // Sub-identifiers from the root's length onward form the path. Example: root
            // 1.3.6.1.2.1.1 and instance 1.3.6.1.2.1.1.5.0 lead through child 5 to child 0.
            int[] subIDs = vb.getOid().getValue();
            for (int i = rootOID.size(); i < subIDs.length; i++) {
                // The mask reads the int as an unsigned 32-bit value, so a sub-identifier stored
                // as -1 becomes 4294967295 instead of a negative subId.
                node = child(node, subIDs[i] & 0xFFFFFFFFL);
            }
            if (includeOids) {
                node.put("oid", vb.getOid().toString());
            }
            // No row context is passed: the rows of a subtree are not known here.
            node.put("value", smiManager != null
                    ? smiManager.formatVariable(vb.getOid(), vb.getVariable(), null, smiManager)
                    : vb.toValueString());
            // Every instance node carries its SMI syntax name.
            node.put("type", vb.getVariable().getSyntaxString());
        }
        return tree;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> child(Map<String, Object> node, long subID) {
        // Creates the children list on first use; a node that is never passed through keeps no
        // children key.
        List<Map<String, Object>> children =
                (List<Map<String, Object>>) node.computeIfAbsent("children", k -> new ArrayList<>());
        // Instances arrive in lexicographic order, so an existing child is always the last one.
        if (children.isEmpty() || !Long.valueOf(subID).equals(children.getLast().get("subId"))) {
            Map<String, Object> child = new LinkedHashMap<>();
            // Stored as Long so the Long.valueOf comparison above matches later instances; any
            // other boxed type would never be equal and would create duplicate siblings.
            child.put("subId", subID);
            children.add(child);
        }
        // Either the child just added or the matching last child; the caller continues from it.
        return children.getLast();
    }

    private static String errorMessage(TableEvent end) {
        // Turns the status of the final event into text; null means the whole subtree was walked.
        return switch (end.getStatus()) {
            case RetrievalEvent.STATUS_OK -> null;
            case RetrievalEvent.STATUS_TIMEOUT -> "Timeout waiting for a response";
            case RetrievalEvent.STATUS_WRONG_ORDER -> "Lexicographic ordering error";
            case RetrievalEvent.STATUS_REPORT -> "Report PDU received: " + end.getReportPDU();
            // String.valueOf turns a null exception message into "null" instead of failing.
            case RetrievalEvent.STATUS_EXCEPTION -> String.valueOf(end.getException().getMessage());
            // Reaching the row limit is reported as an error even though the instances returned up
            // to the limit are complete.
            case RetrievalEvent.STATUS_ROW_LIMIT_REACHED -> "maxResults reached; the subtree may hold more instances";
            // Any other status shows its numeric code.
            default -> "Error (status=" + end.getStatus() + ")";
        };
    }

    /** Returns the JSON Schema (draft 2020-12) of the result of this tool. */
    public static String getTreeResultSchemaJson() {
        // Property names must match the keys that walkSubtree and buildTree put. error is not
        // required because it is added only when set.
        return """
                {
                  "$schema": "https://json-schema.org/draft/2020-12/schema",
                  "title": "SnmpTreeResult",
                  "description": "Response returned by the snmp_walk_subtree MCP tool",
                  "type": "object",
                  "required": ["targetName", "rootOID", "count", "tree"],
                  "properties": {
                    "targetName": {
                      "type": "string",
                      "description": "Name of the SNMP target that was walked"
                    },
                    "rootOID": {
                      "type": "string",
                      "description": "OID of the subtree root"
                    },
                    "count": {
                      "type": "integer",
                      "description": "Number of instances retrieved"
                    },
                    "tree": {
                      "description": "Root node of the result tree; its 'oid' is the root OID",
                      "$ref": "#/$defs/node"
                    },
                    "error": {
                      "type": "string",
                      "description": "Why the walk ended early (timeout, report PDU, error status, maxResults reached); absent when the whole subtree was walked"
                    }
                  },
                  "additionalProperties": false,
                  "$defs": {
                    "node": {
                      "type": "object",
                      "additionalProperties": false,
                      "properties": {
                        "subId": {
                          "type": "integer",
                          "minimum": 0,
                          "description": "Sub-identifier of this node below its parent (absent at the root)"
                        },
                        "oid": {
                          "type": "string",
                          "description": "The root OID at the root node; the full instance OID at an instance node when includeOids=true"
                        },
                        "value": {
                          "type": "string",
                          "description": "Value of the instance, MIB-formatted when MIB modules are loaded (instance nodes only)"
                        },
                        "type": {
                          "type": "string",
                          "description": "SMI syntax of the value, e.g. OCTET STRING, Integer32, TimeTicks (instance nodes only)"
                        },
                        "children": {
                          "type": "array",
                          "description": "Nodes below this one, in lexicographic order",
                          "items": { "$ref": "#/$defs/node" }
                        }
                      }
                    }
                  }
                }
                """;
    }
}
