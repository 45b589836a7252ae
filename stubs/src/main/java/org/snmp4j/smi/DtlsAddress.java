// Own replacement (stubs/) of an API class this project calls: a DTLS (over UDP) address.
package org.snmp4j.smi;

import java.net.InetAddress;

public class DtlsAddress extends UdpAddress {

    private static final long serialVersionUID = 1L;

    public DtlsAddress(InetAddress inetAddress, int port) {
        super(inetAddress, port);
    }
}
