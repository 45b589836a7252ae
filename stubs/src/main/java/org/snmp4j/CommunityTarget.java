// Our own replacement (stubs): an SNMPv1/v2c target, secured by a community string.
package org.snmp4j;

import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.security.SecurityModel;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.OctetString;

public class CommunityTarget<A extends Address> extends AbstractTarget<A> {

    public CommunityTarget(A address, OctetString community) {
        super(address, community, SnmpConstants.version2c, SecurityModel.SECURITY_MODEL_SNMPv2c);
    }
}
