// Our own replacement (stubs): an SNMP session that sends requests and waits for their responses.
package org.snmp4j;

import java.io.IOException;

import org.snmp4j.event.ResponseEvent;
import org.snmp4j.smi.Address;

public interface Session {

    void listen() throws IOException;

    <A extends Address> ResponseEvent<A> send(PDU pdu, Target<A> target) throws IOException;

    void close() throws IOException;
}
