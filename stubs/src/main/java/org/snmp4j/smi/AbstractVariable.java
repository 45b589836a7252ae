// Own replacement (stubs/) of an API class this project calls: the base of the SNMP values, with the
// factories by BER tag and by syntax, and the syntax names.
package org.snmp4j.smi;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.Locale;
import java.util.Map;

import org.snmp4j.asn1.BER;
import org.snmp4j.asn1.BERInputStream;

public abstract class AbstractVariable implements Variable {

    private static final long serialVersionUID = 1L;

    private static final Map<Integer, String> SYNTAX_NAMES = Map.ofEntries(
            Map.entry(SMIConstants.SYNTAX_INTEGER, "Integer32"),
            Map.entry(SMIConstants.SYNTAX_OCTET_STRING, "OCTET STRING"),
            Map.entry(SMIConstants.SYNTAX_NULL, "Null"),
            Map.entry(SMIConstants.SYNTAX_OBJECT_IDENTIFIER, "OBJECT IDENTIFIER"),
            Map.entry(SMIConstants.SYNTAX_IPADDRESS, "IpAddress"),
            Map.entry(SMIConstants.SYNTAX_COUNTER32, "Counter32"),
            Map.entry(SMIConstants.SYNTAX_GAUGE32, "Gauge32"),
            Map.entry(SMIConstants.SYNTAX_TIMETICKS, "TimeTicks"),
            Map.entry(SMIConstants.SYNTAX_OPAQUE, "Opaque"),
            Map.entry(SMIConstants.SYNTAX_COUNTER64, "Counter64"),
            Map.entry(SMIConstants.EXCEPTION_NO_SUCH_OBJECT, "noSuchObject"),
            Map.entry(SMIConstants.EXCEPTION_NO_SUCH_INSTANCE, "noSuchInstance"),
            Map.entry(SMIConstants.EXCEPTION_END_OF_MIB_VIEW, "endOfMibView"));

    /** The names above and the other SMI names of these syntaxes, lower case and without blanks. */
    private static final Map<String, Integer> SYNTAX_BY_NAME = Map.ofEntries(
            Map.entry("integer", SMIConstants.SYNTAX_INTEGER),
            Map.entry("integer32", SMIConstants.SYNTAX_INTEGER),
            Map.entry("octetstring", SMIConstants.SYNTAX_OCTET_STRING),
            Map.entry("null", SMIConstants.SYNTAX_NULL),
            Map.entry("objectidentifier", SMIConstants.SYNTAX_OBJECT_IDENTIFIER),
            Map.entry("oid", SMIConstants.SYNTAX_OBJECT_IDENTIFIER),
            Map.entry("ipaddress", SMIConstants.SYNTAX_IPADDRESS),
            Map.entry("networkaddress", SMIConstants.SYNTAX_IPADDRESS),
            Map.entry("counter", SMIConstants.SYNTAX_COUNTER32),
            Map.entry("counter32", SMIConstants.SYNTAX_COUNTER32),
            Map.entry("gauge", SMIConstants.SYNTAX_GAUGE32),
            Map.entry("gauge32", SMIConstants.SYNTAX_GAUGE32),
            Map.entry("unsigned32", SMIConstants.SYNTAX_GAUGE32),
            Map.entry("timeticks", SMIConstants.SYNTAX_TIMETICKS),
            Map.entry("opaque", SMIConstants.SYNTAX_OPAQUE),
            Map.entry("counter64", SMIConstants.SYNTAX_COUNTER64),
            Map.entry("nosuchobject", SMIConstants.EXCEPTION_NO_SUCH_OBJECT),
            Map.entry("nosuchinstance", SMIConstants.EXCEPTION_NO_SUCH_INSTANCE),
            Map.entry("endofmibview", SMIConstants.EXCEPTION_END_OF_MIB_VIEW));

