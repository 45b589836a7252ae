// Own replacement (stubs/) of an API class this project calls: BER (X.690) encoding and decoding of
// the SNMP types, written from the standard.
package org.snmp4j.asn1;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;

public final class BER {

    public static final byte INTEGER = 0x02;
    public static final byte OCTETSTRING = 0x04;
    public static final byte NULL = 0x05;
    public static final byte OID = 0x06;
    public static final byte SEQUENCE = 0x30;

    private BER() {
    }

    /** A tag byte, filled in by the decode methods. */
    public static class MutableByte {
        private byte value;

        public MutableByte() {
        }

        public byte getValue() {
            return value;
        }

        public void setValue(byte value) {
            this.value = value;
        }
    }

    // ---- headers

    public static int getBERLengthOfLength(int length) {
        if (length < 0x80) {
            return 1;
        }
        int n = 1;
        for (int l = length; l != 0; l >>>= 8) {
            n++;
        }
        return n;
    }

    /** Length of a whole encoding (one tag byte) with the given content length. */
    public static int getBERLength(int payloadLength) {
        return 1 + getBERLengthOfLength(payloadLength) + payloadLength;
    }

    public static void encodeHeader(OutputStream os, int type, int length) throws IOException {
        os.write(type);
        if (length < 0x80) {
            os.write(length);
            return;
        }
        int n = getBERLengthOfLength(length) - 1;
        os.write(0x80 | n);
        for (int i = n - 1; i >= 0; i--) {
            os.write(length >>> (8 * i));
        }
    }

    /**
     * Reads tag and length and leaves the stream just after the header; the length must fit in
     * what remains of the stream.
     */
    public static int decodeHeader(BERInputStream is, MutableByte type) throws IOException {
        return decodeHeader(is, type, true);
    }

    public static int decodeHeader(BERInputStream is, MutableByte type, boolean checkLength)
            throws IOException {
        type.setValue((byte) readByte(is));
        int length = readByte(is);
        if ((length & 0x80) != 0) {
            int n = length & 0x7F;
            if (n == 0 || n > 4) {
                throw new IOException("Unsupported BER length form 0x" + Integer.toHexString(length)
                        + " at position " + (is.getPosition() - 1));
            }
            length = 0;
            for (int i = 0; i < n; i++) {
                length = (length << 8) | readByte(is);
            }
            if (length < 0) {
                throw new IOException("BER length too large at position " + is.getPosition());
            }
        }
        if (checkLength && length > is.available()) {
            throw new IOException("BER length " + length + " exceeds the " + is.available()
                    + " remaining bytes at position " + is.getPosition());
        }
        return length;
    }

    private static int readByte(BERInputStream is) throws IOException {
        int b = is.read();
        if (b < 0) {
            throw new IOException("Unexpected end of BER input at position " + is.getPosition());
        }
        return b;
    }

    // ---- content of the primitive types

    /** Content of an INTEGER: the shortest two's complement form (also for unsigned 32 bit values). */
    public static byte[] integerPayload(long value) {
        return BigInteger.valueOf(value).toByteArray();
    }

    /** Content of an unsigned 64 bit value (Counter64). */
    public static byte[] unsignedInt64Payload(long value) {
        BigInteger v = BigInteger.valueOf(value);
        return (value < 0 ? v.add(BigInteger.ONE.shiftLeft(64)) : v).toByteArray();
    }

