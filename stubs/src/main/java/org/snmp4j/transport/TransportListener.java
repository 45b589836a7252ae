// Our own replacement (stubs): receives the messages a transport mapping reads.
package org.snmp4j.transport;

import java.nio.ByteBuffer;

import org.snmp4j.TransportMapping;
import org.snmp4j.TransportStateReference;
import org.snmp4j.smi.Address;

public interface TransportListener {

    void processMessage(TransportMapping<?> sourceTransport, Address incomingAddress, ByteBuffer wholeMessage,
                        TransportStateReference tmStateReference);
}
