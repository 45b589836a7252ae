/*
 * Exposes a SmiManager's MIB lookups as one MCP tool. execute reads the "operation" argument and
 * dispatches it to one private handler. Each handler pulls its own arguments from the same map,
 * calls SmiManager, and turns a hit into a success carrying the object's toString text, or a miss
 * into a failure message. The only shared state is the SmiManager given at construction, so
 * handlers need no call order. Any exception a handler throws reaches the caller wrapped in
 * McpToolException.
 */
package org.snmp4j.mcp.tool.mib.search;

import com.talvador.smi.SmiManager;
import com.talvador.smi.SmiModule;
import com.talvador.smi.SmiObject;
import com.talvador.smi.SmiObjectFilter;
import com.talvador.smi.SmiObjectType;
import com.talvador.smi.SmiType;
import com.talvador.smi.util.json.SmiObjectJsonMatcher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.snmp4j.mcp.tool.McpTool;
import org.snmp4j.mcp.tool.McpToolException;
import org.snmp4j.mcp.tool.ToolParameter;
import org.snmp4j.mcp.tool.ToolResult;
import org.snmp4j.smi.OID;

/**
 * McpTool for searching MIBs by different criteria.
 */
public class MibSearchTool implements McpTool {

    /**
     * May be null. isAvailable reports that case, and execute returns a failure before any handler
     * runs.
     */
    private final SmiManager smiManager;

    public MibSearchTool(SmiManager smiManager) {
        this.smiManager = smiManager;
    }

    @Override
    public String getId() {
        // The same string also serves as the tool name through getName.
        return "find_mib_objects";
    }

    @Override
    public String getName() {
        return getId();
    }

    @Override
    public String getTitle() {
        return "Find MIB Objects by search criteria";
    }

    @Override
    public String getDescription() {
        return "Search for MIB definitions, modules, and objects using OIDs, names, types, and regular expressions.";
    }

    @Override
    public String getVersion() {
        return "0.1.0";
    }

    @Override
    public List<ToolParameter> getParameters() {
        List<ToolParameter> params = new ArrayList<>();
        // Each operation named here must match a case label in execute's switch exactly; a name
        // missing there falls through to the "Unknown operation" failure.
        params.add(new ToolParameter("operation", "The search operation: findSmiObject, findSmiObjectType, " +
                "findRootSmiObject, findSmiModule, findSmiModules, " +
                "findSmiObjectByName, findSmiObjectsByType, findSmiObjectsByRegexMatching", true, String.class));
        params.add(new ToolParameter("oid", "The Object Identifier (OID) for OID-based searches " +
                "for operations findSmiObject, findSmiObjectType", false, String.class));
        // Handlers that accept this argument pass null straight to SmiManager when it is absent.
        params.add(new ToolParameter("moduleName", "The MIB module name (e.g., SNMPv2-MIB), " +
                "if not specified, search will be performed in all modules", false, String.class));
        params.add(new ToolParameter("objectName", "The name of the object to search " +
                "for if operation is findSmiObject or findSmiObjectType", false, String.class));
        // findSmiObjectByName treats only a real Boolean true as set, so an absent value, a null
        // or the string "true" all mean false.
        params.add(new ToolParameter("includeImportedModules", "Whether to search imported modules (default: false)", false, Boolean.class, false));
        // findSmiObjectsByType accepts an SmiType constant name exactly as spelled. It also
        // accepts the hyphenated "OBJECT-TYPE", which it expands to four object-type constants.
        params.add(new ToolParameter("type", "The SMI type to filter by (e.g., OBJECT_TYPE, OBJECT_TYPE_SCALAR, " +
                "OBJECT_TYPE_TABLE, NOTIFICATION_TYPE)", false, String.class));
        // The value is handed unchanged to SmiObjectJsonMatcher in findSmiObjectsByRegexMatching.
        params.add(new ToolParameter("smiObjectJsonPattern", "A JSON pattern string to match against " +
                "org.snmp4j.smi.SmiObject's (and its sublclasses) properties with regular expressions. " +
                "The pattern should be a JSON object string with keys matching the properties " +
                "of SmiObject and its subclasses, and values as regular expressions. " +
                "For example, \"{\\\"name\": \\\"^sys.*\\\", \"oid\\\": \\\"^1\\.3\\.6\\.1\\.2\\.1\\.1\\..*\\\"}\" " +
                "will match all system-related objects. " +
                "The JSNO schema can be found at: resource://snmp4j/schema/SmiObjectJsonSchema.json", false, String.class));
        return params;
    }

