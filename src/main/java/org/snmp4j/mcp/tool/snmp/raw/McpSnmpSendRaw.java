/*
 * Checks both parameters, finds the target configuration by name, parses the hex and builds a
 * Target from the shared SnmpBuilder. send then writes the bytes through the target's transport
 * and waits on a queue that a temporary transport listener fills. Bad parameters, an unknown
 * target and target build errors become failure results. An IOException while building the target
 * is rethrown as McpToolException. Timeouts and transport errors after sending are reported inside
 * a successful JSON result. The snmpBuilder field is the only mutable state, and it is created and
 * used under the instance lock.
 */
package org.snmp4j.mcp.tool.snmp.raw;

import io.modelcontextprotocol.spec.McpSchema;

import java.io.IOException;
import java.util.Collections;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.snmp4j.Target;
import org.snmp4j.TransportMapping;
import org.snmp4j.fluent.SnmpBuilder;
import org.snmp4j.mcp.SnmpMcpServer;
import org.snmp4j.mcp.tool.McpTool;
import org.snmp4j.mcp.tool.McpToolException;
import org.snmp4j.mcp.tool.ToolParameter;
import org.snmp4j.mcp.tool.ToolResult;
import org.snmp4j.mcp.tool.snmp.HexUtil;
import org.snmp4j.mcp.tool.snmp.McpSnmpBuilder;
import org.snmp4j.smi.Address;
import org.snmp4j.transport.TransportListener;

import tools.jackson.databind.ObjectMapper;
import tools.jackson.databind.json.JsonMapper;

/**
 * MCP tool that sends the given message bytes as they are to the address of a configured target,
 * over the target's transport, and returns the first message that comes back from that address.
 * The target's timeout and retries apply; its security settings play no part.
 */
public class McpSnmpSendRaw implements McpTool {

    /**
     * Serves as both id and name, and through getId also as the annotation title.
     */
    public static final String TOOL_ID = "snmp_send_raw";
    /**
     * Named in the description only; getSendRawResultSchemaJson returns the schema itself.
     */
    public static final String SEND_RAW_RESULT_SCHEMA_RESOURCE_URI = "snmp4j/schema/SnmpSendRawResult.json";

    /**
     * Read again on every call, so isAvailable and execute see targets added or removed after
     * construction.
     */
    private final Supplier<List<SnmpMcpServer.ServerConfiguration.SnmpTargetConfig>> snmpTargetsSupplier;
    /**
     * Serializes only the result map that send builds.
     */
    private final ObjectMapper objectMapper = JsonMapper.builder().build();

    /** Lazily built; keeps the transport mappings across calls. */
    private SnmpBuilder snmpBuilder;

    public McpSnmpSendRaw(Supplier<List<SnmpMcpServer.ServerConfiguration.SnmpTargetConfig>> snmpTargetsSupplier) {
        this.snmpTargetsSupplier = snmpTargetsSupplier;
    }

    @Override public String getId() { return TOOL_ID; }
    @Override public String getName() { return TOOL_ID; }
    @Override public String getVersion() { return "0.1.0"; }
    @Override public String getTitle() { return "SNMP Send Raw Message"; }

    /**
     * In the SDK's argument order: title, not read-only, destructive, not idempotent, open world,
     * no direct return.
     */
    @Override
    public McpSchema.ToolAnnotations getAnnotation() {
        // The bytes may hold any request, a SET included.
        return new McpSchema.ToolAnnotations(getId(), false, true, false, true, false);
    }

    @Override
    public String getDescription() {
        return "Sends a raw SNMP message, given as hex (e.g. from snmp_encode_ber), unchanged to the address of " +
                "a configured target over its transport, and returns the response message as hex (decode it with " +
                "snmp_message_ber), or a timeout after the target's timeout and retries. " +
                "The response JSON schema is available at resource: " + SEND_RAW_RESULT_SCHEMA_RESOURCE_URI;
    }

    @Override
    public boolean isAvailable() {
        // A null list from the supplier counts as no targets.
        List<SnmpMcpServer.ServerConfiguration.SnmpTargetConfig> targets = snmpTargetsSupplier.get();
        return targets != null && !targets.isEmpty();
    }

    @Override
    public List<String> getRequiredContexts() {
        return Collections.singletonList("snmp-agent");
    }

    @Override
    public List<ToolParameter> getParameters() {
        // Both parameters are required; execute checks both itself as well.
        return List.of(
                new ToolParameter("targetName",
                        "Unique name of the SNMP target configuration whose address the message is sent to. " +
                                "See the snmp/target/{targetName} resources for available targets.",
                        true, String.class),
                new ToolParameter("messageHex",
                        "The whole SNMP message as hex; an optional 0x prefix and ':', '-' or white space " +
                                "separators are accepted.",
                        true, String.class)
        );
    }

