package org.snmp4j.mcp.tool.mib.semantic;

import com.talvador.smi.SmiManager;
import com.talvador.smi.SmiObject;
import com.talvador.smi.SmiObjectFilter;
import com.talvador.smi.SmiType;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.snmp4j.log.LogAdapter;
import org.snmp4j.log.LogFactory;

import tools.jackson.databind.JsonNode;
import tools.jackson.databind.ObjectMapper;
import tools.jackson.databind.json.JsonMapper;
import tools.jackson.databind.node.ArrayNode;
import tools.jackson.databind.node.ObjectNode;

/**
 * In-memory semantic index over all loaded MIB objects.
 *
 * <p>Stores one embedding vector per {@link SmiObject} (or per chunk for objects
 * whose description exceeds the chunk word limit).  Long descriptions are split
 * into sentence-aware chunks by {@link MibChunkFormatter}; each chunk gets its
 * own embedding stored against the same object OID, and semantic search returns
 * one result per object — the chunk with the highest cosine similarity.
 *
 * <p>The index is serialisable to / from a gzip-compressed JSON file so that
 * embedding work is not repeated on each server start.
 */
public class MibEmbeddingIndex {

    private static final LogAdapter LOGGER =
            LogFactory.getLogger(MibEmbeddingIndex.class.getName());

    /** Persistence format version. */
    private static final String FORMAT_VERSION  = "2.0";
    /** Maximum stored description snippet length (characters). */
    private static final int    SNIPPET_CHARS    = 500;

    /** Metadata entry stored alongside every vector in the index. */
    public record IndexEntry(
            String oid,
            int chunkIdx,                   // 0 for un-chunked, 0-based for chunks
            String name,
            String typeStr,
            String syntaxStr,
            String descriptionSnippet       // truncated to SNIPPET_CHARS chars; null if no description
    ) {}

    /** A single hit from a semantic search query. */
    public record SearchResult(
            float  score,
            String oid,
            String name,
            String typeStr,
            String syntaxStr,
            String descriptionSnippet
    ) {}

    private static final ObjectMapper MAPPER = JsonMapper.builder().build();

    private static final SmiObjectFilter<SmiObject> ACCEPT_ALL = new SmiObjectFilter<>() {
        @Override public boolean passesFilter(SmiType smiType)   { return true; }
        @Override public boolean passesFilter(SmiObject obj)     { return true; }
    };

    /** vectors[key] where key = oid#chunkIdx */
    private final Map<String, float[]> vectors = new LinkedHashMap<>();
    private final Map<String, IndexEntry> entries = new LinkedHashMap<>();
    private String modelId = "";

    // ------------------------------------------------------------------
    // Build / update
    // ------------------------------------------------------------------

    /**
     * Build an index from all objects currently loaded in {@code smiManager}.
     * Objects whose description exceeds the chunk threshold are split into
     * chunks and each chunk is embedded separately.
     */
    public synchronized void build(SmiManager smiManager,
                                   EmbeddingClient client,
                                   MibChunkFormatter formatter) throws IOException {
        // A null result from the manager is treated as no objects, and unnamed objects are dropped
        // before anything is cleared.
        List<SmiObject> all = smiManager.findSmiObject(null, ACCEPT_ALL);
        if (all == null) all = Collections.emptyList();
        all = all.stream().filter(o -> o.getObjectName() != null).toList();

        // The index is cleared only after the object list is in hand, and modelId is taken from
        // the client that will make every vector below.
        vectors.clear();
        entries.clear();
        modelId = client.getModelId();

        int skipped = 0;
        for (SmiObject obj : all) {
            // Failures are handled per object, so one bad description or embedding call skips that
            // object and the build carries on; chunks stored before the failure stay in the index.
            try {
                List<String> chunks = formatter.format(obj);
                if (chunks.isEmpty()) continue;
                String oid = oidOf(obj);
                for (int i = 0; i < chunks.size(); i++) {
                    String text = chunks.get(i);
                    float[] vec = client.embed(text);
                    upsertChunk(obj, oid, i, text, vec);
                }
            } catch (Exception e) {
                LOGGER.warn("Skipping MIB object '" + obj.getObjectName()
                        + "' during index build: " + e.getClass().getSimpleName()
                        + ": " + e.getMessage());
                // Only the first failure logs a full stack trace, so a systematic error does not
                // flood the log with one trace per object.
                if (++skipped == 1) {
                    LOGGER.error("First skip stack trace (class=" + e.getClass().getName() + ")", e);
                }
            }
        }
        if (skipped > 0) {
            LOGGER.warn("Skipped " + skipped + " MIB objects during index build due to embedding errors.");
        }
    }

