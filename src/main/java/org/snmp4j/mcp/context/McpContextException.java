package org.snmp4j.mcp.context;

/**
 * Exception thrown when an error occurs during the initialization or operation of a MCP context.
 * This exception can be used to indicate configuration errors, initialization failures,
 * or any other issues that arise within the context lifecycle.
 */
public class McpContextException extends Exception {

    /**
     * Fixed serial version; keep it unchanged as long as the serialized form stays compatible,
     * since the exception extends a serializable type.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Creates a new {@code McpContextException} with the specified detail message.
     *
     * @param message the detail message explaining the reason for the exception
     */
    public McpContextException(String message) {
        // Use this form when there is no underlying throwable, as with a configuration value that
        // fails validation.
        super(message);
    }

    /**
     * Creates a new {@code McpContextException} with the specified detail message and cause.
     *
     * @param message the detail message explaining the reason for the exception
     * @param cause   the cause of the exception, which can be another throwable (such as an underlying error)
     */
    public McpContextException(String message, Throwable cause) {
        // Keeps the underlying error as the cause so its stack trace stays attached when the
        // exception is logged higher up.
        super(message, cause);
    }
}
