package org.snmp4j.mcp.tool.mib.semantic;

import com.talvador.smi.SmiManager;

import io.modelcontextprotocol.spec.McpSchema;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.snmp4j.log.LogAdapter;
import org.snmp4j.log.LogFactory;
import org.snmp4j.mcp.tool.McpTool;
import org.snmp4j.mcp.tool.McpToolException;
import org.snmp4j.mcp.tool.ToolParameter;
import org.snmp4j.mcp.tool.ToolResult;

import tools.jackson.databind.ObjectMapper;
import tools.jackson.databind.json.JsonMapper;
import tools.jackson.databind.node.ArrayNode;
import tools.jackson.databind.node.ObjectNode;

/**
 * MCP tool that performs semantic (vector-similarity) search over all loaded
 * MIBs.
 *
 * <p>Unlike {@code find_mib_objects} (keyword / regex scan),
 * this tool embeds a natural-language query and finds MIB objects whose
 * description is <em>semantically close</em> to the query.
 *
 * <p>If no embedding client is available, the tool returns a configuration
 * message instead of results.
 *
 * <h3>Index lifecycle</h3>
 * The embedding index is built lazily on the first {@link #execute} call and
 * cached in memory. It is also persisted to
 * {@code <repositoryDir>/mib-semantic-index.json.gz} so subsequent server starts
 * load it from disk. Call {@link #rebuildAsync()} to rebuild in a background
 * thread.
 *
 * <h3>MCP tool arguments</h3>
 * <ul>
 *   <li>{@code query} (required) — natural-language search string
 *   <li>{@code limit} (optional, default 10) — maximum results to return
 *   <li>{@code type} (optional) — SmiType name to filter results (e.g. "OBJECT_TYPE_SCALAR")
 *   <li>{@code syntax} (optional) — SmiSyntax name to filter results (e.g. "Gauge32")
 * </ul>
 *
 * @see MibEmbeddingIndex
 * @see MibChunkFormatter
 */
public class McpMibSemanticSearch implements McpTool {

    /**
     * This is both the MCP id and the name. Clients call the tool by this string.
     */
    public static final String TOOL_ID = "semantic_search_mib";
    private static final String INDEX_FILENAME = "mib-semantic-index.json.gz";

    private static final LogAdapter LOGGER = LogFactory.getLogger(McpMibSemanticSearch.class.getName());
    private static final ObjectMapper MAPPER = JsonMapper.builder().build();

