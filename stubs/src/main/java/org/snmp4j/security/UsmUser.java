// Our own replacement (stubs): a USM user with its protocols and passphrases.
package org.snmp4j.security;

import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;

public class UsmUser {

    /** Whether a user kept with passphrases only may be localized for any engine on look-up. */
    public enum LocalizationGrant { none, any }

    private final OctetString securityName;
    private final OID authenticationProtocol;
    private final OctetString authenticationPassphrase;
    private final OID privacyProtocol;
    private final OctetString privacyPassphrase;

    public UsmUser(OctetString securityName, OID authenticationProtocol, OctetString authenticationPassphrase,
                   OID privacyProtocol, OctetString privacyPassphrase) {
        this.securityName = securityName;
        this.authenticationProtocol = authenticationProtocol;
        this.authenticationPassphrase = authenticationPassphrase;
        this.privacyProtocol = privacyProtocol;
        this.privacyPassphrase = privacyPassphrase;
    }

    public OctetString getSecurityName() {
        return securityName;
    }

    public OID getAuthenticationProtocol() {
        return authenticationProtocol;
    }

    public OctetString getAuthenticationPassphrase() {
        return authenticationPassphrase;
    }

    public OID getPrivacyProtocol() {
        return privacyProtocol;
    }

    public OctetString getPrivacyPassphrase() {
        return privacyPassphrase;
    }
}
