// Own replacement (stubs/) of an API class this project calls: the Counter32 value.
package org.snmp4j.smi;

public class Counter32 extends UnsignedInteger32 {

    private static final long serialVersionUID = 1L;

    public Counter32() {
    }

    public Counter32(long value) {
        super(value);
    }

    @Override
    public int getSyntax() {
        return SMIConstants.SYNTAX_COUNTER32;
    }
}
