// Our own replacement (stubs): the UDP transport mapping on a java.nio DatagramChannel with one receiving thread.
package org.snmp4j.transport;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.DatagramChannel;
import java.util.Arrays;

import org.snmp4j.TransportStateReference;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.UdpAddress;

public class DefaultUdpTransportMapping extends AbstractTransportMapping<UdpAddress> {

    private static final int MAX_DATAGRAM_SIZE = 65535;

    private final UdpAddress udpAddress;
    private volatile DatagramChannel channel;

    public DefaultUdpTransportMapping(UdpAddress udpAddress) throws IOException {
        // This stub binds nothing in its constructor. SNMP4J binds the socket there, so a busy
        // port fails at construction; here it fails in listen() or on the first send.
        this.udpAddress = udpAddress;
    }

    @Override
    public Class<? extends Address> getSupportedAddressClass() {
        return UdpAddress.class;
    }

    /** The bound address once listening, the configured one before. */
    @Override
    public UdpAddress getListenAddress() {
        DatagramChannel c = channel;
        try {
            if (c != null && c.getLocalAddress() instanceof InetSocketAddress local) {
                return new UdpAddress(local.getAddress(), local.getPort());
            }
        } catch (IOException e) {
            // closed: fall back to the configured address
        }
        return udpAddress;
    }

    @Override
    public synchronized void listen() throws IOException {
        if (channel != null) {
            return;
        }
        DatagramChannel c = DatagramChannel.open();
        c.bind(udpAddress.getSocketAddress());
        channel = c;
        startDaemon("UDP transport " + udpAddress, () -> receive(c));
    }

    private void receive(DatagramChannel c) {
        ByteBuffer buffer = ByteBuffer.allocate(MAX_DATAGRAM_SIZE);
        while (c.isOpen()) {
            try {
                buffer.clear();
                InetSocketAddress from = (InetSocketAddress) c.receive(buffer);
                fireProcessMessage(new UdpAddress(from.getAddress(), from.getPort()),
                        Arrays.copyOf(buffer.array(), buffer.position()));
            } catch (ClosedChannelException e) {
                return;
            } catch (IOException e) {
                // a failed receive (e.g. an ICMP error) does not end the transport
            }
        }
    }

    @Override
    public void sendMessage(UdpAddress address, byte[] message, TransportStateReference tmStateReference)
            throws IOException {
        if (channel == null) {
            listen();
        }
        channel.send(ByteBuffer.wrap(message), address.getSocketAddress());
    }

    @Override
    public boolean isListening() {
        return channel != null;
    }

    @Override
    public synchronized void close() throws IOException {
        if (channel != null) {
            channel.close();
            channel = null;
        }
    }
}
