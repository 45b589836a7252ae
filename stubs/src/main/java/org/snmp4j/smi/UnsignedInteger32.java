// Own replacement (stubs/) of an API class this project calls: an unsigned 32 bit value (Unsigned32),
// the base of Counter32, Gauge32 and TimeTicks.
package org.snmp4j.smi;

import java.io.IOException;

import org.snmp4j.asn1.BER;
import org.snmp4j.asn1.BERInputStream;

public class UnsignedInteger32 extends AbstractVariable implements AssignableFromLong, AssignableFromString {

    private static final long serialVersionUID = 1L;

    private long value;

    public UnsignedInteger32() {
    }

    /** @throws IllegalArgumentException if the value is not in 0..4294967295. */
    public UnsignedInteger32(long value) {
        setValue(value);
    }

    public long getValue() {
        return value;
    }

    /** @throws IllegalArgumentException if the value is not in 0..4294967295. */
    @Override
    public void setValue(long value) {
        if (value < 0 || value > 0xFFFFFFFFL) {
            throw new IllegalArgumentException("Value " + value + " is out of the unsigned 32 bit range");
        }
        this.value = value;
    }

    /** @throws IllegalArgumentException (NumberFormatException) if the text is no unsigned 32 bit number. */
    @Override
    public void setValue(String value) {
        setValue(Long.parseLong(value.trim()));
    }

    @Override
    public int getSyntax() {
        return SMIConstants.SYNTAX_GAUGE32;
    }

    @Override
    protected byte[] getBERPayload() {
        return BER.integerPayload(value);
    }

    @Override
    public void decodeBER(BERInputStream inputStream) throws IOException {
        value = decodeChecked(inputStream, BER::decodeUnsignedInteger);
    }

    @Override
    public OID toSubIndex(boolean impliedLength) {
        return new OID(new int[]{(int) value});
    }

    @Override
    public int compareTo(Variable other) {
        return other instanceof UnsignedInteger32 u && u.getSyntax() == getSyntax()
                ? Long.compare(value, u.value) : compareSyntax(other);
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && ((UnsignedInteger32) o).value == value;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(value);
    }

    @Override
    public String toString() {
        return Long.toString(value);
    }
}
