// Own replacement (stubs/) of an API class this project calls: a TLS (over TCP) address.
package org.snmp4j.smi;

import java.net.InetAddress;

public class TlsAddress extends TcpAddress {

    private static final long serialVersionUID = 1L;

    public TlsAddress(InetAddress inetAddress, int port) {
        super(inetAddress, port);
    }
}
