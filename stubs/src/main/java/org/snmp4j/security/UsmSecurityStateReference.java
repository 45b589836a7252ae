// Our own replacement (stubs): the USM security state of one message exchange: user, engine, protocols and keys.
package org.snmp4j.security;

import org.snmp4j.DirectUserTarget;
import org.snmp4j.Target;

public class UsmSecurityStateReference implements SecurityStateReference {

    private byte[] securityName;
    private byte[] securityEngineID;
    private AuthenticationProtocol authenticationProtocol;
    private PrivacyProtocol privacyProtocol;
    private byte[] authenticationKey;
    private byte[] privacyKey;

    /** Takes user, engine, protocols and keys of a {@link DirectUserTarget}; false for other targets. */
    public boolean applyTargetSecurityInformation(Target<?> target) {
        if (!(target instanceof DirectUserTarget<?> direct)) {
            return false;
        }
        securityName = direct.getSecurityName() != null ? direct.getSecurityName().getValue() : null;
        securityEngineID = direct.getAuthoritativeEngineID();
        authenticationProtocol = direct.getAuthenticationProtocol();
        privacyProtocol = direct.getPrivacyProtocol();
        authenticationKey = direct.getAuthenticationKey() != null ? direct.getAuthenticationKey().getValue() : null;
        privacyKey = direct.getPrivacyKey() != null ? direct.getPrivacyKey().getValue() : null;
        return true;
    }

    public byte[] getSecurityName() {
        return securityName;
    }

    public void setSecurityName(byte[] securityName) {
        this.securityName = securityName;
    }

    public byte[] getSecurityEngineID() {
        return securityEngineID;
    }

    public void setSecurityEngineID(byte[] securityEngineID) {
        this.securityEngineID = securityEngineID;
    }

    public AuthenticationProtocol getAuthenticationProtocol() {
        return authenticationProtocol;
    }

    public void setAuthenticationProtocol(AuthenticationProtocol authenticationProtocol) {
        this.authenticationProtocol = authenticationProtocol;
    }

    public PrivacyProtocol getPrivacyProtocol() {
        return privacyProtocol;
    }

    public void setPrivacyProtocol(PrivacyProtocol privacyProtocol) {
        this.privacyProtocol = privacyProtocol;
    }

    public byte[] getAuthenticationKey() {
        return authenticationKey;
    }

    public void setAuthenticationKey(byte[] authenticationKey) {
        this.authenticationKey = authenticationKey;
    }

    public byte[] getPrivacyKey() {
        return privacyKey;
    }

    public void setPrivacyKey(byte[] privacyKey) {
        this.privacyKey = privacyKey;
    }
}
