package org.snmp4j.mcp.resource.snmp;

import io.modelcontextprotocol.server.McpServerFeatures;
import io.modelcontextprotocol.server.McpSyncServerExchange;
import io.modelcontextprotocol.spec.McpSchema;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

import org.snmp4j.log.LogAdapter;
import org.snmp4j.log.LogFactory;
import org.snmp4j.mcp.SnmpMcpServer;

import tools.jackson.databind.JsonNode;
import tools.jackson.databind.ObjectMapper;
import tools.jackson.databind.json.JsonMapper;
import tools.jackson.databind.node.ObjectNode;

/**
 * Provides an MCP resource template specification for reading the configuration of a single
 * SNMP target identified by its unique {@code targetName}, together with URI completion support.
 * <p>
 * The template is registered under {@value #SNMP_TARGET_URI_TEMPLATE}.
 * <p>
 * <strong>Sensitive data</strong> is stripped from the JSON output: any property whose name
 * ends with {@code Passphrase}, {@code Password} or {@code Key} is removed before the result
 * is returned to the client.
 */
public class SnmpTargetResourceTemplate {

    private static final LogAdapter LOGGER =
            LogFactory.getLogger(SnmpTargetResourceTemplate.class.getName());

    static final String SNMP_TARGET_URI_TEMPLATE = "snmp/target/{targetName}";

    private static final String SNMP_TARGET_PREFIX = "snmp/target/";

    private final Supplier<List<SnmpMcpServer.ServerConfiguration.SnmpTargetConfig>> snmpTargetsSupplier;
    private final ObjectMapper objectMapper;

    /**
     * Creates a new template provider backed by the given targets supplier.
     *
     * @param snmpTargetsSupplier provides the live list of {@link SnmpMcpServer.ServerConfiguration.SnmpTargetConfig}
     *                            instances from the server configuration; the list may be {@code null}
     *                            before the configuration has been loaded
     */
    public SnmpTargetResourceTemplate(
            Supplier<List<SnmpMcpServer.ServerConfiguration.SnmpTargetConfig>> snmpTargetsSupplier) {
        this.snmpTargetsSupplier = snmpTargetsSupplier;
        this.objectMapper = JsonMapper.builder().build();
    }

    /**
     * Returns the resource template specification for SNMP target retrieval by target name.
     * <p>
     * Read requests for URIs matching {@code snmp/target/<name>} are handled synchronously
     * and return the target configuration with sensitive credentials removed.
     *
     * @return the sync resource template specification
     */
    public McpServerFeatures.SyncResourceTemplateSpecification templateSpec() {
        McpSchema.ResourceTemplate template = new McpSchema.ResourceTemplate(
                SNMP_TARGET_URI_TEMPLATE,
                "SNMP Target Configuration",
                "SNMP Target",
                "SNMP target configuration identified by its unique target name",
                "application/json",
                null
        );
        return new McpServerFeatures.SyncResourceTemplateSpecification(
                template, this::readSnmpTargetResource);
    }

    /**
     * Returns the completion specification for the {@value #SNMP_TARGET_URI_TEMPLATE} template.
     * <p>
     * Completions provide the {@code targetName} parameter value by prefix-matching against
     * all configured target names.
     *
     * @return the sync completion specification
     */
    public McpServerFeatures.SyncCompletionSpecification completionSpec() {
        return new McpServerFeatures.SyncCompletionSpecification(
                new McpSchema.ResourceReference(SNMP_TARGET_URI_TEMPLATE),
                this::completeTargetNameParam
        );
    }

    // -----------------------------------------------------------------
    // Resource read handler
    // -----------------------------------------------------------------

