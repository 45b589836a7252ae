/*
 * Builds JSON text from SMI objects by hand with StringBuilder, without a JSON library. toJson
 * picks a writer by the object's runtime type. Most type writers first call appendObject for the
 * shared fields and then add their own, while nested lists go through small builders that return
 * finished JSON fragments. Each scalar field goes through appendField, whose separator check looks
 * at the builder's last character, so a writer must leave the builder ending in a newline before
 * its first field and not ending in one after a field. One static date formatter is used by every
 * call.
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
 * Holds only static methods. Output is indented by two spaces per level and has no trailing
 * newline.
 */
public class SmiObjectJsonConverter {
    
    private SmiObjectJsonConverter() {
    }
    
    /**
     * The trailing Z is literal text, not a zone offset. No time zone is set on this formatter, so
     * it formats in the JVM default zone.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
    
    /**
     * A null argument yields the bare text null, so the result is always valid as a JSON value.
     * The result opens with a brace and newline, and the first field therefore gets no leading
     * comma.
     */
    public static String toJson(SmiObject smiObject) {
        if (smiObject == null) {
            return "null";
        }
        
        StringBuilder sb = new StringBuilder();
        sb.append("{\n");
        
        // Cases are tried top to bottom and the first match wins. Any object that matches none of
        // the listed types, including a plain SmiObject, gets only the shared fields from
        // appendObject.
        switch (smiObject) {
            case SmiAgentCapabilities agentCapabilities -> appendAgentCapabilities(sb, agentCapabilities);
            case SmiModuleCompliance moduleCompliance ->  appendModuleCompliance(sb, moduleCompliance);
            case SmiModuleIdentity moduleIdentity -> appendModuleIdentity(sb, moduleIdentity);
            case SmiNotificationType notificationType -> appendNotificationType(sb, notificationType);
            case SmiObjectType objectType -> appendObjectType(sb, objectType);
            case SmiTextualConvention textualConvention -> appendTextualConvention(sb, textualConvention);
            case SmiModule module -> appendModule(sb, module);
            default -> appendObject(sb, smiObject);
        }
        
        // The last field is not followed by a newline, so the brace closes on the same line, as in
        // "childCount": 0}.
        sb.append("}");
        return sb.toString();
    }
    
    /**
     * Each element goes through toJson, so a null element becomes null. Two elements give
     * "[\n{...},\n{...}\n]", and an empty collection gives "[\n\n]".
     */
    public static String toJsonArray(Collection<? extends SmiObject> smiObjects) {
        if (smiObjects == null) {
            return "null";
        }
        
        StringBuilder sb = new StringBuilder();
        sb.append("[\n");
        
        Iterator<? extends SmiObject> iterator = smiObjects.iterator();
        while (iterator.hasNext()) {
            SmiObject obj = iterator.next();
            sb.append(toJson(obj));
            // The comma is written only when another element follows, so there is never a trailing
            // comma.
            if (iterator.hasNext()) {
                sb.append(",\n");
            }
        }
        
        sb.append("\n]");
        return sb.toString();
    }
    
    /**
     * Writes the fields that every SMI object shares. Subtype writers call it right after their
     * own type line, so the builder ends in a newline here and objectName is written with no comma
     * in front.
     */
    private static void appendObject(StringBuilder sb, SmiObject obj) {
        sb.append("  \"type\": \"SmiObject\",\n");
        appendField(sb, "objectName", obj.getObjectName(), true);
        appendField(sb, "oid", oidToString(obj.getOID()), true);
        // Written unquoted, so the string from getSmiSyntax goes into the output as is.
        appendField(sb, "smiSyntax", obj.getSmiSyntax(), false);
        appendField(sb, "smiType", obj.getType() != null ? obj.getType().toString() : null, true);
        appendField(sb, "description", obj.getDescription(), true);
        appendField(sb, "reference", obj.getReference(), true);
        appendField(sb, "status", obj.getStatus() != null ? obj.getStatus().toString() : null, true);
        // joinNames returns the text null for a null array. Because that is a non-null string,
        // appendField writes it raw and not as JSON null.
        appendField(sb, "asn1Comments", joinNames(obj.getAsn1Comments()), false);
        appendField(sb, "hasParent", obj.getParent() != null, false);
        // A null child list counts as 0 children, the same as an empty one.
        appendField(sb, "childCount", obj.getChildren() != null ? obj.getChildren().size() : 0, false);
    }
    
    private static void appendTextualConvention(StringBuilder sb, SmiTextualConvention tc) {
        sb.append("  \"type\": \"SmiTextualConvention\",\n");
        appendObject(sb, tc);
        // appendObject leaves the builder without a trailing newline. Appending ",\n" here makes
        // the next appendField see a newline and skip its own separator, so exactly one comma is
        // written.
        sb.append(",\n");
        appendField(sb, "displayHint", tc.getDisplayHint(), true);
        if (tc.getSyntax() != null) {
            // Nested members bypass appendField, so they must write their own leading comma and
            // newline.
            sb.append(",\n  \"syntax\": ");
            sb.append(syntaxToJson(tc.getSyntax()));
        }
    }
    
