/*
 * Reads rows of an SNMP table from one configured target and returns them as a JSON string, with
 * progress reported to the MCP client while rows arrive. A call enters through callTool or
 * execute. executeInternal checks and converts the arguments. executeTableOperation builds the
 * target, Snmp session and PDU builder, runs TableUtils.getTable, and blocks on a lock until the
 * listener signals completion or the timeout passes. formatTableResult then writes the collected
 * events into JSON by hand, through appendRow, appendCell and jsonString. The snmpBuilder and snmp
 * fields are shared by all calls; they are created lazily and guarded by the instance monitor.
 */
package org.snmp4j.mcp.tool.snmp.table;

import com.talvador.smi.SmiManager;
import com.talvador.smi.SmiObjectType;

import io.modelcontextprotocol.server.McpServerFeatures;
import io.modelcontextprotocol.server.McpSyncServerExchange;
import io.modelcontextprotocol.spec.McpSchema;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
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
import org.snmp4j.util.SimpleOIDTextFormat;
import org.snmp4j.util.TableEvent;
import org.snmp4j.util.TableListener;
import org.snmp4j.util.TableUtils;

/**
 * MCP tool that retrieves table rows, keeping one SnmpBuilder and one Snmp instance across
 * invocations.
 */
public class McpSnmpTable implements McpTool {

    /**
     * Serves as both the tool id and the tool name, so renaming it changes how clients address the
     * tool.
     */
    public static final String TOOL_ID = "snmp_get_table";
    /**
     * Only embedded in the description text; clients use it to look up the result schema.
     */
    public static final String TABLE_RESULT_SCHEMA_RESOURCE_URI =
            "snmp4j/schema/SnmpTableResult.json";

    private static final LogAdapter LOGGER =
            LogFactory.getLogger(McpSnmpTable.class.getName());

    /**
     * Read again on every call, so changes to the target list take effect without recreating the
     * tool.
     */
    private final Supplier<List<SnmpMcpServer.ServerConfiguration.SnmpTargetConfig>> snmpTargetsSupplier;
    /**
     * May be null; every use checks for null, and without it index and value formatting fall back
     * to plain SNMP4J text.
     */
    private final SmiManager smiManager;

    /**
     * Created on first use inside synchronized(this) in executeTableOperation, and reused so that
     * later targets are added to the same builder.
     */
    private SnmpBuilder snmpBuilder;
    /** Lazily built and reused across calls. */
    private Snmp snmp;

    /**
     * Stores the supplier and the SMI manager only; no SNMP resources are opened until the first
     * table request.
     */
    public McpSnmpTable(Supplier<List<SnmpMcpServer.ServerConfiguration.SnmpTargetConfig>> snmpTargetsSupplier,
                        SmiManager smiManager) {
        this.snmpTargetsSupplier = snmpTargetsSupplier;
        this.smiManager = smiManager;
    }

    @Override
    public String getId() {
        return TOOL_ID;
    }

    // -------------------------------------------------------------------------
    // McpTool metadata
    // -------------------------------------------------------------------------

    @Override
    public String getName() {
        return TOOL_ID;
    }

    @Override
    public String getVersion() {
        return "0.1.0";
    }

    @Override
    public String getTitle() {
        return "SNMP Get Table";
    }

    @Override
    public McpSchema.ToolAnnotations getAnnotation() {
        // Passes the tool id as the title, followed by five boolean hint flags.
        return new McpSchema.ToolAnnotations(getId(), true, false, false, true, false);
    }

    @Override
    public String getDescription() {
        // The text states that cell OIDs are off by default, which matches the false default
        // applied in executeInternal.
        return "Retrieves SNMP tabular data from a configured target and returns it as JSON. " +
                "The response contains a header row with the requested column OIDs and data rows " +
                "that each hold the row index and a cell per column. " +
                "Cell instance OIDs are not included by default; set includeOids=true to activate them. " +
                "Row-retrieval progress is reported to the MCP client during the operation. " +
                "The response JSON schema is available at resource: " +
                TABLE_RESULT_SCHEMA_RESOURCE_URI;
    }

