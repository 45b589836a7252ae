package org.snmp4j.mcp.resource.mib.object;

import com.talvador.smi.SmiManager;
import com.talvador.smi.SmiModule;
import com.talvador.smi.SmiObject;

import io.modelcontextprotocol.server.McpServerFeatures;
import io.modelcontextprotocol.server.McpSyncServerExchange;
import io.modelcontextprotocol.spec.McpSchema;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.IntSupplier;
import java.util.function.Supplier;

import org.snmp4j.log.LogAdapter;
import org.snmp4j.log.LogFactory;
import org.snmp4j.smi.OID;

/**
 * Provides MCP resource template specifications for reading MIB objects and completing
 * URI template parameters via the {@link SmiManager} of the MIB resource context.
 *
 * <h3>Resource templates</h3>
 * <ul>
 *   <li>{@linkplain #moduleObjectTemplateSpec() mib/object/{moduleName}/{objectName}} -
 *       returns the SMI definition of a single MIB node, variable, or textual convention
 *       identified by its module name and object name.</li>
 *   <li>{@linkplain #oidTemplateSpec() mib/object/{oid}} -
 *       same result but addressed via a dotted-decimal OID.</li>
 * </ul>
 *
 * <h3>Completion support</h3>
 * <ul>
 *   <li>Module names are completed from the loaded-modules list in the SMI manager.</li>
 *   <li>Object names are completed from the objects declared in the currently selected
 *       module (provided via the completion context).</li>
 *   <li>OIDs are completed from the collection of OIDs of all loaded objects.</li>
 * </ul>
 */
public class MibObjectResourceTemplate {

    private static final LogAdapter LOGGER =
            LogFactory.getLogger(MibObjectResourceTemplate.class.getName());

    static final String MODULE_OBJECT_URI_TEMPLATE = "mib/object/{moduleName}/{objectName}";
    static final String OID_URI_TEMPLATE = "mib/object/{oid}";

    private static final String MIB_OBJECT_PREFIX = "mib/object/";

    private final Supplier<SmiManager> smiManagerSupplier;
    private final IntSupplier completionLimitSupplier;

    /**
     * Creates a new template provider backed by the given supplier of {@link SmiManager} instances.
     *
     * @param smiManagerSupplier      provides the currently active {@link SmiManager}; may
     *                                return {@code null} before the MIB context has been
     *                                initialized
     * @param completionLimitSupplier provides the maximum number of completion values to return;
     *                                {@code 0} or a negative value means no limit
     */
    public MibObjectResourceTemplate(Supplier<SmiManager> smiManagerSupplier,
                                     IntSupplier completionLimitSupplier) {
        this.smiManagerSupplier = smiManagerSupplier;
        this.completionLimitSupplier = completionLimitSupplier;
    }

    /**
     * Returns the synchronous resource specification for the
     * {@value MODULE_OBJECT_URI_TEMPLATE} template.
     *
     * @return the resource template specification for module + object lookup
     */
    public McpServerFeatures.SyncResourceTemplateSpecification moduleObjectTemplateSpec() {
        McpSchema.ResourceTemplate template = new McpSchema.ResourceTemplate(
                MODULE_OBJECT_URI_TEMPLATE,
                "MIB Object by Module and Name",
                "MIB Object (module/name)",
                "SMI definition of a MIB object identified by its module name and object name",
                "text/plain",
                null
        );
        return new McpServerFeatures.SyncResourceTemplateSpecification(
                template, this::readModuleObjectResource);
    }

    /**
     * Returns the synchronous resource specification for the
     * {@value OID_URI_TEMPLATE} template.
     *
     * @return the resource template specification for OID-based lookup
     */
    public McpServerFeatures.SyncResourceTemplateSpecification oidTemplateSpec() {
        McpSchema.ResourceTemplate template = new McpSchema.ResourceTemplate(
                OID_URI_TEMPLATE,
                "MIB Object by OID",
                "MIB Object (OID)",
                "SMI definition of a MIB object identified by its dotted-decimal OID",
                "text/plain",
                null
        );
        return new McpServerFeatures.SyncResourceTemplateSpecification(
                template, this::readOidResource);
    }

    /**
     * Returns the synchronous completion specification for the
     * {@value MODULE_OBJECT_URI_TEMPLATE} template (completes both {@code moduleName}
     * and {@code objectName} based on context).
     *
     * @return the completion specification for module/object template
     */
    public McpServerFeatures.SyncCompletionSpecification moduleObjectCompletionSpec() {
        return new McpServerFeatures.SyncCompletionSpecification(
                new McpSchema.ResourceReference(MODULE_OBJECT_URI_TEMPLATE),
                this::completeModuleObjectParam
        );
    }

