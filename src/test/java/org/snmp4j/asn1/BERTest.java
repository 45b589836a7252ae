package org.snmp4j.asn1;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HexFormat;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.snmp4j.smi.AbstractVariable;
import org.snmp4j.smi.Counter32;
import org.snmp4j.smi.Counter64;
import org.snmp4j.smi.Gauge32;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.Null;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.Opaque;
import org.snmp4j.smi.SMIConstants;
import org.snmp4j.smi.TimeTicks;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;

class BERTest {

    private static byte[] encode(BERSerializable value) throws IOException {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        value.encodeBER(os);
        return os.toByteArray();
    }

    private static BERInputStream stream(String hex) {
        return new BERInputStream(ByteBuffer.wrap(HexFormat.of().parseHex(hex)));
    }

    @Test
    void everyTypeRoundTripsToTheSameClassAndValue() throws IOException {
        List<Variable> values = List.of(
                new Integer32(0), new Integer32(127), new Integer32(128), new Integer32(-128),
                new Integer32(-129), new Integer32(Integer.MIN_VALUE), new Integer32(Integer.MAX_VALUE),
                new Counter32(0), new Counter32(0x80000000L), new Gauge32(0xFFFFFFFFL), new TimeTicks(4711),
                new Counter64(0), new Counter64(-1), new Counter64(Long.MIN_VALUE), new Counter64(Long.MAX_VALUE),
                new OctetString(), new OctetString(new byte[127]), new OctetString(new byte[128]),
                new OctetString(new byte[256]), new OctetString(new byte[70000]), new Opaque(new byte[]{1, 2}),
                new IpAddress("192.168.1.255"), new OID(), new OID(new int[]{1, 3, 6, 1, 4, 1, 0x7FFFFFFF, -1}),
                new OID(new int[]{2, 999, 3}), new Null(),
                new Null(SMIConstants.EXCEPTION_NO_SUCH_OBJECT), new Null(SMIConstants.EXCEPTION_NO_SUCH_INSTANCE),
                new Null(SMIConstants.EXCEPTION_END_OF_MIB_VIEW));
        for (Variable value : values) {
            byte[] bytes = encode(value);
            assertEquals(bytes.length, value.getBERLength(), value.getSyntaxString());
            BERInputStream is = new BERInputStream(ByteBuffer.wrap(bytes));
            Variable decoded = AbstractVariable.createFromBER(is);
            assertEquals(value.getClass(), decoded.getClass());
            assertEquals(value, decoded);
            assertEquals(0, is.available());
        }
        VariableBinding vb = new VariableBinding(new OID("1.3.6.1.2.1.1.3.0"), new TimeTicks(100));
        VariableBinding decoded = new VariableBinding();
        decoded.decodeBER(new BERInputStream(ByteBuffer.wrap(encode(vb))));
        assertEquals(vb.getOid(), decoded.getOid());
        assertEquals(vb.getVariable(), decoded.getVariable());
    }

    @Test
    void encodingsFollowX690() throws IOException {
        HexFormat hex = HexFormat.of();
        assertEquals("0202ff7f", hex.formatHex(encode(new Integer32(-129))));
        assertEquals("020180", hex.formatHex(encode(new Integer32(-128))));
        assertEquals("020200ff", hex.formatHex(encode(new Integer32(255))));
        assertEquals("410500ffffffff", hex.formatHex(encode(new Counter32(0xFFFFFFFFL))));
        assertEquals("460900ffffffffffffffff", hex.formatHex(encode(new Counter64(-1))));
        assertEquals("06032b0601", hex.formatHex(encode(new OID("1.3.6.1"))));
        assertEquals("0603813403", hex.formatHex(encode(new OID("2.100.3"))));
        assertEquals("060a2b060104018fffffff7f", hex.formatHex(encode(new OID("1.3.6.1.4.1.4294967295"))));
        byte[] longString = encode(new OctetString(new byte[128]));
        assertEquals("048180", hex.formatHex(longString, 0, 3));
        assertEquals("0482012c", hex.formatHex(encode(new OctetString(new byte[300])), 0, 4));
        assertEquals("8000", hex.formatHex(encode(new Null(SMIConstants.EXCEPTION_NO_SUCH_OBJECT))));
    }

    @Test
    void negativeAndOversizedIntegersDecode() throws IOException {
        BER.MutableByte type = new BER.MutableByte();
        assertEquals(-1, BER.decodeInteger(stream("0201ff"), type));
        assertEquals(0xFFFFFFFFL, BER.decodeUnsignedInteger(stream("4104ffffffff"), type));
        assertEquals(0x41, type.getValue());
        assertThrows(IOException.class, () -> BER.decodeInteger(stream("02050100000000"), type));
        assertThrows(IOException.class, () -> BER.decodeUnsignedInteger(stream("4106010000000000"), type));
        assertThrows(IOException.class, () -> BER.decodeUnsignedInt64(stream("4609010000000000000000"), type));
        assertThrows(IOException.class, () -> BER.decodeInteger(stream("0200"), type));
    }

    @Test
    void malformedInputRaisesIOException() {
        for (String hex : List.of("", "0405616263", "0101ff", "0480", "060181", "4003010203")) {
            assertThrows(IOException.class, () -> AbstractVariable.createFromBER(stream(hex)), hex);
        }
        assertThrows(IOException.class, () -> new Integer32().decodeBER(stream("410101")));
    }

    @Test
    void headerLengthCheckCanBeSkipped() throws IOException {
        BER.MutableByte type = new BER.MutableByte();
        assertThrows(IOException.class, () -> BER.decodeHeader(stream("3082010000"), type));
        BERInputStream is = stream("3082010000");
        assertEquals(256, BER.decodeHeader(is, type, false));
        assertEquals(BER.SEQUENCE, type.getValue());
        assertEquals(4, is.getPosition());
    }

    @Test
    void streamPositionsAreAbsoluteAndMarkSurvivesLongReads() throws IOException {
        byte[] message = HexFormat.of().parseHex("ffff040568656c6c6f0201");
        BERInputStream is = new BERInputStream(ByteBuffer.wrap(message, 2, 9));
        assertEquals(2, is.getPosition());
        is.mark(16);
        OctetString s = new OctetString();
        s.decodeBER(is);
        assertEquals("hello", s.toString());
        assertEquals(9, is.getPosition());
        is.reset();
        assertEquals(2, is.getPosition());
        assertEquals(9, is.skip(100));
        assertEquals(-1, is.read());
    }
}
