/*
 * Converts SNMP4J Variable values to and from Java objects and display strings for one MIB object,
 * guided by its effective syntax and an optional display hint. Each instance keeps an integer
 * syntax index, smiSyntax, which its constructor fixes; toNative, fromNative, fromString,
 * getNativeExample, isNumber and isSyntaxCompatible all switch on that index, while enum and
 * named-bit lookups go through effectiveSyntax. Whenever getDisplayHint returns a hint, values are
 * rendered through formatLong and formatString and parsed back through scanLong and scanString,
 * and an override hint takes precedence over the native one. Static helpers decode hex, binary and
 * MIB constant strings, build DEFVAL values, and render a variable binding as index, value and OID
 * text.
 */
package com.taldatec.snmp;

import com.taldatec.mib.IndexStruct;
import com.taldatec.mib.MIBEnum;
import com.taldatec.mib.MIBObject;
import com.taldatec.mib.MIBObjectType;
import com.taldatec.mib.MIBRepository;
import com.taldatec.mib.MIBSyntax;
import com.taldatec.mib.MIBTextualConvention;
import com.taldatec.mib.ObjectID;
import com.taldatec.mib.ObjectIDFormatException;
import com.taldatec.smiparser.SMI;
import com.taldatec.snmp.types.ComparableIpAddress;
import com.objectspace.jgl.Pair;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Comparator;
import java.util.StringTokenizer;

import org.snmp4j.smi.Counter32;
import org.snmp4j.smi.Counter64;
import org.snmp4j.smi.Gauge32;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.Opaque;
import org.snmp4j.smi.TimeTicks;
import org.snmp4j.smi.UnsignedInteger32;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;

/**
 * Besides converting values, an instance acts as a Comparator for the native objects it produces;
 * see compare below.
 */
public class ValueConverter implements Serializable, Comparator
{
    public static final long serialVersionUID = -9073989472934609617L;
    /**
     * Object type this converter serves; it stays null after the int and Class constructors, and
     * isWritable then reports false.
     */
    protected MIBObjectType ot;
    /**
     * Syntax consulted for enum labels and named bits; replacing it with setEffectiveSyntax does
     * not recompute smiSyntax.
     */
    protected MIBSyntax effectiveSyntax;
    /**
     * displayHint is the MIB's own hint, which the main constructor stores without its quotes; a
     * non-null overrideDisplayHint wins in getDisplayHint, but getNativeDisplayHint ignores it.
     */
    protected String displayHint, overrideDisplayHint;
    /**
     * Index that drives every syntax switch; each constructor assigns it, and the main constructor
     * replaces a negative lookup result with 11.
     */
    protected int smiSyntax = -1;

    /**
     * Copies all five fields, including the override hint; ot and effectiveSyntax end up as shared
     * references to the same objects.
     */
    public ValueConverter(ValueConverter v)
    {
        this.ot = v.ot;
        this.effectiveSyntax = v.effectiveSyntax;
        this.displayHint = v.displayHint;
        this.smiSyntax = v.smiSyntax;
        this.overrideDisplayHint = v.overrideDisplayHint;
    }

    public ValueConverter(MIBObjectType ot, MIBSyntax syntax,
                          String displayHint)
    {
        this.ot = ot;
        this.effectiveSyntax = syntax;
        // MIB hint text may still carry its surrounding quotes, so they are stripped before the
        // hint is stored.
        if (displayHint!=null) {
            displayHint = MIBObject.getUnquotedString(displayHint);
        }
        this.displayHint = displayHint;
        // Maps the syntax name to the index; a null syntax would throw here.
        smiSyntax = SMI.smiSyntax(syntax.getSyntax());
        // An unrecognised syntax name gives a negative index, and the converter falls back to 11,
        // the same index smiSyntaxOf gives for TimeTicks.
        if (smiSyntax < 0)
        {
            smiSyntax = 11; // assume TimeTicks
        }
    }

    public ValueConverter(Class snmpClass)
    {
        // Resolves the SNMP4J class to an index first, then builds the converter exactly as the
        // int constructor does, with no object type and no hint.
        this(smiSyntaxOf(snmpClass));
    }

    // Maps an SNMP4J variable class to its SMI syntax index.
    private static int smiSyntaxOf(Class clazz)
    {
        // Matches on exact class equality, so a subclass, or UnsignedInteger32 itself, is not
        // matched and falls through to 14.
        if (clazz.equals(Integer32.class)) {
            return 0;
        }
        else if (clazz.equals(Counter32.class)) {
            return 3;
        }
        else if (clazz.equals(Counter64.class)) {
            return 6;
        }
        else if (clazz.equals(OctetString.class)) {
            return 1;
        }
        else if (clazz.equals(OID.class)) {
            return 2;
        }
        else if (clazz.equals(IpAddress.class)) {
            return 9;
        }
        else if (clazz.equals(Gauge32.class)) {
            return 4;
        }
        else if (clazz.equals(TimeTicks.class)) {
            return 11;
        }
        else {
            return 14;
        }
    }

    public ValueConverter(int smiSyntax)
    {
        // The index must be a valid position in SMI.SMI_SYNTAX, because the syntax name is taken
        // from that table; -1, for example, throws an array index exception.
        this.smiSyntax = smiSyntax;
        this.displayHint = null;
        // The effective syntax is rebuilt from the table entry alone, so it carries no enums and
        // hasEnums-based paths in fromString and fromNative do not trigger.
        this.effectiveSyntax = new MIBSyntax(SMI.SMI_SYNTAX[smiSyntax], 0);
        this.ot = null;
    }

    /**
     * Translates the numeric codes used by getSnmpSyntax and isSyntaxCompatible back to an index;
     * any unlisted code maps to 14. The two mappings are not exact inverses: getSnmpSyntax(4) is
     * 66 while getSmiSyntax(66) is 7, getSnmpSyntax(8) is 2 while getSmiSyntax(2) is 0, and 68,
     * which getSnmpSyntax returns for 10, has no case here.
     */
    public static int getSmiSyntax(int snmpSyntax)
    {
        switch (snmpSyntax)
        {
            case 2: return 0;
            case 4: return 1;
            case 6: return 2;
            case 64: return 9;
            case 65: return 3;
            case 66: return 7;
            case 67: return 11;
            case 70: return 6;
            default: return 14;
        }
    }

    /**
     * Several indices share one code, for example 4, 7 and 13 all give 66; 14 and every index not
     * listed give 5. isSyntaxCompatible accepts exactly this code for each index it lists.
     */
    public static int getSnmpSyntax(int smiSyntax)
    {
        switch (smiSyntax)
        {
            case 0:
            case 8: return 2;
            case 1: return 4;
            case 2: return 6;
            case 3:
            case 5: return 65;
            case 4:
            case 7:
            case 13: return 66;
            case 6: return 70;
            case 9:
            case 15: return 64;
            case 10: return 68;
            case 11: return 67;
            case 12: return 4;
            default: return 5;
        }
    }

    public void setObjectType(MIBObjectType t)
    {
        this.ot = t;
    }

    public MIBObjectType getObjectType()
    {
        return ot;
    }