    @Override
    public ToolResult execute(Map<String, Object> params) throws McpToolException {
        if (smiManager == null) {
            return ToolResult.failure("SmiManager is not initialized.");
        }
        // This read sits outside the try, so its exceptions are not wrapped by the catch below.
        String operation = (String) params.get("operation");
        if (operation == null) {
            return ToolResult.failure("Missing required parameter: operation");
        }
        
        try {
            // A switch expression, so every branch yields a ToolResult; unknown names become a
            // failure result rather than an exception.
            return switch (operation) {
                case "findSmiObject" -> findSmiObject(params);
                case "findSmiObjectType" -> findSmiObjectType(params);
                case "findRootSmiObject" -> findRootSmiObject(params);
                case "findSmiModule" -> findSmiModule(params);
                case "findSmiModules" -> findSmiModules(params);
                case "findSmiObjectByName" -> findSmiObjectByName(params);
                case "findSmiObjectsByType" -> findSmiObjectsByType(params);
                case "findSmiObjectsByRegexMatching" -> findSmiObjectsByRegexMatching(params);
                default -> ToolResult.failure("Unknown operation: " + operation);
            };
        } catch (Exception e) {
            // Keeps the original exception as the cause and puts the operation name into the
            // message.
            throw new McpToolException("Error executing operation '" + operation + "': " + e.getMessage(), e);
        }
    }

    /**
     * Matches every object in one module, or in all modules when moduleName is null, against a
     * JSON pattern of per-property regular expressions.
     */
    private ToolResult findSmiObjectsByRegexMatching(Map<String, Object> params) {
        if (smiManager == null) {
            return ToolResult.failure("SmiManager not initialized");
        }
        String moduleName = (String) params.get("moduleName");
        Object smiObjectJsonPatternObject = params.get("smiObjectJsonPattern");
        if (smiObjectJsonPatternObject == null) {
            return ToolResult.failure("Parameter 'smiObjectJsonPattern' is required for findSmiObjectsByRegexMatching");
        }
        // Uses toString so a non-String argument value is still accepted as the pattern text.
        String smiObjectJsonPattern = smiObjectJsonPatternObject.toString();
        SmiObjectFilter<SmiObject> filter = new SmiObjectJsonMatcher(smiObjectJsonPattern);
        List<SmiObject> results = smiManager.findSmiObject(moduleName, filter);
        // A null list means the module lookup failed, while an empty list means the module was
        // searched but nothing matched; the two cases get different failure messages.
        if (results != null && !results.isEmpty()) {
            // Renders with toString directly, which gives the same text as formatSmiObject.
            List<String> formatted = results.stream().map(Object::toString).collect(Collectors.toList());
            return ToolResult.success(formatted, "Found " + results.size() + " object(s) for pattern " + smiObjectJsonPattern);
        }
        if (results == null) {
            return ToolResult.failure("Module " + moduleName + " not found");
        }
        return ToolResult.failure("No objects found of type " + smiObjectJsonPattern);
    }

    @Override
    public boolean isAvailable() {
        return smiManager != null;
    }

    @Override
    public List<String> getRequiredContexts() {
        // Declares that this tool needs the "model-repository" context.
        return Collections.singletonList("model-repository");
    }

