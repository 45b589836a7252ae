// Our own replacement (stubs): an SNMPv3 security model (RFC 3411).
package org.snmp4j.security;

public interface SecurityModel {

    int SECURITY_MODEL_SNMPv1 = 1;
    int SECURITY_MODEL_SNMPv2c = 2;
    int SECURITY_MODEL_USM = 3;
    int SECURITY_MODEL_TSM = 4;

    int getID();

    SecurityParameters newSecurityParametersInstance();

    SecurityStateReference newSecurityStateReference();
}
