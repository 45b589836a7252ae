// Our own replacement (stubs): a USM authentication protocol (RFC 3414, RFC 7860).
package org.snmp4j.security;

import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;

public interface AuthenticationProtocol {

    OID getID();

    /** Length of the truncated HMAC sent in msgAuthenticationParameters. */
    int getAuthenticationCodeLength();

    /** Password to key and key localisation (RFC 3414 A.2) for the given engine. */
    byte[] passwordToKey(OctetString passwordString, byte[] engineID);

    byte[] hash(byte[] data);

    /** Writes the HMAC of the message (digest field zeroed) into the digest window. */
    boolean authenticate(byte[] authenticationKey, byte[] message, int messageOffset, int messageLength,
                         ByteArrayWindow digest);

    /** Verifies the HMAC held in the digest window; the window's bytes are restored afterwards. */
    boolean isAuthentic(byte[] authenticationKey, byte[] message, int messageOffset, int messageLength,
                        ByteArrayWindow digest);
}