    @Override
    public boolean isAvailable() {
        // A null or empty target list makes the tool unavailable, because no targetName could ever
        // resolve.
        List<SnmpMcpServer.ServerConfiguration.SnmpTargetConfig> targets = snmpTargetsSupplier.get();
        return targets != null && !targets.isEmpty();
    }

    @Override
    public List<String> getRequiredContexts() {
        return Collections.singletonList("snmp-agent");
    }

    // -------------------------------------------------------------------------
    // Parameters
    // -------------------------------------------------------------------------

    @Override
    public List<ToolParameter> getParameters() {
        // Each parameter name here must match the key that executeInternal reads. The bound and
        // limit semantics stated here depend on TableUtils.
        return List.of(
                new ToolParameter("targetName",
                        "Unique name of the SNMP target configuration to use. " +
                                "See the snmp/target/{targetName} resources for available targets.",
                        true, String.class),
                new ToolParameter("columnOIDs",
                        "Comma-separated list of columnar OIDs to retrieve " +
                                "(e.g. '1.3.6.1.2.1.2.2.1.2,1.3.6.1.2.1.2.2.1.3'). " +
                                "OIDs must refer to column objects, not instance OIDs.",
                        true, String.class),
                new ToolParameter("lowerBoundIndex",
                        "Optional lower-bound row index OID (exclusive). " +
                                "Only rows with an index strictly greater than this value are returned.",
                        false, String.class),
                new ToolParameter("upperBoundIndex",
                        "Optional upper-bound row index OID (inclusive). " +
                                "Only rows with an index less than or equal to this value are returned.",
                        false, String.class),
                new ToolParameter("contextName",
                        "SNMPv3 context name (UTF-8). Ignored for SNMPv1/v2c.",
                        false, String.class),
                new ToolParameter("contextEngineID",
                        "SNMPv3 context engine ID as a lower-case hex string. " +
                                "Ignored for SNMPv1/v2c.",
                        false, String.class),
                new ToolParameter("timeoutSeconds",
                        "Maximum seconds to wait for table retrieval to complete. " +
                                "0 means wait indefinitely (TableUtils default).",
                        false, Integer.class),
                new ToolParameter("maxRows",
                        "Maximum number of rows to return. 0 means no limit (TableUtils default).",
                        false, Integer.class),
                new ToolParameter("includeOids",
                        "Include the full instance OID of each table cell in the output " +
                                "(default: false). Set to true to return values and types only.",
                        false, Boolean.class)
        );
    }

    // -------------------------------------------------------------------------
    // Tool execution
    // -------------------------------------------------------------------------

    @Override
    public ToolResult execute(Map<String, Object> params) throws McpToolException {
        // A null exchange turns off progress notifications, so direct callers receive only the
        // final result.
        return executeInternal(null, params);
    }

    /**
     * Synchronous CallToolHandler entry point.
     *
     * @param exchange sync server exchange used for progress notifications
     * @param request  call-tool request with tool arguments
     * @return JSON result or error message
     */
    public McpSchema.CallToolResult callTool(McpSyncServerExchange exchange,
                                              McpSchema.CallToolRequest request) {
        try {
            // A null arguments map, or a non-string targetName or columnOIDs, throws inside
            // executeInternal and ends up in the catch block below.
            ToolResult result = executeInternal(exchange, request.arguments());
            List<String> content = new ArrayList<>();

            if (result.isSuccess()) {
                // On success the result holds the JSON string built by formatTableResult.
                content.add(result.getResult().toString());
            } else {
                content.add(result.getMessage());
            }

            // Parameter and lookup failures come back as isError results carrying their message.
            // SNMP timeouts still count as success, with an error field inside the JSON.
            return McpSchema.CallToolResult.builder()
                    .textContent(content)
                    .isError(!result.isSuccess())
                    .build();
        } catch (Exception e) {
            // Catches McpToolException for I/O failures as well as runtime errors such as
            // ClassCastException, and turns each into an error result instead of propagating it.
            LOGGER.error("Error executing tool '" + TOOL_ID + "': " + e.getMessage(), e);
            return McpSchema.CallToolResult.builder()
                    .content(List.of(new McpSchema.TextContent("Error: " + e.getMessage())))
                    .isError(true)
                    .build();
        }
    }

