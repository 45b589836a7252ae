// Our own replacement (stubs): the process-wide registry of USM authentication and privacy protocols.
package org.snmp4j.security;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;

public class SecurityProtocols {

    private static final SecurityProtocols INSTANCE = new SecurityProtocols();

    private final Map<OID, AuthenticationProtocol> authProtocols = new ConcurrentHashMap<>();
    private final Map<OID, PrivacyProtocol> privProtocols = new ConcurrentHashMap<>();

    public static SecurityProtocols getInstance() {
        return INSTANCE;
    }

    public SecurityProtocols addDefaultProtocols() {
        for (AuthHMAC auth : AuthHMAC.ALL) {
            authProtocols.put(auth.getID(), auth);
        }
        for (PrivCipher priv : PrivCipher.ALL) {
            privProtocols.put(priv.getID(), priv);
        }
        return this;
    }

    public AuthenticationProtocol getAuthenticationProtocol(OID id) {
        return id == null ? null : authProtocols.get(id);
    }

    public PrivacyProtocol getPrivacyProtocol(OID id) {
        return id == null ? null : privProtocols.get(id);
    }

    /** The localized authentication key, or null for an unknown protocol. */
    public byte[] passwordToKey(OID authProtocolID, OctetString passwordString, byte[] engineID) {
        AuthenticationProtocol auth = getAuthenticationProtocol(authProtocolID);
        return auth == null ? null : auth.passwordToKey(passwordString, engineID);
    }

    /** The localized privacy key, extended as the privacy protocol needs, or null for an unknown protocol. */
    public byte[] passwordToKey(OID privProtocolID, OID authProtocolID, OctetString passwordString,
                                byte[] engineID) {
        AuthenticationProtocol auth = getAuthenticationProtocol(authProtocolID);
        PrivacyProtocol priv = getPrivacyProtocol(privProtocolID);
        if (auth == null || priv == null) {
            return null;
        }
        return priv.extendShortKey(auth.passwordToKey(passwordString, engineID), passwordString, engineID, auth);
    }
}
