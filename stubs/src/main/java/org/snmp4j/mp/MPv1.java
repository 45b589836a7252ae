// Our own replacement (stubs): message processing of SNMPv1 community messages (RFC 1157).
package org.snmp4j.mp;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.function.IntFunction;

import org.snmp4j.PDU;
import org.snmp4j.Target;
import org.snmp4j.asn1.BERInputStream;

public class MPv1 implements MessageProcessingModel {

    @Override
    public int getID() {
        return SnmpConstants.version1;
    }

    public byte[] prepareOutgoingMessage(Target<?> target, PDU pdu) throws IOException {
        if (pdu.getType() == PDU.GETBULK && getID() == SnmpConstants.version1) {
            throw new IOException("GETBULK is not supported by SNMPv1");
        }
        return BerCodec.tlv(BerCodec.SEQUENCE, BerCodec.integer(getID()),
                BerCodec.string(target.getSecurityName().getValue()), pdu.toBER());
    }

    @Override
    public Incoming prepareIncomingMessage(byte[] message, IntFunction<Object> securityStateOfRequest)
            throws IOException {
        BERInputStream is = new BERInputStream(ByteBuffer.wrap(message));
        BerCodec.header(is, BerCodec.SEQUENCE);
        BerCodec.decodeInteger(is);
        // The community is decoded and dropped; SNMP4J's MPv1 passes it on as the incoming
        // message's security name.
        BerCodec.decodeString(is);
        PDU pdu = new PDU();
        pdu.decodeBER(is);
        return new Incoming(pdu.getRequestID().getValue(), pdu, null);
    }
}
