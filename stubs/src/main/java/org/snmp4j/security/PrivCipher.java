// Our own replacement (stubs): USM privacy with DES-CBC (RFC 3414), 3DES-EDE (Reeder draft) and AES-CFB (RFC 3826, with the
// hash and the 3DES-style key extensions for 192/256 bits) through javax.crypto.
package org.snmp4j.security;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;

public final class PrivCipher implements PrivacyProtocol {

    private enum Kind { DES, DES_EDE, AES }

    private enum KeyExtension { NONE, HASH, REEDER }

    public static final PrivCipher DES = new PrivCipher("DES", new int[]{1, 3, 6, 1, 6, 3, 10, 1, 2, 2},
            Kind.DES, 8, KeyExtension.NONE);
    public static final PrivCipher DES3 = new PrivCipher("3DES", new int[]{1, 3, 6, 1, 6, 3, 10, 1, 2, 3},
            Kind.DES_EDE, 24, KeyExtension.REEDER);
    public static final PrivCipher AES128 = new PrivCipher("AES-128", new int[]{1, 3, 6, 1, 6, 3, 10, 1, 2, 4},
            Kind.AES, 16, KeyExtension.NONE);
    public static final PrivCipher AES192 = new PrivCipher("AES-192", new int[]{1, 3, 6, 1, 4, 1, 14832, 1, 3},
            Kind.AES, 24, KeyExtension.HASH);
    public static final PrivCipher AES256 = new PrivCipher("AES-256", new int[]{1, 3, 6, 1, 4, 1, 14832, 1, 4},
            Kind.AES, 32, KeyExtension.HASH);
    public static final PrivCipher AES192_3DESKEYEXT = new PrivCipher("AES-192-3DESkeyext",
            new int[]{1, 3, 6, 1, 4, 1, 9, 12, 6, 1, 1}, Kind.AES, 24, KeyExtension.REEDER);
    public static final PrivCipher AES256_3DESKEYEXT = new PrivCipher("AES-256-3DESkeyext",
            new int[]{1, 3, 6, 1, 4, 1, 9, 12, 6, 1, 2}, Kind.AES, 32, KeyExtension.REEDER);
    static final PrivCipher[] ALL = {DES, DES3, AES128, AES192, AES256, AES192_3DESKEYEXT, AES256_3DESKEYEXT};

    private static final AtomicLong SALT = new AtomicLong(new SecureRandom().nextLong());

    private final String name;
    private final OID id;
    private final Kind kind;
    private final int keyLength;
    private final KeyExtension keyExtension;

    private PrivCipher(String name, int[] id, Kind kind, int keyLength, KeyExtension keyExtension) {
        this.name = name;
        this.id = new OID(id);
        this.kind = kind;
        this.keyLength = keyLength;
        this.keyExtension = keyExtension;
    }

    @Override
    public OID getID() {
        return id;
    }

    /** Bytes of localized key this protocol uses: the cipher key, plus the pre-IV for DES and 3DES. */
    private int neededKeyLength() {
        return kind == Kind.AES ? keyLength : keyLength + 8;
    }

    @Override
    public byte[] extendShortKey(byte[] shortKey, OctetString password, byte[] engineID,
                                 AuthenticationProtocol authProtocol) {
        byte[] key = shortKey;
        byte[] chunk = shortKey;
        while (key.length < neededKeyLength() && keyExtension != KeyExtension.NONE) {
            // hash extension: Kul || H(Kul) ...; 3DES-style: Kul || localize(P2K(Kul)) ...
            chunk = keyExtension == KeyExtension.HASH
                    ? authProtocol.hash(key)
                    : authProtocol.passwordToKey(new OctetString(chunk), engineID);
            byte[] longer = Arrays.copyOf(key, key.length + chunk.length);
            System.arraycopy(chunk, 0, longer, key.length, chunk.length);
            key = longer;
        }
        return key;
    }

    @Override
    public byte[] encrypt(byte[] unencryptedData, int offset, int length, byte[] encryptionKey,
                          long engineBoots, long engineTime, DecryptParams decryptParams) {
        byte[] salt = new byte[8];
        long counter = SALT.getAndIncrement();
        if (kind == Kind.AES) {
            putInt(salt, 0, (int) (counter >>> 32));
        } else {
            putInt(salt, 0, (int) engineBoots);
        }
        putInt(salt, 4, (int) counter);
        decryptParams.array = salt;
        decryptParams.offset = 0;
        decryptParams.length = 8;
        byte[] data = unencryptedData;
        if (kind != Kind.AES && length % 8 != 0) {
            data = new byte[length + 8 - length % 8];
            System.arraycopy(unencryptedData, offset, data, 0, length);
            offset = 0;
            length = data.length;
        }
        return crypt(Cipher.ENCRYPT_MODE, data, offset, length, encryptionKey, engineBoots, engineTime, salt);
    }

    @Override
    public byte[] decrypt(byte[] cryptedData, int offset, int length, byte[] decryptionKey,
                          long engineBoots, long engineTime, DecryptParams decryptParams) {
        if (decryptParams.length != 8 || (kind != Kind.AES && length % 8 != 0)) {
            throw new IllegalArgumentException(name + ": wrong salt or ciphertext length");
        }
        byte[] salt = Arrays.copyOfRange(decryptParams.array, decryptParams.offset, decryptParams.offset + 8);
        return crypt(Cipher.DECRYPT_MODE, cryptedData, offset, length, decryptionKey, engineBoots, engineTime, salt);
    }

    private byte[] crypt(int mode, byte[] data, int offset, int length, byte[] key,
                         long engineBoots, long engineTime, byte[] salt) {
        byte[] iv = new byte[kind == Kind.AES ? 16 : 8];
        String algorithm;
        if (kind == Kind.AES) {
            // RFC 3826 3.1.2.1: IV = engineBoots || engineTime || salt
            putInt(iv, 0, (int) engineBoots);
            putInt(iv, 4, (int) engineTime);
            System.arraycopy(salt, 0, iv, 8, 8);
            algorithm = "AES";
        } else {
            // RFC 3414 8.1.1.1: IV = pre-IV (the key's bytes after the cipher key) XOR salt
            for (int i = 0; i < 8; i++) {
                iv[i] = (byte) (key[keyLength + i] ^ salt[i]);
            }
            algorithm = kind == Kind.DES ? "DES" : "DESede";
        }
        try {
            Cipher cipher = Cipher.getInstance(algorithm + (kind == Kind.AES ? "/CFB/NoPadding" : "/CBC/NoPadding"));
            cipher.init(mode, new SecretKeySpec(key, 0, keyLength, algorithm), new IvParameterSpec(iv));
            return cipher.doFinal(data, offset, length);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(name + ": " + e.getMessage(), e);
        }
    }

    private static void putInt(byte[] b, int pos, int value) {
        b[pos] = (byte) (value >>> 24);
        b[pos + 1] = (byte) (value >>> 16);
        b[pos + 2] = (byte) (value >>> 8);
        b[pos + 3] = (byte) value;
    }

    @Override
    public String toString() {
        return name;
    }
}
