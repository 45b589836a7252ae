// Our own replacement (stubs): what a transport knows of a message (peer, security name and levels, session).
package org.snmp4j;

import org.snmp4j.security.SecurityLevel;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.OctetString;

public class TransportStateReference {

    private final TransportMapping<?> transport;
    private final Address address;
    private final OctetString securityName;
    private final SecurityLevel requestedSecurityLevel;
    private final SecurityLevel transportSecurityLevel;
    private final boolean sameSecurity;
    private final Object sessionID;
    private final Target<?> target;

    public TransportStateReference(TransportMapping<?> transport, Address address, OctetString securityName,
                                   SecurityLevel requestedSecurityLevel, SecurityLevel transportSecurityLevel,
                                   boolean sameSecurity, Object sessionID) {
        this(transport, address, securityName, requestedSecurityLevel, transportSecurityLevel, sameSecurity,
                sessionID, null);
    }

    public TransportStateReference(TransportMapping<?> transport, Address address, OctetString securityName,
                                   SecurityLevel requestedSecurityLevel, SecurityLevel transportSecurityLevel,
                                   boolean sameSecurity, Object sessionID, Target<?> target) {
        this.transport = transport;
        this.address = address;
        this.securityName = securityName;
        this.requestedSecurityLevel = requestedSecurityLevel;
        this.transportSecurityLevel = transportSecurityLevel;
        this.sameSecurity = sameSecurity;
        this.sessionID = sessionID;
        this.target = target;
    }

    /**
     * In this stub only the transport and the address can be read back. SNMP4J's class also has
     * getters for the security name, the security levels, the session ID and the target.
     */
    public TransportMapping<?> getTransport() {
        return transport;
    }

    public Address getAddress() {
        return address;
    }
}