    /**
     * Returns the synchronous completion specification for the
     * {@value OID_URI_TEMPLATE} template (completes the {@code oid} parameter).
     *
     * @return the completion specification for OID parameter
     */
    public McpServerFeatures.SyncCompletionSpecification oidCompletionSpec() {
        return new McpServerFeatures.SyncCompletionSpecification(
                new McpSchema.ResourceReference(OID_URI_TEMPLATE),
                this::completeOidParam
        );
    }

    // -----------------------------------------------------------------
    // Resource read handlers
    // -----------------------------------------------------------------

    private McpSchema.ReadResourceResult readModuleObjectResource(
            McpSyncServerExchange exchange,
            McpSchema.ReadResourceRequest request) {
        String uri = request.uri();
        // Assumes the URI begins with the prefix; the SDK routes only matching template URIs here,
        // and a shorter string would throw StringIndexOutOfBoundsException.
        String path = uri.substring(MIB_OBJECT_PREFIX.length());
        // The first slash splits module from object, so "mib/object/IF-MIB/ifIndex" gives module
        // "IF-MIB" and object "ifIndex"; any further slashes stay in the object name.
        int slash = path.indexOf('/');
        if (slash < 0) {
            throw new RuntimeException("Invalid URI (expected mib/object/{moduleName}/{objectName}): " + uri);
        }
        String moduleName = path.substring(0, slash);
        String objectName = path.substring(slash + 1);
        // Unlike the completion handlers, a read before initialization is reported as an error.
        SmiManager smiManager = smiManagerSupplier.get();
        if (smiManager == null) {
            throw new RuntimeException("MIB context not initialized; cannot read: " + uri);
        }
        SmiObject obj = smiManager.findSmiObject(moduleName, objectName);
        // A missing object is reported as text content rather than an error, so the read still
        // succeeds.
        String content = obj != null
                ? formatSmiObject(obj, moduleName)
                : "Object '" + objectName + "' not found in module '" + moduleName + "'.";
        return new McpSchema.ReadResourceResult(
                Collections.singletonList(new McpSchema.TextResourceContents(uri, "text/plain", content)),
                null);
    }

    private McpSchema.ReadResourceResult readOidResource(
            McpSyncServerExchange exchange,
            McpSchema.ReadResourceRequest request) {
        String uri = request.uri();
        // Everything after the prefix is taken as the OID, e.g. "mib/object/1.3.6.1.2.1.1.1" gives
        // "1.3.6.1.2.1.1.1"; the text is not URL-decoded.
        String oidStr = uri.substring(MIB_OBJECT_PREFIX.length());
        SmiManager smiManager = smiManagerSupplier.get();
        if (smiManager == null) {
            throw new RuntimeException("MIB context not initialized; cannot read: " + uri);
        }
        SmiObject obj;
        // OID parsing of malformed text is wrapped so the error message names the offending OID
        // string.
        try {
            obj = smiManager.findSmiObject(new OID(oidStr));
        } catch (Exception e) {
            throw new RuntimeException("Invalid OID in URI: " + oidStr, e);
        }
        String content = obj != null
                ? formatSmiObject(obj, null)
                : "No MIB object found for OID: " + oidStr;
        return new McpSchema.ReadResourceResult(
                Collections.singletonList(new McpSchema.TextResourceContents(uri, "text/plain", content)),
                null);
    }

    // -----------------------------------------------------------------
    // Completion handler
    // -----------------------------------------------------------------

