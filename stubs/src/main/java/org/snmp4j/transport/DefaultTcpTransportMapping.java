// Our own replacement (stubs): the TCP transport mapping (client side) on java.nio SocketChannels, one connection
// per peer, each read by its own thread that splits the stream into BER-delimited messages.
package org.snmp4j.transport;

import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.snmp4j.TransportStateReference;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.TcpAddress;

public class DefaultTcpTransportMapping extends AbstractTransportMapping<TcpAddress> {

    private final TcpAddress tcpAddress;
    private final boolean serverMode;
    private final Map<TcpAddress, SocketChannel> connections = new ConcurrentHashMap<>();
    private volatile boolean listening;

    /** In server mode the mapping would accept connections; this replacement is a client (manager) only. */
    public DefaultTcpTransportMapping(TcpAddress tcpAddress, boolean serverMode) throws IOException {
        this.tcpAddress = tcpAddress;
        this.serverMode = serverMode;
    }

    @Override
    public Class<? extends Address> getSupportedAddressClass() {
        return TcpAddress.class;
    }

    @Override
    public TcpAddress getListenAddress() {
        return tcpAddress;
    }

    @Override
    public void listen() throws IOException {
        if (serverMode) {
            // Server mode fails in this stub, unlike SNMP4J, whose TCP mapping accepts incoming
            // connections when server mode is enabled.
            throw new IOException("TCP server mode is not available here");
        }
        listening = true;
    }

    @Override
    public boolean isListening() {
        return listening;
    }

    @Override
    public void sendMessage(TcpAddress address, byte[] message, TransportStateReference tmStateReference)
            throws IOException {
        SocketChannel channel;
        synchronized (connections) {
            channel = connections.get(address);
            if (channel == null || !channel.isOpen()) {
                channel = SocketChannel.open();
                if (tcpAddress.getPort() != 0) {
                    channel.bind(tcpAddress.getSocketAddress());
                }
                channel.connect(address.getSocketAddress());
                // A connection stays open until the peer drops it or close() runs, whereas
                // SNMP4J's TCP mapping also closes idle connections after its connection timeout.
                connections.put(address, channel);
                SocketChannel c = channel;
                startDaemon("TCP transport " + address, () -> receive(address, c));
            }
        }
        ByteBuffer buffer = ByteBuffer.wrap(message);
        synchronized (channel) {
            while (buffer.hasRemaining()) {
                channel.write(buffer);
            }
        }
    }

    private void receive(TcpAddress peer, SocketChannel channel) {
        try {
            while (channel.isOpen()) {
                ByteBuffer header = ByteBuffer.allocate(6);
                read(channel, header, 2);
                int length = header.get(1) & 0xFF;
                if ((length & 0x80) != 0) {
                    int n = length & 0x7F;
                    if (n == 0 || n > 4) {
                        throw new IOException("Unsupported BER length in TCP stream from " + peer);
                    }
                    read(channel, header, 2 + n);
                    length = 0;
                    for (int i = 0; i < n; i++) {
                        length = (length << 8) | (header.get(2 + i) & 0xFF);
                    }
                }
                ByteBuffer message = ByteBuffer.allocate(header.position() + length);
                message.put(header.flip());
                read(channel, message, message.capacity());
                fireProcessMessage(peer, message.array());
            }
        } catch (IOException e) {
            // the peer closed the connection or sent garbage: drop the connection
        }
        connections.remove(peer, channel);
        try {
            channel.close();
        } catch (IOException e) {
            // already closed
        }
    }

    private static void read(SocketChannel channel, ByteBuffer buffer, int upTo) throws IOException {
        buffer.limit(upTo);
        while (buffer.hasRemaining()) {
            if (channel.read(buffer) < 0) {
                throw new EOFException();
            }
        }
    }

    @Override
    public void close() throws IOException {
        listening = false;
        for (SocketChannel channel : connections.values()) {
            channel.close();
        }
        connections.clear();
    }
}
