/*
 * Turns parsed SMI definitions into JSON text, built by hand in a StringBuilder. toJson picks a
 * per-type appender by runtime type. Each appender writes the "type" key, then usually the common
 * fields from appendBaseFields, then its own fields, while format helpers render nested lists into
 * strings that are inserted as raw JSON. Commas between top-level keys are managed by separate(),
 * which inspects the last two characters written, so every field must end either on its value or
 * on ",\n". The only shared state is the date formatter, and every use locks on it.
 */
package com.talvador.smi.util.json;

import com.talvador.smi.SmiAgentCapabilities;
import com.talvador.smi.SmiComplianceModule;
import com.talvador.smi.SmiImport;
import com.talvador.smi.SmiModule;
import com.talvador.smi.SmiModuleCompliance;
import com.talvador.smi.SmiModuleIdentity;
import com.talvador.smi.SmiNotificationType;
import com.talvador.smi.SmiObject;
import com.talvador.smi.SmiObjectType;
import com.talvador.smi.SmiObjectTypeIndex;
import com.talvador.smi.SmiRevision;
import com.talvador.smi.SmiSupportedModule;
import com.talvador.smi.SmiSyntax;
import com.talvador.smi.SmiSyntaxElement;
import com.talvador.smi.SmiTextualConvention;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.snmp4j.smi.OID;

/**
 * Utility class for converting SmiObject instances to JSON format.
 * Creates structured JSON representations with type information and nested data.
 */
public class SmiObjectJsonConverter {

    /**
     * Only static members exist, so no instances are created.
     */
    private SmiObjectJsonConverter() {}

    /**
     * SimpleDateFormat is not thread-safe, so every use synchronizes on this shared instance; the
     * Z in the pattern is a quoted literal letter, and the formatter keeps the JVM default time
     * zone.
     */
    private static final SimpleDateFormat ISO_DATE_FORMAT =
            new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");

    /**
     * Converts a single SmiObject to JSON format with type information.
     *
     * @param smiObject the SMI object to convert
     * @return JSON representation as a String
     */
    public static String toJson(SmiObject smiObject) {
        // A null object yields the JSON literal null rather than an empty object, so a null
        // element in toJsonArray still gives valid JSON.
        if (smiObject == null) {
            return "null";
        }

        StringBuilder json = new StringBuilder();
        json.append("{\n");

        // Cases are tried in order; SmiModuleIdentity is a subtype of SmiModule, so its case must
        // stay first because the compiler rejects a subtype pattern that follows its supertype,
        // and any unlisted type gets only the common fields.
        switch (smiObject) {
            case SmiAgentCapabilities smiAgentCapabilities -> appendAgentCapabilitiesFields(json, smiAgentCapabilities);
            case SmiModuleCompliance smiModuleCompliance -> appendModuleComplianceFields(json, smiModuleCompliance);
            case SmiModuleIdentity smiModuleIdentity -> appendModuleIdentityFields(json, smiModuleIdentity);
            case SmiNotificationType smiNotificationType -> appendNotificationTypeFields(json, smiNotificationType);
            case SmiObjectType smiObjectType -> appendObjectTypeFields(json, smiObjectType);
            case SmiTextualConvention smiTextualConvention -> appendTextualConventionFields(json, smiTextualConvention);
            case SmiModule smiModule -> {
                json.append("  \"type\": \"SmiModule\",\n");
                appendModuleFields(json, smiModule);
            }
            default -> {
                json.append("  \"type\": \"SmiObject\",\n");
                appendBaseFields(json, smiObject);
            }
        }

        // Each appender ends on a value with no trailing comma, so the brace follows it directly,
        // as in "childCount": 0}.
        json.append("}");
        return json.toString();
    }

