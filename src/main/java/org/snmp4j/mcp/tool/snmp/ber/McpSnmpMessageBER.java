/*
 * Decodes an SNMP message given as hex into the tree of its BER elements and returns it as text or
 * JSON. execute parses the hex with HexUtil, then, if targetName is given, looks the target up in
 * the configured targets, builds it with McpSnmpBuilder and passes it to SnmpMessageTree as the
 * only user when it is a DirectUserTarget. Without a target name, or for a target of any other
 * kind, the tree gets an empty user list. The target list is fetched from the supplier on each
 * call that names a target, so changes to the configuration are seen without rebuilding the tool.
 */
package org.snmp4j.mcp.tool.snmp.ber;

import com.talvador.smi.ber.BERNode;
import com.talvador.smi.ber.SnmpMessageTree;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.snmp4j.DirectUserTarget;
import org.snmp4j.Target;
import org.snmp4j.fluent.SnmpBuilder;
import org.snmp4j.mcp.SnmpMcpServer;
import org.snmp4j.mcp.tool.McpTool;
import org.snmp4j.mcp.tool.McpToolException;
import org.snmp4j.mcp.tool.ToolParameter;
import org.snmp4j.mcp.tool.ToolResult;
import org.snmp4j.mcp.tool.snmp.HexUtil;
import org.snmp4j.mcp.tool.snmp.McpSnmpBuilder;
import org.snmp4j.smi.Address;

/**
 * MCP tool that decodes an SNMP message, given as hex, into the tree of its BER elements
 * ({@link SnmpMessageTree}), as an ASCII tree or as JSON. The encrypted scoped PDU of an SNMPv3
 * message is decrypted with the USM credentials of a configured SNMPv3 target.
 */
public class McpSnmpMessageBER implements McpTool {

    public static final String TOOL_ID = "snmp_message_ber";
    public static final String BER_RESULT_SCHEMA_RESOURCE_URI = "snmp4j/schema/SnmpBERResult.json";

    /**
     * Queried only when a call gives a targetName.
     */
    private final Supplier<List<SnmpMcpServer.ServerConfiguration.SnmpTargetConfig>> snmpTargetsSupplier;

    public McpSnmpMessageBER(Supplier<List<SnmpMcpServer.ServerConfiguration.SnmpTargetConfig>> snmpTargetsSupplier) {
        this.snmpTargetsSupplier = snmpTargetsSupplier;
    }

    @Override public String getId() { return TOOL_ID; }
    @Override public String getName() { return TOOL_ID; }
    @Override public String getVersion() { return "0.1.0"; }
    @Override public String getTitle() { return "SNMP Message BER Decoder"; }

    @Override
    public String getDescription() {
        return "Decodes an SNMP message (SNMPv1, v2c or v3) given as hex into the tree of its BER elements, " +
                "each with tag, position, length, meaning and decoded value; malformed parts show up as error nodes. " +
                "The result is an ASCII tree, or JSON with outputAsJSON=true (schema: " +
                BER_RESULT_SCHEMA_RESOURCE_URI + "). The encrypted scoped PDU of an SNMPv3 authPriv message " +
                "is decrypted with the USM credentials of the SNMPv3 target given by targetName.";
    }

    /** Decoding needs no target, so the tool is always available. */
    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public List<String> getRequiredContexts() {
        return Collections.emptyList();
    }

    @Override
    public List<ToolParameter> getParameters() {
        return List.of(
                new ToolParameter("messageHex",
                        "The whole SNMP message as hex, e.g. '302902010104067075626c6963a01c...'; " +
                                "an optional 0x prefix and ':', '-' or white space separators are accepted.",
                        true, String.class),
                new ToolParameter("outputAsJSON",
                        "When true, return the BER tree as JSON instead of an ASCII tree (default: false).",
                        false, Boolean.class, Boolean.FALSE),
                new ToolParameter("targetName",
                        "Optional name of a configured SNMPv3 (USM) target whose user credentials decrypt " +
                                "an encrypted SNMPv3 message. See the snmp/target/{targetName} resources.",
                        false, String.class)
        );
    }

    @Override
    public ToolResult execute(Map<String, Object> params) throws McpToolException {
        // The tree is built only after the hex has been parsed and any named target has been
        // resolved; each of these steps can end the call early with a failure.
        String messageHex = (String) params.get("messageHex");
        if (messageHex == null || messageHex.isBlank()) {
            return ToolResult.failure("Missing required parameter: messageHex");
        }
        byte[] message;
        try {
            // An odd number of digits or a character that is not a digit or separator yields the
            // failure below; for example "0xAB:cd" parses to the two bytes AB CD.
            message = HexUtil.parseHex(messageHex);
        } catch (IllegalArgumentException e) {
            return ToolResult.failure("messageHex is not a hexadecimal string: " + e.getMessage());
        }
        // Stays empty unless a named target builds to a DirectUserTarget.
        List<DirectUserTarget<?>> users = Collections.emptyList();
        String targetName = (String) params.get("targetName");
        if (targetName != null && !targetName.isBlank()) {
            // Fetched once, so the lookup and the list in the error message see the same targets.
            List<SnmpMcpServer.ServerConfiguration.SnmpTargetConfig> targets = snmpTargetsSupplier.get();
            // Names are compared exactly and the first match wins when several targets share a
            // name.
            SnmpMcpServer.ServerConfiguration.SnmpTargetConfig targetConfig = targets.stream()
                    .filter(t -> targetName.equals(t.targetName())).findFirst().orElse(null);
            if (targetConfig == null) {
                return ToolResult.failure("SNMP target '" + targetName + "' not found. Available targets: " +
                        targets.stream().map(SnmpMcpServer.ServerConfiguration.SnmpTargetConfig::targetName).toList());
            }
            try {
                // Only the user credentials of the target are used; nothing is sent.
                Target<Address> target = McpSnmpBuilder.builder(new SnmpBuilder()).withTarget(targetConfig).buildTarget();
                // Only a DirectUserTarget supplies credentials; a target of another kind is
                // accepted without error and leaves the list empty.
                if (target instanceof DirectUserTarget<?> user) {
                    users = List.of(user);
                }
            } catch (IllegalArgumentException e) {
                // A configuration the builder rejects is a failure result, whereas an I/O error
                // while building is thrown as McpToolException.
                return ToolResult.failure(e.getMessage());
            } catch (IOException e) {
                throw new McpToolException("Cannot build SNMP target '" + targetName + "': " + e.getMessage(), e);
            }
        }
        SnmpMessageTree messageTree = new SnmpMessageTree(users);
        BERNode root = messageTree.buildTreeOfBER(message);
        // The value goes through String.valueOf, so Boolean.TRUE or the text "true" in any case
        // selects JSON, while null (read as "null"), "yes" and "1" all select the ASCII tree.
        return ToolResult.success(Boolean.parseBoolean(String.valueOf(params.get("outputAsJSON")))
                ? messageTree.formatAsJson(root) : messageTree.formatAsText(root));
    }

    /** Returns the JSON Schema of the JSON result, the BER node schema of {@link SnmpMessageTree}. */
    public static String getBerResultSchemaJson() {
        // Returns the BER node schema of SnmpMessageTree, the form that formatAsJson writes.
        return SnmpMessageTree.getBerNodeJsonSchema();
    }
}
