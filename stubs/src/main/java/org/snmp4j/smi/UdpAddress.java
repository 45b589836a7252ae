// Own replacement (stubs/) of an API class this project calls: a UDP address.
package org.snmp4j.smi;

import java.net.InetAddress;

public class UdpAddress extends Address {

    private static final long serialVersionUID = 1L;

    public UdpAddress(InetAddress inetAddress, int port) {
        super(inetAddress, port);
    }
}