    private static void appendObjectType(StringBuilder sb, SmiObjectType objectType) {
        sb.append("  \"type\": \"SmiObjectType\",\n");
        appendObject(sb, objectType);
        sb.append(",\n");
        appendField(sb, "maxAccess", objectType.getMaxAccess() != null ? objectType.getMaxAccess().toString() : null, true);
        appendField(sb, "units", objectType.getUnits(), true);
        appendField(sb, "maxValueLength", objectType.getMaxValueLength(), false);
        appendField(sb, "minValueLength", objectType.getMinValueLength(), false);
        appendField(sb, "defaultValue", objectType.getDefaultValue(), true);
        
        if (objectType.getSyntax() != null) {
            sb.append(",\n  \"syntax\": ");
            sb.append(syntaxToJson(objectType.getSyntax()));
        }
        
        // Columns are written only as an array of object names, not as full objects. An empty list
        // leaves the key out entirely.
        if (objectType.getColumns() != null && !objectType.getColumns().isEmpty()) {
            sb.append(",\n  \"columns\": ");
            sb.append(objectTypeArrayToJson(objectType.getColumns()));
        }
        
        // Each index entry becomes a small object. See objectTypeIndexArrayToJson.
        if (objectType.getIndexObjects() != null && !objectType.getIndexObjects().isEmpty()) {
            sb.append(",\n  \"indexObjects\": ");
            sb.append(objectTypeIndexArrayToJson(objectType.getIndexObjects()));
        }
    }
    
    private static void appendNotificationType(StringBuilder sb, SmiNotificationType notif) {
        sb.append("  \"type\": \"SmiNotificationType\",\n");
        appendObject(sb, notif);
        sb.append(",\n");
        appendField(sb, "objectNames", joinNames(notif.getObjectNames()), false);
    }
    
    private static void appendModuleIdentity(StringBuilder sb, SmiModuleIdentity moduleIdentity) {
        sb.append("  \"type\": \"SmiModuleIdentity\",\n");
        appendObject(sb, moduleIdentity);
        sb.append(",\n");
        appendField(sb, "organization", moduleIdentity.getOrganization(), true);
        appendField(sb, "contactInfo", moduleIdentity.getContactInfo(), true);
        // The raw last-updated string is always written. The formatted date below is added only
        // when a parsed value exists.
        appendField(sb, "lastUpdated", moduleIdentity.getLastUpdatedString(), true);
        if (moduleIdentity.getLastUpdated() != null) {
            appendField(sb, "lastUpdatedDate", dateFormat.format(moduleIdentity.getLastUpdated().getTime()), true);
        }
        
        if (moduleIdentity.getRevisions() != null && !moduleIdentity.getRevisions().isEmpty()) {
            sb.append(",\n  \"revisions\": ");
            sb.append(revisionArrayToJson(moduleIdentity.getRevisions()));
        }
    }
    
    /**
     * Unlike the other writers, this one does not call appendObject, so name, OID and other shared
     * fields are absent. productRelease comes right after the type line and gets no leading comma.
     */
    private static void appendAgentCapabilities(StringBuilder sb, SmiAgentCapabilities agentCaps) {
        sb.append("  \"type\": \"SmiAgentCapabilities\",\n");
        appendField(sb, "productRelease", agentCaps.getProductRelease(), true);
        
        if (agentCaps.getSupportedModules() != null && !agentCaps.getSupportedModules().isEmpty()) {
            sb.append(",\n  \"supportedModules\": ");
            sb.append(supportedModulesArrayToJson(agentCaps.getSupportedModules()));
        }
    }
    
    /**
     * No ",\n" is written after appendObject because no appendField call follows. The only later
     * member carries its own leading comma.
     */
    private static void appendModuleCompliance(StringBuilder sb, SmiModuleCompliance moduleCompliance) {
        sb.append("  \"type\": \"SmiModuleCompliance\",\n");
        appendObject(sb, moduleCompliance);
        
        if (moduleCompliance.getModules() != null && !moduleCompliance.getModules().isEmpty()) {
            sb.append(",\n  \"modules\": ");
            sb.append(complianceModulesArrayToJson(moduleCompliance.getModules()));
        }
    }
    
