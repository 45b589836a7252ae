// Own replacement (stubs/) of an API class this project calls: the Gauge32 (Unsigned32) value.
package org.snmp4j.smi;

public class Gauge32 extends UnsignedInteger32 {

    private static final long serialVersionUID = 1L;

    public Gauge32() {
    }

    public Gauge32(long value) {
        super(value);
    }
}
