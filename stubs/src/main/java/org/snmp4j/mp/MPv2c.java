// Our own replacement (stubs): message processing of SNMPv2c community messages (RFC 1901).
package org.snmp4j.mp;

public class MPv2c extends MPv1 {

    @Override
    public int getID() {
        return SnmpConstants.version2c;
    }
}