    private static void appendModule(StringBuilder sb, SmiModule module) {
        sb.append("  \"type\": \"SmiModule\",\n");
        appendObject(sb, module);
        sb.append(",\n");
        appendField(sb, "moduleName", module.getModuleName(), true);
        appendField(sb, "sourceFilename", module.getSourceFilename(), true);
        appendField(sb, "objectNames", joinNames(module.getObjectNames()), false);
        appendField(sb, "textualConventionNames", joinNames(module.getTextualConventionNames()), false);
        
        // The imports key is left out when the list is null or empty.
        if (module.getImports() != null && !module.getImports().isEmpty()) {
            sb.append(",\n  \"imports\": ");
            sb.append(importsToJson(module.getImports()));
        }
    }
    
    /**
     * With quoted false the value is written as is, so it must already be JSON text, such as a
     * joinNames result. Like the int and boolean overloads, a comma and newline are written
     * before the field unless the builder already ends a line.
     */
    private static void appendField(StringBuilder sb, String fieldName, String value, boolean quoted) {
        appendSeparator(sb);
        sb.append("  \"").append(fieldName).append("\": ");
        // A null value becomes JSON null whatever the quoted flag says.
        if (value == null) {
            sb.append("null");
        } else if (quoted) {
            sb.append("\"").append(escape(value)).append("\"");
        } else {
            sb.append(value);
        }
    }
    
    /**
     * The quoted flag is ignored. The number is always written bare.
     */
    private static void appendField(StringBuilder sb, String fieldName, int value, boolean quoted) {
        appendSeparator(sb);
        sb.append("  \"").append(fieldName).append("\": ").append(value);
    }
    
    /**
     * As with the int overload, quoted is ignored.
     */
    private static void appendField(StringBuilder sb, String fieldName, boolean value, boolean quoted) {
        appendSeparator(sb);
        sb.append("  \"").append(fieldName).append("\": ").append(value);
    }
    
    /**
     * Adds ",\n" only when the builder is non-empty and its last character is not a newline. After
     * "{\n" nothing is added; after "  \"a\": 1" the text ",\n" is added. An empty builder gets
     * nothing.
     */
    private static void appendSeparator(StringBuilder sb) {
        if (sb.length() > 0 && sb.charAt(sb.length() - 1) != '\n') {
            sb.append(",\n");
        }
    }
    
    /**
     * Backslashes are replaced first, so the backslashes added for quotes and control characters
     * are not doubled again. For example, a"b becomes a\"b. Only these five characters are
     * changed.
     */
    private static String escape(String s) {
        if (s == null) return null;
        return s.replace("\\", "\\\\")
                .replace("\"", "\\\"")
                .replace("\n", "\\n")
                .replace("\r", "\\r")
                .replace("\t", "\\t");
    }
    
    private static String oidToString(OID oid) {
        return oid != null ? oid.toString() : null;
    }
    