    /**
     * Returns the tool specifications for this tool.
     */
    public McpServerFeatures.SyncToolSpecification toSyncToolSpec() {
        // The input schema is generated from getParameters, so required flags and types come from
        // those ToolParameter entries.
        McpSchema.Tool tool = McpSchema.Tool.builder()
                .name(getName())
                .description(getDescription())
                .inputSchema(ToolSchemaConverterUtils.createInputSchema(getParameters()))
                .title(getTitle())
                .build();
        // Calls are routed to callTool and not to execute, so registered calls get progress
        // reporting.
        return McpServerFeatures.SyncToolSpecification.builder()
                .tool(tool)
                .callHandler(this::callTool)
                .build();
    }

    // -------------------------------------------------------------------------
    // Internal execution
    // -------------------------------------------------------------------------

    private ToolResult executeInternal(McpSyncServerExchange exchange,
                                        Map<String, Object> params) throws McpToolException {
        // --- Required parameters -------------------------------------------
        String targetName = (String) params.get("targetName");
        // Only null is rejected here. An empty name falls through to findTarget and is reported as
        // not found.
        if (targetName == null) {
            return ToolResult.failure("Missing required parameter: targetName");
        }

        String columnOIDsStr = (String) params.get("columnOIDs");
        if (columnOIDsStr == null || columnOIDsStr.isBlank()) {
            return ToolResult.failure("Missing required parameter: columnOIDs");
        }

        // The target is resolved before the column OIDs are parsed, so an unknown target is
        // reported even when the OIDs are invalid as well.
        SnmpMcpServer.ServerConfiguration.SnmpTargetConfig targetConfig = findTarget(targetName);
        if (targetConfig == null) {
            return ToolResult.failure(
                    "SNMP target '" + targetName + "' not found. Available targets: " +
                            collectTargetNames());
        }

        // Unparsable parts are logged and dropped, so this is empty only when every part failed or
        // the string held only separators.
        OID[] columnOIDs = parseColumnOIDs(columnOIDsStr);
        if (columnOIDs.length == 0) {
            return ToolResult.failure("No valid column OIDs found in: " + columnOIDsStr);
        }

        // --- Optional parameters -------------------------------------------
        OID lowerBound = parseOptionalIndexOID((String) params.get("lowerBoundIndex"));
        // An invalid bound is logged and becomes null, which silently removes that bound instead
        // of failing the call.
        OID upperBound = parseOptionalIndexOID((String) params.get("upperBoundIndex"));
        // Zero or any negative value means wait without a timeout in executeTableOperation.
        long timeoutSeconds = toLong(params.get("timeoutSeconds"), 0L);
        // Zero or negative values leave the TableUtils row limit unset.
        int maxRows = toInt(params.get("maxRows"), 0);
        // Any string other than a case-insensitive "true" counts as false.
        boolean includeOids = toBoolean(params.get("includeOids"), false);

        // --- Execute -------------------------------------------------------
        try {
            // Timeouts and agent errors do not throw here; they show up as an error field in the
            // returned JSON.
            String json = executeTableOperation(exchange, targetConfig, columnOIDs,
                    lowerBound, upperBound, timeoutSeconds, maxRows, includeOids);
            return ToolResult.success(json);
        } catch (IOException e) {
            // Only I/O failures from building or using the SNMP session escape, wrapped so
            // callTool reports them as a communication error.
            throw new McpToolException("SNMP communication error: " + e.getMessage(), e);
        }
    }

