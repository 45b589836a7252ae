package org.snmp4j.mcp.tool;

/**
 * Exception thrown when the execution of an {@link McpTool} fails, for example because of an
 * I/O or communication error that keeps the tool from producing a result.
 */
public class McpToolException extends Exception {

    /**
     * Fixed serial version; keep it unchanged as long as the serialized form stays compatible,
     * since the exception extends a serializable type.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Creates a new {@code McpToolException} with the specified detail message and cause.
     *
     * @param message the detail message explaining the reason for the exception
     * @param cause   the cause of the exception, such as the underlying I/O error
     */
    public McpToolException(String message, Throwable cause) {
        super(message, cause);
    }
}
