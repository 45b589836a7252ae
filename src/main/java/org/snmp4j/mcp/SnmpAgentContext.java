package org.snmp4j.mcp;

import java.util.HashMap;
import java.util.Map;

import org.snmp4j.mcp.context.McpContext;

/**
 * MCP Context implementation for SNMP agents, that is, the SNMP targets the SNMP tools reach.
 */
public class SnmpAgentContext implements McpContext {

    private final Map<String, Object> values = new HashMap<>();
    private boolean ready = false;

    /**
     * Must stay equal to the context id that the SNMP tools list as required.
     */
    @Override
    public String getId() {
        return "snmp-agent";
    }

    @Override
    public String getName() {
        return "SNMP Agent Context";
    }

    @Override
    public String getDescription() {
        return "Provides access to SNMP agents (the configured SNMP targets)";
    }

    @Override
    public void initialize(Map<String, Object> config) {
        values.putAll(config);
        ready = true;
    }

    @Override
    public void close() {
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