    /**
     * Converts a collection of SmiObjects to a JSON array.
     *
     * @param objects collection of SMI objects
     * @return JSON array representation as a String
     */
    public static String toJsonArray(Collection<? extends SmiObject> objects) {
        if (objects == null) {
            return "null";
        }

        StringBuilder json = new StringBuilder();
        json.append("[\n");

        // Elements are joined with ",\n" only between them; an empty collection gives "[\n\n]".
        Iterator<? extends SmiObject> iterator = objects.iterator();
        while (iterator.hasNext()) {
            json.append(toJson(iterator.next()));
            if (iterator.hasNext()) {
                json.append(",\n");
            }
        }

        json.append("\n]");
        return json.toString();
    }

    /**
     * Appends the fields common to all SmiObjects. The "type" key is written once, by the caller,
     * with the most specific type name, because a JSON object must not repeat a key.
     *
     * @param json the builder to append to
     * @param obj  the object to convert
     */
    private static void appendBaseFields(StringBuilder json, SmiObject obj) {
        // The type line ends in ",\n", so this first field's separate() call adds nothing and no
        // doubled comma appears.
        appendField(json, "objectName", obj.getObjectName(), true);
        appendField(json, "oid", formatOid(obj.getOID()), true);
        // The syntax is an int and is written as a JSON number.
        appendField(json, "smiSyntax", obj.getSmiSyntax(), false);
        // Enum-like values are written through toString, and a missing one becomes JSON null.
        appendField(json, "smiType", obj.getType() != null ? obj.getType().toString() : null, true);
        appendField(json, "description", obj.getDescription(), true);
        appendField(json, "reference", obj.getReference(), true);
        appendField(json, "status", obj.getStatus() != null ? obj.getStatus().toString() : null, true);
        // formatStringArray already returns JSON text, including null for a missing array, so it
        // goes in unquoted.
        appendField(json, "asn1Comments", formatStringArray(obj.getAsn1Comments()), false);
        // The int and boolean overloads take a last flag instead of a quoting flag; false writes a
        // trailing ",\n", which the next separate() then leaves alone.
        appendField(json, "hasParent", obj.getParent() != null, false);
        // childCount is passed last=true, so the common block ends right after its number, and
        // callers write their own separator before further fields.
        appendField(json, "childCount", obj.getChildren() != null ? obj.getChildren().size() : 0, true);
    }

    private static void appendObjectTypeFields(StringBuilder json, SmiObjectType obj) {
        json.append("  \"type\": \"SmiObjectType\",\n");

        appendBaseFields(json, obj);
        json.append(",\n");

        appendField(json, "maxAccess", obj.getMaxAccess() != null ? obj.getMaxAccess().toString() : null, true);
        appendField(json, "units", obj.getUnits(), true);
        appendField(json, "maxValueLength", obj.getMaxValueLength(), false);
        appendField(json, "minValueLength", obj.getMinValueLength(), false);
        appendField(json, "defaultValue", obj.getDefaultValue(), true);

        // Keys appended directly start with their own ",\n" because the text at this point always
        // ends on a value, not on a separator.
        if (obj.getSyntax() != null) {
            json.append(",\n  \"syntax\": ");
            json.append(syntaxToJson(obj.getSyntax()));
        }

        // Columns are listed by object name only, and the key is left out entirely when the list
        // is null or empty.
        if (obj.getColumns() != null && !obj.getColumns().isEmpty()) {
            json.append(",\n  \"columns\": ");
            json.append(formatObjectNames(obj.getColumns()));
        }

        if (obj.getIndexObjects() != null && !obj.getIndexObjects().isEmpty()) {
            json.append(",\n  \"indexObjects\": ");
            json.append(formatIndexObjects(obj.getIndexObjects()));
        }
    }

    private static void appendTextualConventionFields(StringBuilder json, SmiTextualConvention obj) {
        json.append("  \"type\": \"SmiTextualConvention\",\n");

        appendBaseFields(json, obj);
        json.append(",\n");

        appendField(json, "displayHint", obj.getDisplayHint(), true);

        if (obj.getSyntax() != null) {
            json.append(",\n  \"syntax\": ");
            json.append(syntaxToJson(obj.getSyntax()));
        }
    }

