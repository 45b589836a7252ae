package com.talvador.smi.util.json;

import com.talvador.smi.SmiObject;
import com.talvador.smi.SmiObjectFilter;
import com.talvador.smi.SmiType;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Matches SmiObject structures against JSON patterns, supporting regular expression patterns
 * for string values and exact matches for non-string values. This class allows for flexible
 * matching where pattern JSON can contain regex patterns that should match corresponding
 * values in the actual data.
 *
 * This matcher is designed to validate SmiObject structures against expected JSON patterns
 * where patterns may contain regex for string values while special handling of array patterns:
 * - Empty array: expects actual array to be empty
 * - Single-element array: validates all elements of actual array against this pattern
 * - Multi-element array: requires exact length and element-wise matching
 *
 * Example usage:
 * <pre>
 * String pattern = "{\"name\": \".*Table\", \"access\": \"readcreate\", \"oid\": \"1\\.3\\.6\\.1\\..*\"}";
 * String actualJson = "{\"name\": \"exampleTable\", \"access\": \"readcreate\", \"oid\": \"1.3.6.1.2.1.99.1\"}";
 *
 * boolean matches = SmiObjectJsonMatcher.quickMatch(pattern, actualJson);
 * </pre>
 *
 */
public class SmiObjectJsonMatcher implements SmiObjectFilter<SmiObject> {

    private final JSONObject pattern;
    /**
     * Shared by every match call and cleared at the start of each, so one matcher must not be used
     * from several threads at once.
     */
    private final List<String> errors = new ArrayList<>();
    private final boolean strictMode;

    /**
     * Creates a new matcher with the given pattern JSON.
     *
     * @param patternJsonString The JSON pattern string where string values may contain regex patterns
     */
    public SmiObjectJsonMatcher(String patternJsonString) {
        this(patternJsonString, false);
    }

    /**
     * Creates a new matcher with the given pattern JSON and strict mode flag.
     *
     * @param patternJsonString The JSON pattern string where string values may contain regex patterns
     * @param strictMode If true, all fields in actual JSON must be present in pattern (no extra fields allowed)
     */
    public SmiObjectJsonMatcher(String patternJsonString, boolean strictMode) {
        this.strictMode = strictMode;
        try {
            this.pattern = new JSONObject(patternJsonString);
        } catch (JSONException e) {
            // Rethrown as unchecked so a bad pattern fails when the matcher is built rather than
            // on every later match.
            throw new IllegalArgumentException("Invalid pattern JSON: " + e.getMessage(), e);
        }
    }

    /**
     * Tests if a SmiObject matches the pattern.
     *
     * @param smiObject The SmiObject to test
     * @return true if the SmiObject matches the pattern, false otherwise
     */
    public boolean matches(SmiObject smiObject) {
        // Cleared here and again by the string overload, so only the errors of this call remain.
        errors.clear();
        if (smiObject == null) {
            errors.add("SmiObject is null");
            return false;
        }
        String actualJson = SmiObjectJsonConverter.toJson(smiObject);
        return matches(actualJson);
    }

    /**
     * Tests if a JSON string matches the pattern.
     *
     * @param actualJsonString The actual JSON string to test
     * @return true if the JSON matches the pattern, false otherwise
     */
    public boolean matches(String actualJsonString) {
        errors.clear();

        // A JSON literal null, even with surrounding whitespace, is reported as null input rather
        // than as a parse error.
        if (actualJsonString == null || actualJsonString.trim().equals("null")) {
            errors.add("Actual JSON is null");
            return false;
        }

        try {
            JSONObject actualJson = new JSONObject(actualJsonString);
            return matchObjects(pattern, actualJson, "");
        } catch (JSONException e) {
            errors.add("Invalid actual JSON: " + e.getMessage());
            return false;
        }
    }

    /**
     * Gets all error messages from the last test.
     *
     * @return List of error messages (empty if last test passed)
     */
    public List<String> getMatchErrors() {
        // Returns a copy so callers cannot alter the list the next match will clear.
        return new ArrayList<>(errors);
    }

