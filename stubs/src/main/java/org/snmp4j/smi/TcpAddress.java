// Own replacement (stubs/) of an API class this project calls: a TCP address.
package org.snmp4j.smi;

import java.net.InetAddress;

public class TcpAddress extends Address {

    private static final long serialVersionUID = 1L;

    public TcpAddress(InetAddress inetAddress, int port) {
        super(inetAddress, port);
    }
}
