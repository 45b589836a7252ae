// Our own replacement (stubs): an SNMPv3 scoped PDU: the PDU with its context engine ID and context name (RFC 3412).
package org.snmp4j;

import java.io.IOException;

import org.snmp4j.asn1.BERInputStream;
import org.snmp4j.mp.BerCodec;
import org.snmp4j.smi.OctetString;

public class ScopedPDU extends PDU {

    private OctetString contextEngineID = new OctetString();
    private OctetString contextName = new OctetString();

    public OctetString getContextEngineID() {
        return contextEngineID;
    }

    public void setContextEngineID(OctetString contextEngineID) {
        this.contextEngineID = contextEngineID;
    }

    public OctetString getContextName() {
        return contextName;
    }

    public void setContextName(OctetString contextName) {
        this.contextName = contextName;
    }

    /** The scoped PDU SEQUENCE; an empty context engine ID is replaced by the given default. */
    public byte[] toScopedBER(byte[] defaultContextEngineID) {
        byte[] engineID = contextEngineID.length() > 0 ? contextEngineID.getValue() : defaultContextEngineID;
        return BerCodec.tlv(BerCodec.SEQUENCE, BerCodec.string(engineID), BerCodec.string(contextName.getValue()),
                toBER());
    }

    /** Decodes the scoped PDU SEQUENCE at the stream's position. */
    public void decodeScopedBER(BERInputStream is) throws IOException {
        BerCodec.header(is, BerCodec.SEQUENCE);
        contextEngineID = new OctetString(BerCodec.decodeString(is));
        contextName = new OctetString(BerCodec.decodeString(is));
        decodeBER(is);
    }

    @Override
    public String toString() {
        return super.toString() + "[contextEngineID=" + contextEngineID.toHexString() +
                ", contextName=" + contextName + "]";
    }
}
