/*
 * Holds a key-value store for the model repository context, with a ready flag that initialize sets
 * and close clears. Values can be read and written whatever the flag says, and close leaves them
 * in place. It declares no dependent contexts.
 */
package org.snmp4j.mcp;

import java.util.HashMap;
import java.util.Map;

import org.snmp4j.mcp.context.McpContext;
import org.snmp4j.mcp.context.McpContextException;

/**
 * MCP Context implementation for model repository.
 */
public class ModelRepositoryContext implements McpContext {
    private final String id = "model-repository";
    private final String name = "Model Repository Context";
    private final String description = "Provides access to MIB and model definitions";
    private final Map<String, Object> values = new HashMap<>();
    private boolean ready = false;

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public void initialize(Map<String, Object> config) throws McpContextException {
        // Config entries are merged over existing values, so keys set earlier survive unless
        // config overrides them. A null config fails here and leaves ready false.
        try {
            values.putAll(config);
            ready = true;
        } catch (Exception e) {
            ready = false;
            throw new McpContextException("Failed to initialize model repository context", e);
        }
    }

    @Override
    public void close() {
        // Only the flag is reset, and stored values remain for any later initialize.
        ready = false;
    }

    @Override
    public Object getValue(String key) {
        return values.get(key);
    }

    @Override
    public void setValue(String key, Object value) {
        values.put(key, value);
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public String[] getDependentContextIds() {
        return new String[0];
    }
}