    private String executeTableOperation(McpSyncServerExchange exchange,
                                          SnmpMcpServer.ServerConfiguration.SnmpTargetConfig targetConfig,
                                          OID[] columnOIDs,
                                          OID lowerBound,
                                          OID upperBound,
                                          long timeoutSeconds,
                                          int maxRows,
                                          boolean includeOids) throws IOException {

        Target<Address> target;
        PduBuilder pduBuilder;

        // Serialises concurrent calls while they lazily create and update the shared builder and
        // Snmp fields; the table walk itself runs outside this lock.
        synchronized (this) {
            snmpBuilder = (snmpBuilder == null)
                    ? new SnmpBuilder().allowIncrementalConfigAfterBuild()
                    : snmpBuilder;
            // Adds the chosen target's configuration to the shared builder; target, session and
            // PDU builder are all derived from it.
            McpSnmpBuilder mcpSnmpBuilder = McpSnmpBuilder.builder(snmpBuilder).withTarget(targetConfig);
            target = mcpSnmpBuilder.buildTarget();
            // Reuse the existing Snmp instance across calls.
            snmp = mcpSnmpBuilder.buildSnmp(snmp);
            // The PDU builder carries the per-target settings into TableUtils for every request of
            // this walk.
            pduBuilder = mcpSnmpBuilder.buildPdu();
        }

        // A new TableUtils is made per call, so the row limit set below never leaks into other
        // calls.
        TableUtils tableUtils = new TableUtils(snmp, pduBuilder);

        // Example: maxRows 50 sets a limit of 50; with 0 no limit is set and the progress total
        // stays null.
        if (maxRows > 0) {
            tableUtils.setRowLimit(maxRows);
        }

        // Pre-allocate synchronisation objects so the listener can reference them.
        final List<TableEvent> collectedRows = Collections.synchronizedList(new ArrayList<>());
        // Monitor shared by the waiting thread and the listener's finished callback.
        final Object lock = new Object();

        // Receives TableUtils callbacks, possibly on another thread; it only collects events and
        // reports progress.
        TableListener listener = new TableListener() {
            // Volatile so the calling thread reads the flag set by a callback thread without
            // holding the lock.
            private volatile boolean done = false;

            @Override
            public boolean next(TableEvent event) {
                // Every event is kept, including error events, so formatTableResult can both
                // render rows and detect failures.
                collectedRows.add(event);

                if (!event.isError()) {
                    // The count is the size of the collected list, so any error events already
                    // stored are included in it.
                    int count = collectedRows.size();
                    if (exchange != null) {
                        try {
                            // Progress uses a null token; the total is maxRows when a limit was
                            // given, else null. Example: the third row with maxRows 10 reports 3
                            // of 10 with "Retrieved 3 rows".
                            exchange.progressNotification(
                                    new McpSchema.ProgressNotification(
                                            null,
                                            count,
                                            maxRows > 0 ? (double) maxRows : null,
                                            "Retrieved " + count + " row" + (count == 1 ? "" : "s")
                                    )
                            );
                        } catch (Exception ex) {
                            LOGGER.warn("Progress notification failed: " + ex.getMessage());
                        }
                    }
                }

                // Returning false would stop the walk; row capping is left to the TableUtils row
                // limit.
                return true; // always keep going
            }

            @Override
            public void finished(TableEvent event) {
                // Add the terminal event so formatTableResult can inspect the status.
                if (event != null && event.isError()) {
                    // Only error terminal events are stored; a successful terminal event adds
                    // nothing to the result.
                    collectedRows.add(event);
                }
                // Set before taking the lock, so a synchronous completion is already visible to
                // the isFinished check in the caller.
                done = true;
                // Taking the lock here blocks until the caller has entered wait and released it,
                // so the notification cannot fire before anyone waits.
                synchronized (lock) {
                    lock.notifyAll();
                }
            }

            @Override
            public boolean isFinished() {
                return done;
            }
        };

        // getTable is called while holding the lock, which closes the gap between starting the
        // walk and starting to wait.
        synchronized (lock) {
            // The lock is also passed as the fourth argument of getTable.
            tableUtils.getTable(target, columnOIDs, listener, lock, lowerBound, upperBound);
            // Wait only if the listener has not already finished synchronously.
            if (!listener.isFinished()) {
                // Waits once without a loop; after a timeout, an interrupt or a wakeup, whatever
                // rows have arrived so far are formatted.
                try {
                    if (timeoutSeconds > 0) {
                        // Converts seconds to milliseconds, for example 5 becomes 5000.
                        lock.wait(timeoutSeconds * 1000L);
                    } else {
                        lock.wait();
                    }
                } catch (InterruptedException e) {
                    // Restores the interrupt flag so callers can still see it; the partial rows
                    // are still returned.
                    Thread.currentThread().interrupt();
                }
            }
        }

        // Copies the synchronized list so formatting works on a snapshot, even if callbacks keep
        // adding events after a timeout.
        return formatTableResult(targetConfig.targetName(), columnOIDs, new ArrayList<>(collectedRows), includeOids);
    }

