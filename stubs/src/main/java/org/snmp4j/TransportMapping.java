// Our own replacement (stubs): a transport that sends and receives whole SNMP messages.
package org.snmp4j;

import java.io.IOException;

import org.snmp4j.smi.Address;
import org.snmp4j.transport.TransportListener;

public interface TransportMapping<A extends Address> {

    Class<? extends Address> getSupportedAddressClass();

    A getListenAddress();

    void sendMessage(A address, byte[] message, TransportStateReference tmStateReference) throws IOException;

    void addTransportListener(TransportListener transportListener);

    void removeTransportListener(TransportListener transportListener);

    void listen() throws IOException;

    boolean isListening();

    void close() throws IOException;
}
