package org.snmp4j.mcp.tool;

/**
 * Describes one input parameter of an {@link McpTool}: its name, description, whether it is
 * required, its value type and an optional default value. Instances are immutable.
 */
public class ToolParameter {

    private final String name;
    private final String description;
    private final boolean required;
    private final Class<?> type;
    private final Object defaultValue;

    /**
     * Creates a parameter without a default value.
     *
     * @param name        the parameter name as it appears in the tool arguments.
     * @param description the description shown to the MCP client.
     * @param required    whether the client has to supply the parameter.
     * @param type        the value type, e.g. {@code String.class}, {@code Integer.class} or
     *                    {@code Boolean.class}.
     */
    public ToolParameter(String name, String description, boolean required, Class<?> type) {
        this(name, description, required, type, null);
    }

    /**
     * Creates a parameter with a default value.
     *
     * @param name         the parameter name as it appears in the tool arguments.
     * @param description  the description shown to the MCP client.
     * @param required     whether the client has to supply the parameter.
     * @param type         the value type.
     * @param defaultValue the value the tool uses when the parameter is omitted, or {@code null}.
     */
    public ToolParameter(String name, String description, boolean required, Class<?> type,
                         Object defaultValue) {
        this.name = name;
        this.description = description;
        this.required = required;
        this.type = type;
        this.defaultValue = defaultValue;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public boolean isRequired() {
        return required;
    }

    public Class<?> getType() {
        return type;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }
}