    // -------------------------------------------------------------------------
    // JSON formatting
    // -------------------------------------------------------------------------

    private String formatTableResult(String targetName,
                                      OID[] columnOIDs,
                                      List<TableEvent> events,
                                      boolean includeOids) {
        // Builds the object with the keys targetName, columns, rows, rowCount and, only on
        // failure, error, for example
        // {"targetName":"t1","columns":["1.3.6.1.2.1.2.2.1.2"],"rows":[...],"rowCount":2}.
        StringBuilder sb = new StringBuilder(256);

        // The header lists the expanded column OIDs exactly as parseColumnOIDs produced them, in
        // the same order as the cells of each row.
        sb.append("{\"targetName\":").append(jsonString(targetName)).append(',');

        // columns header
        sb.append("\"columns\":[");
        boolean firstColumn = true;

        for (OID col : columnOIDs) {
            if (firstColumn) firstColumn = false;
            else sb.append(',');

            sb.append(jsonString(col.toString()));
        }

        sb.append("],");

        // rows
        sb.append("\"rows\":[");

        int rowCount = 0;
        // When several error events were collected, the last one wins, because each one overwrites
        // this value.
        String terminalError = null;
        boolean firstRow = true;

        // Example: three row events followed by a timeout event yield rowCount 3 and error
        // "Timeout waiting for table response".
        for (TableEvent event : events) {
            // Error events never become rows and are not counted.
            if (event.isError()) {
                terminalError = buildErrorMessage(event);
                continue;
            }

            if (!firstRow) sb.append(',');
            firstRow = false;

            appendRow(sb, event, includeOids);
            rowCount++;
        }

        sb.append("],");
        sb.append("\"rowCount\":").append(rowCount);

        // The error key is left out entirely on success instead of being written as null.
        if (terminalError != null) {
            sb.append(",\"error\":").append(jsonString(terminalError));
        }

        sb.append('}');

        return sb.toString();
    }

