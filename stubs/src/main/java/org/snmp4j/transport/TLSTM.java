// Stand-in (stubs): TLS is not available here. Keeps its configuration; a request over it fails with
// "TLS transport (TLSTM) is not available here".
package org.snmp4j.transport;

import java.io.IOException;

import org.snmp4j.smi.Address;
import org.snmp4j.smi.TlsAddress;

public class TLSTM extends TlsStandIn<TlsAddress> {

    private int tlsMaxFragmentSize;

    public TLSTM(TlsAddress address, boolean serverEnabled) throws IOException {
        super(address, "TLS transport (TLSTM)");
    }

    @Override
    public Class<? extends Address> getSupportedAddressClass() {
        return TlsAddress.class;
    }

    public void setTlsMaxFragmentSize(int tlsMaxFragmentSize) {
        this.tlsMaxFragmentSize = tlsMaxFragmentSize;
    }
}