    /**
     * Gets a formatted string of all errors.
     *
     * @return Formatted error string
     */
    public String getMatchErrorsAsString() {
        if (errors.isEmpty()) {
            return "No errors";
        }

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < errors.size(); i++) {
            // Numbers start at 1, e.g. two errors give "1. ..." and "2. ..." each ending in a
            // newline.
            sb.append(i + 1).append(". ").append(errors.get(i)).append("\n");
        }
        return sb.toString();
    }

    /**
     * Recursively matches two JSON objects.
     */
    private boolean matchObjects(JSONObject pattern, JSONObject actual, String path) {
        boolean matches = true;

        for (String key : pattern.keySet()) {
            // Builds dotted paths, e.g. "syntax.type" for key "type" under "syntax", with no
            // leading dot at the top level.
            String currentPath = path.isEmpty() ? key : path + "." + key;

            if (!actual.has(key)) {
                errors.add("Missing field: " + currentPath);
                matches = false;
                // Keeps checking the remaining keys so that one call reports every missing or
                // mismatched field.
                continue;
            }

            Object patternValue = pattern.get(key);
            Object actualValue = actual.get(key);

            if (!matchValues(patternValue, actualValue, currentPath)) {
                // No early return, so errors from all sibling fields are collected before the
                // result is known.
                matches = false;
            }
        }

        // In strict mode, check for extra fields in actual object
        if (strictMode) {
            // Applied at every nesting level, including objects reached through arrays.
            for (String actualKey : actual.keySet()) {
                if (!pattern.has(actualKey)) {
                    String currentPath = path.isEmpty() ? actualKey : path + "." + actualKey;
                    errors.add("Unexpected field in actual JSON: " + currentPath);
                    matches = false;
                }
            }
        }

        return matches;
    }

    /**
     * Matches two values which can be of different types.
     */
    private boolean matchValues(Object patternValue, Object actualValue, String path) {
        // Handle null values
        if (patternValue == JSONObject.NULL && actualValue == JSONObject.NULL) {
            // Two JSON nulls match, and a null on only one side never matches, even against a ".*"
            // pattern.
            return true;
        }
        if (patternValue == JSONObject.NULL || actualValue == JSONObject.NULL) {
            errors.add("Null mismatch at " + path + ": pattern=" + patternValue + ", actual=" + actualValue);
            return false;
        }

        // Handle arrays
        if (patternValue instanceof JSONArray && actualValue instanceof JSONArray) {
            // An array matched against a non-array falls through to the scalar comparison of their
            // string forms.
            return matchArrays((JSONArray) patternValue, (JSONArray) actualValue, path);
        }

        // Handle objects
        if (patternValue instanceof JSONObject && actualValue instanceof JSONObject) {
            return matchObjects((JSONObject) patternValue, (JSONObject) actualValue, path);
        }

        // Handle scalar values
        return matchScalars(patternValue, actualValue, path);
    }

    /**
     * Matches two JSON arrays with special handling of single-element arrays and empty arrays.
     * If pattern (expected value) is: - empty array: expect actual to be empty - single-element array: elements validate the actual array elements  -
     * otherwise: require exact length and compare element-by-element
     */
    private boolean matchArrays(JSONArray pattern, JSONArray actual, String path) {
        // Empty pattern means expect empty actual
        if (pattern.isEmpty()) {
            if (!actual.isEmpty()) {
                errors.add("Array length mismatch at " + path + ": expected empty, got " + actual.length() + " elements");
                return false;
            }
            return true;
        }

        // Single-element pattern: validate all elements of actual array against the single pattern element
        if (pattern.length() == 1) {
            // A one-element pattern also matches an empty actual array, because the loop then
            // never runs.
            Object patternElem = pattern.get(0);
            boolean allMatch = true;
            for (int i = 0; i < actual.length(); i++) {
                String elemPath = path + "[" + i + "]";
                if (!matchValues(patternElem, actual.get(i), elemPath)) {
                    allMatch = false;
                }
            }
            return allMatch;
        }

        // General case: require equal lengths and match elementwise
        if (pattern.length() != actual.length()) {
            errors.add("Array length mismatch at " + path + ": expected " + pattern.length() + ", got " + actual.length());
            return false;
        }

        boolean matches = true;
        for (int i = 0; i < pattern.length(); i++) {
            String elemPath = path + "[" + i + "]";
            if (!matchValues(pattern.get(i), actual.get(i), elemPath)) {
                matches = false;
            }
        }
        return matches;
    }

    /**
     * Matches scalar values, with regex support for strings.
     */
    private boolean matchScalars(Object patternValue, Object actualValue, String path) {
        // String forms are taken up front because mixed types, such as a string pattern against a
        // number, are compared as text below.
        String patternStr = patternValue.toString();
        String actualStr = actualValue.toString();

        // Handle boolean comparisons
        if (patternValue instanceof Boolean && actualValue instanceof Boolean) {
            if (!patternValue.equals(actualValue)) {
                errors.add("Boolean mismatch at " + path + ": expected " + patternValue + ", got " + actualValue);
                return false;
            }
            return true;
        }

        // Handle number comparisons
        if (patternValue instanceof Number && actualValue instanceof Number) {
            // Compared with equals, so values of different Number classes with equal numeric value
            // can still fail to match.
            if (!patternValue.equals(actualValue)) {
                errors.add("Number mismatch at " + path + ": expected " + patternValue + ", got " + actualValue);
                return false;
            }
            return true;
        }

        // Try regex matching for strings
        try {
            // Every pattern string is treated as a regex, so literal dots or brackets match more
            // broadly unless escaped, as in "1\\.3\\.6\\.1\\..*".
            Pattern regex = Pattern.compile(patternStr);
            // Uses matches(), so the whole value must match, not just a part of it.
            if (regex.matcher(actualStr).matches()) {
                return true;
            } else {
                errors.add("Regex mismatch at " + path + ": pattern '" + patternStr + "' does not match '" + actualStr + "'");
                return false;
            }
        } catch (PatternSyntaxException e) {
            // If not a valid regex, do exact string match
            if (!patternStr.equals(actualStr)) {
                // Reached only when the pattern is not a valid regex; then only an exact string
                // compare decides.
                errors.add("Value mismatch at " + path + ": expected '" + patternStr + "', got '"
                       + actualStr + "' (and pattern is not valid regex: " + e.getMessage() + ")");
                return false;
            }
            return true;
        }
    }

    /**
     * Static convenience method for quick matching.
     *
     * @param patternJson The pattern JSON string
     * @param smiObject The SmiObject to test
     * @return true if matches, false otherwise
     */
    public static boolean quickMatch(String patternJson, SmiObject smiObject) {
        // A new matcher per call; any match errors are lost once it returns.
        SmiObjectJsonMatcher matcher = new SmiObjectJsonMatcher(patternJson);
        return matcher.matches(smiObject);
    }

    /**
     * Static convenience method for quick matching.
     *
     * @param patternJson The pattern JSON string
     * @param actualJson The actual JSON string
     * @return true if matches, false otherwise
     */
    public static boolean quickMatch(String patternJson, String actualJson) {
        SmiObjectJsonMatcher matcher = new SmiObjectJsonMatcher(patternJson);
        return matcher.matches(actualJson);
    }


    /**
     * Returns true when this filter passes. Delegates to {@link #matches(SmiObject)}.
     *
     * @param smiObject the SmiObject to check
     * @return {@code true} if the filter passes, {@code false} if it rejects
     */
    @Override
    public boolean passesFilter(SmiObject smiObject) {
        return matches(smiObject);
    }

    /**
     * Checks the SmiType's name against the pattern's "type" field, as a regex or, if that is
     * not a valid regex, as an exact string.
     *
     * @param  smiType the SmiType to check
     * @return true when this filter passes; also true if the type is null or the pattern has no (or a null) "type" field
     */
    @Override
    public boolean passesFilter(SmiType smiType) {
        errors.clear();
        if (smiType == null) {
            return true;
        }

        // Check if pattern contains "type" field
        if (!pattern.has("type")) {
            errors.add("Pattern JSON does not contain a 'type' field");
            // Passes but still records an error, so getMatchErrors is not empty after this pass.
            return true; // Pass the filter if pattern doesn't specify a type
        }

        // Get the type pattern from the pattern JSON
        Object typePattern = pattern.get("type");
        if (typePattern == null || typePattern == JSONObject.NULL) {
            return true; // Pass the filter if type pattern is null
        }
        String patternString = typePattern.toString();

        // Compare the SmiType's name with the pattern using regex matching
        String actualTypeName = smiType.name();
        try {
            Pattern regex = Pattern.compile(patternString);
            // Matched against the type's enum constant name, so the pattern must use that
            // spelling.
            if (regex.matcher(actualTypeName).matches()) {
                return true;
            } else {
                errors.add("Type regex mismatch: pattern '" + patternString + "' does not match '" + actualTypeName + "'");
                return false;
            }
        } catch (PatternSyntaxException e) {
            // If not a valid regex, do exact string match
            if (!patternString.equals(actualTypeName)) {
                errors.add("Type mismatch: expected '" + patternString + "', got '" + actualTypeName + "' (and pattern is not valid regex: " + e.getMessage() + ")");
                return false;
            }
            return true;
        }
    }
}