    /**
     * Writes one row object, {"index":...,"cells":[...]}, with one cell per element of the event's
     * column array, null slots included.
     */
    private void appendRow(StringBuilder sb, TableEvent event, boolean includeOids) {
        // The index is formatted from the first non-null column binding's prefix, or as plain
        // text when the row has no column binding.
        VariableBinding firstVb = null;
        // Columns missing from this row appear as null slots, so the first non-null binding is
        // searched for.
        for (VariableBinding c : event.getColumns()) {
            if (c != null) {
                firstVb = c;
                break;
            }
        }
        // With an SMI manager and a binding, the binding OID's prefix relative to the index is
        // passed together with the index for MIB-aware formatting. Otherwise the index OID's own
        // text is used.
        String indexString = smiManager != null && firstVb != null
                ? smiManager.formatRowIndex(
                        firstVb.getOid().getPrefix(event.getIndex()),
                        event.getIndex())
                : event.getIndex().toString();

        sb.append("{\"index\":").append(jsonString(indexString));

        sb.append(",\"cells\":[");

        VariableBinding[] vbs = event.getColumns();
        // The other bindings of the same row are handed to the value formatter as context.
        List<VariableBinding> rowContext = buildRowContext(vbs);

        boolean firstCell = true;

        // Cell order follows the event's column array, which lines up with the columns header.
        for (VariableBinding vb : vbs) {
            if (!firstCell) sb.append(',');
            firstCell = false;

            appendCell(sb, vb, rowContext, includeOids);
        }

        sb.append("]}");
    }

    private void appendCell(StringBuilder sb,
                             VariableBinding vb,
                             List<VariableBinding> rowContext,
                             boolean includeOids) {
        sb.append('{');

        // A column the agent returned nothing for in this row is still written, so positions stay
        // aligned with the header.
        if (vb == null) {
            sb.append("\"value\":null,\"type\":null");
        } else {
            // The oid key appears only when requested, and always comes before value and type.
            if (includeOids) {
                sb.append("\"oid\":").append(jsonString(vb.getOid().toString())).append(',');
            }

            String value = formatVariable(vb, rowContext);
            // The type is the variable's SNMP4J syntax string, taken even for exception values.
            String type = vb.getVariable().getSyntaxString();

            sb.append("\"value\":").append(jsonString(value)).append(',');
            sb.append("\"type\":").append(jsonString(type));
        }

        sb.append('}');
    }

    private String formatVariable(VariableBinding vb, List<VariableBinding> rowContext) {
        // Exception bindings are shown through the variable's own text and skip MIB formatting.
        if (vb.isException()) {
            return vb.getVariable().toString();
        }

        // Passes the row context and the manager itself so the formatting can depend on other
        // cells of the same row.
        if (smiManager != null) {
            return smiManager.formatVariable(vb.getOid(), vb.getVariable(), rowContext, smiManager);
        }

        // Without an SMI manager, the plain SNMP4J value string is used.
        return vb.toValueString();
    }

    /** Builds a row context list from an event's non-null column bindings. */
    private static List<VariableBinding> buildRowContext(VariableBinding[] vbs) {
        // A null array gives an empty context instead of failing.
        if (vbs == null) return Collections.emptyList();

        List<VariableBinding> list = new ArrayList<>(vbs.length);
        for (VariableBinding vb : vbs) {
            if (vb != null) list.add(vb);
        }
        return list;
    }

    /**
     * Turns a terminal event's status into the error text put into the JSON.
     */
    private static String buildErrorMessage(TableEvent event) {
        String s;

        // Each negative status code has fixed text; any other status falls to the default branch,
        // which keeps the numeric code.
        switch (event.getStatus()) {
            case -1:
                s = "Timeout waiting for table response";
                break;
            case -2:
                s = "Lexicographic ordering error";
                break;
            case -3:
                s = "Report PDU received: " + event.getReportPDU();
                break;
            case -4:
                // Uses the exception's message when there is one, else the word "Exception".
                s = (event.getException() != null)
                        ? event.getException().getMessage()
                        : "Exception";
                break;
            case -5:
                s = "Row limit reached";
                break;
            default:
                s = "Error (status=" + event.getStatus() + ")";
                break;
        }

        return s;
    }

    // -------------------------------------------------------------------------
    // Static JSON schema access
    // -------------------------------------------------------------------------

