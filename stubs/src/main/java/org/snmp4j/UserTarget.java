// Our own replacement (stubs): an SNMPv3 target of a user, optionally with the authoritative engine ID.
package org.snmp4j;

import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.security.SecurityModel;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.OctetString;

public class UserTarget<A extends Address> extends AbstractTarget<A> {

    private final byte[] authoritativeEngineID;

    public UserTarget(A address, OctetString securityName, byte[] authoritativeEngineID) {
        super(address, securityName, SnmpConstants.version3, SecurityModel.SECURITY_MODEL_USM);
        this.authoritativeEngineID = authoritativeEngineID == null ? new byte[0] : authoritativeEngineID;
    }

    public byte[] getAuthoritativeEngineID() {
        return authoritativeEngineID;
    }
}