    private McpSchema.ReadResourceResult readSnmpTargetResource(
            McpSyncServerExchange exchange,
            McpSchema.ReadResourceRequest request) {
        String uri = request.uri();
        // The name is URL-decoded from UTF-8, so "core%20router" matches a target named "core
        // router"; a '+' also decodes to a space.
        String targetName = URLDecoder.decode(
                uri.substring(SNMP_TARGET_PREFIX.length()),
                StandardCharsets.UTF_8);

        List<SnmpMcpServer.ServerConfiguration.SnmpTargetConfig> targets = snmpTargetsSupplier.get();
        // A null target list is handled like an empty one and ends in the not-found error below.
        if (targets != null) {
            for (SnmpMcpServer.ServerConfiguration.SnmpTargetConfig target : targets) {
                // First matching name wins if names are duplicated; a null target name never
                // matches.
                if (targetName.equals(target.targetName())) {
                    String json = toFilteredJson(target);
                    return new McpSchema.ReadResourceResult(
                            Collections.singletonList(
                                    new McpSchema.TextResourceContents(uri, "application/json", json)),
                            null);
                }
            }
        }
        // Unlike the MIB templates, an unknown name fails the read instead of returning a text
        // message.
        throw new RuntimeException("SNMP target not found: " + targetName);
    }

    // -----------------------------------------------------------------
    // Completion handler
    // -----------------------------------------------------------------

    private McpSchema.CompleteResult completeTargetNameParam(
            McpSyncServerExchange exchange,
            McpSchema.CompleteRequest request) {
        List<SnmpMcpServer.ServerConfiguration.SnmpTargetConfig> targets = snmpTargetsSupplier.get();
        if (targets == null || targets.isEmpty()) {
            return emptyCompletion();
        }
        String prefix = request.argument().value() != null ? request.argument().value() : "";
        List<String> names = new ArrayList<>();
        for (SnmpMcpServer.ServerConfiguration.SnmpTargetConfig t : targets) {
            // Targets without a name are skipped so startsWith is never called on null.
            if (t.targetName() != null && t.targetName().startsWith(prefix)) {
                names.add(t.targetName());
            }
        }
        Collections.sort(names);
        // No completion limit is applied here; all matching names are returned.
        return new McpSchema.CompleteResult(
                new McpSchema.CompleteResult.CompleteCompletion(names, names.size(), false));
    }

    // -----------------------------------------------------------------
    // Helpers
    // -----------------------------------------------------------------

    /**
     * Serializes the target configuration to JSON and removes all sensitive authentication
     * and security fields ({@code Passphrase}, {@code Password}, {@code Key}) at any nesting level.
     */
    private String toFilteredJson(SnmpMcpServer.ServerConfiguration.SnmpTargetConfig target) {
        try {
            // Converting to a tree first lets credential properties be removed before any text is
            // produced.
            JsonNode node = objectMapper.valueToTree(target);
            removeSensitiveFields(node);
            return objectMapper.writeValueAsString(node);
        } catch (Exception e) {
            LOGGER.error("Failed to serialize SNMP target configuration: " + e.getMessage(), e);
            throw new RuntimeException("Failed to serialize SNMP target configuration", e);
        }
    }

    /**
     * Recursively removes properties whose names end with {@code Passphrase}, {@code Password}
     * or {@code Key}.
     */
    private static void removeSensitiveFields(JsonNode node) {
        if (node.isObject()) {
            ObjectNode obj = (ObjectNode) node;
            // Names are copied first because properties are removed while iterating; removing
            // during iteration of the live view could fail or skip entries.
            List<String> allNames = new ArrayList<>(node.propertyNames());
            for (String name : allNames) {
                // Suffix match is case-sensitive, so a property named "key" or "password" in
                // lowercase is kept; anything ending in "Key", such as "privKey", is dropped.
                if (name.endsWith("Passphrase") || name.endsWith("Password") || name.endsWith("Key")) {
                    obj.remove(name);
                } else {
                    // Non-sensitive values are recursed into so nested objects and arrays are
                    // filtered at every depth.
                    removeSensitiveFields(obj.get(name));
                }
            }
        } else if (node.isArray()) {
            node.forEach(SnmpTargetResourceTemplate::removeSensitiveFields);
        }
    }

    private static McpSchema.CompleteResult emptyCompletion() {
        return new McpSchema.CompleteResult(
                new McpSchema.CompleteResult.CompleteCompletion(
                        Collections.emptyList(), 0, false));
    }
}
