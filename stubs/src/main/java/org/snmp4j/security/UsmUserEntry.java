// Our own replacement (stubs): a row of the USM user table: a user with its keys localized for one engine.
package org.snmp4j.security;

import org.snmp4j.smi.OctetString;

public class UsmUserEntry {

    private final OctetString engineID;
    private final UsmUser usmUser;
    private final byte[] authenticationKey;
    private final byte[] privacyKey;

    public UsmUserEntry(OctetString engineID, UsmUser usmUser, byte[] authenticationKey, byte[] privacyKey) {
        this.engineID = engineID;
        this.usmUser = usmUser;
        this.authenticationKey = authenticationKey;
        this.privacyKey = privacyKey;
    }

    public OctetString getEngineID() {
        return engineID;
    }

    public UsmUser getUsmUser() {
        return usmUser;
    }

    public byte[] getAuthenticationKey() {
        return authenticationKey;
    }

    public byte[] getPrivacyKey() {
        return privacyKey;
    }
}
