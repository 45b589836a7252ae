// Own replacement (stubs/) of an API class this project calls: the OCTET STRING value; its text is
// the UTF-8 string when printable, otherwise hex "xx:xx".
package org.snmp4j.smi;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.regex.Pattern;

import org.snmp4j.asn1.BER;
import org.snmp4j.asn1.BERInputStream;

public class OctetString extends AbstractVariable implements AssignableFromString {

    private static final long serialVersionUID = 1L;

    private byte[] value = new byte[0];

    public OctetString() {
    }

    public OctetString(byte[] rawValue) {
        value = rawValue.clone();
    }

    /** The UTF-8 bytes of the string. */
    public OctetString(String stringValue) {
        value = stringValue.getBytes(StandardCharsets.UTF_8);
    }

    public OctetString(OctetString other) {
        value = other.value.clone();
    }

    public static OctetString fromByteArray(byte[] value) {
        return value == null ? null : new OctetString(value);
    }

    /**
     * Parses hex octets, either separated by ':' ("0a:ff", the form of toHexString) or as plain
     * digit pairs ("0aff").
     *
     * @throws NumberFormatException on a malformed text.
     */
    public static OctetString fromHexString(String hexString) {
        return hexString.indexOf(':') >= 0 ? fromString(hexString, ':', 16) : fromHexStringPairs(hexString);
    }

    /**
     * Parses hex digit pairs without separators, such as "0aff".
     *
     * @throws NumberFormatException on an odd length or a non-hex digit.
     */
    public static OctetString fromHexStringPairs(String hexString) {
        if (hexString.length() % 2 != 0) {
            throw new NumberFormatException("Odd number of hex digits in '" + hexString + "'");
        }
        byte[] bytes = new byte[hexString.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = parseOctet(hexString.substring(2 * i, 2 * i + 2), 16);
        }
        return new OctetString(bytes);
    }

    /**
     * Parses octets written as numbers in the given radix, separated by the delimiter, such as
     * "10.0.255" with '.' and 10.
     *
     * @throws NumberFormatException on a malformed number or one above 255.
     */
    public static OctetString fromString(String text, char delimiter, int radix) {
        OctetString result = new OctetString();
        if (!text.isEmpty()) {
            for (String octet : text.split(Pattern.quote(String.valueOf(delimiter)), -1)) {
                result.append(parseOctet(octet, radix));
            }
        }
        return result;
    }

    private static byte parseOctet(String text, int radix) {
        int v = Integer.parseInt(text, radix);
        if (v < 0 || v > 0xFF || text.startsWith("+")) {
            throw new NumberFormatException("Not an octet: '" + text + "'");
        }
        return (byte) v;
    }

    public byte[] getValue() {
        return value;
    }

    public void setValue(byte[] value) {
        this.value = value.clone();
    }

    @Override
    public void setValue(String value) {
        this.value = value.getBytes(StandardCharsets.UTF_8);
    }

    public byte get(int index) {
        return value[index];
    }

    public void set(int index, byte b) {
        value[index] = b;
    }

    public int length() {
        return value.length;
    }

    public void append(byte b) {
        value = Arrays.copyOf(value, value.length + 1);
        value[value.length - 1] = b;
    }

    public void append(byte[] bytes) {
        int n = value.length;
        value = Arrays.copyOf(value, n + bytes.length);
        System.arraycopy(bytes, 0, value, n, bytes.length);
    }

    public void append(String string) {
        append(string.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public int getSyntax() {
        return SMIConstants.SYNTAX_OCTET_STRING;
    }

    @Override
    protected byte[] getBERPayload() {
        return value;
    }

    @Override
    public void decodeBER(BERInputStream inputStream) throws IOException {
        value = decodeChecked(inputStream, BER::decodeString);
    }

    /** The octets as sub-identifiers, preceded by their number unless impliedLength. */
    @Override
    public OID toSubIndex(boolean impliedLength) {
        int offset = impliedLength ? 0 : 1;
        int[] subIDs = new int[value.length + offset];
        if (!impliedLength) {
            subIDs[0] = value.length;
        }
        for (int i = 0; i < value.length; i++) {
            subIDs[i + offset] = value[i] & 0xFF;
        }
        return new OID(subIDs);
    }

    /** Lower-case hex octets separated by ':', such as "0a:ff". */
    public String toHexString() {
        StringBuilder sb = new StringBuilder(value.length * 3);
        for (byte b : value) {
            if (!sb.isEmpty()) {
                sb.append(':');
            }
            sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }

    /** True when the octets are UTF-8 text without control characters other than tab, CR and LF. */
    public boolean isPrintable() {
        try {
            String s = StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(value)).toString();
            return s.chars().allMatch(c -> !Character.isISOControl(c) || c == '\t' || c == '\n' || c == '\r');
        } catch (CharacterCodingException e) {
            return false;
        }
    }

    @Override
    public String toString() {
        return isPrintable() ? new String(value, StandardCharsets.UTF_8) : toHexString();
    }

    @Override
    public int compareTo(Variable other) {
        return other instanceof OctetString o && o.getSyntax() == getSyntax()
                ? Arrays.compareUnsigned(value, o.value) : compareSyntax(other);
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && Arrays.equals(((OctetString) o).value, value);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(value);
    }
}
