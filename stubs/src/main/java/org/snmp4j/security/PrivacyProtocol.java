// Our own replacement (stubs): a USM privacy protocol (RFC 3414, RFC 3826 and the key-extension drafts).
package org.snmp4j.security;

import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;

public interface PrivacyProtocol {

    OID getID();

    /** Encrypts; the salt used is returned in decryptParams. */
    byte[] encrypt(byte[] unencryptedData, int offset, int length, byte[] encryptionKey,
                   long engineBoots, long engineTime, DecryptParams decryptParams);

    byte[] decrypt(byte[] cryptedData, int offset, int length, byte[] decryptionKey,
                   long engineBoots, long engineTime, DecryptParams decryptParams);

    /** Extends a localized key that is shorter than this protocol needs. */
    byte[] extendShortKey(byte[] shortKey, OctetString password, byte[] engineID,
                          AuthenticationProtocol authProtocol);
}
