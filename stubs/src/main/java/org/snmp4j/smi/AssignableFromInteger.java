// Own replacement (stubs/) of an API type this project calls: a value settable from a int.
package org.snmp4j.smi;

public interface AssignableFromInteger {
    void setValue(int value);
}
