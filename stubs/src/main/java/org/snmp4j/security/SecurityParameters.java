// Our own replacement (stubs): the security parameters of an SNMPv3 message.
package org.snmp4j.security;

import java.io.IOException;

import org.snmp4j.asn1.BERInputStream;

public interface SecurityParameters {

    /** Decodes the msgSecurityParameters OCTET STRING from its tag on. */
    void decodeBER(BERInputStream inputStream) throws IOException;

    /** The largest encoded length of these parameters at the given security level. */
    int getBERMaxLength(int securityLevel);

    int getSecurityParametersPosition();

    void setSecurityParametersPosition(int pos);
}
