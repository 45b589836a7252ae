package org.snmp4j.mcp.context;

import java.util.Map;

/**
 * The {@code McpContext} interface defines the base contract for all MCP (Model Context Protocol)
 * server-level contexts.
 * <p>
 * An {@code McpContext} represents a logical isolation or grouping of resources and tools managed
 * by the MCP server. It allows for modular and extensible context management.
 * <p>
 * Implementations of this interface are responsible for initializing
 * their context and finalizing (closing) it on shutdown.
 */
public interface McpContext {

    /**
     * Returns the unique identifier of this MCP server context.
     * This ID is used to distinguish between different contexts in the server.
     *
     * @return the non-null, unique context ID
     */
    String getId();

    /**
     * Returns a human-readable name for this context.
     * Typically used for display or logging purposes.
     *
     * @return the descriptive name of the context
     */
    String getName();

    /**
     * Returns a short description of this context's purpose or functionality.
     * Typically used for LLM context or logging purposes.
     *
     * @return the description of the context
     */
    String getDescription();

    /**
     * Initializes this context with the provided configuration parameters.
     * This method is typically called by the MCP server during startup or
     * as part of dynamic reconfiguration.
     *
     * @param parameter a map of string keys to object values providing
     *                  context-specific configuration
     * @throws McpContextException if the initialization fails due to an error in the context configuration
     */
    void initialize(Map<String, Object> parameter) throws McpContextException;

    /**
     * Finalizes and shuts down the context.
     * All internal resources should be cleaned up.
     */
    void close();

    /**
     * Returns the object of the given context parameter or {@code null},
     * if the parameter is not supported or does not exist.
     *
     * @param parameterName name of the context parameter to get the object for
     * @return the context parameter object or {@code null}, if this context does
     *         not support the parameter or the value is {@code null}
     */
    Object getValue(String parameterName);

    /**
     * Sets the object of the given context parameter.
     *
     * @param parameterName name of the context parameter to set
     * @param value         the new value of the context parameter
     */
    void setValue(String parameterName, Object value);


    /**
     * Returns whether this context is ready.
     * This method is used by the MCP server to determine if the context is ready for use.
     *
     * @return {@code true} if the context is ready, {@code false} otherwise
     */
    boolean isReady();

    /**
     * Returns the list of context IDs that this context depends on.
     * This can be used by the MCP server to manage dependencies between contexts.
     *
     * @return an array of context IDs that this context depends on
     */
    String[] getDependentContextIds();

}
