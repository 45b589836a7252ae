package org.snmp4j.mcp.tool;

import io.modelcontextprotocol.spec.McpSchema;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Converts the {@link ToolParameter} list of an {@link McpTool} into the JSON input schema that
 * the MCP server announces for the tool.
 */
public class ToolSchemaConverterUtils {

    private ToolSchemaConverterUtils() {
    }

    /**
     * Creates the input schema of a tool: an object with one property per parameter, each with
     * its JSON type, description and (if any) default value, and the names of the required
     * parameters.
     *
     * @param parameters the tool parameters.
     * @return the JSON schema of the tool's arguments.
     */
    public static McpSchema.JsonSchema createInputSchema(List<ToolParameter> parameters) {
        // Linked maps keep the parameters in the order the tool declares them.
        Map<String, Object> properties = new LinkedHashMap<>();
        List<String> required = new ArrayList<>();
        for (ToolParameter parameter : parameters) {
            Map<String, Object> property = new LinkedHashMap<>();
            property.put("type", jsonType(parameter.getType()));
            property.put("description", parameter.getDescription());
            if (parameter.getDefaultValue() != null) {
                property.put("default", parameter.getDefaultValue());
            }
            properties.put(parameter.getName(), property);
            if (parameter.isRequired()) {
                required.add(parameter.getName());
            }
        }
        return new McpSchema.JsonSchema("object", properties, required, null, null, null);
    }

    private static String jsonType(Class<?> type) {
        if (type == Integer.class || type == Long.class) {
            return "integer";
        }
        if (Number.class.isAssignableFrom(type)) {
            return "number";
        }
        if (type == Boolean.class) {
            return "boolean";
        }
        return "string";
    }
}