    /**
     * Completion for the {@value MODULE_OBJECT_URI_TEMPLATE} template.
     * <ul>
     *   <li>{@code moduleName} - prefix-matched against all loaded module names.</li>
     *   <li>{@code objectName} - prefix-matched against objects and textual conventions declared
     *       in the module identified by the {@code moduleName} value supplied in the completion context.</li>
     * </ul>
     */
    private McpSchema.CompleteResult completeModuleObjectParam(
            McpSyncServerExchange exchange,
            McpSchema.CompleteRequest request) {
        SmiManager smiManager = smiManagerSupplier.get();
        if (smiManager == null) {
            return emptyCompletion();
        }
        String argName = request.argument().name();
        // A null argument value is treated as an empty prefix, which matches every candidate.
        String prefix = request.argument().value() != null ? request.argument().value() : "";

        if ("moduleName".equals(argName)) {
            List<String> values = filterAndSort(
                    List.of(smiManager.getLoadedModuleNames()), prefix);
            return toLimitedCompleteResult(values);
        }

        if ("objectName".equals(argName)) {
            // Object names can only be completed once the client has sent the chosen moduleName as
            // a context argument; without it the result is empty.
            String moduleName = getContextArg(request, "moduleName");
            if (moduleName == null) {
                return emptyCompletion();
            }
            SmiModule module = smiManager.findSmiModule(moduleName);
            if (module == null) {
                return emptyCompletion();
            }
            // Copied into a new list so adding textual conventions does not modify the module's
            // own collection.
            List<String> allNames = new ArrayList<>(module.getObjectNames());
            allNames.addAll(module.getTextualConventionNames());
            return toLimitedCompleteResult(filterAndSort(allNames, prefix));
        }

        // Any other argument name gets no suggestions rather than an error.
        return emptyCompletion();
    }

    /**
     * Completion for the {@value OID_URI_TEMPLATE} template.
     * Collects all OIDs of objects in all loaded modules and prefix-matches them.
     */
    private McpSchema.CompleteResult completeOidParam(
            McpSyncServerExchange exchange,
            McpSchema.CompleteRequest request) {
        SmiManager smiManager = smiManagerSupplier.get();
        if (smiManager == null) {
            return emptyCompletion();
        }
        String prefix = request.argument().value() != null ? request.argument().value() : "";
        List<String> oids = new ArrayList<>();
        // Walks every object of every loaded module, so cost grows with the total object count on
        // each completion request.
        for (String moduleName : smiManager.getLoadedModuleNames()) {
            SmiModule module = smiManager.findSmiModule(moduleName);
            if (module == null) {
                continue;
            }
            for (String objectName : module.getObjectNames()) {
                SmiObject obj = smiManager.findSmiObject(moduleName, objectName);
                if (obj != null && obj.getOID() != null) {
                    String oidStr = obj.getOID().toDottedString();
                    // Matching is plain string prefix, so "1.3.6.1.2.1.1" also matches
                    // "1.3.6.1.2.1.10...".
                    if (oidStr.startsWith(prefix)) {
                        oids.add(oidStr);
                    }
                }
            }
        }
        // Sorting is lexical, so "1.10" sorts before "1.2".
        Collections.sort(oids);
        return toLimitedCompleteResult(oids);
    }

    // -----------------------------------------------------------------
    // Helpers
    // -----------------------------------------------------------------

    /**
     * Produces the textual representation of the given {@link SmiObject} via its {@code toString()}.
     */
    private static String formatSmiObject(SmiObject obj, String moduleName) {
        // The module name is accepted but not used; output is only the object's toString().
        return obj.toString();
    }

    private static List<String> filterAndSort(List<String> values, String prefix) {
        List<String> result = new ArrayList<>();
        for (String v : values) {
            // Case-sensitive prefix match; an empty prefix keeps all values.
            if (v.startsWith(prefix)) {
                result.add(v);
            }
        }
        Collections.sort(result);
        return result;
    }

    private static String getContextArg(McpSchema.CompleteRequest request, String argName) {
        if (request.context() != null && request.context().arguments() != null) {
            // Null when the client sent no context or no such argument; callers treat that as no
            // completion.
            return request.context().arguments().get(argName);
        }
        return null;
    }

    private McpSchema.CompleteResult toLimitedCompleteResult(List<String> values) {
        int total = values.size();
        // Read on every call so a changed limit applies at once; zero or negative disables
        // truncation.
        int limit = completionLimitSupplier.getAsInt();
        if (limit > 0 && total > limit) {
            // Total keeps the full match count and hasMore is true, e.g. 250 matches with limit
            // 100 returns 100 values, total 250.
            return new McpSchema.CompleteResult(
                    new McpSchema.CompleteResult.CompleteCompletion(
                            values.subList(0, limit), total, true));
        }
        return new McpSchema.CompleteResult(
                new McpSchema.CompleteResult.CompleteCompletion(values, total, false));
    }

    private static McpSchema.CompleteResult emptyCompletion() {
        return new McpSchema.CompleteResult(
                new McpSchema.CompleteResult.CompleteCompletion(
                        Collections.emptyList(), 0, false));
    }
}
