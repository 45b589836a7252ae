// Our own replacement (stubs): SNMPv3 message processing (RFC 3412) with USM (RFC 3414) for requests and their responses.
package org.snmp4j.mp;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.IntFunction;

import org.snmp4j.PDU;
import org.snmp4j.ScopedPDU;
import org.snmp4j.UserTarget;
import org.snmp4j.asn1.BERInputStream;
import org.snmp4j.security.AuthenticationProtocol;
import org.snmp4j.security.ByteArrayWindow;
import org.snmp4j.security.DecryptParams;
import org.snmp4j.security.SecurityLevel;
import org.snmp4j.security.SecurityModel;
import org.snmp4j.security.USM;
import org.snmp4j.security.UsmSecurityParameters;
import org.snmp4j.security.UsmSecurityStateReference;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.OctetString;

public class MPv3 implements MessageProcessingModel {

    /**
     * Sent as msgMaxSize in every message this class builds; SNMP4J's MPv3 takes that value from
     * the transport's maximum inbound message size, while this stub fixes it.
     */
    private static final int MAX_MESSAGE_SIZE = 65507;
    private static final int FLAG_AUTH = 1;
    private static final int FLAG_PRIV = 2;
    private static final int FLAG_REPORTABLE = 4;

    private final byte[] localEngineID;
    private volatile USM usm;
    private final Map<Address, byte[]> engineIDs = new ConcurrentHashMap<>();

    public MPv3(byte[] localEngineID) {
        this.localEngineID = localEngineID;
    }

    /**
     * A random engine ID of RFC 3411 format 5 (octets): the enterprise bits with the high bit set,
     * the format and 8 random bytes.
     */
    public static byte[] createLocalEngineID() {
        // Unlike SNMP4J, whose createLocalEngineID builds the ID from the local IP address and
        // four random bytes, this stub uses no address: of the enterprise bytes only byte 0 is
        // set, and bytes 1 to 3 stay zero.
        byte[] engineID = new byte[13];
        engineID[0] = (byte) 0x80;
        engineID[4] = 5;
        byte[] random = new byte[8];
        new SecureRandom().nextBytes(random);
        System.arraycopy(random, 0, engineID, 5, 8);
        return engineID;
    }

    @Override
    public int getID() {
        return SnmpConstants.version3;
    }

    public byte[] getLocalEngineID() {
        return localEngineID;
    }

    public USM getUSM() {
        return usm;
    }

    public void setUSM(USM usm) {
        this.usm = usm;
    }

    /** The authoritative engine ID discovered for an address, or null. */
    public byte[] getEngineID(Address address) {
        return engineIDs.get(address);
    }

    public void setEngineID(Address address, byte[] engineID) {
        engineIDs.put(address, engineID);
    }

    /** The engine ID discovery request of RFC 3414 4: noAuthNoPriv, no user, an empty GET. */
    public byte[] prepareDiscoveryMessage(int msgID, int requestID) {
        PDU pdu = new ScopedPDU();
        pdu.setRequestID(new org.snmp4j.smi.Integer32(requestID));
        UsmSecurityParameters sp = new UsmSecurityParameters();
        return message(msgID, FLAG_REPORTABLE, SecurityModel.SECURITY_MODEL_USM,
                sp.encodeBER(SecurityLevel.NOAUTH_NOPRIV), ((ScopedPDU) pdu).toScopedBER(new byte[0]));
    }

    /**
     * One transmission of a request to the authoritative engine, at the target's security level with
     * the user's protocols and keys of the security state; msgID is new for each transmission.
     */
    public byte[] prepareOutgoingMessage(int msgID, UserTarget<?> target, PDU pdu, byte[] engineID,
                                         UsmSecurityStateReference ssr) throws IOException {
        int level = target.getSecurityLevel();
        int flags = (pdu.isConfirmedPdu() ? FLAG_REPORTABLE : 0) | (level >= SecurityLevel.AUTH_NOPRIV ? FLAG_AUTH : 0)
                | (level == SecurityLevel.AUTH_PRIV ? FLAG_PRIV : 0);
        byte[] scopedPdu = pdu instanceof ScopedPDU scoped ? scoped.toScopedBER(engineID)
                : BerCodec.tlv(BerCodec.SEQUENCE, BerCodec.string(engineID), BerCodec.string(new byte[0]), pdu.toBER());
        if (target.getSecurityModel() != SecurityModel.SECURITY_MODEL_USM) {
            // TSM (RFC 5591): the transport secures the message, the security parameters are empty
            return message(msgID, flags, target.getSecurityModel(), BerCodec.string(new byte[0]), scopedPdu);
        }
        if (level >= SecurityLevel.AUTH_NOPRIV && (ssr.getAuthenticationProtocol() == null
                || ssr.getAuthenticationKey() == null)
                || level == SecurityLevel.AUTH_PRIV && (ssr.getPrivacyProtocol() == null || ssr.getPrivacyKey() == null)) {
            throw new IOException("Security level " + SecurityLevel.get(level) + " is not supported by the user "
                    + target.getSecurityName());
        }
        int[] engineTime = usm.getEngineTime(engineID);
        UsmSecurityParameters sp = new UsmSecurityParameters();
        sp.setAuthoritativeEngineID(engineID);
        sp.setAuthoritativeEngineBoots(engineTime == null ? 0 : engineTime[0]);
        sp.setAuthoritativeEngineTime(engineTime == null ? 0 : engineTime[1]);
        sp.setUserName(target.getSecurityName());
        sp.setAuthenticationProtocol(ssr.getAuthenticationProtocol());
        byte[] msgData = scopedPdu;
        if (level == SecurityLevel.AUTH_PRIV) {
            DecryptParams salt = new DecryptParams();
            byte[] encrypted = ssr.getPrivacyProtocol().encrypt(scopedPdu, 0, scopedPdu.length, ssr.getPrivacyKey(),
                    sp.getAuthoritativeEngineBoots(), sp.getAuthoritativeEngineTime(), salt);
            sp.setPrivacyParameters(new OctetString(salt.array));
            msgData = BerCodec.string(encrypted);
        }
        byte[] securityParameters = sp.encodeBER(level);
        byte[] message = message(msgID, flags, SecurityModel.SECURITY_MODEL_USM, securityParameters, msgData);
        if (level >= SecurityLevel.AUTH_NOPRIV) {
            AuthenticationProtocol auth = ssr.getAuthenticationProtocol();
            // the security parameters come right before msgData at the end of the message
            int authPosition = message.length - msgData.length - securityParameters.length
                    + sp.getAuthParametersPosition();
            auth.authenticate(ssr.getAuthenticationKey(), message, 0, message.length,
                    new ByteArrayWindow(message, authPosition, auth.getAuthenticationCodeLength()));
        }
        return message;
    }

