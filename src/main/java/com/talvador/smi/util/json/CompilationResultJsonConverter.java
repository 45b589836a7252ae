/*
 * Turns a CompilationResult into a pretty-printed JSON object by hand, without a JSON library.
 * toJson reads the file name, ZIP file name, module names, error flag, ranking and every field of
 * each SmiError. It renders each part to text first, then joins the parts with two-space
 * indentation. quote and escape turn Java strings into JSON string literals, with null becoming
 * the literal null, and the order of the final appends fixes the field order of the output.
 */
package com.talvador.smi.util.json;

import com.talvador.smi.CompilationResult;
import com.talvador.smi.SmiError;

import java.util.List;

public class CompilationResultJsonConverter {

    /**
     * Private so the class is used only through its static method.
     */
    private CompilationResultJsonConverter() {
    }

    public static String toJson(CompilationResult result) {
        // A null result yields the JSON literal null rather than an object.
        if (result == null) {
            return "null";
        }

        String fileNameJson = quote(result.getFileName());
        String zipFileNameJson = quote(result.getZipFileName());

        String moduleNamesJson;
        List<String> moduleNames = result.getModuleNames();
        // A null list gives null, while an empty list gives [] because the loop never runs.
        if (moduleNames == null) {
            moduleNamesJson = "null";
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append("[");
            for (int i = 0; i < moduleNames.size(); i++) {
                sb.append("\"").append(escape(moduleNames.get(i))).append("\"");
                // A separator follows every entry except the last, so the names a and b print as
                // ["a", "b"].
                if (i < moduleNames.size() - 1) sb.append(", ");
            }
            sb.append("]");
            moduleNamesJson = sb.toString();
        }

        boolean hasErrors = result.hasErrors();
        int ranking = result.getRanking();

        String errorsJson;
        List<SmiError> errors = result.getSmiErrorList();
        // A null error list and an empty one both give [], unlike moduleNames, where null stays
        // null.
        if (errors == null || errors.isEmpty()) {
            errorsJson = "[]";
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append("[\n");
            for (int i = 0; i < errors.size(); i++) {
                SmiError err = errors.get(i);

                String errModuleName = quote(err.getModuleName());
                int errorNumber = err.getErrorNumber();
                String messageJson = quote(err.getMessage());
                String shortMsgJson = quote(err.getShortMessage());
                int row = err.getRow();
                int column = err.getColumn();
                int endRow = err.getEndRow();
                int endColumn = err.getEndColumn();
                int position = err.getPosition();
                String defectiveTextJson = quote(err.getDefectiveText());

                String expectedTextJson;
                String[] expectedText = err.getExpectedText();
                if (expectedText == null) {
                    expectedTextJson = "null";
                } else {
                    StringBuilder sb2 = new StringBuilder();
                    sb2.append("[");
                    for (int j = 0; j < expectedText.length; j++) {
                        // Null entries inside the array become the null literal rather than a
                        // quoted string.
                        sb2.append(expectedText[j] != null ? "\"" + escape(expectedText[j]) + "\"" : "null");
                        if (j < expectedText.length - 1) sb2.append(", ");
                    }
                    sb2.append("]");
                    expectedTextJson = sb2.toString();
                }

                sb.append("    {\n");
                sb.append("      \"moduleName\": ").append(errModuleName).append(",\n");
                sb.append("      \"errorNumber\": ").append(errorNumber).append(",\n");
                sb.append("      \"message\": ").append(messageJson).append(",\n");
                sb.append("      \"shortMessage\": ").append(shortMsgJson).append(",\n");
                sb.append("      \"row\": ").append(row).append(",\n");
                sb.append("      \"column\": ").append(column).append(",\n");
                sb.append("      \"endRow\": ").append(endRow).append(",\n");
                sb.append("      \"endColumn\": ").append(endColumn).append(",\n");
                sb.append("      \"position\": ").append(position).append(",\n");
                sb.append("      \"defectiveText\": ").append(defectiveTextJson).append(",\n");
                sb.append("      \"expectedText\": ").append(expectedTextJson).append("\n");
                sb.append("    }");

                if (i < errors.size() - 1) {
                    sb.append(",\n");
                }
            }
            // Each error object is indented four spaces and the closing bracket two, so the array
            // lines up under the "errors" key of the outer object.
            sb.append("\n  ]");
            errorsJson = sb.toString();
        }

        StringBuilder sb = new StringBuilder();
        sb.append("{\n");
        sb.append("  \"fileName\": ").append(fileNameJson).append(",\n");
        sb.append("  \"zipFileName\": ").append(zipFileNameJson).append(",\n");
        sb.append("  \"moduleNames\": ").append(moduleNamesJson).append(",\n");
        sb.append("  \"hasErrors\": ").append(hasErrors).append(",\n");
        sb.append("  \"ranking\": ").append(ranking).append(",\n");
        sb.append("  \"errors\": ").append(errorsJson).append("\n");
        sb.append("}");

        return sb.toString();
    }

    private static String quote(String value) {
        // Null becomes the bare literal null, which keeps it apart from the quoted string "null".
        if (value == null) {
            return "null";
        }
        return "\"" + escape(value) + "\"";
    }

    private static String escape(String value) {
        if (value == null) return null;
        // Backslashes must be replaced first, or the backslashes added for quotes and control
        // characters would be doubled again. These five characters get short escapes; other control
        // characters are written as \\u escapes.
        String escaped = value
                .replace("\\", "\\\\")
                .replace("\"", "\\\"")
                .replace("\n", "\\n")
                .replace("\r", "\\r")
                .replace("\t", "\\t");
        StringBuilder sb = new StringBuilder(escaped.length());
        for (int i = 0; i < escaped.length(); i++) {
            char c = escaped.charAt(i);
            if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