    // Single daemon thread for background index builds
    private static final ExecutorService BUILD_EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "mib-embedding-builder");
        t.setDaemon(true);
        return t;
    });

    private final SmiManager smiManager;
    private final EmbeddingClient embeddingClient;
    private final MibChunkFormatter formatter = new MibChunkFormatter();
    private final MibEmbeddingIndex index = new MibEmbeddingIndex();
    private final Path indexPath;

    /**
     * indexBuilt means the live index can be searched. indexBuilding guards against submitting a
     * second build while one is pending or running.
     */
    private final AtomicBoolean indexBuilt = new AtomicBoolean(false);
    private final AtomicBoolean indexBuilding = new AtomicBoolean(false);
    private volatile boolean skipCache = false;

    /**
     * Creates the tool.
     *
     * @param smiManager      source of all loaded MIB modules
     * @param embeddingClient embedding backend (may be {@code null} if unavailable)
     * @param repositoryDir   directory where the serialised index is stored,
     *                        or {@code null} for the working directory
     */
    public McpMibSemanticSearch(SmiManager smiManager,
                                EmbeddingClient embeddingClient,
                                Path repositoryDir) {
        this.smiManager = smiManager;
        this.embeddingClient = embeddingClient;
        // A null repositoryDir resolves the file name against the working directory.
        this.indexPath = repositoryDir != null
                ? repositoryDir.resolve(INDEX_FILENAME)
                : Path.of(INDEX_FILENAME);
    }

    // ── McpTool ───────────────────────────────────────────────────────────────

    @Override
    public String getId() {
        return TOOL_ID;
    }

    @Override
    public String getName() {
        return TOOL_ID;
    }

    @Override
    public String getVersion() {
        return "0.1.0";
    }

    @Override
    public String getTitle() {
        return "Semantic MIB Search";
    }

    @Override
    public McpSchema.ToolAnnotations getAnnotation() {
        return new McpSchema.ToolAnnotations(getId(), true, false, true, true, false);
    }

    @Override
    public String getDescription() {
        return "Performs semantic (vector-similarity) search over all loaded MIB objects "
                + "using natural language. Unlike find_mib_objects (keyword/regex), this tool "
                + "understands synonyms and paraphrases — e.g. 'interface throughput' matches "
                + "ifSpeed and ifHighSpeed even though those words don't appear in the query. "
                + "Requires OPENAI_API_KEY (or openai.api.key system property). "
                + "The index is built on first use and cached; the first call after server start "
                + "may take a minute while the index is built.";
    }

    /**
     * This always reports true, even without an embedding client. execute then explains how to
     * configure one.
     */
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
                new ToolParameter("query",
                        "Natural-language description of what you are looking for, "
                                + "e.g. 'interface utilization in bytes per second' or 'system uptime'.",
                        true, String.class),
                new ToolParameter("limit",
                        "Maximum number of results to return (1–100, default 10).",
                        false, Integer.class),
                new ToolParameter("type",
                        "Optional SmiType filter substring. "
                                + "Common values: OBJECT_TYPE_SCALAR, OBJECT_TYPE_COLUMN, "
                                + "OBJECT_TYPE_TABLE, NOTIFICATION_TYPE, TEXTUAL_CONVENTION, "
                                + "MODULE_IDENTITY. Leave empty for all types.",
                        false, String.class),
                new ToolParameter("syntax",
                        "Optional SmiSyntax filter substring. "
                                + "Common values: OBJECT IDENTIFIER, OCTET STRING, Integer32, "
                                + "Gauge32, Counter32, Counter64, RowStatus, StorageType, etc. "
                                + "Leave empty for all syntaxes.",
                        false, String.class)
        );
    }

    // ── Execution ─────────────────────────────────────────────────────────────

    @Override
    public ToolResult execute(Map<String, Object> params)
            throws McpToolException {

        if (embeddingClient == null) {
            return ToolResult.failure(
                    "No embedding client configured. "
                            + "Either set the OPENAI_API_KEY environment variable "
                            + "(or openai.api.key JVM property) for OpenAI embeddings, "
                            + "or ensure the DJL ONNX dependencies "
                            + "(ai.djl:api, ai.djl.huggingface:tokenizers, "
                            + "ai.djl.onnxruntime:onnxruntime-engine) are on the classpath "
                            + "for local embedding without an external API. "
                            + "Restart the server after making changes.");
        }

        String query = (String) params.get("query");
        if (query == null || query.isBlank()) {
            return ToolResult.failure("Missing required parameter: query");
        }

        // The default is 10. The parsed value is passed on as-is, so the 1–100 range in the
        // parameter text is not enforced here. toString also accepts a numeric string such as
        // "25".
        int limit = 10;
        Object limitObj = params.get("limit");
        if (limitObj != null) {
            try {
                limit = Integer.parseInt(limitObj.toString());
            } catch (NumberFormatException e) {
                return ToolResult.failure("Parameter 'limit' must be an integer");
            }
        }

        // An empty string stands for "no filter". It is turned into null for the search call.
        String typeFilter = params.get("type") != null ? (String) params.get("type") : "";
        String syntaxFilter = params.get("syntax") != null ? (String) params.get("syntax") : "";

        // ── Build index if not yet available ────────────────────────────────
        if (!indexBuilt.get()) {
            if (indexBuilding.compareAndSet(false, true)) {
                BUILD_EXECUTOR.submit(this::buildIndex);
            }
            // Index not ready yet; ask the caller to retry
            return ToolResult.success(
                    "The semantic index is being built. Please retry in a few seconds — "
                            + "this happens only once per server start.");
        }

        // ── Embed the query ──────────────────────────────────────────────────
        float[] queryVector;
        // The query is embedded on every call and is not cached.
        try {
            queryVector = embeddingClient.embed(query);
        } catch (IOException e) {
            LOGGER.error("Failed to embed query: " + e.getMessage(), e);
            return ToolResult.failure("Embedding query failed: " + e.getMessage());
        }

        // ── Search ───────────────────────────────────────────────────────────
        List<MibEmbeddingIndex.SearchResult> hits = index.search(
                queryVector,
                limit,
                typeFilter.isBlank() ? null : typeFilter,
                syntaxFilter.isBlank() ? null : syntaxFilter
        );

        String json = formatResults(hits, query, limit, typeFilter);
        return ToolResult.success(json, "Found " + hits.size() + " result(s) for query: " + query);
    }

    // ── Index lifecycle ───────────────────────────────────────────────────────

    /**
     * Triggers a rebuild of the embedding index in a background thread,
     * unless a build is already running.
     */
    public void rebuildAsync() {
        if (indexBuilding.compareAndSet(false, true)) {
            indexBuilt.set(false);
            skipCache = true;
            BUILD_EXECUTOR.submit(this::buildIndex);
        }
    }

    /**
     * Reuses the disk cache only when no rebuild was requested and it was made by the same model id
     * and is not empty. Otherwise it embeds every MIB object again and saves the result.
     */
    private void buildIndex() {
        try {
            LOGGER.info("Building MIB semantic index …");
            boolean useCache = !skipCache;
            skipCache = false;

            // Try loading from disk cache first
            if (useCache && Files.exists(indexPath)) {
                try {
                    MibEmbeddingIndex loaded = MibEmbeddingIndex.load(indexPath);
                    // A cache from a different model is skipped. Its vectors would not be
                    // comparable to new query embeddings, and their dimensions might not even
                    // match.
                    if (embeddingClient.getModelId().equals(loaded.getModelId())
                            && !loaded.isEmpty()) {
                        // Swap entries into the live index
                        replaceIndex(loaded);
                        LOGGER.info("Loaded cached semantic index (" + index.size()
                                + " entries) from " + indexPath);
                        indexBuilt.set(true);
                        return;
                    }
                } catch (IOException e) {
                    LOGGER.warn("Could not load index cache (" + e.getMessage()
                            + "), rebuilding …");
                }
            }

            // Build from scratch
            index.build(smiManager, embeddingClient, formatter);
            LOGGER.info("Built semantic index with " + index.size() + " entries.");

            // Persist for next restart
            try {
                index.save(indexPath);
                LOGGER.info("Saved semantic index to " + indexPath);
            } catch (IOException e) {
                LOGGER.warn("Could not persist semantic index: " + e.getMessage());
            }

            indexBuilt.set(true);
        } catch (Exception e) {
            LOGGER.error("Failed to build semantic index: " + e.getMessage(), e);
        } finally {
            indexBuilding.set(false);
        }
    }

    /**
     * Copies entries from {@code source} into {@code index} by delegating
     * to {@link MibEmbeddingIndex#copyFrom}.
     */
    private void replaceIndex(MibEmbeddingIndex source) {
        index.copyFrom(source);
    }

    // ── Formatting ───────────────────────────────────────────────────────────

    private static String formatResults(List<MibEmbeddingIndex.SearchResult> hits,
                                        String query,
                                        int limit,
                                        String typeFilter) {
        ArrayNode arr = MAPPER.createArrayNode();
        for (MibEmbeddingIndex.SearchResult h : hits) {
            ObjectNode node = MAPPER.createObjectNode();
            node.put("score", h.score());
            node.put("name", h.name());
            node.put("oid", h.oid());
            node.put("type", h.typeStr());
            node.put("syntax", h.syntaxStr());
            if (h.descriptionSnippet() != null) {
                node.put("description", h.descriptionSnippet());
            }
            arr.add(node);
        }

        ObjectNode root = MAPPER.createObjectNode();
        root.put("query", query);
        root.put("limit", limit);
        if (typeFilter != null && !typeFilter.isBlank()) {
            root.put("typeFilter", typeFilter);
        }
        root.put("resultCount", hits.size());
        root.set("results", arr);

        try {
            // If pretty printing fails, only the bare results array is returned, without query,
            // limit or count.
            return MAPPER.writerWithDefaultPrettyPrinter().writeValueAsString(root);
        } catch (Exception e) {
            return arr.toString();
        }
    }
}