    /**
     * Looks up a single object by OID only; the name arguments are not read here.
     */
    private ToolResult findSmiObject(Map<String, Object> params) {
        if (smiManager == null) {
            return ToolResult.failure("SmiManager not initialized");
        }
        String oidStr = (String) params.get("oid");
        if (oidStr == null) {
            return ToolResult.failure("Parameter 'oid' is required for findSmiObject");
        }
        // Any exception from parsing the OID string propagates to execute, which wraps it.
        OID oid = new OID(oidStr);
        SmiObject result = smiManager.findSmiObject(oid);
        
        if (result != null) {
            return ToolResult.success(formatSmiObject(result), "Found SMI Object for OID " + oidStr);
        } else {
            return ToolResult.failure("No SMI Object found for OID " + oidStr);
        }
    }

    /**
     * Same flow as findSmiObject, but it asks SmiManager for an SmiObjectType at the OID.
     */
    private ToolResult findSmiObjectType(Map<String, Object> params) {
        if (smiManager == null) {
            return ToolResult.failure("SmiManager not initialized");
        }
        String oidStr = (String) params.get("oid");
        if (oidStr == null) {
            return ToolResult.failure("Parameter 'oid' is required for findSmiObjectType");
        }
        OID oid = new OID(oidStr);
        SmiObjectType result = smiManager.findSmiObjectType(oid);
        
        if (result != null) {
            return ToolResult.success(formatSmiObject(result), "Found SMI Object Type for OID " + oidStr);
        } else {
            return ToolResult.failure("No SMI Object Type found for OID " + oidStr);
        }
    }

    /**
     * moduleName is optional: with it, the module-specific root is fetched; without it, the
     * no-argument overload is used.
     */
    private ToolResult findRootSmiObject(Map<String, Object> params) {
        if (smiManager == null) {
            return ToolResult.failure("SmiManager not initialized");
        }
        String moduleName = (String) params.get("moduleName");
        SmiObject result;
        if (moduleName != null) {
            result = smiManager.findRootSmiObject(moduleName);
        } else {
            result = smiManager.findRootSmiObject();
        }
        if (result != null) {
            // The success message names the module only when one was given.
            return ToolResult.success(formatSmiObject(result), "Found root SMI Object" + (moduleName != null ? " in module " + moduleName : ""));
        } else {
            return ToolResult.failure("No root SMI Object found");
        }
    }

    /**
     * Needs an exact module name and returns that module's text form.
     */
    private ToolResult findSmiModule(Map<String, Object> params) {
        if (smiManager == null) {
            return ToolResult.failure("SmiManager not initialized");
        }
        String moduleName = (String) params.get("moduleName");
        if (moduleName == null) {
            return ToolResult.failure("Parameter 'moduleName' is required for findSmiModule");
        }
        SmiModule result = smiManager.findSmiModule(moduleName);
        
        if (result != null) {
            return ToolResult.success(formatSmiObject(result), "Found SMI Module " + moduleName);
        } else {
            return ToolResult.failure("SMI Module '" + moduleName + "' not found");
        }
    }

    /**
     * Has no null check of its own and relies on the one in execute. It can return several modules
     * for one OID, each rendered through formatSmiObject.
     */
    private ToolResult findSmiModules(Map<String, Object> params) {
        String oidStr = (String) params.get("oid");
        if (oidStr == null) {
            return ToolResult.failure("Parameter 'oid' is required for findSmiModules");
        }
        OID oid = new OID(oidStr);
        List<SmiModule> results = smiManager.findSmiModules(oid);

        if (results != null && !results.isEmpty()) {
            List<String> formatted = results.stream().map(this::formatSmiObject).collect(Collectors.toList());
            return ToolResult.success(formatted, "Found " + results.size() + " module(s) for OID " + oidStr);
        } else {
            return ToolResult.failure("No modules found for OID " + oidStr);
        }
    }

