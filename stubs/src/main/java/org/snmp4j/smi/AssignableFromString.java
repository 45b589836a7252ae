// Own replacement (stubs/) of an API type this project calls: a value settable from a String.
package org.snmp4j.smi;

public interface AssignableFromString {
    void setValue(String value);
}
