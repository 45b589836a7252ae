package org.snmp4j.mcp.tool.mib.semantic;

import com.talvador.smi.SmiObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Formats a {@link SmiObject} description into one or more embedding texts.
 *
 * <p>Unlike naive word-count chunking, this formatter respects sentence
 * boundaries and uses a configurable overlap:
 *
 * <ol>
 *   <li>If the text fits within {@code maxWords}, return it as a single entry.
 *   <li>Otherwise split on paragraph boundaries, or on sentence boundaries if
 *       there is only one paragraph.
 *   <li>Pack segments into chunks of up to {@code maxWords} words.
 *   <li>Start each following chunk with the tail words of the previous chunk;
 *       the overlap size is {@code maxWords} times the midpoint of the minimum
 *       and maximum overlap ratios.
 * </ol>
 */
public class MibChunkFormatter {

    /** Default maximum chunk size in whitespace-delimited words. */
    public static final int    DEFAULT_MAX_WORDS = 256;
    /** Minimum overlap fraction between consecutive chunks (20 %). */
    public static final double DEFAULT_MIN_OVERLAP_RATIO = 0.20;
    /** Maximum overlap fraction between consecutive chunks (40 %). */
    public static final double DEFAULT_MAX_OVERLAP_RATIO = 0.40;

    private final int maxWords;
    private final int overlapWords;

    public MibChunkFormatter() {
        this(DEFAULT_MAX_WORDS, DEFAULT_MIN_OVERLAP_RATIO, DEFAULT_MAX_OVERLAP_RATIO);
    }

    public MibChunkFormatter(int maxWords, double minOverlapRatio, double maxOverlapRatio) {
        if (maxWords <= 1) {
            throw new IllegalArgumentException("maxWords must be > 1, got " + maxWords);
        }
        // The ratio bounds keep the overlap under half a chunk, so every chunk after the first has
        // room for at least some new text beyond the carried tail.
        if (minOverlapRatio <= 0.0 || maxOverlapRatio >= 0.5 || minOverlapRatio > maxOverlapRatio) {
            throw new IllegalArgumentException(
                    "overlap ratios must satisfy 0 < min \u2264 max < 0.5, got ["
                    + minOverlapRatio + ", " + maxOverlapRatio + "]");
        }
        this.maxWords = maxWords;
        double midRatio = (minOverlapRatio + maxOverlapRatio) / 2.0;
        // With the defaults the overlap is round(256 * 0.30) = 77 words; the floor of 1 keeps a
        // tiny maxWords from giving no overlap at all.
        this.overlapWords = Math.max(1, (int) Math.round(maxWords * midRatio));
    }

    /**
     * Return one or more chunk texts for the given object.
     * Returns an empty list if the object has no non-blank description.
     */
    public List<String> format(SmiObject obj) {
        String d = obj.getDescription();
        if (d == null || d.isBlank()) return Collections.emptyList();
        return splitIntoChunks(d.strip());
    }

    // --- internal ---

    List<String> splitIntoChunks(String text) {
        String[] allWords = text.split("\\s+");
        // Text at or under the limit is returned unchanged, so its blank lines and spacing
        // survive; only longer text gets rejoined with "\n\n".
        if (allWords.length <= maxWords) {
            return List.of(text);
        }

        // Prefer paragraph splits; fall back to sentences for single-block text.
        List<String> segments = splitParagraphs(text);
        // A single paragraph would give one oversized segment, so sentences are tried instead; a
        // single long sentence still ends up as one chunk over the limit.
        if (segments.size() < 2) {
            segments = splitSentences(text);
        }

        // Pre-compute word counts per segment.
        int[] segmentWordCounts = new int[segments.size()];
        for (int k = 0; k < segments.size(); k++) {
            segmentWordCounts[k] = wordCount(segments.get(k));
        }

        List<String> chunks = new ArrayList<>();
        int i = 0;
        String pendingOverlap = "";
        int pendingOverlapWc = 0;

        while (i < segments.size()) {
            StringBuilder sb = new StringBuilder();
            int wc = 0;

            if (!pendingOverlap.isEmpty()) {
                sb.append(pendingOverlap);
                wc = pendingOverlapWc;
            }

            boolean addedAny = false;
            while (i < segments.size()) {
                int segmentWc = segmentWordCounts[i];
                // The first segment is always taken even if it overflows, so each pass moves i
                // forward and the loop cannot stall on a segment longer than maxWords.
                if (addedAny && wc + segmentWc > maxWords) {
                    break;
                }
                if (!sb.isEmpty()) sb.append("\n\n");
                sb.append(segments.get(i));
                wc += segmentWc;
                i++;
                addedAny = true;
                // Reaching the limit exactly ends the chunk here rather than on the next pass,
                // which saves a word count check.
                if (wc >= maxWords) break;
            }

            chunks.add(sb.toString());
            // No overlap tail is built after the last chunk, so the final chunk never spawns an
            // extra chunk holding only repeated words.
            if (i >= segments.size()) break;

            // The tail comes from the whole chunk, carried overlap included, so a short chunk can
            // pass along words it itself inherited.
            pendingOverlap  = tailWords(sb.toString(), overlapWords);
            pendingOverlapWc = wordCount(pendingOverlap);
        }
        return chunks;
    }

    /** Splits text into non-empty paragraphs separated by blank lines. */
    private static List<String> splitParagraphs(String text) {
        // A blank line may hold spaces or tabs; the stray empty pieces this leaves are dropped by
        // the filter below.
        return Arrays.stream(text.split("\\n\\s*\\n+"))
                .map(String::strip)
                .filter(s -> !s.isEmpty())
                .toList();
    }

    /** Splits free-form text into best-effort sentence units. */
    private static List<String> splitSentences(String text) {
        String flat = text.replaceAll("\\s+", " ").strip();
        // A split needs end punctuation, whitespace, then an uppercase letter, an opening
        // parenthesis or a quote, so "e.g. foo" stays joined while "end. Next" splits.
        String[] parts = flat.split("(?<=[.!?])\\s+(?=[A-Z(\"'])");
        List<String> out = new ArrayList<>(parts.length);
        for (String p : parts) {
            String s = p.strip();
            if (!s.isEmpty()) out.add(s);
        }
        return out;
    }

    private static int wordCount(String text) {
        if (text == null || text.isBlank()) return 0;
        // Counts use the same whitespace rule as the size check in splitIntoChunks, so packing and
        // the threshold agree.
        return text.strip().split("\\s+").length;
    }

    /** Returns the last {@code n} whitespace-delimited words of {@code text}. */
    private static String tailWords(String text, int n) {
        String[] words = text.strip().split("\\s+");
        if (words.length <= n) return String.join(" ", words);
        return String.join(" ", Arrays.copyOfRange(words, words.length - n, words.length));
    }
}
