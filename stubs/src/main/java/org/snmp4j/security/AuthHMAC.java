// Our own replacement (stubs): HMAC authentication of USM with MD5, SHA-1 (RFC 3414) and SHA-2 (RFC 7860) through javax.crypto.
package org.snmp4j.security;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;

public final class AuthHMAC implements AuthenticationProtocol {

    public static final AuthHMAC MD5 = new AuthHMAC(2, "MD5", "HmacMD5", 12);
    public static final AuthHMAC SHA1 = new AuthHMAC(3, "SHA-1", "HmacSHA1", 12);
    public static final AuthHMAC SHA224 = new AuthHMAC(4, "SHA-224", "HmacSHA224", 16);
    public static final AuthHMAC SHA256 = new AuthHMAC(5, "SHA-256", "HmacSHA256", 24);
    public static final AuthHMAC SHA384 = new AuthHMAC(6, "SHA-384", "HmacSHA384", 32);
    public static final AuthHMAC SHA512 = new AuthHMAC(7, "SHA-512", "HmacSHA512", 48);
    static final AuthHMAC[] ALL = {MD5, SHA1, SHA224, SHA256, SHA384, SHA512};

    private static final int ONE_MEGABYTE = 1048576;

    private final OID id;
    private final String digestName;
    private final String macName;
    private final int codeLength;

    private AuthHMAC(int subID, String digestName, String macName, int codeLength) {
        // usmHMAC...AuthProtocol: 1.3.6.1.6.3.10.1.1.n
        this.id = new OID(new int[]{1, 3, 6, 1, 6, 3, 10, 1, 1, subID});
        this.digestName = digestName;
        this.macName = macName;
        this.codeLength = codeLength;
    }

    @Override
    public OID getID() {
        return id;
    }

    @Override
    public int getAuthenticationCodeLength() {
        return codeLength;
    }

    @Override
    public byte[] hash(byte[] data) {
        return digest().digest(data);
    }

    @Override
    public byte[] passwordToKey(OctetString passwordString, byte[] engineID) {
        byte[] password = passwordString.getValue();
        MessageDigest md = digest();
        byte[] buf = new byte[64];
        int index = 0;
        for (int count = 0; count < ONE_MEGABYTE; count += 64) {
            for (int i = 0; i < 64; i++) {
                buf[i] = password[index++ % password.length];
            }
            md.update(buf);
        }
        byte[] ku = md.digest();
        md.update(ku);
        md.update(engineID);
        md.update(ku);
        return md.digest();
    }

    @Override
    public boolean authenticate(byte[] authenticationKey, byte[] message, int messageOffset, int messageLength,
                                ByteArrayWindow digest) {
        for (int i = 0; i < digest.getLength(); i++) {
            digest.set(i, (byte) 0);
        }
        byte[] mac = mac(authenticationKey, message, messageOffset, messageLength);
        for (int i = 0; i < digest.getLength(); i++) {
            digest.set(i, mac[i]);
        }
        return true;
    }

    @Override
    public boolean isAuthentic(byte[] authenticationKey, byte[] message, int messageOffset, int messageLength,
                               ByteArrayWindow digest) {
        byte[] received = new byte[digest.getLength()];
        for (int i = 0; i < received.length; i++) {
            received[i] = digest.get(i);
            digest.set(i, (byte) 0);
        }
        byte[] mac = mac(authenticationKey, message, messageOffset, messageLength);
        for (int i = 0; i < received.length; i++) {
            digest.set(i, received[i]);
        }
        byte[] expected = new byte[codeLength];
        System.arraycopy(mac, 0, expected, 0, codeLength);
        return received.length == codeLength && MessageDigest.isEqual(received, expected);
    }

    private byte[] mac(byte[] key, byte[] message, int offset, int length) {
        try {
            Mac mac = Mac.getInstance(macName);
            mac.init(new SecretKeySpec(key, macName));
            mac.update(message, offset, length);
            return mac.doFinal();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(macName + " is not available", e);
        }
    }

    private MessageDigest digest() {
        try {
            return MessageDigest.getInstance(digestName);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(digestName + " is not available", e);
        }
    }

    @Override
    public String toString() {
        return "HMAC-" + digestName;
    }
}