    /** Creates the value of the given syntax with its default value, or null for an unknown syntax. */
    public static Variable createFromSyntax(int smiSyntax) {
        return switch (smiSyntax) {
            case SMIConstants.SYNTAX_INTEGER -> new Integer32();
            case SMIConstants.SYNTAX_OCTET_STRING -> new OctetString();
            case SMIConstants.SYNTAX_NULL -> new Null();
            case SMIConstants.SYNTAX_OBJECT_IDENTIFIER -> new OID();
            case SMIConstants.SYNTAX_IPADDRESS -> new IpAddress();
            case SMIConstants.SYNTAX_COUNTER32 -> new Counter32();
            case SMIConstants.SYNTAX_GAUGE32 -> new Gauge32();
            case SMIConstants.SYNTAX_TIMETICKS -> new TimeTicks();
            case SMIConstants.SYNTAX_OPAQUE -> new Opaque();
            case SMIConstants.SYNTAX_COUNTER64 -> new Counter64();
            case SMIConstants.EXCEPTION_NO_SUCH_OBJECT, SMIConstants.EXCEPTION_NO_SUCH_INSTANCE,
                 SMIConstants.EXCEPTION_END_OF_MIB_VIEW -> new Null(smiSyntax);
            default -> null;
        };
    }

    /** Decodes the value at the stream's position, choosing its class by the BER tag. */
    public static Variable createFromBER(BERInputStream inputStream) throws IOException {
        ByteBuffer buffer = inputStream.getBuffer();
        if (!buffer.hasRemaining()) {
            throw new IOException("Unexpected end of BER input at position " + buffer.position());
        }
        int tag = buffer.get(buffer.position()) & 0xFF;
        Variable variable = createFromSyntax(tag);
        if (variable == null) {
            throw new IOException("Unsupported BER type 0x" + Integer.toHexString(tag)
                    + " at position " + buffer.position());
        }
        variable.decodeBER(inputStream);
        return variable;
    }

    /** The name of a syntax, such as "Integer32" or "OCTET STRING"; "?" for an unknown one. */
    public static String getSyntaxString(int syntax) {
        return SYNTAX_NAMES.getOrDefault(syntax, "?");
    }

    /**
     * The syntax of a name, ignoring case and blanks ("OCTET STRING", "OctetString", "Unsigned32").
     *
     * @throws IllegalArgumentException for an unknown name.
     */
    public static int getSyntaxFromString(String syntaxString) {
        Integer syntax = getSyntaxFromStringOrNull(syntaxString);
        if (syntax == null) {
            throw new IllegalArgumentException("Unknown SMI syntax name '" + syntaxString + "'");
        }
        return syntax;
    }

    public static Integer getSyntaxFromStringOrNull(String syntaxString) {
        return syntaxString == null ? null
                : SYNTAX_BY_NAME.get(syntaxString.replace(" ", "").toLowerCase(Locale.ROOT));
    }

    @Override
    public String getSyntaxString() {
        return getSyntaxString(getSyntax());
    }

    @Override
    public boolean isException() {
        return false;
    }

    /** The BER content of this value. */
    protected abstract byte[] getBERPayload();

    @Override
    public int getBERPayloadLength() {
        return getBERPayload().length;
    }

    @Override
    public int getBERLength() {
        return BER.getBERLength(getBERPayloadLength());
    }

    @Override
    public void encodeBER(OutputStream outputStream) throws IOException {
        BER.encodeString(outputStream, getSyntax(), getBERPayload());
    }

    /** A BER decode method of class BER. */
    protected interface Decoder<T> {
        T decode(BERInputStream inputStream, BER.MutableByte type) throws IOException;
    }

    /** Decodes with the given method; throws unless the decoded tag is this value's syntax. */
    protected <T> T decodeChecked(BERInputStream inputStream, Decoder<T> decoder) throws IOException {
        BER.MutableByte type = new BER.MutableByte();
        long pos = inputStream.getPosition();
        T value = decoder.decode(inputStream, type);
        checkType(type, pos);
        return value;
    }

    /** Throws unless the decoded tag is this value's syntax. */
    protected void checkType(BER.MutableByte type, long position) throws IOException {
        if ((type.getValue() & 0xFF) != getSyntax()) {
            throw new IOException("Expected BER type 0x" + Integer.toHexString(getSyntax()) + " but found 0x"
                    + Integer.toHexString(type.getValue() & 0xFF) + " at position " + position);
        }
    }

    /** Orders values of different syntaxes by syntax. */
    protected int compareSyntax(Variable other) {
        return Integer.compare(getSyntax(), other.getSyntax());
    }
}
