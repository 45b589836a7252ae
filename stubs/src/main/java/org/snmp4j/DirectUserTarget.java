// Our own replacement (stubs): an SNMPv3 user target that carries the user's protocols and keys itself.
package org.snmp4j;

import org.snmp4j.security.AuthenticationProtocol;
import org.snmp4j.security.PrivacyProtocol;
import org.snmp4j.security.SecurityLevel;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.OctetString;

/**
 * With an authoritative engine ID the keys are localized for that engine; without one they are the
 * passphrases, localized for the engine the target is used with.
 */
public class DirectUserTarget<A extends Address> extends UserTarget<A> {

    private final AuthenticationProtocol authenticationProtocol;
    private final OctetString authenticationKey;
    private final PrivacyProtocol privacyProtocol;
    private final OctetString privacyKey;

    public DirectUserTarget(A address, OctetString securityName, byte[] authoritativeEngineID,
                            AuthenticationProtocol authenticationProtocol, OctetString authenticationKey,
                            PrivacyProtocol privacyProtocol, OctetString privacyKey) {
        super(address, securityName, authoritativeEngineID);
        this.authenticationProtocol = authenticationProtocol;
        this.authenticationKey = authenticationKey;
        this.privacyProtocol = privacyProtocol;
        this.privacyKey = privacyKey;
        setSecurityLevel(authenticationProtocol == null ? SecurityLevel.NOAUTH_NOPRIV
                : privacyProtocol == null ? SecurityLevel.AUTH_NOPRIV : SecurityLevel.AUTH_PRIV);
    }

    public AuthenticationProtocol getAuthenticationProtocol() {
        return authenticationProtocol;
    }

    public OctetString getAuthenticationKey() {
        return authenticationKey;
    }

    public PrivacyProtocol getPrivacyProtocol() {
        return privacyProtocol;
    }

    public OctetString getPrivacyKey() {
        return privacyKey;
    }

    @Override
    public String toString() {
        return super.toString() + "[auth=" + authenticationProtocol + ",priv=" + privacyProtocol + "]";
    }
}