    /** Incrementally add or update a single object. */
    public synchronized void upsert(SmiObject obj,
                                    EmbeddingClient client,
                                    MibChunkFormatter formatter) throws IOException {
        String oid = oidOf(obj);
        // Old chunks go first because the new description may yield fewer chunks; a stale key such
        // as oid#3 would otherwise keep matching searches.
        removeOid(oid);
        List<String> chunks = formatter.format(obj);
        for (int i = 0; i < chunks.size(); i++) {
            String text = chunks.get(i);
            float[] vec = client.embed(text);
            upsertChunk(obj, oid, i, text, vec);
        }
    }

    /** Remove all chunks for an object. */
    public synchronized void remove(String oid) {
        removeOid(oid);
    }

    // ------------------------------------------------------------------
    // Search
    // ------------------------------------------------------------------

    /**
     * Return objects ranked by cosine similarity to {@code queryVector}.
     * For objects with multiple chunks, only the best-matching chunk is counted.
     *
     * @param queryVector  L2-normalised query embedding (output of {@link EmbeddingClient#embed})
     * @param limit        maximum number of objects to return
     * @param typeFilter   if non-null/non-blank, only include objects whose type contains this string (case-insensitive)
     * @param syntaxFilter if non-null/non-blank, only include objects whose syntax contains this string
     */
    public synchronized List<SearchResult> search(float[] queryVector,
                                                  int limit,
                                                  String typeFilter,
                                                  String syntaxFilter) {
        // The limit is forced into 1..1000, so zero or negative still yields at most one hit.
        int cap = Math.clamp(limit, 1, 1000);
        // The type filter is upper-cased because stored type strings come from enum names, which
        // makes this match case-insensitive; the syntax filter is case-sensitive.
        String tf = typeFilter  != null && !typeFilter.isBlank()
                    ? typeFilter.toUpperCase(Locale.ROOT) : null;
        String sf = syntaxFilter != null && !syntaxFilter.isBlank()
                    ? syntaxFilter : null;

        // Best score per oid
        Map<String, SearchResult> bestPerOid = new HashMap<>();

        for (Map.Entry<String, IndexEntry> e : entries.entrySet()) {
            IndexEntry ent = e.getValue();

            if (tf != null && !ent.typeStr().contains(tf))            continue;
            if (sf != null && !ent.syntaxStr().contains(sf))          continue;

            float score = cosineSimilarity(queryVector, vectors.get(e.getKey()));
            SearchResult prev = bestPerOid.get(ent.oid());
            // Keeping only a strictly higher score means that on a tie the chunk met first in
            // insertion order stays.
            if (prev == null || score > prev.score()) {
                bestPerOid.put(ent.oid(),
                    new SearchResult(score, ent.oid(), ent.name(),
                            ent.typeStr(), ent.syntaxStr(), ent.descriptionSnippet()));
            }
        }

        // Ranking is highest score first; ties among objects have no fixed order since results
        // come from a HashMap.
        return bestPerOid.values().stream()
                .sorted(Comparator.comparingDouble((SearchResult r) -> r.score()).reversed())
                .limit(cap)
                .collect(Collectors.toList());
    }

    // ------------------------------------------------------------------
    // Persistence
    // ------------------------------------------------------------------

    /** Persist the index to a gzip-compressed JSON file. */
    public synchronized void save(Path path) throws IOException {
        ObjectNode root = MAPPER.createObjectNode();
        root.put("version",  FORMAT_VERSION);
        root.put("modelId",  modelId);

        ArrayNode arr = root.putArray("entries");
        for (Map.Entry<String, IndexEntry> e : entries.entrySet()) {
            IndexEntry ent = e.getValue();
            float[] vec = vectors.get(e.getKey());

            ObjectNode node = MAPPER.createObjectNode();
            node.put("oid",       ent.oid());
            node.put("chunkIdx",  ent.chunkIdx());
            node.put("name",      ent.name());
            node.put("type",      ent.typeStr());
            node.put("syntax",    ent.syntaxStr());
            // A missing snippet is left out of the JSON rather than written as null; load turns an
            // absent field back into null.
            if (ent.descriptionSnippet() != null) {
                node.put("description", ent.descriptionSnippet());
            }
            ArrayNode vecArr = node.putArray("vector");
            for (float f : vec) vecArr.add(f);
            arr.add(node);
        }

        try (OutputStream out = new GZIPOutputStream(
                new FileOutputStream(path.toFile()))) {
            MAPPER.writeValue(out, root);
        }
    }

