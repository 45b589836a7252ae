// Own replacement (stubs/) of an API class this project calls: the NULL value and the three exception
// values noSuchObject, noSuchInstance and endOfMibView.
package org.snmp4j.smi;

import java.io.IOException;

import org.snmp4j.asn1.BER;
import org.snmp4j.asn1.BERInputStream;

public class Null extends AbstractVariable {

    private static final long serialVersionUID = 1L;

    private int syntax;

    public Null() {
        this(SMIConstants.SYNTAX_NULL);
    }

    /** @param syntax SYNTAX_NULL or one of the EXCEPTION_ syntaxes. */
    public Null(int syntax) {
        this.syntax = syntax;
    }

    @Override
    public int getSyntax() {
        return syntax;
    }

    @Override
    public boolean isException() {
        return syntax != SMIConstants.SYNTAX_NULL;
    }

    @Override
    protected byte[] getBERPayload() {
        return new byte[0];
    }

    /** Takes NULL or any of the exception tags. */
    @Override
    public void decodeBER(BERInputStream inputStream) throws IOException {
        BER.MutableByte type = new BER.MutableByte();
        long pos = inputStream.getPosition();
        BER.decodeNull(inputStream, type);
        int tag = type.getValue() & 0xFF;
        if (tag != SMIConstants.SYNTAX_NULL && (tag < SMIConstants.EXCEPTION_NO_SUCH_OBJECT
                || tag > SMIConstants.EXCEPTION_END_OF_MIB_VIEW)) {
            checkType(type, pos);
        }
        syntax = tag;
    }

    @Override
    public OID toSubIndex(boolean impliedLength) {
        throw new UnsupportedOperationException(getSyntaxString() + " cannot be an index value");
    }

    @Override
    public int compareTo(Variable other) {
        return compareSyntax(other);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Null n && n.syntax == syntax;
    }

    @Override
    public int hashCode() {
        return syntax;
    }

    /** "Null", "noSuchObject", "noSuchInstance" or "endOfMibView". */
    @Override
    public String toString() {
        return getSyntaxString();
    }
}