    private static byte[] message(int msgID, int flags, int securityModel, byte[] securityParameters,
                                  byte[] msgData) {
        byte[] globalData = BerCodec.tlv(BerCodec.SEQUENCE, BerCodec.integer(msgID),
                BerCodec.integer(MAX_MESSAGE_SIZE), BerCodec.string(new byte[]{(byte) flags}),
                BerCodec.integer(securityModel));
        return BerCodec.tlv(BerCodec.SEQUENCE, BerCodec.integer(SnmpConstants.version3), globalData,
                securityParameters, msgData);
    }

    /**
     * Decodes a response or report to one of our requests: an authenticated message must verify with
     * the key of the request's security state, then its engine boots and time are taken; an
     * unauthenticated one (a report) gives them only while none are known (discovery).
     */
    @Override
    public Incoming prepareIncomingMessage(byte[] message, IntFunction<Object> securityStateOfRequest)
            throws IOException {
        BERInputStream is = new BERInputStream(ByteBuffer.wrap(message));
        BerCodec.header(is, BerCodec.SEQUENCE);
        BerCodec.decodeInteger(is);
        BerCodec.header(is, BerCodec.SEQUENCE);
        int msgID = BerCodec.decodeInteger(is);
        BerCodec.decodeInteger(is);
        byte[] flagBytes = BerCodec.decodeString(is);
        int securityModel = BerCodec.decodeInteger(is);
        if (securityModel != SecurityModel.SECURITY_MODEL_USM || flagBytes.length != 1
                || !(securityStateOfRequest.apply(msgID) instanceof UsmSecurityStateReference ssr)) {
            return null;
        }
        int flags = flagBytes[0] & 3;
        int securityParametersPosition = (int) is.getPosition();
        UsmSecurityParameters sp = new UsmSecurityParameters();
        sp.decodeBER(is);
        sp.setSecurityParametersPosition(securityParametersPosition);
        byte[] engineID = sp.getAuthoritativeEngineID();
        if ((flags & FLAG_AUTH) != 0) {
            AuthenticationProtocol auth = ssr.getAuthenticationProtocol();
            if (auth == null || ssr.getAuthenticationKey() == null || !auth.isAuthentic(ssr.getAuthenticationKey(),
                    message, 0, message.length, new ByteArrayWindow(message,
                            securityParametersPosition + sp.getAuthParametersPosition(),
                            auth.getAuthenticationCodeLength()))) {
                return null;
            }
            usm.setEngineTime(engineID, sp.getAuthoritativeEngineBoots(), sp.getAuthoritativeEngineTime());
        } else if (flags != 0) {
            return null;
        } else if (usm.getEngineTime(engineID) == null) {
            usm.setEngineTime(engineID, sp.getAuthoritativeEngineBoots(), sp.getAuthoritativeEngineTime());
        }
        if ((flags & FLAG_PRIV) != 0) {
            byte[] encrypted = BerCodec.decodeString(is);
            OctetString salt = sp.getPrivacyParameters();
            byte[] plain;
            try {
                plain = ssr.getPrivacyProtocol().decrypt(encrypted, 0, encrypted.length, ssr.getPrivacyKey(),
                        sp.getAuthoritativeEngineBoots(), sp.getAuthoritativeEngineTime(),
                        new DecryptParams(salt.getValue(), 0, salt.length()));
            } catch (RuntimeException e) {
                throw new IOException("Decryption failed: " + e.getMessage(), e);
            }
            is = new BERInputStream(ByteBuffer.wrap(plain));
        }
        ScopedPDU pdu = new ScopedPDU();
        pdu.decodeScopedBER(is);
        return new Incoming(msgID, pdu, sp);
    }
}
