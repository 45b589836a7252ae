// Own replacement (stubs/) of an API type this project calls: a value settable from a long.
package org.snmp4j.smi;

public interface AssignableFromLong {
    void setValue(long value);
}