    private static void appendNotificationTypeFields(StringBuilder json, SmiNotificationType obj) {
        json.append("  \"type\": \"SmiNotificationType\",\n");

        appendBaseFields(json, obj);
        json.append(",\n");

        // formatStringList returns a JSON array, or null for a missing list, so the value is
        // inserted unquoted.
        appendField(json, "objectNames", formatStringList(obj.getObjectNames()), false);
    }

    private static void appendModuleFields(StringBuilder json, SmiModule obj) {
        appendBaseFields(json, obj);
        json.append(",\n");

        // These follow the common fields, so a module identity also gets them through
        // appendModuleFields.
        appendField(json, "moduleName", obj.getModuleName(), true);
        appendField(json, "sourceFilename", obj.getSourceFilename(), true);
        appendField(json, "objectNames", formatStringList(obj.getObjectNames()), false);
        appendField(json, "textualConventionNames", formatStringList(obj.getTextualConventionNames()), false);

        if (obj.getImports() != null && !obj.getImports().isEmpty()) {
            json.append(",\n  \"imports\": ");
            json.append(formatImports(obj.getImports()));
        }
    }

    private static void appendModuleIdentityFields(StringBuilder json, SmiModuleIdentity obj) {
        json.append("  \"type\": \"SmiModuleIdentity\",\n");

        // Module identity output contains every module field, including the common fields written
        // by appendBaseFields, under this one type name.
        appendModuleFields(json, obj);
        json.append(",\n");

        appendField(json, "organization", obj.getOrganization(), true);
        appendField(json, "contactInfo", obj.getContactInfo(), true);
        appendField(json, "lastUpdated", obj.getLastUpdatedString(), true);

        // The raw lastUpdated text is always written, while the ISO form is added only when a
        // parsed date exists.
        if (obj.getLastUpdated() != null) {
            String lastUpdatedDate;
            synchronized (ISO_DATE_FORMAT) {
                lastUpdatedDate = ISO_DATE_FORMAT.format(obj.getLastUpdated().getTime());
            }
            appendField(json, "lastUpdatedDate", lastUpdatedDate, true);
        }

        if (obj.getRevisions() != null && !obj.getRevisions().isEmpty()) {
            json.append(",\n  \"revisions\": ");
            json.append(formatRevisions(obj.getRevisions()));
        }
    }

    private static void appendModuleComplianceFields(StringBuilder json, SmiModuleCompliance obj) {
        json.append("  \"type\": \"SmiModuleCompliance\",\n");

        appendBaseFields(json, obj);

        // No separator is written after the common fields here; the modules key carries its own
        // leading ",\n" and is omitted when there are no modules.
        if (obj.getModules() != null && !obj.getModules().isEmpty()) {
            json.append(",\n  \"modules\": ");
            json.append(formatComplianceModules(obj.getModules()));
        }
    }

    private static void appendAgentCapabilitiesFields(StringBuilder json, SmiAgentCapabilities obj) {
        json.append("  \"type\": \"SmiAgentCapabilities\",\n");

        // This type writes no common fields, so the output holds only the type, productRelease
        // and, when present, supportedModules; separate() sees the type line ending in ",\n" and
        // adds nothing.
        appendField(json, "productRelease", obj.getProductRelease(), true);

        if (obj.getSupportedModules() != null && !obj.getSupportedModules().isEmpty()) {
            json.append(",\n  \"supportedModules\": ");
            json.append(formatSupportedModules(obj.getSupportedModules()));
        }
    }

    // Helper methods

    private static void appendField(StringBuilder json, String name, String value, boolean quoted) {
        // Null becomes JSON null whatever the quoting flag. Quoted values are escaped, while
        // unquoted ones are inserted verbatim and must already be valid JSON. A separator is
        // written before the field unless one ends the text already.
        separate(json);
        json.append("  \"").append(name).append("\": ");
        if (value == null) {
            json.append("null");
        } else if (quoted) {
            // For example, the value a"b is written as "a\"b".
            json.append("\"").append(escapeJson(value)).append("\"");
        } else {
            json.append(value);
        }
    }

