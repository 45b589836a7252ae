// Own replacement (stubs/) of an API type this project calls: a transport address, here always an IP
// address with a port; its text is "host/port".
package org.snmp4j.smi;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Objects;

public abstract class Address implements Serializable {

    private static final long serialVersionUID = 1L;

    private final InetAddress inetAddress;
    private final int port;

    protected Address(InetAddress inetAddress, int port) {
        this.inetAddress = inetAddress;
        this.port = port;
    }

    public InetAddress getInetAddress() {
        return inetAddress;
    }

    public int getPort() {
        return port;
    }

    public InetSocketAddress getSocketAddress() {
        return new InetSocketAddress(inetAddress, port);
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass()
                && ((Address) o).inetAddress.equals(inetAddress) && ((Address) o).port == port;
    }

    @Override
    public int hashCode() {
        return Objects.hash(inetAddress, port);
    }

    @Override
    public String toString() {
        return inetAddress.getHostAddress() + "/" + port;
    }
}