    /** Load an index from a gzip-compressed JSON file; entries without a chunk index are also accepted. */
    public static MibEmbeddingIndex load(Path path) throws IOException {
        MibEmbeddingIndex index = new MibEmbeddingIndex();
        JsonNode root;
        try (InputStream in = new GZIPInputStream(
                new FileInputStream(path.toFile()))) {
            root = MAPPER.readTree(in);
        }

        // A file with no modelId loads with an empty one, which will not equal any client's model
        // ID.
        index.modelId = root.has("modelId") ? root.get("modelId").stringValue() : "";

        JsonNode arr = root.get("entries");
        if (arr != null) {
            Map<String, Integer> nextChunkIdxByOid = new HashMap<>();
            for (JsonNode e : arr) {
                String oid      = e.get("oid").stringValue();
                String name     = e.get("name").stringValue();
                String type     = e.get("type").stringValue();
                String syntax   = e.get("syntax").stringValue();
                String desc     = e.has("description") ? e.get("description").stringValue() : null;
                // Without a stored chunkIdx, number the entries of each OID in file order
                int chunkIdx = e.has("chunkIdx")
                        ? e.get("chunkIdx").intValue()
                        : nextChunkIdxByOid.getOrDefault(oid, 0);
                nextChunkIdxByOid.put(oid, chunkIdx + 1);

                JsonNode vectorNode = e.get("vector");
                float[] vec = new float[vectorNode.size()];
                for (int i = 0; i < vec.length; i++) {
                    // JSON numbers are read as doubles and narrowed to float, matching the float
                    // vectors written by save.
                    vec[i] = (float) vectorNode.get(i).doubleValue();
                }
                String key = chunkKey(oid, chunkIdx);
                index.entries.put(key, new IndexEntry(oid, chunkIdx, name, type, syntax, desc));
                index.vectors.put(key, vec);
            }
        }
        return index;
    }

    /** Number of indexed chunk entries. */
    public synchronized int size() { return entries.size(); }

    /** Whether the index is empty. */
    public synchronized boolean isEmpty() { return entries.isEmpty(); }

    /** The model ID recorded in this index. */
    public synchronized String getModelId() { return modelId; }

    /** Replace this index's in-memory state with a copy of {@code source}. */
    public synchronized void copyFrom(MibEmbeddingIndex source) {
        // The source monitor is taken inside this one, so two indexes copying from each other at
        // once on separate threads can deadlock.
        synchronized (source) {
            vectors.clear();
            // Vector arrays are shared with the source, not cloned; mutating one array would
            // affect both indexes.
            vectors.putAll(source.vectors);
            entries.clear();
            entries.putAll(source.entries);
            modelId = source.modelId;
        }
    }

    // ------------------------------------------------------------------
    // Internal helpers
    // ------------------------------------------------------------------

    private static String oidOf(SmiObject obj) {
        // Objects without an OID fall back to their name, so the key space mixes dotted OIDs and
        // plain names.
        return obj.getOID() != null ? obj.getOID().toDottedString() : obj.getObjectName();
    }

    private static String chunkKey(String oid, int chunkIdx) {
        return oid + "#" + chunkIdx;
    }

    private void upsertChunk(SmiObject obj, String oid, int chunkIdx,
                             String chunkText, float[] vec) {
        String snippet = null;
        if (chunkText != null && !chunkText.isBlank()) {
            String trimmed = chunkText.strip();
            // Example: a 620-character chunk is stored as its first 500 characters plus "...", 503
            // in all.
            snippet = trimmed.length() > SNIPPET_CHARS
                    ? trimmed.substring(0, SNIPPET_CHARS) + "..."
                    : trimmed;
        }
        String typeStr   = obj.getType()   != null ? obj.getType().name()                     : "UNKNOWN";
        String syntaxStr = obj.getSyntax() != null ? obj.getSyntax().getSyntaxClause()        : "UNKNOWN";
        String key = chunkKey(oid, chunkIdx);
        entries.put(key, new IndexEntry(oid, chunkIdx, obj.getObjectName(), typeStr, syntaxStr, snippet));
        vectors.put(key, vec);
    }

    private void removeOid(String oid) {
        String prefix = oid + "#";
        entries.keySet().removeIf(k -> k.startsWith(prefix));
        vectors.keySet().removeIf(k -> k.startsWith(prefix));
    }

    private static float cosineSimilarity(float[] a, float[] b) {
        float dot = 0f, normA = 0f, normB = 0f;
        // Vectors of different lengths are compared over the shared prefix only, and a zero or
        // near-zero norm scores 0 instead of dividing by zero.
        int len = Math.min(a.length, b.length);
        for (int i = 0; i < len; i++) {
            dot   += a[i] * b[i];
            normA += a[i] * a[i];
            normB += b[i] * b[i];
        }
        double denom = Math.sqrt(normA) * Math.sqrt(normB);
        return denom < 1e-8 ? 0f : (float)(dot / denom);
    }
}