    private static void appendField(StringBuilder json, String name, int value, boolean last) {
        separate(json);
        json.append("  \"").append(name).append("\": ").append(value);
        // separate() already placed any needed separator before this field, so last only controls
        // a trailing one.
        if (!last) {
            json.append(",\n");
        }
    }

    private static void appendField(StringBuilder json, String name, boolean value, boolean last) {
        separate(json);
        json.append("  \"").append(name).append("\": ").append(value);
        if (!last) {
            json.append(",\n");
        }
    }

    /**
     * Appends ",\n" unless the text ends with the opening of the object or with a separator.
     */
    private static void separate(StringBuilder json) {
        // This reads the character before the final one, so the builder must hold at least two
        // characters, which holds because every caller starts from "{\n". After "{\n" the pair is
        // { and newline and nothing is added; after a value ending in a quote, ",\n" is appended.
        char last = json.charAt(json.length() - 2);
        if ((json.charAt(json.length() - 1) != '\n') || ((last != '{') && (last != ','))) {
            json.append(",\n");
        }
    }

    private static String escapeJson(String text) {
        if (text == null) {
            return null;
        }
        // Backslashes are doubled first so that the backslashes added for quotes and control
        // characters are not doubled again; only these five characters are rewritten.
        return text.replace("\\", "\\\\")
                .replace("\"", "\\\"")
                .replace("\n", "\\n")
                .replace("\r", "\\r")
                .replace("\t", "\\t");
    }

    private static String formatOid(OID oid) {
        // Returns Java null, which appendField then writes as JSON null.
        return oid != null ? oid.toString() : null;
    }

    private static String formatStringArray(String[] array) {
        if (array == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < array.length; i++) {
            // Null elements become JSON null rather than quoted text.
            if (array[i] != null) {
                sb.append("\"").append(escapeJson(array[i])).append("\"");
            } else {
                sb.append("null");
            }
            if (i < array.length - 1) {
                sb.append(", ");
            }
        }
        sb.append("]");
        return sb.toString();
    }

    private static String formatStringList(List<String> list) {
        if (list == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < list.size(); i++) {
            // Elements are escaped and quoted on one line, so a list of a and b becomes ["a",
            // "b"].
            sb.append("\"").append(escapeJson(list.get(i))).append("\"");
            if (i < list.size() - 1) {
                sb.append(", ");
            }
        }
        sb.append("]");
        return sb.toString();
    }

    private static String formatObjectNames(List<SmiObjectType> objects) {
        if (objects == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < objects.size(); i++) {
            // Each entry is the column's object name in quotes.
            sb.append("\"").append(objects.get(i).getObjectName()).append("\"");
            if (i < objects.size() - 1) {
                sb.append(", ");
            }
        }
        sb.append("]");
        return sb.toString();
    }