    @Override
    public ToolResult execute(Map<String, Object> params) throws McpToolException {
        String targetName = (String) params.get("targetName");
        if (targetName == null) {
            return ToolResult.failure("Missing required parameter: targetName");
        }
        String messageHex = (String) params.get("messageHex");
        // A string of only white space counts as missing, like null.
        if (messageHex == null || messageHex.isBlank()) {
            return ToolResult.failure("Missing required parameter: messageHex");
        }
        List<SnmpMcpServer.ServerConfiguration.SnmpTargetConfig> targets = snmpTargetsSupplier.get();
        // With duplicate names the first configuration wins; matching is exact and case-sensitive.
        SnmpMcpServer.ServerConfiguration.SnmpTargetConfig targetConfig = targets.stream()
                .filter(t -> targetName.equals(t.targetName())).findFirst().orElse(null);
        if (targetConfig == null) {
            // Lists every configured name so the caller can pick a valid one.
            return ToolResult.failure("SNMP target '" + targetName + "' not found. Available targets: " +
                    targets.stream().map(SnmpMcpServer.ServerConfiguration.SnmpTargetConfig::targetName).toList());
        }
        byte[] message;
        try {
            // Parse errors are expected as IllegalArgumentException, and their message is passed
            // on.
            message = HexUtil.parseHex(messageHex);
        } catch (IllegalArgumentException e) {
            return ToolResult.failure("messageHex is not a hexadecimal string: " + e.getMessage());
        }
        Target<Address> target;
        try {
            // Concurrent calls share one SnmpBuilder; the lock stops two calls from each creating
            // one and from using it at the same time.
            synchronized (this) {
                snmpBuilder = snmpBuilder == null ? new SnmpBuilder() : snmpBuilder;
                target = McpSnmpBuilder.builder(snmpBuilder).withTarget(targetConfig).buildTarget();
            }
        } catch (IllegalArgumentException e) {
            // Configuration errors found while building the target become a failure result, not an
            // exception.
            return ToolResult.failure(e.getMessage());
        } catch (IOException e) {
            throw new McpToolException("SNMP communication error: " + e.getMessage(), e);
        }
        // Timeouts and transport errors still yield success here, so the caller must check the
        // error field of the JSON.
        return ToolResult.success(objectMapper.writeValueAsString(send(targetConfig.targetName(), target, message)));
    }

    /**
     * Takes at most retries+1 sends and returns the result map; it never throws for I/O or
     * interruption.
     */
    private Map<String, Object> send(String targetName, Target<Address> target, byte[] message) {
        // McpSnmpBuilder makes the target's transport mapping its preferred transport.
        TransportMapping<? super Address> transport = target.getPreferredTransports().getFirst();
        // Unbounded, so add in the listener never blocks the transport's thread; a late reply to
        // an earlier send stays queued and is taken by the next poll.
        BlockingQueue<byte[]> responses = new LinkedBlockingQueue<>();
        TransportListener listener = (source, from, wholeMessage, tmStateReference) -> {
            // Any message from the target's address counts as the response, whatever it holds;
            // messages from other addresses are ignored.
            if (target.getAddress().equals(from)) {
                // Copies the bytes from the buffer's current position to its limit.
                byte[] response = new byte[wholeMessage.remaining()];
                wholeMessage.get(response);
                responses.add(response);
            }
        };
        // A target timeout of 0 or below becomes 1 ms, so poll still waits briefly instead of
        // returning at once.
        long timeout = Math.max(1, target.getTimeout());
        byte[] response = null;
        String error = null;
        // Taken before the listener is added and the first send, so durationNanos covers every
        // retry.
        long start = System.nanoTime();
        // Added before the first send so a fast reply cannot arrive unheard.
        transport.addTransportListener(listener);
        try {
            // Negative retries count as 0. Example: retries 2 and timeout 1000 give up to 3 sends
            // and about 3000 ms of waiting at most. The loop stops at the first response.
            for (int i = 0; i <= Math.max(0, target.getRetries()) && response == null; i++) {
                // The bytes go out unchanged; no security or state reference is passed to the
                // transport.
                transport.sendMessage(target.getAddress(), message, null);
                // poll returns null when the timeout passes, which sends the loop into the next
                // retry.
                response = responses.poll(timeout, TimeUnit.MILLISECONDS);
            }
            if (response == null) {
                error = "Timeout: no response within " + timeout + " ms after " +
                        (Math.max(0, target.getRetries()) + 1) + " transmission(s)";
            }
        } catch (IOException e) {
            // A send failure skips any remaining retries.
            error = e.getMessage();
        } catch (InterruptedException e) {
            // Restores the interrupt flag so code further up can still see the interruption.
            Thread.currentThread().interrupt();
            error = "Interrupted while waiting for a response";
        } finally {
            // Removing the listener keeps listeners from piling up on a transport that outlives
            // this call.
            transport.removeTransportListener(listener);
        }
        // Key order follows insertion, and null values stay in the map because the schema lists
        // all five keys as required.
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("targetName", targetName);
        result.put("peerAddress", target.getAddress().toString());
        // HexFormat.of() writes lower-case hex without separators, which matches the schema
        // pattern; bytes 0x30 0x0A give "300a".
        result.put("responseHex", response != null ? HexFormat.of().formatHex(response) : null);
        result.put("error", error);
        result.put("durationNanos", System.nanoTime() - start);
        return result;
    }

    /** Returns the JSON Schema (draft 2020-12) of the result of this tool. */
    public static String getSendRawResultSchemaJson() {
        // Property names must match the keys put in send; additionalProperties false rejects any
        // other key.
        return """
                {
                  "$schema": "https://json-schema.org/draft/2020-12/schema",
                  "title": "SnmpSendRawResult",
                  "description": "Response returned by the snmp_send_raw MCP tool",
                  "type": "object",
                  "required": ["targetName", "peerAddress", "responseHex", "error", "durationNanos"],
                  "properties": {
                    "targetName": {
                      "type": "string",
                      "description": "Name of the SNMP target the message was sent to"
                    },
                    "peerAddress": {
                      "type": "string",
                      "description": "Transport address of the target (host/port)"
                    },
                    "responseHex": {
                      "type": ["string", "null"],
                      "pattern": "^([0-9a-f]{2})*$",
                      "description": "The first message received from the target address, as lower-case hex without separators; null on timeout or transport error"
                    },
                    "error": {
                      "type": ["string", "null"],
                      "description": "Timeout or transport error message; null when a response was received"
                    },
                    "durationNanos": {
                      "type": "integer",
                      "description": "Time from the first transmission to the response or the end of waiting, in nanoseconds"
                    }
                  },
                  "additionalProperties": false
                }
                """;
    }
}