    /** Returns the JSON Schema for a table result (draft 2020-12) as a string. */
    public static String getTableResultSchemaJson() {
        // A fixed text block, separate from formatTableResult; any change to the JSON layout must
        // be made in this text by hand as well.
        return """
                {
                  "$schema": "https://json-schema.org/draft/2020-12/schema",
                  "title": "SnmpTableResult",
                  "description": "Response returned by the snmp_get_table MCP tool",
                  "type": "object",
                  "required": ["targetName", "columns", "rows", "rowCount"],
                  "properties": {
                    "targetName": {
                      "type": "string",
                      "description": "Name of the SNMP target that was queried"
                    },
                    "columns": {
                      "type": "array",
                      "description": "Header row: first element is always 'index', remaining elements are the requested column OIDs",
                      "items": { "type": "string" },
                      "minItems": 1
                    },
                    "rows": {
                      "type": "array",
                      "description": "Table rows in the order returned by the SNMP agent",
                      "items": { "$ref": "#/$defs/row" }
                    },
                    "rowCount": {
                      "type": "integer",
                      "description": "Number of successfully retrieved rows (error rows are excluded)"
                    },
                    "error": {
                      "type": ["string", "null"],
                      "description": "Terminal error message if the retrieval ended with an error; null on success"
                    }
                  },
                  "additionalProperties": false,
                  "$defs": {
                    "row": {
                      "type": "object",
                      "required": ["index", "cells"],
                      "additionalProperties": false,
                      "properties": {
                        "index": {
                          "type": ["string", "null"],
                          "description": "Row index OID (dotted-decimal)"
                        },
                        "cells": {
                          "type": "array",
                          "description": "One cell per requested column, in the same order as the 'columns' header (excluding 'index')",
                          "items": { "$ref": "#/$defs/cell" }
                        }
                      }
                    },
                    "cell": {
                      "type": "object",
                      "required": ["value", "type"],
                      "additionalProperties": false,
                      "properties": {
                        "oid": {
                          "type": ["string", "null"],
                          "description": "Full instance OID of the cell (column OID + row index). Present only when includeOids=true (the default)."
                        },
                        "value": {
                          "type": ["string", "null"],
                          "description": "Variable value formatted by SNMP4J (uses MIB-aware formatting when a SmiManager is available)"
                        },
                        "type": {
                          "type": ["string", "null"],
                          "description": "SMIv2 syntax string, e.g. OctetString, Integer32, Counter64, IpAddress"
                        }
                      }
                    }
                  }
                }
                """;
    }

    // -------------------------------------------------------------------------
    // Utility methods
    // -------------------------------------------------------------------------

    /** Minimal JSON string encoder (RFC 7159). */
    private static String jsonString(String s) {
        // A null input becomes the bare literal null, so callers get null instead of a quoted
        // string.
        if (s == null) return "null";

        // Capacity covers the input plus the two quotes; escapes simply grow the buffer.
        StringBuilder out = new StringBuilder(s.length() + 2).append('"');

        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);