    /**
     * Both toNative and fromNative call this, so setting an override switches every later
     * conversion to the override hint.
     */
    public String getDisplayHint()
    {
        if (overrideDisplayHint != null) {
            return overrideDisplayHint;
        }
        return displayHint;
    }

    public String getNativeDisplayHint()
    {
        return displayHint;
    }

    public String getOverrideDisplayHint() {
        return overrideDisplayHint;
    }

    public void setOverrideDisplayHint(String overrideDisplayHint) {
        this.overrideDisplayHint = overrideDisplayHint;
    }

    /**
     * Unlike the main constructor, this stores the hint as given, without removing quotes.
     */
    public void setDisplayHint(String displayHint)
    {
        this.displayHint = displayHint;
    }

    /**
     * Only the enum and bit lookups see the new syntax; the switches still follow the index chosen
     * at construction.
     */
    public void setEffectiveSyntax(MIBSyntax syntax)
    {
        this.effectiveSyntax = syntax;
    }

    public Object toNative(Variable var)
    {
        // Delegates without enum labels, so enumerated integers come back as plain Integer values.
        return toNative(var, false);
    }

    /**
     * Returns a formatted String when a display hint applies, otherwise a Java object typed by the
     * variable: Integer, Long, String, BigDecimal, ComparableIpAddress or ObjectID. Any variable
     * type not handled by the branch taken yields null.
     */
    public Object toNative(Variable var, boolean withEnum)
    {
        // Enum labels are only considered in the branch below, so with a hint present withEnum has
        // no effect.
        if (getDisplayHint() != null)
        {
            if (var instanceof OctetString)
            {
                // Octet strings are rendered through the hint's byte grammar, e.g. hint "1x:"
                // turns bytes 0a 0b into "0a:0b".
                return formatString((OctetString) var, getDisplayHint());
            }
            else
            {
                if (var instanceof Integer32)
                {
                    // Integer values go through formatLong; e.g. value 1234 with hint "d-2" yields
                    // "12.34".
                    return formatLong(new Long(((Integer32) var).getValue()),
                                      getDisplayHint());
                }
                else
                {
                    if (var instanceof UnsignedInteger32)
                    {
                        // An unsigned 32-bit value is widened to Long so it prints without a sign.
                        return formatLong(new Long(((UnsignedInteger32) var).
                                getValue()),
                                getDisplayHint());
                    }
                    else
                    {
                        if (var instanceof Counter64)
                        {
                            return formatLong(new Long(((Counter64) var).
                                    getValue()), getDisplayHint());
                        }
                    }
                }
            }
        }
        else
        {
            if (var instanceof Integer32)
            {
                // The label lookup runs only when asked for and when the syntax defines enums; a
                // value with no matching label falls back to the number.
                if (withEnum && getEffectiveSyntax().hasEnums()) {
                    MIBEnum mibe = getEffectiveSyntax().
                            getEnum(((Integer32) var).getValue());
                    if (mibe != null) {
                        return mibe.toString();
                    }
                }
                return new Integer(((Integer32) var).getValue());
            }
            else
            {
                if (var instanceof UnsignedInteger32)
                {
                    return new Long(((UnsignedInteger32) var).getValue());
                }
                else
                {
                    if (var instanceof OctetString)
                    {
                        // Index 12 is the bits syntax, shown as groups of eight '0'/'1'
                        // characters; other octet strings are shown as hex by SNMP4J's
                        // toHexString.
                        if (smiSyntax == 12)
                        {
                            return toBinaryString((OctetString) var);
                        }
                        else
                        {
                            return new String( ( (OctetString) var).toHexString());
                        }
                    }
                    else
                    {
                        if (var instanceof Counter64)
                        {
                            // Built from the variable's decimal string form rather than from a
                            // primitive long.
                            return new BigDecimal(new BigInteger(var.toString()));
                        }
                        else
                        {
                            if (var instanceof IpAddress)
                            {
                                return new ComparableIpAddress(var.toString());
                            }
                            else
                            {
                                if (var instanceof OID)
                                {
                                    return new ObjectID(var.toString());
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached for variable types the chosen branch has no case for, such as Opaque or
        // TimeTicks when a hint is present.
        return null;
    }

    /**
     * Writes each byte as eight bits, most significant first, with a single space between bytes;
     * e.g. bytes A0 01 give "10100000 00000001" and an empty string gives "".
     */
    public static String toBinaryString(OctetString octets)
    {
        byte[] bytes = octets.getValue();
        // Capacity of nine characters per byte covers eight digits plus the separating space.
        StringBuffer buf = new StringBuffer(bytes.length * 9);
        for (int i = 0; i < bytes.length; i++) {
            for (int bit = 0; bit < 8; bit++) {
                // The byte is sign-extended to int, but masking with a single bit of at most 128
                // leaves either that bit or zero, so negative bytes are read correctly.
                if ((bytes[i] & (1<<(7-bit))) > 0) {
                    buf.append('1');
                }
                else {
                    buf.append('0');
                }
            }
            // No trailing space after the last byte, which fromBinaryString relies on to tokenise
            // cleanly.
            if ((i+1) < bytes.length) {
                buf.append(" ");
            }
        }
        return buf.toString();
    }

    /**
     * Replaces every byte outside 32 to 126 with '.'; because Java bytes are signed, values of 128
     * and above are negative and also become '.'. E.g. bytes 48 69 0A give "Hi.".
     */
    public static String getPrintableString(OctetString octets)
    {
        if (octets == null) return "";
        byte[] bytes = octets.getValue();
        StringBuffer buf = new StringBuffer(bytes.length+1);
        for (int i = 0; i < bytes.length; i++) {
            if (bytes[i] >= 32 && bytes[i] < 127) {
                buf.append((char)bytes[i]);
            }
            else {
                buf.append('.');
            }
        }
        return buf.toString();
    }

    /**
     * Reverses toBinaryString: tokens split on spaces are cut into 8-character chunks, and a short
     * final chunk is padded with '0' on the right, so "101" gives byte A0 and "10100000 1" gives
     * A0 80.
     */
    public static OctetString fromBinaryString(String binString)
    {
        try {
            StringTokenizer st = new StringTokenizer(binString, " ");
            OctetString octets = new OctetString();
            while (st.hasMoreTokens()) {
                String s = st.nextToken();
                for (int i=0; i<s.length(); i+=8) {
                    String chunk;
                    // When a chunk ends exactly at the token's end, substring(i) returns the same
                    // eight characters.
                    if (((i+8)) < s.length()) {
                        chunk = s.substring(i,i+8);
                    }
                    else {
                        chunk = s.substring(i);
                    }
                    if (chunk.length() < 8) {
                        StringBuffer ext = new StringBuffer(8);
                        ext.append(chunk);
                        while (ext.length() < 8) {
                            ext.append('0');
                        }
                        chunk = ext.toString();
                    }
                    // parseInt yields 0 to 255 for eight bits; the cast keeps the low byte, so 255
                    // becomes -1 as a Java byte.
                    octets.append((byte)Integer.parseInt(chunk, 2));
                }
            }
            return octets;
        }
        catch (Exception ex) {
            return null;
        }
    }

    /**
     * Parses user text into a Variable by first turning it into the Java type fromNative expects
     * for this index; each parse failure returns null instead of throwing.
     */
    public Variable fromString(String value)
    {
        switch (smiSyntax) {
            case 0:
            case 8:
                // Labels are tried only when the text does not begin with a digit, so "3" is
                // always read as a number even if a label called "3" existed.
                if (effectiveSyntax.hasEnums() && value != null &&
                    value.length() > 0 &&
                    !Character.isDigit(value.charAt(0))) {
                    try {
                        int e = effectiveSyntax.getEnumValue(value);
                        // Integer.MIN_VALUE is how getEnumValue reports an unknown label here; the
                        // text then falls through to numeric parsing, which fails for a label and
                        // returns null.
                        if (e != Integer.MIN_VALUE) {
                            return fromNative(new Integer(e));
                        }
                    }
                    catch (Exception ex) {
                        // ignore here. Try to parse below
                    }
                }
                try {
                    // A null or non-numeric value throws NumberFormatException here and the method
                    // returns null.
                    return fromNative(new Integer(value));
                }
                catch (Exception ex) {
                    return null;
                }
            case 1:
            case 12:
            case 10:
                // Octet-string-like indices hand the raw text to fromNative, which applies named
                // bits, a display hint, or hex decoding in that order.
                return fromNative(value);
            case 2:
            case 9:
                // Text for these two indices is parsed in fromNative's String branch; with a
                // display hint set that branch has no case for them and returns null.
                return fromNative(value);
            case 3:
            case 5:
            case 4:
            case 7:
            case 11:
            case 13:
                try {
                    // These indices take a Long; fromNative then picks Counter32 for 3 and 5,
                    // TimeTicks for 11 and Gauge32 otherwise.
                    return fromNative(new Long(value));
                }
                catch (Exception ex) {
                    return null;
                }
            case 6:
                try {
                    // The decimal is later cut to a long by longValue, so "1.9" ends up as 1.
                    return fromNative(new BigDecimal(value));
                }
                catch (Exception ex) {
                    return null;
                }
        }
        // Reached for 14 and any other index with no case above.
        return null; // unknown syntax
    }

    /**
     * Chooses the result by the Java type of the argument first and the index second: Integer
     * always becomes Integer32, Long depends on the index, BigDecimal becomes Counter64, String is
     * parsed, and ComparableIpAddress and ObjectID map to addresses or OIDs. Unknown types and any
     * exception yield null.
     */
    public Variable fromNative(Object o)
    {
        try {
            if (o instanceof Integer) {
                return new Integer32(((Integer) o).intValue());
            }
            else if (o instanceof Long) {
                switch (smiSyntax) {
                    case 0:
                    case 8:
                        // intValue keeps only the low 32 bits, so 4294967295L becomes -1.
                        return new Integer32(((Long)o).intValue());
                    case 3:
                    case 5:
                        return new Counter32((Long)o);
                    case 11:
                        return new TimeTicks(((Long)o).longValue());
                    default:
                        return new Gauge32((Long) o);
                }
            }
            else if (o instanceof BigDecimal) {
                // BigDecimal.longValue drops any fraction and keeps only the low 64 bits of a
                // larger value.
                return new Counter64(((BigDecimal) o).longValue());
            }
            else if (o instanceof String) {
                String value = (String)o;
                // With enums defined, only the bits syntax produces a value from text; enumerated
                // integers return null here because fromString converts their labels to Integer
                // before calling this.
                if (effectiveSyntax.hasEnums()) {
                    if (effectiveSyntax.getSyntax().
                        equals(SMI.SMI_SYNTAX[12])) {
                        // A brace in the text marks a list of bit names, resolved through
                        // getBitsEnum; otherwise the text is read as binary digits.
                        if (value != null && value.indexOf('{') >= 0 &&
                            effectiveSyntax.hasEnums()) {
                            byte[] bits = effectiveSyntax.getBitsEnum(value);
                            if (bits != null) {
                                return new OctetString(bits);
                            }
                            else return null;
                        }
                        else {
                            return new OctetString(fromBinaryString(value));
                        }
                    }
                    else {
                        return null;
                    }
                }
                // A hint takes priority over plain parsing; numeric indices go through scanLong
                // and string-like indices through scanString.
                if (getDisplayHint() != null) {
                    Long displayedValue;
                    switch (smiSyntax) {
                        case 0:
                        case 8:
                            // E.g. hint "d-2" with text "12.34" gives 1234; text that does not fit
                            // the hint gives null.
                            displayedValue = scanLong(getDisplayHint(), value);
                            if (displayedValue == null) return null;
                            return new Integer32(displayedValue.intValue());
                        case 3:
                        case 5:
                            displayedValue = scanLong(getDisplayHint(), value);
                            if (displayedValue == null) return null;
                            return new Counter32(displayedValue);
                        case 4:
                        case 7:
                        case 13:
                            displayedValue = scanLong(getDisplayHint(), value);
                            if (displayedValue == null) return null;
                            return new Gauge32(displayedValue);
                        case 6:
                            displayedValue = scanLong(getDisplayHint(), value);
                            if (displayedValue == null) return null;
                            return new Counter64(displayedValue);
                        case 1:
                        case 12:
                        case 10:
                            // scanString builds the bytes itself and may return null when the text
                            // does not match the hint.
                            return scanString(getDisplayHint(), value);
                    }
                    // Indices with no case in the hint switch, such as 2, 9 and 11, give null when
                    // a hint is present.
                    return null;
                }
                else {
                    switch (smiSyntax) {
                        case 0:
                        case 8:
                            // Without a hint the text must be a plain decimal number; anything
                            // else throws and is caught below as null.
                            return new Integer32(Integer.parseInt(o.toString()));
                        case 3:
                        case 5:
                            return new Counter32(Long.parseLong(o.toString()));
                        case 4:
                        case 7:
                            return new Gauge32(Long.parseLong(o.toString()));
                        case 9:
                            ObjectID oid = new ObjectID(((String) o));
                            try {
                                if (oid.isValid() && oid.size() == 4 &&
                                    oid.getSubIDAsLong(0) <= 0xFF &&
                                    oid.getSubIDAsLong(1) <= 0xFF &&
                                    oid.getSubIDAsLong(2) <= 0xFF &&
                                    oid.getSubIDAsLong(3) <= 0xFF) {
                                    return new IpAddress(oid.asByteArray());
                                }
                                return null;
                            } catch (ObjectIDFormatException ex) {
                                return null;
                            }
                        case 1:
                            // Expects hex text such as "0aff" or "0a:ff"; fromHexString returns
                            // null for unparsable text.
                            OctetString octets = fromHexString((String) o);
                            return octets;
                        case 12:
                            octets = fromBinaryString((String) o);
                            return octets;
                        case 2:
                            return new OID( (String) o);
                        case 11:
                            TimeTicks tt = new TimeTicks();
                            // TimeTicks parses the text itself; an exception it throws becomes
                            // null through the outer catch.
                            tt.setValue(o.toString());
                            return tt;
                        case 10:
                            Opaque op = new Opaque();
                            // Opaque carries the hex-decoded bytes; undecodable hex gives null
                            // rather than an empty value.
                            octets = fromHexString((String) o);
                            if (octets == null) return null;
                            op.setValue(octets.getValue());
                            return op;
                    }
                    // Indices 6, 13, 14 and any other unlisted index have no plain-text case and
                    // give null.
                    return null;
                }
            }
            else if (o instanceof ComparableIpAddress) {
                // Converted through the address's string form.
                return new IpAddress(o.toString());
            }
            else if (o instanceof ObjectID) {
                // Index 9 treats a dotted ObjectID as an address; every other index produces an
                // OID.
                if (smiSyntax == 9)
                {
                    return new IpAddress(o.toString());
                }
                else {
                    return new OID(((ObjectID)o).toString());
                }
            }
        }
        catch (Exception ex1) {
            // Any exception from a constructor or parser is folded into null, so callers cannot
            // tell a bad value from an unsupported type.
            return null;
        }
        return null;
    }

    /**
     * Only the first hint character is read, except that "d-N" also sets N decimal places; a null,
     * empty or unrecognised hint gives null.
     */
    public static String formatLong(Long l, String hint)
    {
        if (hint != null && hint.length() > 0)
        {
            String result = null;
            switch (hint.charAt(0))
            {
                case 'x':
                    // Long.toHexString uses two's complement, so -1 prints as sixteen 'f'
                    // characters.
                    result = Long.toHexString(l.longValue());
                    break;
                case 'd':
                    int decimals = -1;
                    // A hint of just "d-" is treated like "d"; text after the dash that is not a
                    // number makes parseInt throw to the caller.
                    if (hint.length() > 2 && hint.charAt(1) == '-')
                    {
                        decimals = Integer.parseInt(hint.substring(2));
                    }
                    result = l.toString();
                    // Zero decimals leaves the plain decimal string.
                    if (decimals > 0)
                    {
                        // The sign is set aside so that the decimal point is placed among the
                        // digits alone.
                        String sign = "";
                        if (result.startsWith("-"))
                        {
                            sign = "-";
                            result = result.substring(1);
                        }
                        int p = result.length() - decimals;
                        // Too few digits: leading zeros are added after "0.", e.g. 5 with "d-3"
                        // gives p = -2 and "0.005", and 12 with "d-2" gives p = 0 and "0.12".
                        if (p <= 0)
                        {
                            StringBuffer zeros = new StringBuffer("0.");
                            for (int z = p; z < 0; z++)
                            {
                                zeros.append('0');
                            }
                            result = sign + zeros + result;
                        }
                        else
                        {
                            // E.g. -1234 with "d-2": digits "1234", p = 2, result "-12.34".
                            result = sign + result.substring(0, p) + "." + result.substring(p);
                        }
                    }
                    break;
                case 'o':
                    result = Long.toOctalString(l.longValue());
                    break;
                case 'b':
                    result = Long.toBinaryString(l.longValue());
                    break;
            }
            return result;
        }
        return null;
    }

    /**
     * Renders bytes through a hint made of units: an optional '*', a decimal length, a format
     * character, then an optional separator and terminator. E.g. hint "1x:" over bytes 0a 0b ff
     * yields "0a:0b:ff". When the hint is used up, pos returns to 0, so the hint is applied again
     * from its start until all bytes are consumed.
     */
    public static String formatString(OctetString str, String hint)
    {
        if (hint == null)
        {
            // With no hint, SNMP4J's own string form is used.
            return str.toString();
        }
        OctetString result = new OctetString();
        int pos = 0;
        int i = 0;
        while (i < str.length() && pos < hint.length())
        {
            int reps = 1;
            Character separator = null, terminator = null;
            if (hint.charAt(pos) == '*')
            {
                pos++;
                // A '*' makes the next data byte the repeat count for this unit, and that byte is
                // consumed.
                reps = str.get(i) & 0xFF;
                i++;
            }
            int pos0 = pos;
            while (pos < hint.length() && Character.isDigit(hint.charAt(pos)))
            {
                pos++;
            }
            // A unit without a length gives up and returns SNMP4J's plain string form.
            if (pos == pos0)
            {
                return str.toString();
            }
            // A hint ending after its digits has no format character, so the plain string form is
            // returned.
            if (pos >= hint.length())
            {
                return str.toString();
            }
            // The length is capped at 65535 bytes.
            int len = Math.min(Integer.parseInt(hint.substring(pos0, pos)), 65535);
            char chr = hint.charAt(pos++);
            // A following non-digit other than '*' is the separator, and one more such character
            // is the terminator.
            if ((pos < hint.length()) && !Character.isDigit(hint.charAt(pos)))
            {
                if (hint.charAt(pos) != '*')
                {
                    separator = new Character(hint.charAt(pos++));
                    if ((pos < hint.length()) &&
                            !Character.isDigit(hint.charAt(pos)))
                    {
                        if (hint.charAt(pos) != '*')
                        {
                            terminator = new Character(hint.charAt(pos++));
                        }
                    }
                }
            }
            for (int val = 0; val < reps; val++)
            {
                // The unit length is clamped to the remaining bytes, so a final short field is
                // still shown.
                if (i + len >= str.length())
                {
                    len = str.length() - i;
                }
                // Stops the repetitions once the data is exhausted, even if the repeat count asked
                // for more.
                if (len <= 0 || i >= str.length())
                {
                    break;
                }
                byte[] b = new byte[len];
                for (int j = 0; j < b.length; j++)
                {
                    b[j] = str.get(i + j);
                }
                i += b.length;
                String tmp = "";
                // Both 'a' and 't' copy the bytes unchanged into the result.
                if (chr == 'a' || chr == 't')
                {
                    result.append(b);
                }
                else
                {
                    long l = 0;
                    for (int k = 0; k < b.length; k++)
                    {
                        // Bytes are combined big-endian; e.g. 01 f4 gives 500. More than eight
                        // bytes push the earliest ones out of the long.
                        l = ((l << 8) + (b[k] & 0xFF));
                    }
                    // A format character other than x, d, o or b consumes its bytes but appends
                    // nothing.
                    switch (chr)
                    {
                        case 'x':
                            tmp = Long.toHexString(l);
                            // Only a single hex digit is padded, so a two-byte field holding 1
                            // prints as "01", not "0001".
                            if (tmp.length() == 1)
                            {
                                tmp = "0" + tmp;
                            }
                            result.append(tmp);
                            break;
                        case 'd':
                            result.append(Long.toString(l));
                            break;
                        case 'o':
                            tmp = Long.toOctalString(l);
                            result.append(tmp);
                            break;
                        case 'b':
                            tmp = Long.toBinaryString(l);
                            result.append(tmp);
                            break;
                    }
                }
                // No separator is written after the last byte of the data.
                if ((separator != null) &&
                        (i < str.length()))
                {
                    result.append((byte) separator.charValue());
                }
                // The terminator goes between repetitions only, after that repetition's separator.
                if ((val + 1) < reps && terminator != null)
                {
                    result.append((byte) terminator.charValue());
                }
                if (pos >= hint.length())
                {
                    pos = 0;
                }
            }
        }
        // The collected bytes are decoded with the platform default charset.
        return new String(result.getValue());
    }

    /**
     * Reverses formatString: reads display text field by field according to the hint and emits
     * bytes. A null hint returns the text's bytes; a null string, or a format character other than
     * x, o, d, b, t or a, including '*', gives null.
     */
    public static OctetString scanString(String hint, String str)
    {
        if (hint == null) return new OctetString(str);
        int spos = 0, hpos = 0;
        int result = 0;
        if ((str == null) || (hint == null))
        {
            return null;
        }
        OctetString os = new OctetString();
        while ((hpos < hint.length()) && (spos < str.length()))
        {
            // Digits in the hint are the field width: the byte count for numeric fields and the
            // character count for 't' and 'a'.
            int hpos0 = hpos, num = 0, reps = 0;
            while (hpos < hint.length() && Character.isDigit(hint.charAt(hpos)))
            {
                reps = reps * 10 + (hint.charAt(hpos) - '0');
                num = 1;
                hpos++;
            }
            if (num == 0)
            {
                reps = 1;
            }
            boolean result_valid;
            int spos0 = spos;
            // If the hint ends right after its digits, this access throws
            // StringIndexOutOfBoundsException to the caller.
            switch (hint.charAt(hpos))
            {
                case 'x':
                    spos0 = spos;
                    // Numeric fields take the longest run of valid digits for their base; an empty
                    // run makes parseInt throw, which marks the field invalid and emits nothing
                    // for it.
                    while (spos < str.length() &&
                           ((str.charAt(spos) >= '0' && str.charAt(spos) <= '9') ||
                            (str.charAt(spos) >= 'A' && str.charAt(spos) <= 'F') ||
                            (str.charAt(spos) >= 'a' && str.charAt(spos) <= 'f')))
                    {
                        spos++;
                    }
                    try
                    {
                        result = Integer.parseInt(str.substring(spos0, spos), 16);
                        result_valid = true;
                    }
                    catch (NumberFormatException ex)
                    {
                        result_valid = false;
                    }
                    break;
                case 'o':
                    spos0 = spos;
                    while (spos < str.length() &&
                           (str.charAt(spos) >= '0' && str.charAt(spos) <= '7'))
                    {
                        spos++;
                    }
                    try
                    {
                        result = Integer.parseInt(str.substring(spos0, spos), 8);
                        result_valid = true;
                    }
                    catch (NumberFormatException ex)
                    {
                        result_valid = false;
                    }
                    break;
                case 'd':
                    spos0 = spos;
                    while (spos < str.length() &&
                           (Character.isDigit(str.charAt(spos))))
                    {
                        spos++;
                    }
                    try
                    {
                        result = Integer.parseInt(str.substring(spos0, spos), 10);
                        result_valid = true;
                    }
                    catch (NumberFormatException ex)
                    {
                        result_valid = false;
                    }
                    break;
                case 'b':
                    spos0 = spos;
                    while (spos < str.length() &&
                           ((str.charAt(spos) == '0') || (str.charAt(spos) == '1')))
                    {
                        spos++;
                    }
                    try
                    {
                        result = Integer.parseInt(str.substring(spos0, spos), 2);
                        result_valid = true;
                    }
                    catch (NumberFormatException ex)
                    {
                        result_valid = false;
                    }
                    break;
                case 't':
                    result_valid = false;
                    // Text fields copy width characters, or the rest of the input when fewer
                    // remain, encoded with the platform default charset.
                    if ((reps < str.length() - spos))
                    {
                        os.append(str.substring(spos, spos + reps).getBytes());
                        spos += reps;
                    }
                    else
                    {
                        os.append(str.substring(spos).getBytes());
                        spos = str.length();
                    }
                    break;
                case 'a':
                    result_valid = false;
                    if ((reps < str.length() - spos))
                    {
                        os.append(str.substring(spos, spos + reps).getBytes());
                        spos += reps;
                    }
                    else
                    {
                        os.append(str.substring(spos).getBytes());
                        spos = str.length();
                    }
                    break;
                default:
                    return null;
            }
            hpos++;
            if (result_valid)
            {
                // A valid number is written in width bytes, most significant first; e.g. "2x" with
                // "1f4" gives 500, emitted as 01 f4.
                while (reps > 0)
                {
                    os.append((byte) (result >> ((reps - 1) * 8)));
                    reps--;
                }
            }
            // A hint character that is neither a digit nor '*' is a separator: it is skipped in
            // the hint, and one non-digit character, if present, is skipped in the input.
            if (hpos < hint.length() && (hint.charAt(hpos) != '*'))
            {
                if (!Character.isDigit(hint.charAt(hpos)))
                {
                    hpos++;
                }

                if (spos < str.length() && !Character.isDigit(str.charAt(spos)))
                {
                    spos++;
                }
            }
            // The hint is exhausted but input remains: after a valid number, the same unit is
            // rescanned from hpos0, so "1x:" reads "0a:0b:ff" as three bytes; after a text field
            // or a failed number, null is returned.
            if (hpos >= hint.length() && (spos < str.length()))
            { // input does not match hint
                if (result_valid)
                {
                    hpos = hpos0; // repeat last
                }
                else
                {
                    return null;
                }
            }
        }
        return os;
    }

    /**
     * Parses display text back into the raw number the hint describes. A null hint parses plain
     * decimal, which can throw; an empty string or hint gives null. x, o and b are accepted only
     * as one-character hints, and "d-N" rescales a decimal fraction.
     */
    public static Long scanLong(String hint, String str) throws
        NumberFormatException
    {
        if (hint == null) return new Long(str);

        if ((str == null) || (hint == null) || (hint.length() <= 0) ||
            (str.length() <= 0))
        {
            return null;
        }
        char chr = hint.charAt(0);
        int val, val0;
        switch (chr)
        {
            case 'x':
                // Longer hints starting with x fall through to null.
                if (hint.length() <= 1)
                {
                    return new Long(Long.parseLong(str, 16));
                }
                break;
            case 'd':
                if ((hint.length() == 1))
                {
                    // A plain "d" hint uses Long parsing, which throws on non-numeric text.
                    return new Long(str);
                }
                else
                {
                    if (hint.length() < 2)
                    {
                        return null;
                    }
                    if (hint.charAt(1) != '-')
                    {
                        return null;
                    }
                    else
                    {
                        val = 0;
                        val0 = 0;
                        // A hint of exactly "d-" has no index 2, so this throws
                        // StringIndexOutOfBoundsException.
                        if (Character.isDigit(hint.charAt(2)))
                        {
                            while ((val0 + 2 < hint.length()) &&
                                   Character.isDigit(hint.charAt(val0 + 2)))
                            {
                                val = (val * 10 + (hint.charAt(val0 + 2) - '0'));
                                val0++;
                            }
                        }
                        // Every character after "d-" must be a digit; a hint such as "d-2x" leaves
                        // trailing text and yields null.
                        if (val0 + 2 >= hint.length())
                        {
                            int pos = 0;
                            boolean negative = false;
                            if (str.charAt(0) == '-')
                            {
                                negative = true;
                                pos++;
                            }
                            long n = 0;
                            int decimals = -1;
                            // Reads digits with at most one '.'; a second '.' or any other
                            // character stops the scan, and because input then remains, null is
                            // returned.
                            while (pos < str.length() &&
                                   (Character.isDigit(str.charAt(pos)) ||
                                    str.charAt(pos) == '.'))
                            {
                                if (str.charAt(pos) == '.')
                                {
                                    if (decimals >= 0)
                                    {
                                        break;
                                    }
                                    else
                                    {
                                        decimals = 0;
                                    }
                                }
                                else
                                {
                                    n = n * 10 + (str.charAt(pos) - '0');
                                    if (decimals >= 0)
                                    {
                                        decimals++;
                                    }
                                }
                                pos++;
                            }
                            if (pos >= str.length())
                            {
                                if (decimals < 0)
                                {
                                    decimals = 0;
                                }
                                // The number is scaled to exactly val decimals: with "d-2", "7"
                                // gives 700, "12.3" gives 1230, and "12.345" gives 1234, since
                                // surplus digits are truncated by the division.
                                while (decimals < val)
                                {
                                    n *= 10;
                                    decimals++;
                                }
                                while (decimals > val)
                                {
                                    n /= 10;
                                    decimals--;
                                }
                                // The sign is applied after scaling; a lone "-" gives 0.
                                return new Long(negative ? -1 * n : n);
                            }
                        }
                    }
                }
                break;
            case 'o':
                if (hint.length() <= 1)
                {
                    return new Long(Long.parseLong(str, 8));
                }
                break;
            case 'b':
                if (hint.length() <= 1)
                {
                    return new Long(Long.parseLong(str, 2));
                }
                break;
        }
        return null;
    }

    /**
     * Creates an octet string from a hexadecimal string representation. Both
     * "unquoted" (just hex digits) and quoted (text enclosed in double
     * quotes, or hex bytes separated by a colon (:) or space ( ) character)
     * forms are supported by this method.
     * @param hexstr String - the hexadecimal string representation of the
     *   octet string to create.
     * @return OctetString - the corresponding octet string, or
     *   <code>null</code> if it cannot be parsed.
     */
    public static OctetString fromHexString(String hexstr)
    {
        try
        {
            // Odd length alone forces the delimited form, as do spaces, colons or double quotes
            // anywhere in the text.
            boolean quoted = (hexstr.length() % 2 == 1);
            for (int i = 0; i < hexstr.length(); i++)
            {
                switch (hexstr.charAt(i))
                {
                    case ' ':
                    case '"':
                    case ':':
                        quoted = true;
                        break;
                }
            }
            OctetString astr = new OctetString();
            if (!quoted)
            {
                for (int i = 0; i < hexstr.length(); i += 2)
                {
                    // Undelimited text is read two hex digits per byte, e.g. "0aff" gives 0a ff;
                    // an empty string gives an empty octet string.
                    String sub = hexstr.substring(i, i + 2);
                    int h;
                    // A pair such as "-1" parses as negative and is rejected with null.
                    if (((h = Integer.valueOf(sub, 16).intValue()) < 0) ||
                        (h > 255)) return null;
                    astr.append((byte) h);
                }
                return astr;
            }
            else
            {
                boolean quotedByte = false;
                // Delimiters are returned as tokens so that quotes can switch into text mode; e.g.
                // "\"AB\" 0c" gives the bytes of "AB" followed by 0c.
                StringTokenizer st = new StringTokenizer(hexstr, " :\"", true);
                while (st.hasMoreTokens())
                {
                    String token = st.nextToken();
                    if (token.equals("\""))
                    {
                        quotedByte = !quotedByte;
                        // An opening quote appends the following token as text; the closing quote
                        // only switches back.
                        if (quotedByte && st.hasMoreTokens())
                        {
                            astr.append(st.nextToken());
                        }
                    }
                    else
                    {
                        if ( (token.equals(" ") ||
                              token.equals(":"))
                            )
                        {
                            ;
                        }
                        else
                        {
                            int h;
                            // A hex token above ff, such as "100", gives null.
                            if (((h = Integer.valueOf(token, 16).intValue()) >= 0) &&
                                (h <= 255))
                            {
                                astr.append((byte) h);
                            }
                            else
                            {
                                return null;
                            }
                        }
                    }
                }
                return astr;
            }
        }
        catch (Exception ex)
        {
            // A null input, or any token that is not hex, ends here with null.
            return null;
        }
    }

    public MIBSyntax getEffectiveSyntax()
    {
        return effectiveSyntax;
    }

    /**
     * Delegates to o1's compareTo; a non-Comparable o1, or any exception such as comparing
     * mismatched types, is reported as 0, meaning equal.
     */
    public int compare(Object o1, Object o2)
    {
        try
        {
            if (o1 instanceof Comparable)
            {
                return ((Comparable) o1).compareTo(o2);
            }
        }
        catch (Exception ex)
        {
            return 0;
        }
        return 0;
    }

    /**
     * Gets a long value for the specified String. The string may include a
     * trailing character that specifies the number system of the number:
     * <UL><LI>hex (h) - base 16</LI>
     * <LI>octal (o) - base 8</LI>
     * <LI>binary (b) - base 2</LI>
     * @param longstr String
     * @return long
     * @throws NumberFormatException if <code>longstr</code> cannot be parsed
     */
    public static long parseLongConstant(String longstr)
        throws NumberFormatException
    {
        StringTokenizer st = null;
        if (longstr.endsWith("h") || longstr.endsWith("H"))
        {
            // The digits are the text before the first single quote, so "'1F'h" gives 31 and
            // "'101'b" gives 5; without quotes the suffix stays in the digits and parseLong
            // throws.
            st = new StringTokenizer(longstr, "'");
            if (!st.hasMoreTokens())
            {
                // Thrown only when the text consists of quotes alone and yields no token.
                throw new NumberFormatException("Hex string must be enclosed in '.");
            }
            longstr = st.nextToken();
            return Long.parseLong(longstr, 16);
        }
        if (longstr.endsWith("o") || longstr.endsWith("O"))
        {
            st = new StringTokenizer(longstr, "'");
            if (!st.hasMoreTokens())
            {
                throw new NumberFormatException("Octal string must be enclosed in '.");
            }
            longstr = st.nextToken();
            return Long.parseLong(longstr, 8);
        }
        if (longstr.endsWith("b") || longstr.endsWith("B"))
        {
            st = new StringTokenizer(longstr, "'");
            if (!st.hasMoreTokens())
            {
                throw new NumberFormatException("Binary string must be enclosed in '.");
            }
            longstr = st.nextToken();
            return Long.parseLong(longstr, 2);
        }
        // Suffix checks run in order h, o, b; text without one of them is parsed as decimal.
        return Long.parseLong(longstr, 10);
    }

    /**
     * Gets a octet string value for the specified String. The string may
     * either be enclosed by <STRONG>"</STRONG> to denote a text string, or
     * enclosed by <STRONG>'</STRONG> and followed by:
     * <UL><LI>hex (h) - base 16</LI>
     * <LI>octal (o) - base 8</LI>
     * <LI>binary (b) - base 2</LI>
     * If no such character follows the closing <STRONG>'</STRONG>, the
     * digits are read as decimal, three per byte. Any other string is
     * returned as a text string.
     * @param octetstr String
     * @throws NumberFormatException
     * @return OctetString
     */
    public static OctetString parseStringConstant(String octetstr)
        throws NumberFormatException
    {
        int base = 10, digits = 3;
        if (octetstr.startsWith("\""))
        {
            // Double-quoted text yields the characters up to the next quote; "\"\"" gives an empty
            // octet string.
            StringTokenizer st = new StringTokenizer(octetstr, "\"");
            if (!st.hasMoreTokens()) return new OctetString();
            else return new OctetString(st.nextToken());
        }
        if (octetstr.startsWith("'"))
        {
            // Only the last character is tested, so at most one of these suffix checks applies.
            if (octetstr.endsWith("h") || octetstr.endsWith("H"))
            {
                base = 16;
                digits = 2;
            }
            if (octetstr.endsWith("o") || octetstr.endsWith("O"))
            {
                base = 8;
                digits = 4;
            }
            if (octetstr.endsWith("b") || octetstr.endsWith("B"))
            {
                base = 2;
                digits = 8;
            }
            // The digits are the text between the first pair of single quotes, e.g. "'0aff'H"
            // gives "0aff".
            StringTokenizer st = new StringTokenizer(octetstr, "'");
            if (!st.hasMoreTokens())
            {
                throw new NumberFormatException(
                    "String must be enclosed in '.");
            }
            octetstr = st.nextToken();
            if (octetstr.length() == 0) return new OctetString();
            try
            {
                OctetString os = new OctetString();
                // Digits are consumed in fixed groups per byte, so "0aff" in base 16 gives 0a ff.
                for (int i = 0; i < octetstr.length(); i += digits)
                {
                    String digitstr = octetstr.substring(i, i + digits);
                    // A group with digits invalid for the base throws NumberFormatException to the
                    // caller.
                    byte b = (byte) Integer.parseInt(digitstr, base);
                    os.append(b);
                }
                return os;
            }
            catch (StringIndexOutOfBoundsException ex)
            {
                // A digit count that is not a multiple of the group size throws here and the whole
                // result becomes an empty octet string, dropping bytes already parsed.
                return new OctetString();
            }
        }
        else return new OctetString(octetstr);
    }


    /**
     * Builds the DEFVAL of an object type as a Variable chosen by comparing the effective syntax
     * name with known names; no default gives null, and a NumberFormatException from any constant
     * parse also gives null.
     */
    public static Variable getDefaultValue(MIBRepository mib,
                                           MIBObjectType ot,
                                           MIBSyntax effSyntax)
    {
        try
        {
            if (!ot.hasDefaultValue()) return null;
            String defstr = ot.getDefaultValue();
            if (effSyntax.hasEnums())
            {
                // For the bits syntax, the default names a set of bits resolved by getBitsEnum.
                if (effSyntax.getSyntax().equals(
                    SMI.SMI_SYNTAX[12]))
                {
                    byte[] bits = effSyntax.getBitsEnum(defstr);
                    if (bits != null)
                    {
                        return new OctetString(bits);
                    }
                    else return null;
                }
                else
                {
                    // Other enumerated syntaxes look up the default through getEnum and parse the
                    // returned string as a constant; an unmatched default gives null.
                    String ev = effSyntax.getEnum(defstr);
                    if (ev == null) return null;
                    // The cast to int keeps the low 32 bits of the parsed constant.
                    return new Integer32( (int) parseLongConstant(ev));
                }
            }
            if ( (effSyntax.getSyntax().equals("INTEGER")) ||
                 (effSyntax.getSyntax().equals("Integer32")))
            {
                return new Integer32( (int) parseLongConstant(defstr));
            }
            else if ( (effSyntax.getSyntax().equals("Counter")) ||
                      (effSyntax.getSyntax().equals("Counter32")))
            {
                return new Counter32(parseLongConstant(defstr));
            }
            else if ( (effSyntax.getSyntax().equals("UInteger32")) ||
                      (effSyntax.getSyntax().equals("Unsigned32")) ||
                      (effSyntax.getSyntax().equals("Gauge")) ||
                      (effSyntax.getSyntax().equals("Gauge32")))
            {
                return new Gauge32(parseLongConstant(defstr));
            }
            else if (effSyntax.getSyntax().equals("Counter64"))
            {
                return new Counter64(parseLongConstant(defstr));
            }
            else if (effSyntax.getSyntax().equals("TimeTicks"))
            {
                return new TimeTicks(parseLongConstant(defstr));
            }
            else if ( (effSyntax.getSyntax().equals("IpAddress")) ||
                      (effSyntax.getSyntax().equals("NetworkAddress")))
            {
                IpAddress ip = new IpAddress();
                try
                {
                    // Any failure setting the address is ignored, so the returned IpAddress keeps
                    // whatever address it was created with.
                    ip.setAddress(parseStringConstant(defstr).getValue());
                }
                catch (Exception ex)
                {
                    // ignore
                }
                return ip;
            }
            else if (effSyntax.getSyntax().equals("Opaque"))
            {
                Opaque oa = new Opaque();
                oa.setValue(parseStringConstant(defstr));
                return oa;
            }
            else if (effSyntax.getSyntax().startsWith("OCTET STRING"))
            {
                return parseStringConstant(defstr);
            }
            else if ( (effSyntax.getSyntax().equals("OBJECT-IDENTITY")) ||
                      (effSyntax.getSyntax().equals("OBJECT IDENTIFIER")))
            {
                if (defstr.indexOf('{') >= 0)
                {
                    // A brace form is flattened by joining its space-separated parts with dots,
                    // e.g. "{ 1 3 6 }" gives "1.3.6".
                    StringTokenizer st = new StringTokenizer(defstr, "{ }");
                    StringBuffer resStr = new StringBuffer();
                    while (st.hasMoreTokens())
                    {
                        resStr.append(st.nextToken());
                        if (st.hasMoreTokens()) resStr.append('.');
                    }
                    return new OID(resStr.toString());
                }
                else
                {
                    ObjectID oid = new ObjectID(defstr);
                    // Dotted numeric text is used directly; otherwise the text is resolved as a
                    // name through the repository, and an unresolved name gives an empty OID.
                    if (oid.isValid())
                    {
                        return new OID(oid.toString());
                    }
                    else
                    {
                        oid = mib.getObjectID(defstr);
                        if (oid != null)
                        {
                            return new OID(oid.toString());
                        }
                    }
                    return new OID();
                }
            }
            else
            {
                // Any other syntax name gets the default text as a raw octet string.
                return new OctetString(defstr);
            }
        }
        catch (NumberFormatException ex)
        {
            return null;
        }
    }

    public int getSMISyntax()
    {
        return smiSyntax;
    }

    /**
     * Returns a zero or empty value of the Java type fromNative accepts for this index; e.g. for
     * 11 a Long, which fromNative turns into TimeTicks. Indices with no case get an empty String.
     */
    public Object getNativeExample()
    {
        switch (smiSyntax)
        {
            case 0:
            case 8:
                return new Integer(0);
            case 3:
            case 5:
            case 4:
            case 7:
            case 11:
            case 13:
                return new Long(0);
            case 6:
                return new BigDecimal(0);
            case 1:
            case 10:
            case 12:
                return new String();
            case 2:
                return new ObjectID("0.0");
            case 9:
                return new ComparableIpAddress("0.0.0.0");
        }
        return new String();
    }

    public boolean isNumber()
    {
        // True for exactly the indices whose example value from getNativeExample is an Integer,
        // Long or BigDecimal.
        switch (smiSyntax)
        {
            case 0:
            case 8:
            case 3:
            case 5:
            case 4:
            case 7:
            case 11:
            case 13:
            case 6:
                return true;
            case 1:
            case 10:
            case 12:
                return false;
            case 2:
            case 9:
                return false;
        }
        return false;
    }

    /**
     * For each listed index, true exactly when the code equals getSnmpSyntax of that index; an
     * unlisted index such as 15 or -1 reaches the end and accepts every code.
     */
    public boolean isSyntaxCompatible(int snmpSyntax)
    {
        switch (smiSyntax)
        {
            case 0:
            case 8:
                if (snmpSyntax == 2)
                {
                    return true;
                }
                else
                {
                    return false;
                }
            case 3:
            case 5:
                if (snmpSyntax == 65)
                {
                    return true;
                }
                else
                {
                    return false;
                }
            case 4:
            case 7:
            case 13:
                if (snmpSyntax == 66)
                {
                    return true;
                }
                else
                {
                    return false;
                }
            case 6:
                if (snmpSyntax == 70)
                {
                    return true;
                }
                else
                {
                    return false;
                }
            case 1:
            case 12:
                if (snmpSyntax == 4)
                {
                    return true;
                }
                else
                {
                    return false;
                }
            case 10:
                if (snmpSyntax == 68)
                {
                    return true;
                }
                else
                {
                    return false;
                }
            case 2:
                if (snmpSyntax == 6)
                {
                    return true;
                }
                else
                {
                    return false;
                }
            case 9:
                if (snmpSyntax == 64)
                {
                    return true;
                }
                else
                {
                    return false;
                }
            case 11:
                if (snmpSyntax == 67)
                {
                    return true;
                }
                else
                {
                    return false;
                }
            case 14:
                if (snmpSyntax == 5)
                {
                    return true;
                }
                else
                {
                    return false;
                }
        }
        return true;
    }

    public static String getExceptionString(int exception)
    {
        // Codes 128 to 130 are given names; any other code gives null.
        switch (exception)
        {
            case 128:
                return "noSuchObject";
            case 129:
                return "noSuchInstance";
            case 130:
                return "endOfMibView";
        }
        return null;
    }

    public boolean isWritable()
    {
        // Writability comes from the object type's access clause; without an object type the value
        // is treated as read-only.
        if (ot != null)
        {
            return SMI.isWritable(ot.getAccess());
        }
        return false;
    }

    /**
     * Returns three strings, the index text, the value text and the object's OID; null is returned
     * when the OID cannot be split or is malformed. An object that is neither columnar nor scalar,
     * or a columnar one with no parent, leaves all three entries null.
     */
    public static String[] toString(MIBRepository mib, VariableBinding vb,
                                    ValueConverter vc, Object nativeValue)
    {
        String[] info = new String[3];
        // The binding's OID is copied into a repository ObjectID so it can be split against the
        // MIB.
        ObjectID oid = new ObjectID(vb.getOid().getValue());
        try
        {
            Pair p = mib.getSplittedObjectID(oid);
            if (p == null)
            {
                return null;
            }
            // p.first is the part looked up as the MIB object and p.second is the part decoded
            // into index values below.
            ObjectID instance = (ObjectID) p.first;
            ObjectID objectID = (ObjectID) p.second;
            if ( (instance != null) && (objectID != null))
            {
                // A supplied converter's object type is used instead of a lookup; if that object
                // type is null, the result keeps three null entries.
                MIBObject mibobj = (vc != null) ? vc.getObjectType() : mib.getObject(instance);
                if (mibobj instanceof MIBObjectType)
                {
                    MIBObjectType mot = (MIBObjectType) mibobj;
                    if (mot.isColumnarObject())
                    {
                        // The parent's index clause describes how the trailing sub-identifiers
                        // encode the row index.
                        MIBObjectType mts = (MIBObjectType) mib.getParent(mot);
                        if (mts != null)
                        {
                            // Without a converter, one is built from the object's effective
                            // textual convention, as create does.
                            if (vc == null)
                            {
                                MIBTextualConvention mtc = mib.
                                    getEffectiveSyntax(mot.getSyntax());
                                vc = new ValueConverter(mot,
                                    mtc.getSyntax(),
                                    mtc.getDisplayHint());
                            }
                            IndexStruct[] indexStruct = mts.getIndexPart().
                                                        getIndexStruct(mib);
                            ObjectID[] indexOid = mib.getIndexObjectIDs(objectID,
                                indexStruct);
                            info[0] = IndexConverter.getIndexString(
                                IndexConverter.getIndexValueConverter(mib, mts),
                                indexStruct, indexOid);
                            // The columnar path always converts the variable itself and ignores
                            // nativeValue; a null conversion result is shown as the text "null".
                            info[1] = "" + vc.toNative(vb.getVariable());
                            info[2] = mot.getOid().toString();
                        }
                    }
                    else if (mot.isScalar())
                    {
                        info[0] = null;
                        MIBTextualConvention mtc = mib.getEffectiveSyntax(mot.
                            getSyntax());
                        if (vc == null)
                        {
                            vc = new ValueConverter(mot, mtc.getSyntax(),
                                                    mtc.getDisplayHint());
                        }
                        // A caller-supplied native value is preferred, so an already converted
                        // value is not converted again.
                        info[1] = (nativeValue == null) ?
                            "" + vc.toNative(vb.getVariable()) :
                            "" + nativeValue;
                        info[2] = mot.getOid().toString();
                    }
                }
            }
        }
        catch (ObjectIDFormatException ex)
        {
            // A malformed OID is printed to standard error and reported as null.
            ex.printStackTrace();
            return null;
        }
        return info;
    }

    public static ValueConverter create(MIBObjectType object,
                                        MIBRepository mib)
    {
        // Resolves the object's syntax to its effective textual convention, so syntax and display
        // hint come from the underlying type.
        MIBTextualConvention mtc = mib.getEffectiveSyntax(object.getSyntax());
        return new ValueConverter(object,
                                              mtc.getSyntax(),
                                              mtc.getDisplayHint());
    }

    public String toString()
    {
        // The override display hint is not part of this text.
        StringBuffer s = new StringBuffer();
        s.append("ValueConverter{");
        s.append("objectType=");
        s.append(this.ot);
        s.append(",");
        s.append("effectiveSyntax=");
        s.append(this.effectiveSyntax);
        s.append(",");
        s.append("displayHint=");
        s.append(this.displayHint);
        s.append(",");
        s.append("smiSyntax=");
        s.append(this.smiSyntax);
        s.append("}");
        return s.toString();
    }
}