    /**
     * Produces a one-line JSON array. For example, {"a", null} gives ["a", null], with null
     * elements written bare, and an empty array gives []. A null array gives the text null.
     */
    private static String joinNames(String[] array) {
        if (array == null) return "null";
        
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        for (int i = 0; i < array.length; i++) {
            if (array[i] != null) {
                sb.append("\"").append(escape(array[i])).append("\"");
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
    
    /**
     * Same format as the array overload, with elements separated by a comma and a space. For
     * example, [x, y] gives ["x", "y"].
     */
    private static String joinNames(List<String> list) {
        if (list == null) return "null";
        
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        for (int i = 0; i < list.size(); i++) {
            sb.append("\"").append(escape(list.get(i))).append("\"");
            if (i < list.size() - 1) {
                sb.append(", ");
            }
        }
        sb.append("]");
        return sb.toString();
    }
    
    /**
     * Called only after a null check on the syntax. The type is written through its string form
     * inside quotes. The elements array is present only when there is at least one element.
     */
    private static String syntaxToJson(SmiSyntax syntax) {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append("\"syntaxType\": \"").append(syntax.getType()).append("\"");
        
        if (syntax.getElements() != null && !syntax.getElements().isEmpty()) {
            sb.append(", \"elements\": [");
            List<SmiSyntaxElement> elements = syntax.getElements();
            for (int i = 0; i < elements.size(); i++) {
                SmiSyntaxElement element = elements.get(i);
                sb.append("{\"label\": \"").append(escape(element.getLabel())).append("\"");
                // The numeric value is written as a JSON string, so -1 comes out as "-1", not as a
                // number.
                sb.append(", \"value\": \"").append(escape(Long.toString(element.getValue()))).append("\"");
                sb.append("}");
                if (i < elements.size() - 1) {
                    sb.append(", ");
                }
            }
            sb.append("]");
        }
        
        sb.append("}");
        return sb.toString();
    }
    
    /**
     * Callers pass only non-empty lists, but a null list still yields the text null.
     */
    private static String objectTypeArrayToJson(List<SmiObjectType> columns) {
        if (columns == null) return "null";
        
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        for (int i = 0; i < columns.size(); i++) {
            sb.append("\"").append(columns.get(i).getObjectName()).append("\"");
            if (i < columns.size() - 1) {
                sb.append(", ");
            }
        }
        sb.append("]");
        return sb.toString();
    }
    
    /**
     * Entries sit on their own lines, indented four spaces, and the closing bracket is indented
     * two spaces to line up with the field key.
     */
    private static String objectTypeIndexArrayToJson(List<SmiObjectTypeIndex> indexObjects) {
        if (indexObjects == null) return "null";
        
        StringBuilder sb = new StringBuilder();
        sb.append("[\n");
        for (int i = 0; i < indexObjects.size(); i++) {
            SmiObjectTypeIndex index = indexObjects.get(i);
            sb.append("    {\"name\": \"").append(index.getObjectName()).append("\"");
            // impliedLength is written only when index information exists. Otherwise the entry
            // holds just the name.
            if (index.getIndexInfo() != null) {
                sb.append(", \"impliedLength\": ").append(index.getIndexInfo().hasImpliedLength());
            }
            sb.append("}");
            if (i < indexObjects.size() - 1) {
                sb.append(",\n");
            }
        }
        sb.append("\n  ]");
        return sb.toString();
    }
    
    /**
     * There is no null check here. The only caller passes a list only when it is non-null and
     * non-empty. An empty list would give "[\n\n  ]".
     */
    private static String revisionArrayToJson(List<SmiRevision> revisions) {
        StringBuilder sb = new StringBuilder();
        sb.append("[\n");
        for (int i = 0; i < revisions.size(); i++) {
            SmiRevision revision = revisions.get(i);
            // The date is taken from the revision string as given, not from the shared formatter.
            sb.append("    {\"date\": \"").append(revision.getRevisionString()).append("\"");
            if (revision.getDescription() != null) {
                sb.append(", \"description\": \"").append(escape(revision.getDescription())).append("\"");
            }
            sb.append("}");
            if (i < revisions.size() - 1) {
                sb.append(",\n");
            }
        }
        sb.append("\n  ]");
        return sb.toString();
    }
    
    /**
     * Called only with a non-null, non-empty list. Each entry holds the module name and its
     * included groups, and variationCount appears only when there is at least one variation.
     */
    private static String supportedModulesArrayToJson(List<SmiSupportedModule> supportedModules) {
        StringBuilder sb = new StringBuilder();
        sb.append("[\n");
        for (int i = 0; i < supportedModules.size(); i++) {
            SmiSupportedModule module = supportedModules.get(i);
            sb.append("    {\"moduleName\": \"").append(module.getModuleName()).append("\"");
            // joinNames yields the text null when the group names are null.
            sb.append(", \"includedGroups\": ").append(joinNames(module.getIncludedGroupNames()));
            if (module.getVariations() != null && !module.getVariations().isEmpty()) {
                sb.append(", \"variationCount\": ").append(module.getVariations().size());
            }
            sb.append("}");
            if (i < supportedModules.size() - 1) {
                sb.append(",\n");
            }
        }
        sb.append("\n  ]");
        return sb.toString();
    }
    
    /**
     * Called only with a non-null, non-empty list. Each entry starts with its mandatory groups.
     * objectComplianceCount is written only when at least one object compliance exists, so a
     * missing key means zero or null.
     */
    private static String complianceModulesArrayToJson(List<SmiComplianceModule> modules) {
        StringBuilder sb = new StringBuilder();
        sb.append("[\n");
        for (int i = 0; i < modules.size(); i++) {
            SmiComplianceModule module = modules.get(i);
            sb.append("    {\"mandatoryGroups\": ").append(joinNames(module.getMandatoryGroupNames()));
            if (module.getObjectCompliances() != null && !module.getObjectCompliances().isEmpty()) {
                sb.append(", \"objectComplianceCount\": ").append(module.getObjectCompliances().size());
            }
            sb.append("}");
            if (i < modules.size() - 1) {
                sb.append(",\n");
            }
        }
        sb.append("\n  ]");
        return sb.toString();
    }
    
    /**
     * Called only with a non-null, non-empty list. Each import becomes an object with the source
     * module name and the imported object names as an array.
     */
    private static String importsToJson(List<SmiImport> imports) {
        StringBuilder sb = new StringBuilder();
        sb.append("[\n");
        for (int i = 0; i < imports.size(); i++) {
            SmiImport imp = imports.get(i);
            sb.append("    {\"module\": \"").append(imp.getSourceModuleName()).append("\"");
            sb.append(", \"objects\": ").append(joinNames(imp.getImportedObjectNames())).append("}");
            if (i < imports.size() - 1) {
                sb.append(",\n");
            }
        }
        sb.append("\n  ]");
        return sb.toString();
    }
}
