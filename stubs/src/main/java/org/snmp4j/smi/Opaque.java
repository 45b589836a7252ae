// Own replacement (stubs/) of an API class this project calls: the Opaque value (arbitrary BER octets).
package org.snmp4j.smi;

public class Opaque extends OctetString {

    private static final long serialVersionUID = 1L;

    public Opaque() {
    }

    public Opaque(byte[] bytes) {
        super(bytes);
    }

    public void setValue(OctetString value) {
        setValue(value.getValue());
    }

    @Override
    public int getSyntax() {
        return SMIConstants.SYNTAX_OPAQUE;
    }

    /** Always hex, as the octets are an encoding, not text. */
    @Override
    public String toString() {
        return toHexString();
    }
}
