/*
 * Describes a MIB-browsing tool to the tool framework and runs it by echoing the requested root
 * OID in a fixed success result. It declares that it needs the "model-repository" context, which
 * matches the id used by ModelRepositoryContext, but execute reads nothing from that context.
 */
package org.snmp4j.mcp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.snmp4j.mcp.tool.McpTool;
import org.snmp4j.mcp.tool.McpToolException;
import org.snmp4j.mcp.tool.ToolParameter;
import org.snmp4j.mcp.tool.ToolResult;

/**
 * Tool for browsing MIB structures.
 */
public class MibBrowserTool implements McpTool {

    @Override
    public String getId() {
        return "mib-browser";
    }

    @Override
    public String getName() {
        return "MIB Browser";
    }

    @Override
    public String getTitle() {
        return "MIB Browser";
    }

    @Override
    public String getDescription() {
        return "Browse and explore MIB structures";
    }

    @Override
    public String getVersion() {
        return "0.1.0";
    }

    @Override
    public List<ToolParameter> getParameters() {
        List<ToolParameter> params = new ArrayList<>();
        params.add(new ToolParameter("mibModule", "MIB module name", false, String.class));
        params.add(new ToolParameter("rootOid", "Root OID to browse from", false, String.class, "1.3.6.1"));
        return params;
    }

    @Override
    public ToolResult execute(Map<String, Object> params) throws McpToolException {
        try {
            // The default applies only when the key is absent. A value that is not a String makes
            // the cast fail, and that failure is rethrown as McpToolException.
            String rootOid = (String) params.getOrDefault("rootOid", "1.3.6.1");
            String result = "MIB browser executed successfully";
            String message = "Browsed MIB structure from " + rootOid;
            return ToolResult.success(result, message);
        } catch (Exception e) {
            throw new McpToolException("Failed to browse MIB structure", e);
        }
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public List<String> getRequiredContexts() {
        // A new list is built on each call, so callers may change it without affecting later
        // calls.
        List<String> contexts = new ArrayList<>();
        contexts.add("model-repository");
        return contexts;
    }
}
