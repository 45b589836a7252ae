package org.snmp4j.mcp.tool.snmp;

import com.talvador.smi.SmiManager;
import com.talvador.smi.SmiObjectType;

import java.text.ParseException;
import java.util.Locale;
import java.util.Set;

import org.snmp4j.log.LogAdapter;
import org.snmp4j.log.LogFactory;
import org.snmp4j.smi.AbstractVariable;
import org.snmp4j.smi.AssignableFromString;
import org.snmp4j.smi.Counter32;
import org.snmp4j.smi.Counter64;
import org.snmp4j.smi.Gauge32;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.Null;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.Opaque;
import org.snmp4j.smi.TimeTicks;
import org.snmp4j.smi.Variable;

/**
 * Static utility class for parsing string representations of SNMP values into
 * typed {@link Variable} instances.
 * <p>
 * Resolution order in {@link #parse}:
 * </p>
 * <ol>
 *   <li>An inline {@code alias:value} prefix, where the alias is one of the type names of the
 *       request schema's "type" enum (any case): parsed by {@link #parseByType}.</li>
 *   <li>{@link SmiManager#parse(OID, String)} — resolves by OID via loaded MIB
 *       module data, including TEXTUAL-CONVENTION subtypes.</li>
 *   <li>{@link SmiManager#findSmiObjectType(OID)} — obtain the OID's declared
 *       {@link com.talvador.smi.SmiObjectType}, create a {@link Variable} from it
 *       and retry parsing with that variable's syntax.</li>
 *   <li><b>No-SmiManager fallback</b> (no MIBs loaded, or OID not resolvable):
 *       the value is returned as {@link OctetString}.</li>
 * </ol>
 * <p>
 * {@link #parseByType} provides a secondary API for callers that know the SMI
 * type but not the exact OID.
 * </p>
 */
public final class SnmpVariableParser {

    private static final LogAdapter LOGGER =
            LogFactory.getLogger(SnmpVariableParser.class.getName());

    /** The type names of the request schema's "type" enum, in lower case: the inline prefixes. */
    private static final Set<String> TYPE_PREFIXES = Set.of("string", "hexstring", "opaque", "integer", "integer32",
            "int", "gauge32", "gauge", "unsigned32", "counter32", "counter", "counter64", "timeticks", "ipaddress", "ip",
            "oid", "null", "octetstring");

    private SnmpVariableParser() {}

