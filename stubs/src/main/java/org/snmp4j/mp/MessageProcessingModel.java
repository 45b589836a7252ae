// Our own replacement (stubs): a message processing model (RFC 3412) as the replacement's Snmp session uses it.
package org.snmp4j.mp;

import java.io.IOException;
import java.util.function.IntFunction;

import org.snmp4j.PDU;
import org.snmp4j.security.UsmSecurityParameters;

public interface MessageProcessingModel {

    /** The SNMP version number of the messages this model processes. */
    int getID();

    /**
     * Decodes a response or report. The function gives the security state of the outstanding
     * request with a key (request-id, or msgID for SNMPv3), or null; null drops the message.
     */
    Incoming prepareIncomingMessage(byte[] message, IntFunction<Object> securityStateOfRequest) throws IOException;

    /** A decoded incoming message: the key of its request, its PDU and (SNMPv3) its USM parameters. */
    record Incoming(int key, PDU pdu, UsmSecurityParameters securityParameters) {
    }
}