    private static String formatIndexObjects(List<SmiObjectTypeIndex> objects) {
        if (objects == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder("[\n");
        for (int i = 0; i < objects.size(); i++) {
            SmiObjectTypeIndex idx = objects.get(i);
            sb.append("    {\"name\": \"").append(idx.getObjectName()).append("\"");
            if (idx.getIndexInfo() != null) {
                // impliedLength appears only when index info exists, and it is written as a JSON
                // boolean.
                sb.append(", \"impliedLength\": ").append(idx.getIndexInfo().hasImpliedLength());
            }
            sb.append("}");
            if (i < objects.size() - 1) {
                sb.append(",\n");
            }
        }
        // The closing bracket is indented two spaces to line up with the top-level keys.
        sb.append("\n  ]");
        return sb.toString();
    }

    private static String syntaxToJson(SmiSyntax syntax) {
        StringBuilder sb = new StringBuilder("{");
        // syntaxType is the string form of the syntax type, in quotes.
        sb.append("\"syntaxType\": \"").append(syntax.getType()).append("\"");

        if (syntax.getElements() != null && !syntax.getElements().isEmpty()) {
            sb.append(", \"elements\": [");
            List<SmiSyntaxElement> elements = syntax.getElements();
            for (int i = 0; i < elements.size(); i++) {
                SmiSyntaxElement elem = elements.get(i);
                sb.append("{\"label\": \"").append(escapeJson(elem.getLabel())).append("\"");
                // Enumeration values are written as quoted decimal strings, not numbers, so label
                // up with value 1 gives {"label": "up", "value": "1"}.
                sb.append(", \"value\": \"").append(escapeJson(Long.toString(elem.getValue()))).append("\"}");
                if (i < elements.size() - 1) {
                    sb.append(", ");
                }
            }
            sb.append("]");
        }

        sb.append("}");
        return sb.toString();
    }

    private static String formatImports(List<SmiImport> imports) {
        // The only caller passes a non-empty list, so there is no null check here.
        StringBuilder sb = new StringBuilder("[\n");
        for (int i = 0; i < imports.size(); i++) {
            SmiImport imp = imports.get(i);
            sb.append("    {\"module\": \"").append(imp.getSourceModuleName()).append("\"");
            sb.append(", \"objects\": ")
                    .append(formatStringList(imp.getImportedObjectNames()))
                    .append("}");
            if (i < imports.size() - 1) {
                sb.append(",\n");
            }
        }
        sb.append("\n  ]");
        return sb.toString();
    }

    private static String formatRevisions(List<SmiRevision> revisions) {
        StringBuilder sb = new StringBuilder("[\n");
        for (int i = 0; i < revisions.size(); i++) {
            SmiRevision rev = revisions.get(i);
            // The date is the revision's raw string, and a missing description leaves that key
            // out.
            sb.append("    {\"date\": \"").append(rev.getRevisionString()).append("\"");
            if (rev.getDescription() != null) {
                sb.append(", \"description\": \"").append(escapeJson(rev.getDescription())).append("\"");
            }
            sb.append("}");
            if (i < revisions.size() - 1) {
                sb.append(",\n");
            }
        }
        sb.append("\n  ]");
        return sb.toString();
    }

    private static String formatComplianceModules(List<SmiComplianceModule> modules) {
        StringBuilder sb = new StringBuilder("[\n");
        for (int i = 0; i < modules.size(); i++) {
            SmiComplianceModule mod = modules.get(i);
            sb.append("    {\"mandatoryGroups\": ")
                    .append(formatStringList(mod.getMandatoryGroupNames()));

            if (mod.getObjectCompliances() != null && !mod.getObjectCompliances().isEmpty()) {
                // Only the number of object compliances is written, and only when there is at
                // least one.
                sb.append(", \"objectComplianceCount\": ").append(mod.getObjectCompliances().size());
            }

            sb.append("}");
            if (i < modules.size() - 1) {
                sb.append(",\n");
            }
        }
        sb.append("\n  ]");
        return sb.toString();
    }

    private static String formatSupportedModules(List<SmiSupportedModule> modules) {
        StringBuilder sb = new StringBuilder("[\n");
        for (int i = 0; i < modules.size(); i++) {
            SmiSupportedModule mod = modules.get(i);
            sb.append("    {\"moduleName\": \"").append(mod.getModuleName()).append("\"");
            sb.append(", \"includedGroups\": ")
                    .append(formatStringList(mod.getIncludedGroupNames()));

            if (mod.getVariations() != null && !mod.getVariations().isEmpty()) {
                // Variations are likewise reduced to a count, present only when the list is
                // non-empty.
                sb.append(", \"variationCount\": ").append(mod.getVariations().size());
            }

            sb.append("}");
            if (i < modules.size() - 1) {
                sb.append(",\n");
            }
        }
        sb.append("\n  ]");
        return sb.toString();
    }
}
