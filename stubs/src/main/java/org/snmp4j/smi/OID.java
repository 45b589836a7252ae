// Own replacement (stubs/) of an API class this project calls: the OBJECT IDENTIFIER value. Text is
// parsed and formatted through the process-wide OIDTextFormat of the settings class.
package org.snmp4j.smi;

import java.io.IOException;
import java.text.ParseException;
import java.util.Arrays;

import org.snmp4j.SNMP4JSettings;
import org.snmp4j.asn1.BER;
import org.snmp4j.asn1.BERInputStream;
import org.snmp4j.util.SimpleOIDTextFormat;

public class OID extends AbstractVariable implements AssignableFromString {

    private static final long serialVersionUID = 1L;

    /** Sub-identifiers, each an unsigned 32 bit value held in an int. */
    private int[] value = new int[0];

    public OID() {
    }

    public OID(int[] rawOID) {
        value = rawOID.clone();
    }

    /** The given sub-identifiers followed by suffixID. */
    public OID(int[] prefixOID, int suffixID) {
        value = Arrays.copyOf(prefixOID, prefixOID.length + 1);
        value[prefixOID.length] = suffixID;
    }

    /** @throws IllegalArgumentException if the text format cannot parse the text. */
    public OID(String oid) {
        value = parseText(oid);
    }

    public OID(OID other) {
        value = other.value.clone();
    }

    private static int[] parseText(String text) {
        try {
            return SNMP4JSettings.getOIDTextFormat().parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    public int[] getValue() {
        return value;
    }

    @Override
    public void setValue(String value) {
        this.value = parseText(value);
    }

    public int size() {
        return value.length;
    }

    /** The last sub-identifier, or -1 for an empty OID. */
    public int last() {
        return value.length == 0 ? -1 : value[value.length - 1];
    }

    public OID append(int subID) {
        value = Arrays.copyOf(value, value.length + 1);
        value[value.length - 1] = subID;
        return this;
    }

    public OID append(OID oid) {
        int n = value.length;
        value = Arrays.copyOf(value, n + oid.value.length);
        System.arraycopy(oid.value, 0, value, n, oid.value.length);
        return this;
    }

    /** Appends the OID that the text format parses from the text. */
    public OID append(String oid) {
        return append(new OID(oid));
    }

    public boolean startsWith(OID prefix) {
        return prefix.value.length <= value.length
                && Arrays.equals(value, 0, prefix.value.length, prefix.value, 0, prefix.value.length);
    }

    /**
     * The part of this OID in front of the given suffix, such as the column OID of a cell instance
     * given its index; null if this OID does not end with the suffix.
     */
    public OID getPrefix(OID suffix) {
        int n = value.length - suffix.value.length;
        if (n < 0 || !Arrays.equals(value, n, value.length, suffix.value, 0, suffix.value.length)) {
            return null;
        }
        return new OID(Arrays.copyOf(value, n));
    }

    /**
     * Compares the first n sub-identifiers (unsigned); when one OID ends before that, the shorter one
     * is less.
     */
    public int leftMostCompare(int n, OID other) {
        for (int i = 0; i < n; i++) {
            if (i >= value.length || i >= other.value.length) {
                return Integer.compare(Math.min(n, value.length), Math.min(n, other.value.length));
            }
            int c = Integer.compareUnsigned(value[i], other.value[i]);
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    /** Lexicographic order of the unsigned sub-identifiers; a prefix comes first. */
    @Override
    public int compareTo(Variable other) {
        if (!(other instanceof OID o)) {
            return compareSyntax(other);
        }
        int c = leftMostCompare(Math.min(value.length, o.value.length), o);
        return c != 0 ? c : Integer.compare(value.length, o.value.length);
    }

    @Override
    public int getSyntax() {
        return SMIConstants.SYNTAX_OBJECT_IDENTIFIER;
    }

    @Override
    protected byte[] getBERPayload() {
        return BER.oidPayload(value);
    }

    @Override
    public void decodeBER(BERInputStream inputStream) throws IOException {
        value = decodeChecked(inputStream, BER::decodeOID);
    }

    /** The sub-identifiers, preceded by their number unless impliedLength. */
    @Override
    public OID toSubIndex(boolean impliedLength) {
        return impliedLength ? new OID(value) : new OID(new int[]{value.length}).append(this);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof OID other && Arrays.equals(value, other.value);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(value);
    }

    /** Always numeric, such as "1.3.6.1.2.1.1.1.0". */
    public String toDottedString() {
        return SimpleOIDTextFormat.formatOID(value);
    }

    /** The text format's round trip form (numeric by default). */
    @Override
    public String toString() {
        return SNMP4JSettings.getOIDTextFormat().formatForRoundTrip(value);
    }
}
