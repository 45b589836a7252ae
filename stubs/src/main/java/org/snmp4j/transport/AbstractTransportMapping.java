// Our own replacement (stubs): what the transport mappings share: their listeners.
package org.snmp4j.transport;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.snmp4j.TransportMapping;
import org.snmp4j.smi.Address;

public abstract class AbstractTransportMapping<A extends Address> implements TransportMapping<A> {

    private final List<TransportListener> transportListeners = new CopyOnWriteArrayList<>();

    @Override
    public void addTransportListener(TransportListener transportListener) {
        transportListeners.add(transportListener);
    }

    @Override
    public void removeTransportListener(TransportListener transportListener) {
        transportListeners.remove(transportListener);
    }

    protected void fireProcessMessage(Address incomingAddress, byte[] message) {
        for (TransportListener listener : transportListeners) {
            // Each listener gets a null transport state reference here, whereas SNMP4J's mappings
            // pass a state reference along with each message.
            listener.processMessage(this, incomingAddress, ByteBuffer.wrap(message), null);
        }
    }

    protected static Thread startDaemon(String name, Runnable task) {
        Thread thread = new Thread(task, name);
        thread.setDaemon(true);
        thread.start();
        return thread;
    }
}