    /**
     * Parses a string value into a typed {@link Variable} for the given OID.
     * <p>
     * A value with an inline type prefix ({@code integer:42}) is parsed for that type. Otherwise
     * uses {@link SmiManager#parse(OID, String)} so that loaded MIB type
     * information (including TEXTUAL-CONVENTION subtypes such as DisplayString,
     * TruthValue, etc.) is honoured.  When no MIB type is available for the
     * OID, falls back to {@link OctetString}.
     * </p>
     *
     * @param oid         the target object OID
     * @param valueString the string representation of the value
     * @param smiManager  the SmiManager for type-aware parsing;
     *                    may be {@code null}
     * @return a parsed Variable; {@code OctetString} when no MIB type is known
     */
    public static Variable parse(OID oid, String valueString, SmiManager smiManager) {
        int colon = valueString.indexOf(':');
        if (colon > 0 && TYPE_PREFIXES.contains(valueString.substring(0, colon).toLowerCase(Locale.ROOT))) {
            return parseByType(valueString.substring(0, colon), valueString.substring(colon + 1));
        }
        if (smiManager != null) {
            try {
                // Primary: parse using MIB type info for this OID
                Variable var = smiManager.parse(oid, valueString);
                // A null result falls through to the OctetString fallback, the same as having no
                // SmiManager.
                if (var != null) {
                    if (LOGGER.isDebugEnabled()) {
                        LOGGER.debug("parse: oid=" + oid +
                                " resolved by SmiManager to " +
                                var.getSyntaxString() + "='" + var + "'");
                    }
                    return var;
                }
            } catch (ParseException e) {
                // SmiManager found no match via OID-based lookup; try SmiObjectType
                SmiObjectType type = smiManager.findSmiObjectType(oid);
                if (type != null) {
                    if (LOGGER.isDebugEnabled()) {
                        LOGGER.debug("parse: oid=" + oid +
                                " SmiManager parse failed, retrying via SmiObjectType '" +
                                type.getObjectName() + "' syntax");
                    }
                    // The created variable only supplies the declared syntax number; the value
                    // itself is produced by the syntax-based parse below.
                    Variable var = type.createNewVariable();
                    try {
                        var = smiManager.parse(var.getSyntax(), valueString);
                        if (LOGGER.isDebugEnabled()) {
                            LOGGER.debug("parse: oid=" + oid +
                                    " resolved via SmiObjectType syntax to " +
                                    var.getSyntaxString() + "='" + var + "'");
                        }
                        return var;
                    } catch (ParseException ex) {
                        // A value that fails to parse against the OID's declared syntax is
                        // reported as an unchecked exception rather than falling back to
                        // OctetString, so callers see the mismatch.
                        throw new RuntimeException(ex);
                    }
                }
            }
        }
        // No SmiManager or no MIB type found for this OID — default to string
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("parse: oid=" + oid +
                    " no SmiManager resolution, falling back to OctetString for value='" + valueString + "'");
        }
        // Reached with no SmiManager, when the primary parse returns null, or when the primary
        // parse throws and the OID has no SmiObjectType, so any text becomes a raw string value.
        return new OctetString(valueString);
    }

    // ── Package-private API ───────────────────────────────────────────────────

    /**
     * Parses a string value into the {@link Variable} type corresponding to
     * a named SMI type.  Resolves unknown type names via {@link AbstractVariable#getSyntaxFromString}
     * and {@link AbstractVariable#createFromSyntax}, so any concrete SMIv2
     * variable class is supported without an explicit enumeration.
     *
     * @param smiType  SMI type name (string, int, counter32, ipaddress, oid, …)
     * @param rawValue the string representation of the value
     * @return a typed Variable instance, or {@code null} if the type name is not recognised
     */
    static Variable parseByType(String smiType, String rawValue) {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("parseByType: type='" + smiType + "' value='" + rawValue + "'");
        }
        Variable var;
        // Matching ignores case under the root locale, so "INT" and "int" pick the same branch
        // regardless of the default locale.
        switch (smiType.toLowerCase(Locale.ROOT)) {
            case "string", "s", "octetstring" ->
                var = new OctetString(rawValue);
            // Colons, dashes and spaces are stripped before pairing, so "0a:1b", "0a-1b" and "0a
            // 1b" all yield the two bytes 0x0a 0x1b.
            case "hexstring", "hex", "x" ->
                var = OctetString.fromHexStringPairs(rawValue.replace(":", "").replace("-", "").replace(" ", ""));
            case "decstring", "dec", "d" ->
                var = OctetString.fromString(rawValue, '.', 10);
            // Octets are given in base 2 and separated by single spaces.
            case "binstring", "bin", "b" ->
                var = OctetString.fromString(rawValue, ' ', 2);
            case "opaque" -> {
                byte[] bytes = OctetString.fromHexStringPairs(rawValue.replace(":", "").replace("-", "").replace(" ", "")).getValue();
                var = new Opaque(bytes);
            }
            // The numeric branches parse through setValue on an empty instance, so a malformed
            // number surfaces as that setter's exception, not as a null return.
            case "integer", "integer32", "int", "i" -> {
                Integer32 i = new Integer32(); i.setValue(rawValue); var = i;
            }
            case "gauge32", "gauge", "unsigned32", "unsigned", "uint", "g" -> {
                Gauge32 g = new Gauge32(); g.setValue(rawValue); var = g;
            }
            case "counter32", "counter", "c" -> {
                Counter32 c = new Counter32(); c.setValue(rawValue); var = c;
            }
            case  "counter64", "c64" -> {
                Counter64 c = new Counter64(); c.setValue(rawValue); var = c;
            }
            case "timeticks", "t", "tt" -> {
                TimeTicks t = new TimeTicks(); t.setValue(rawValue); var = t;
            }
            case "ipaddress", "ip", "a" ->
                var = new IpAddress(rawValue);
            case "oid", "o" ->
                var = new OID(rawValue);
            case "null", "n" ->
                var = new Null();
            default -> {
                // Names not listed above go to the generic SMI name lookup, which returns null
                // rather than throwing for unknown names.
                var = parseByCanonicalName(smiType, rawValue);
            }
        }
        return var;
    }

    /**
     * Resolves a canonical SMIv2 type name via
     * {@link AbstractVariable#getSyntaxFromString} and instantiates via
     * {@link AbstractVariable#createFromSyntax}, then sets the value.
     * Falls back to {@code null} if the name is not recognised.
     */
    private static Variable parseByCanonicalName(String typeName, String raw) {
        try {
            int syntax = AbstractVariable.getSyntaxFromString(typeName);
            Variable var = AbstractVariable.createFromSyntax(syntax);
            if (var == null) {
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("parseByCanonicalName: type='" + typeName +
                            "' not resolvable to a Variable");
                }
                return null;
            }
            // Types that cannot take a string keep their default value and are still returned.
            if (var instanceof AssignableFromString afs) {
                afs.setValue(raw);
            }
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("parseByCanonicalName: type='" + typeName +
                        "' resolved to " + var.getSyntaxString() + "='" + var + "'");
            }
            return var;
        } catch (IllegalArgumentException e) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("parseByCanonicalName: type='" + typeName + "' unknown canonical SMIv2 name");
            }
            return null;
        }
    }
}