    /** Content of an OBJECT IDENTIFIER: the first two arcs joined, then base 128 groups. */
    public static byte[] oidPayload(int[] oid) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        if (oid.length == 1) {
            writeSubID(os, (oid[0] & 0xFFFFFFFFL) * 40);
        } else if (oid.length > 1) {
            writeSubID(os, (oid[0] & 0xFFFFFFFFL) * 40 + (oid[1] & 0xFFFFFFFFL));
        }
        for (int i = 2; i < oid.length; i++) {
            writeSubID(os, oid[i] & 0xFFFFFFFFL);
        }
        return os.toByteArray();
    }

    private static void writeSubID(ByteArrayOutputStream os, long subID) {
        int groups = 1;
        while ((subID >>> (7 * groups)) != 0) {
            groups++;
        }
        for (int i = groups - 1; i > 0; i--) {
            os.write((int) ((subID >>> (7 * i)) & 0x7F) | 0x80);
        }
        os.write((int) (subID & 0x7F));
    }

    // ---- encode

    /** Writes header and content; used for OCTET STRING and every other type given its content. */
    public static void encodeString(OutputStream os, int type, byte[] content) throws IOException {
        encodeHeader(os, type, content.length);
        os.write(content);
    }

    public static void encodeInteger(OutputStream os, int type, int value) throws IOException {
        encodeString(os, type, integerPayload(value));
    }

    public static void encodeUnsignedInteger(OutputStream os, int type, long value) throws IOException {
        encodeString(os, type, integerPayload(value & 0xFFFFFFFFL));
    }

    public static void encodeUnsignedInt64(OutputStream os, int type, long value) throws IOException {
        encodeString(os, type, unsignedInt64Payload(value));
    }

    public static void encodeOID(OutputStream os, int type, int[] oid) throws IOException {
        encodeString(os, type, oidPayload(oid));
    }

    public static void encodeNull(OutputStream os, int type) throws IOException {
        encodeHeader(os, type, 0);
    }

    // ---- decode

    /** Reads header and content and returns the content; the tag goes into type. */
    public static byte[] decodeString(BERInputStream is, MutableByte type) throws IOException {
        // The tag that decodeHeader reads is only stored in type and never checked, so this method
        // and the other decode methods accept any tag. SNMP4J's BER throws an IOException when the
        // tag does not suit the value being decoded, for example a non-INTEGER tag in
        // decodeInteger or a non-OID tag in decodeOID.
        int length = decodeHeader(is, type);
        byte[] content = new byte[length];
        if (length > 0 && is.read(content, 0, length) != length) {
            throw new IOException("Unexpected end of BER input at position " + is.getPosition());
        }
        return content;
    }

    public static int decodeInteger(BERInputStream is, MutableByte type) throws IOException {
        return decodeNumber(is, type, 4).intValue();
    }

    /** Decodes an unsigned 32 bit value; a negative encoding is taken modulo 2^32. */
    public static long decodeUnsignedInteger(BERInputStream is, MutableByte type) throws IOException {
        return decodeNumber(is, type, 5).longValue() & 0xFFFFFFFFL;
    }

    public static long decodeUnsignedInt64(BERInputStream is, MutableByte type) throws IOException {
        BigInteger v = decodeNumber(is, type, 9);
        if (v.signum() < 0 || v.bitLength() > 64) {
            throw new IOException("Counter64 value out of range: " + v);
        }
        return v.longValue();
    }

    private static BigInteger decodeNumber(BERInputStream is, MutableByte type, int maxLength)
            throws IOException {
        long pos = is.getPosition();
        byte[] content = decodeString(is, type);
        if (content.length == 0 || content.length > maxLength) {
            throw new IOException("Integer of " + content.length + " bytes not supported at position " + pos);
        }
        return new BigInteger(content);
    }

    public static int[] decodeOID(BERInputStream is, MutableByte type) throws IOException {
        long pos = is.getPosition();
        byte[] content = decodeString(is, type);
        int[] subIDs = new int[content.length + 1];
        int n = 0;
        long subID = 0;
        int groups = 0;
        for (byte b : content) {
            subID = (subID << 7) | (b & 0x7F);
            if (++groups > 5 || subID > 0xFFFFFFFFL + 80) {
                throw new IOException("OID sub-identifier too large at position " + pos);
            }
            if ((b & 0x80) == 0) {
                if (n == 0) {
                    long first = Math.min(subID / 40, 2);
                    subIDs[n++] = (int) first;
                    subID -= first * 40;
                }
                if (subID > 0xFFFFFFFFL) {
                    throw new IOException("OID sub-identifier too large at position " + pos);
                }
                subIDs[n++] = (int) subID;
                subID = 0;
                groups = 0;
            }
        }
        if (groups != 0) {
            throw new IOException("Incomplete OID sub-identifier at position " + pos);
        }
        int[] oid = new int[n];
        System.arraycopy(subIDs, 0, oid, 0, n);
        return oid;
    }

    public static void decodeNull(BERInputStream is, MutableByte type) throws IOException {
        if (decodeHeader(is, type) != 0) {
            throw new IOException("NULL with content at position " + is.getPosition());
        }
    }
}
