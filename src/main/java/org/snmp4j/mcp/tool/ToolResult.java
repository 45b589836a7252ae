package org.snmp4j.mcp.tool;

import java.util.HashMap;
import java.util.Map;

/**
 * Represents the result of a tool execution.
 */
public class ToolResult {

    private final boolean success;
    private final Object result;
    private final String message;
    private final Map<String, Object> additionalData;

    /**
     * Creates a successful result.
     *
     * @param result The result data.
     * @return A successful ToolResult.
     */
    public static ToolResult success(Object result) {
        return new ToolResult(true, result, null);
    }

    /**
     * Creates a successful result with a message.
     *
     * @param result  The result data.
     * @param message Optional message.
     * @return A successful ToolResult.
     */
    public static ToolResult success(Object result, String message) {
        return new ToolResult(true, result, message);
    }

    /**
     * Creates a failure result.
     *
     * @param message Error message.
     * @return A failed ToolResult.
     */
    public static ToolResult failure(String message) {
        return new ToolResult(false, null, message);
    }

    /**
     * Creates a failure result with additional information.
     *
     * @param message Error message.
     * @param result  The result data.
     * @return A failed ToolResult.
     */
    public static ToolResult failure(String message, Object result) {
        return new ToolResult(false, result, message);
    }

    /**
     * Each instance gets its own mutable map for extra data, so addData on one result never
     * affects another.
     */
    public ToolResult(boolean success, Object result, String message) {
        this.success = success;
        this.result = result;
        this.message = message;
        this.additionalData = new HashMap<>();
    }

    public boolean isSuccess() {
        return success;
    }

    public Object getResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Returns this so calls can be chained after a factory method; an existing key is replaced.
     */
    public ToolResult addData(String key, Object value) {
        additionalData.put(key, value);
        return this;
    }

    /**
     * Returns null both for an absent key and for a key stored with a null value.
     */
    public Object getData(String key) {
        return additionalData.get(key);
    }

    /**
     * Returns a copy, so changes to the returned map do not reach this result.
     */
    public Map<String, Object> getAllData() {
        return new HashMap<>(additionalData);
    }
}