    /**
     * moduleName may be null. In that case it is passed to SmiManager as is, and "null" appears in
     * the result messages.
     */
    private ToolResult findSmiObjectByName(Map<String, Object> params) {
        if (smiManager == null) {
            return ToolResult.failure("SmiManager not initialized");
        }
        String moduleName = (String) params.get("moduleName");
        String objectName = (String) params.get("objectName");
        // Boolean.TRUE.equals yields false for null and for non-Boolean values, so no cast can
        // fail here.
        boolean includeImported = Boolean.TRUE.equals(params.get("includeImportedModules"));

        if (objectName == null) {
            return ToolResult.failure("Parameter 'objectName' is required for findSmiObjectByName");
        }

        SmiObject result;
        // The three-argument overload with true is called only when imported modules were
        // requested; otherwise the two-argument form is used.
        if (includeImported) {
            result = smiManager.findSmiObject(moduleName, objectName, true);
        } else {
            result = smiManager.findSmiObject(moduleName, objectName);
        }

        if (result != null) {
            return ToolResult.success(formatSmiObject(result), "Found object '" + objectName + "' in module '" + moduleName + "'");
        } else {
            return ToolResult.failure("Object '" + objectName + "' not found in module '" + moduleName + "'");
        }
    }

    /**
     * Builds the set of wanted SmiType values from the "type" argument, then scans through
     * SmiTypeFilter.
     */
    private ToolResult findSmiObjectsByType(Map<String, Object> params) {
        if (smiManager == null) {
            return ToolResult.failure("SmiManager not initialized");
        }
        String moduleName = (String) params.get("moduleName");
        String typeStr = (String) params.get("type");
        if (typeStr == null) {
            return ToolResult.failure("Parameter 'type' is required for findSmiObjectsByType");
        }

        Set<SmiType> types = new HashSet<>();
        try {
            // For example, "OBJECT-TYPE" gives a set of four types, "NOTIFICATION_TYPE" gives a
            // set of one, and "Gauge32" makes valueOf throw, which returns the invalid-type
            // failure.
            if ("OBJECT-TYPE".equals(typeStr)) {
                types.add(SmiType.OBJECT_TYPE_SCALAR);
                types.add(SmiType.OBJECT_TYPE_TABLE);
                types.add(SmiType.OBJECT_TYPE_COLUMN);
                types.add(SmiType.OBJECT_TYPE_TABLE_ENTRY);
            } else {
                // valueOf is case-sensitive and needs the exact constant name; typeStr is known
                // non-null here.
                types.add(SmiType.valueOf(typeStr));
            }
        } catch (IllegalArgumentException e) {
            return ToolResult.failure("Invalid SMI Type: " + typeStr);
        }
        
        SmiObjectFilter<SmiObject> filter = new SmiTypeFilter(types);
        List<SmiObject> results = smiManager.findSmiObject(moduleName, filter);

        if (results != null && !results.isEmpty()) {
            List<String> formatted = results.stream().map(Object::toString).collect(Collectors.toList());
            return ToolResult.success(formatted, "Found " + results.size() + " object(s) of type " + typeStr);
        } else if (results == null) {
            return ToolResult.failure("Module with name '" + moduleName + "' not found");
        } else {
            return ToolResult.failure("No objects found of type " + typeStr);
        }
    }

    /**
     * The single place where a found object is turned into result text for the single-object and
     * module handlers.
     */
    private String formatSmiObject(SmiObject obj) {
        return obj.toString();
    }

    /**
     * Selects objects only by their SmiType: the object-level check accepts everything, so only
     * passesFilter(SmiType) can reject.
     */
    private static class SmiTypeFilter implements SmiObjectFilter<SmiObject> {
        /**
         * Held as given by the caller; findSmiObjectsByType builds a fresh set for each call.
         */
        private final Set<SmiType> targetTypes;

        public SmiTypeFilter(Set<SmiType> targetTypes) {
            this.targetTypes = targetTypes;
        }

        @Override
        public boolean passesFilter(SmiType type) {
            return targetTypes.contains(type);
        }

        @Override
        public boolean passesFilter(SmiObject object) {
            // Always true, so no object is excluded on its own properties.
            return true;
        }
    }
}
