// Our own replacement (stubs): the USM msgSecurityParameters (RFC 3414 2.4) with the positions of their parts in the message.
package org.snmp4j.security;

import java.io.IOException;

import org.snmp4j.asn1.BERInputStream;
import org.snmp4j.mp.BerCodec;
import org.snmp4j.smi.OctetString;

public class UsmSecurityParameters implements SecurityParameters {

    private static final int MAX_ENGINE_ID_LENGTH = 32;
    private static final int MAX_USER_NAME_LENGTH = 32;
    private static final int MAX_AUTH_CODE_LENGTH = 48;

    private byte[] authoritativeEngineID = new byte[0];
    private int authoritativeEngineBoots;
    private int authoritativeEngineTime;
    private OctetString userName = new OctetString();
    private OctetString authenticationParameters = new OctetString();
    private OctetString privacyParameters = new OctetString();
    private AuthenticationProtocol authenticationProtocol;
    private PrivacyProtocol privacyProtocol;
    private byte[] authenticationKey;
    private byte[] privacyKey;

    private int securityParametersPosition;
    private int authParametersPosition;
    private int sequencePosition;
    private int scopedPduPosition;

    /**
     * Decodes from the tag of the msgSecurityParameters OCTET STRING. Afterwards the auth parameters
     * position is relative to that tag, the sequence and scoped PDU positions are absolute.
     */
    @Override
    public void decodeBER(BERInputStream is) throws IOException {
        long start = is.getPosition();
        BerCodec.header(is, BerCodec.OCTET_STRING);
        sequencePosition = (int) is.getPosition();
        BerCodec.header(is, BerCodec.SEQUENCE);
        authoritativeEngineID = BerCodec.decodeString(is);
        authoritativeEngineBoots = BerCodec.decodeInteger(is);
        authoritativeEngineTime = BerCodec.decodeInteger(is);
        userName = new OctetString(BerCodec.decodeString(is));
        int authLength = BerCodec.header(is, BerCodec.OCTET_STRING);
        authParametersPosition = (int) (is.getPosition() - start);
        authenticationParameters = new OctetString(BerCodec.readContent(is, authLength));
        privacyParameters = new OctetString(BerCodec.decodeString(is));
        scopedPduPosition = (int) is.getPosition();
    }

    /**
     * Encodes the msgSecurityParameters OCTET STRING; the auth parameters (zeros of the protocol's
     * code length at an authenticated level) are at {@link #getAuthParametersPosition()} of the result.
     */
    public byte[] encodeBER(int securityLevel) {
        // This stub builds the encoding as a byte array and keeps the auth parameters offset in
        // authParametersPosition, while SNMP4J's UsmSecurityParameters writes itself to an
        // OutputStream through encodeBER(OutputStream).
        byte[] engineID = BerCodec.string(authoritativeEngineID);
        byte[] boots = BerCodec.integer(authoritativeEngineBoots);
        byte[] time = BerCodec.integer(authoritativeEngineTime);
        byte[] user = BerCodec.string(userName.getValue());
        byte[] authCode = securityLevel >= SecurityLevel.AUTH_NOPRIV
                ? new byte[authenticationProtocol.getAuthenticationCodeLength()] : new byte[0];
        byte[] auth = BerCodec.string(authCode);
        byte[] priv = BerCodec.string(privacyParameters.getValue());
        byte[] sequence = BerCodec.tlv(BerCodec.SEQUENCE, engineID, boots, time, user, auth, priv);
        int beforeAuth = engineID.length + boots.length + time.length + user.length;
        int content = beforeAuth + auth.length + priv.length;
        authParametersPosition = BerCodec.headerLength(sequence.length) + (sequence.length - content)
                + beforeAuth + (auth.length - authCode.length);
        return BerCodec.tlv(BerCodec.OCTET_STRING, sequence);
    }

    @Override
    public int getBERMaxLength(int securityLevel) {
        int authLength = securityLevel < SecurityLevel.AUTH_NOPRIV ? 0 : authenticationProtocol != null
                ? authenticationProtocol.getAuthenticationCodeLength() : MAX_AUTH_CODE_LENGTH;
        int privLength = securityLevel == SecurityLevel.AUTH_PRIV ? 8 : 0;
        int content = 2 + MAX_ENGINE_ID_LENGTH + 2 * (2 + 5) + 2 + MAX_USER_NAME_LENGTH
                + 2 + authLength + 2 + privLength;
        int sequence = BerCodec.headerLength(content) + content;
        return BerCodec.headerLength(sequence) + sequence;
    }

    @Override
    public int getSecurityParametersPosition() {
        return securityParametersPosition;
    }

    @Override
    public void setSecurityParametersPosition(int pos) {
        this.securityParametersPosition = pos;
    }

    public int getAuthParametersPosition() {
        return authParametersPosition;
    }

    public int getSequencePosition() {
        return sequencePosition;
    }

    public int getScopedPduPosition() {
        return scopedPduPosition;
    }

    public byte[] getAuthoritativeEngineID() {
        return authoritativeEngineID;
    }

    public void setAuthoritativeEngineID(byte[] authoritativeEngineID) {
        this.authoritativeEngineID = authoritativeEngineID;
    }

    public int getAuthoritativeEngineBoots() {
        return authoritativeEngineBoots;
    }

    public void setAuthoritativeEngineBoots(int authoritativeEngineBoots) {
        this.authoritativeEngineBoots = authoritativeEngineBoots;
    }

    public int getAuthoritativeEngineTime() {
        return authoritativeEngineTime;
    }

    public void setAuthoritativeEngineTime(int authoritativeEngineTime) {
        this.authoritativeEngineTime = authoritativeEngineTime;
    }

    public OctetString getUserName() {
        return userName;
    }

    public void setUserName(OctetString userName) {
        this.userName = userName;
    }

    public OctetString getPrivacyParameters() {
        return privacyParameters;
    }

    public void setPrivacyParameters(OctetString privacyParameters) {
        this.privacyParameters = privacyParameters;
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
