// Stand-in (stubs): DTLS is not available here. Keeps its configuration; a request over it fails with
// "DTLS transport (DTLSTM) is not available here".
package org.snmp4j.transport;

import java.io.IOException;

import org.snmp4j.smi.Address;
import org.snmp4j.smi.DtlsAddress;

public class DTLSTM extends TlsStandIn<DtlsAddress> {

    private int handshakeTimeout;
    private long connectionTimeout;

    public DTLSTM(DtlsAddress address, boolean serverEnabled) throws IOException {
        super(address, "DTLS transport (DTLSTM)");
    }

    @Override
    public Class<? extends Address> getSupportedAddressClass() {
        return DtlsAddress.class;
    }

    public void setHandshakeTimeout(int handshakeTimeout) {
        this.handshakeTimeout = handshakeTimeout;
    }

    public void setConnectionTimeout(long connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
    }
}
