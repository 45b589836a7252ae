package org.snmp4j.mcp;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.talvador.smi.SmiManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stubs.openai.EmbeddingsServer;
import tools.jackson.databind.JsonNode;
import tools.jackson.databind.json.JsonMapper;

/**
 * The MCP server in a child JVM (test classpath, its own working directory), driven over stdio by
 * a scripted client: one JSON-RPC 2.0 message a line. The semantic search gets the OpenAI-style
 * stand-in on loopback as its embedding client, so no run reaches for a model download.
 */
public final class McpServerProcess implements AutoCloseable {

    static final JsonMapper MAPPER = JsonMapper.builder().build();
    private static HttpServer embeddings;

    private final Process process;
    private final Writer toServer;
    private final BlockingQueue<String> lines = new LinkedBlockingQueue<>();
    private final List<String> printed = new ArrayList<>();
    private final Path stderr;
    private final Thread reader;
    private int nextId = 1;

    private McpServerProcess(Path workDir, String mainClass, String... args) throws IOException {
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "-Duser.home=" + System.getProperty("user.home"), mainClass));
        command.addAll(List.of(args));
        stderr = workDir.resolve("stderr.txt");
        ProcessBuilder pb = new ProcessBuilder(command).directory(workDir.toFile())
                .redirectError(stderr.toFile());
        pb.environment().keySet().removeIf(name -> name.startsWith("OPENAI_"));
        pb.environment().put("OPENAI_API_KEY", "placeholder");
        pb.environment().put("OPENAI_BASE_URL", "http://127.0.0.1:" + embeddings().getAddress().getPort() + "/v1");
        process = pb.start();
        toServer = new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8);
        reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    lines.add(line);
                }
            } catch (IOException ended) {
                // the process closed its output
            }
        });
        reader.setDaemon(true);
        reader.start();
    }

    private static synchronized HttpServer embeddings() throws IOException {
        if (embeddings == null) {
            embeddings = EmbeddingsServer.start(0);
        }
        return embeddings;
    }

    /** Runs {@code SnmpMcpServer.main} with the given arguments in {@code workDir}. */
    public static McpServerProcess main(Path workDir, String... args) throws IOException {
        return new McpServerProcess(workDir, SnmpMcpServer.class.getName(), args);
    }

    /**
     * Runs the server behind the licence check ({@link BehindTheCheck}) in {@code workDir}: the
     * test MIBs compiled into {@code repository}, IF-MIB and SNMPv2-MIB (plain and zipped) under
     * {@code mibs}, and {@code config.json} with the given SNMP targets (a JSON array).
     *
     * @param withMibManager false: no SmiManager, as when none can be opened.
     */
    public static McpServerProcess behindTheCheck(Path workDir, String snmpTargets, boolean withMibManager)
            throws Exception {
        return behindTheCheck(workDir, snmpTargets, withMibManager ? "unlicensed" : "none");
    }

    /** As {@link #behindTheCheck(Path, String, boolean)}, with the SmiManager of the full edition. */
    public static McpServerProcess fullEdition(Path workDir, String snmpTargets) throws Exception {
        return behindTheCheck(workDir, snmpTargets, "full");
    }

    private static McpServerProcess behindTheCheck(Path workDir, String snmpTargets, String smiManager)
            throws Exception {
        Path repository = Files.createDirectories(workDir.resolve("repository"));
        Path mibs = Files.createDirectories(workDir.resolve("mibs"));
        File[] sources = new File("src/test/resources/mibs").listFiles();
        new SmiManager(null, repository.toFile()).compile(sources, null, true, true, false);
        Files.copy(Path.of("src/test/resources/mibs/IF-MIB"), mibs.resolve("IF-MIB"));
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(mibs.resolve("standard.zip")))) {
            zip.putNextEntry(new ZipEntry("SNMPv2-MIB"));
            zip.write(Files.readAllBytes(Path.of("src/test/resources/mibs/SNMPv2-MIB")));
        }
        Files.writeString(workDir.resolve("config.json"), """
                {"License": {"license": "<licence key>"},
                 "MIB": {"repositoryPath": "repository", "moduleNames": ["SNMPv2-.*", "IF-MIB"],
                         "maxModuleLoadThreads": "auto", "autoCompletionMaxElements": 3, "mibSourcePath": "mibs"},
                 "SNMP": %s}""".formatted(snmpTargets));
        McpServerProcess server = new McpServerProcess(workDir, BehindTheCheck.class.getName(), "config.json",
                smiManager);
        server.initialize();
        return server;
    }

    /** Sends a request and returns the answer: the message with its id (result or error). */
    public JsonNode request(String method, Object params) throws Exception {
        return answers(method, List.of(params)).getFirst();
    }

    /** Sends one request a parameter set at once, without waiting, then returns their answers in order. */
    public List<JsonNode> answers(String method, List<?> paramSets) throws Exception {
        Map<Integer, JsonNode> answers = new TreeMap<>();
        StringBuilder batch = new StringBuilder();
        for (Object params : paramSets) {
            answers.put(nextId, null);
            batch.append(MAPPER.writeValueAsString(Map.of("jsonrpc", "2.0", "id", nextId++, "method", method,
                    "params", params))).append('\n');
        }
        toServer.write(batch.toString());
        toServer.flush();
        while (answers.containsValue(null)) {
            String line = lines.poll(60, TimeUnit.SECONDS);
            assertNotNull(line, "no answer to " + method + "; stderr: " + Files.readString(stderr));
            JsonNode message = MAPPER.readTree(line);
            answers.replace(message.path("id").asInt(-1), message);
        }
        return new ArrayList<>(answers.values());
    }

    /** The result of a request that must succeed. */
    public JsonNode result(String method, Object params) throws Exception {
        JsonNode answer = request(method, params);
        assertTrue(answer.has("result"), answer.toString());
        return answer.get("result");
    }

    /** initialize, then the initialized notification. */
    public JsonNode initialize() throws Exception {
        JsonNode result = result("initialize", Map.of("protocolVersion", "2024-11-05", "capabilities", Map.of(),
                "clientInfo", Map.of("name", "test-client", "version", "1")));
        toServer.write("{\"jsonrpc\":\"2.0\",\"method\":\"notifications/initialized\"}\n");
        toServer.flush();
        return result;
    }

    /** The params of completion/complete for an argument of a resource template. */
    public static Map<String, Object> completion(String uri, String argument, String value, Map<String, String> context) {
        return Map.of("ref", Map.of("type", "ref/resource", "uri", uri),
                "argument", Map.of("name", argument, "value", value), "context", Map.of("arguments", context));
    }

    /** tools/call: the text of each content entry, and whether the result is an error. */
    public record ToolAnswer(List<String> texts, boolean isError) {
    }

    public ToolAnswer call(String tool, Map<String, Object> arguments) throws Exception {
        JsonNode result = result("tools/call", Map.of("name", tool, "arguments", arguments));
        List<String> texts = new ArrayList<>();
        result.get("content").forEach(c -> texts.add(c.get("text").asString()));
        return new ToolAnswer(texts, result.path("isError").asBoolean());
    }

    /** A successful tool answer's JSON. */
    public JsonNode callForJson(String tool, Map<String, Object> arguments) throws Exception {
        ToolAnswer answer = call(tool, arguments);
        assertFalse(answer.isError(), answer.texts().toString());
        return MAPPER.readTree(answer.texts().getFirst());
    }

    /** Closes stdin and waits for the process to end; returns its exit code. */
    public int finish() throws Exception {
        closeInput();
        assertTrue(process.waitFor(30, TimeUnit.SECONDS), "the server did not end");
        reader.join(10_000);
        lines.drainTo(printed);
        return process.exitValue();
    }

    /** What the process printed to stdout and was not read as an answer (after {@link #finish()}). */
    public String stdout() {
        return String.join("\n", printed);
    }

    public String stderr() throws IOException {
        return Files.readString(stderr);
    }

    private void closeInput() {
        try {
            toServer.close();
        } catch (IOException ended) {
            // the process is gone already
        }
    }

    @Override
    public void close() throws Exception {
        closeInput();
        if (!process.waitFor(10, TimeUnit.SECONDS)) {
            process.destroyForcibly().waitFor();
        }
    }
}
