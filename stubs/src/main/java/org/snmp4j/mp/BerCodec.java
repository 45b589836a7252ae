// Our own replacement (stubs): internal BER helper of the replacement's messaging (SNMP messages, PDUs, USM parameters).
package org.snmp4j.mp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import org.snmp4j.asn1.BER;
import org.snmp4j.asn1.BERInputStream;
import org.snmp4j.asn1.BERSerializable;

/**
 * Composes the constructed BER types of RFC 3416, RFC 3412 and RFC 3414 as byte arrays and
 * reads their parts from a {@link BERInputStream} with a check of the expected tag.
 */
public final class BerCodec {

    public static final int INTEGER = BER.INTEGER;
    public static final int OCTET_STRING = BER.OCTETSTRING;
    public static final int SEQUENCE = BER.SEQUENCE;

    private BerCodec() {
    }

    /** A tag, its length and the concatenated contents. */
    public static byte[] tlv(int tag, byte[]... contents) {
        int length = 0;
        for (byte[] c : contents) {
            length += c.length;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream(length + 6);
        try {
            BER.encodeHeader(out, tag, length);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (byte[] c : contents) {
            out.writeBytes(c);
        }
        return out.toByteArray();
    }

    /** Number of bytes of a tag and length header for the given content length. */
    public static int headerLength(int contentLength) {
        return BER.getBERLength(contentLength) - contentLength;
    }

    public static byte[] integer(long value) {
        return tlv(INTEGER, BER.integerPayload(value));
    }

    public static byte[] string(byte[] value) {
        return tlv(OCTET_STRING, value == null ? new byte[0] : value);
    }

    public static byte[] encode(BERSerializable value) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(value.getBERLength());
        try {
            value.encodeBER(out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    /** Reads a header with the expected tag and returns the content length. */
    public static int header(BERInputStream is, int expectedTag) throws IOException {
        BER.MutableByte type = new BER.MutableByte();
        int length = BER.decodeHeader(is, type);
        checkTag(is, type, expectedTag);
        return length;
    }

    /** The next tag, without consuming it. */
    public static int peekTag(BERInputStream is) throws IOException {
        is.mark(16);
        BER.MutableByte type = new BER.MutableByte();
        BER.decodeHeader(is, type, false);
        is.reset();
        return type.getValue() & 0xFF;
    }

    public static byte[] readContent(BERInputStream is, int length) throws IOException {
        byte[] content = new byte[length];
        if (length > 0 && is.read(content, 0, length) != length) {
            throw new IOException("Unexpected end of BER input at position " + is.getPosition());
        }
        return content;
    }

    public static int decodeInteger(BERInputStream is) throws IOException {
        BER.MutableByte type = new BER.MutableByte();
        int value = BER.decodeInteger(is, type);
        checkTag(is, type, INTEGER);
        return value;
    }

    public static byte[] decodeString(BERInputStream is) throws IOException {
        BER.MutableByte type = new BER.MutableByte();
        byte[] value = BER.decodeString(is, type);
        checkTag(is, type, OCTET_STRING);
        return value;
    }

    private static void checkTag(BERInputStream is, BER.MutableByte type, int expectedTag) throws IOException {
        if ((type.getValue() & 0xFF) != expectedTag) {
            throw new IOException("Wrong BER type 0x" + Integer.toHexString(type.getValue() & 0xFF) +
                    ", expected 0x" + Integer.toHexString(expectedTag) + ", before position " + is.getPosition());
        }
    }
}
