package org.snmp4j.mcp.tool;

import java.util.List;
import java.util.Map;

/**
 * The interface for MCP tools that can be executed by the server.
 */
public interface McpTool {

    /**
     * Gets the unique identifier for this tool.
     *
     * @return The tool ID.
     */
    String getId();

    /**
     * Gets the human-readable name of this tool.
     *
     * @return The tool name.
     */
    String getName();

    /**
     * Gets the human-readable title of this tool.
     *
     * @return The tool title.
     */
    String getTitle();

    /**
     * Gets a description of what this tool does.
     *
     * @return The tool description.
     */
    String getDescription();

    /**
     * Gets the version of this tool.
     *
     * @return The version.
     */
    String getVersion();

    /**
     * Gets the parameters this tool accepts.
     *
     * @return List of parameters.
     */
    List<ToolParameter> getParameters();

    /**
     * Executes the tool with the given parameters.
     *
     * @param parameters The tool parameters.
     * @return The result of the execution.
     * @throws McpToolException if an error occurs during execution.
     */
    ToolResult execute(Map<String, Object> parameters) throws McpToolException;

    /**
     * Checks if this tool is available and ready to use.
     *
     * @return true if the tool is available.
     */
    boolean isAvailable();

    /**
     * Gets the contexts this tool requires to function.
     *
     * @return List of required contexts (e.g., "model-repository").
     */
    List<String> getRequiredContexts();

    /**
     * Gets the annotation that describes specific properties of this tool.
     *
     * @return The tool annotation.
     */
    default io.modelcontextprotocol.spec.McpSchema.ToolAnnotations getAnnotation() {
        // The default marks a tool as read-only, non-destructive and idempotent, using its ID as
        // the title. The last two flags, open-world and return-direct, are false; tools that
        // change state must override this.
        return new io.modelcontextprotocol.spec.McpSchema.ToolAnnotations(
                getId(), true, false, true, false, false);
    }
}