            switch (c) {
                case '"':
                    out.append("\\\"");
                    break;
                case '\\':
                    out.append("\\\\");
                    break;
                case '\n':
                    out.append("\\n");
                    break;
                case '\r':
                    out.append("\\r");
                    break;
                case '\t':
                    out.append("\\t");
                    break;
                case '\b':
                    out.append("\\b");
                    break;
                case '\f':
                    out.append("\\f");
                    break;
                default:
                    if (c < 0x20) {
                        out.append(String.format("\\u%04x", (int) c));
                    } else {
                        out.append(c);
                    }
                    break;
            }
        }

        return out.append('"').toString();
    }

    /**
     * Splits on commas and whitespace and expands each valid OID into the columns to request.
     */
    private OID[] parseColumnOIDs(String raw) {
        String[] parts = raw.split("[,\\s]+");

        List<OID> oids = new ArrayList<>(parts.length);

        for (String part : parts) {
            String trimmed = part.trim();

            // Skips the empty part that split returns for leading separators.
            if (trimmed.isEmpty()) continue;

            try {
                OID colOID = new OID(trimmed);

                // When the SMI manager knows a table entry for the OID, the OID is replaced by
                // every column that entry lists.
                if (smiManager != null) {
                    SmiObjectType tableEntry = smiManager.getTableEntry(colOID);

                    // Unknown OIDs are sent as given, so the agent decides whether they are
                    // columns.
                    if (tableEntry == null) {
                        // No table entry known for this OID: use it as given.
                        oids.add(new  OID(trimmed));
                        continue;
                    }

                    // Two inputs that resolve to the same entry each add its full column list, so
                    // columns can repeat in the header and cells.
                    List<SmiObjectType> cols = tableEntry.getColumns();

                    for (SmiObjectType col : cols) {
                        oids.add(col.getOID());
                    }
                } else {
                    oids.add(colOID);
                }
            } catch (Exception e) {
                // A bad part is logged and skipped while the remaining parts are still used.
                LOGGER.warn("Ignoring invalid column OID '" + trimmed + "': " + e.getMessage());
            }
        }

        // An empty result makes executeInternal reject the request.
        return oids.toArray(new OID[0]);
    }

    /**
     * Returns null for a missing, blank or unparsable bound; null means the table walk has no
     * bound on that side.
     */
    private static OID parseOptionalIndexOID(String s) {
        if (s == null || s.isBlank()) return null;

        try {
            // Trims the text, parses it with SNMP4J's simple dotted-number format, and wraps the
            // result in an OID.
            return new OID(SimpleOIDTextFormat.parseOID(s.trim()));
        } catch (Exception e) {
            LOGGER.warn("Ignoring invalid bound index OID '" + s + "': " + e.getMessage());
            return null;
        }
    }

    /**
     * Numbers are narrowed with longValue, so 2.9 becomes 2; unparsable text falls back to the
     * default.
     */
    private static long toLong(Object value, long defaultValue) {
        if (value == null) return defaultValue;

        if (value instanceof Number n) {
            return n.longValue();
        }

        try {
            return Long.parseLong(value.toString());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * Numbers are narrowed with intValue, so fractions are truncated; unparsable text falls back
     * to the default.
     */
    private static int toInt(Object value, int defaultValue) {
        if (value == null) return defaultValue;

        if (value instanceof Number n) {
            return n.intValue();
        }

        try {
            return Integer.parseInt(value.toString());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * Real Booleans pass through; anything else goes through Boolean.parseBoolean on its text.
     */
    private static boolean toBoolean(Object value, boolean defaultValue) {
        if (value == null) return defaultValue;

        if (value instanceof Boolean b) {
            return b;
        }

        return Boolean.parseBoolean(value.toString());
    }

    /**
     * Matches names exactly and case-sensitively, and returns the first match if names repeat.
     */
    private SnmpMcpServer.ServerConfiguration.SnmpTargetConfig findTarget(String name) {
        List<SnmpMcpServer.ServerConfiguration.SnmpTargetConfig> targets = snmpTargetsSupplier.get();

        // A null target list behaves like an empty one.
        if (targets == null) return null;

        for (SnmpMcpServer.ServerConfiguration.SnmpTargetConfig t : targets) {
            if (name.equals(t.targetName())) {
                return t;
            }
        }

        return null;
    }

    /**
     * Used only in the not-found message, where the list's toString gives text such as [a, b].
     */
    private List<String> collectTargetNames() {
        List<SnmpMcpServer.ServerConfiguration.SnmpTargetConfig> targets = snmpTargetsSupplier.get();

        // An empty list keeps the failure message well formed when no targets are configured.
        if (targets == null) return Collections.emptyList();

        List<String> names = new ArrayList<>();

        for (SnmpMcpServer.ServerConfiguration.SnmpTargetConfig t : targets) {
            names.add(t.targetName());
        }

        return names;
    }
}
