// Our own replacement (stubs): the destination of a request with its SNMP version, security and retry settings.
package org.snmp4j;

import java.util.List;

import org.snmp4j.smi.Address;
import org.snmp4j.smi.OctetString;

public interface Target<A extends Address> {

    A getAddress();

    /** SnmpConstants.version1, version2c or version3. */
    int getVersion();

    int getSecurityModel();

    int getSecurityLevel();

    void setSecurityLevel(int securityLevel);

    OctetString getSecurityName();

    int getRetries();

    long getTimeout();

    List<TransportMapping<? super A>> getPreferredTransports();
}
