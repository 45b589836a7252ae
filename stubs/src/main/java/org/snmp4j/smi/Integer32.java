// Own replacement (stubs/) of an API class this project calls: the INTEGER / Integer32 value.
package org.snmp4j.smi;

import java.io.IOException;

import org.snmp4j.asn1.BER;
import org.snmp4j.asn1.BERInputStream;

public class Integer32 extends AbstractVariable implements AssignableFromInteger, AssignableFromString {

    private static final long serialVersionUID = 1L;

    private int value;

    public Integer32() {
    }

    public Integer32(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    @Override
    public void setValue(int value) {
        this.value = value;
    }

    /** @throws NumberFormatException if the text is no 32 bit integer. */
    @Override
    public void setValue(String value) {
        this.value = Integer.parseInt(value.trim());
    }

    @Override
    public int getSyntax() {
        return SMIConstants.SYNTAX_INTEGER;
    }

    @Override
    protected byte[] getBERPayload() {
        return BER.integerPayload(value);
    }

    @Override
    public void decodeBER(BERInputStream inputStream) throws IOException {
        value = decodeChecked(inputStream, BER::decodeInteger);
    }

    @Override
    public OID toSubIndex(boolean impliedLength) {
        return new OID(new int[]{value});
    }

    @Override
    public int compareTo(Variable other) {
        return other instanceof Integer32 i ? Integer.compare(value, i.value) : compareSyntax(other);
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && ((Integer32) o).value == value;
    }

    @Override
    public int hashCode() {
        return value;
    }

    @Override
    public String toString() {
        return Integer.toString(value);
    }
}
