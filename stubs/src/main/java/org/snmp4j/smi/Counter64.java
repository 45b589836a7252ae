// Own replacement (stubs/) of an API class this project calls: the Counter64 value, an unsigned 64 bit
// number held in a long.
package org.snmp4j.smi;

import java.io.IOException;

import org.snmp4j.asn1.BER;
import org.snmp4j.asn1.BERInputStream;

public class Counter64 extends AbstractVariable implements AssignableFromLong, AssignableFromString {

    private static final long serialVersionUID = 1L;

    private long value;

    public Counter64() {
    }

    public Counter64(long value) {
        this.value = value;
    }

    /** The value; read it as unsigned (a negative long stands for a value of 2^63 or more). */
    public long getValue() {
        return value;
    }

    @Override
    public void setValue(long value) {
        this.value = value;
    }

    /** @throws NumberFormatException if the text is no unsigned 64 bit number. */
    @Override
    public void setValue(String value) {
        this.value = Long.parseUnsignedLong(value.trim());
    }

    @Override
    public int getSyntax() {
        return SMIConstants.SYNTAX_COUNTER64;
    }

    @Override
    protected byte[] getBERPayload() {
        return BER.unsignedInt64Payload(value);
    }

    @Override
    public void decodeBER(BERInputStream inputStream) throws IOException {
        value = decodeChecked(inputStream, BER::decodeUnsignedInt64);
    }

    /** Counter64 cannot be part of a table index. */
    @Override
    public OID toSubIndex(boolean impliedLength) {
        throw new UnsupportedOperationException("Counter64 cannot be an index value");
    }

    @Override
    public int compareTo(Variable other) {
        return other instanceof Counter64 c ? Long.compareUnsigned(value, c.value) : compareSyntax(other);
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && ((Counter64) o).value == value;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(value);
    }

    @Override
    public String toString() {
        return Long.toUnsignedString(value);
    }
}
