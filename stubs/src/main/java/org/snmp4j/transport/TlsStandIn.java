// Stand-in (stubs): TLS/DTLS is not available here. The base of TLSTM and DTLSTM: keeps the configuration, listens and
// closes without doing anything, and fails every send.
package org.snmp4j.transport;

import java.io.IOException;
import java.security.cert.PKIXRevocationChecker;
import java.security.cert.X509Certificate;

import org.snmp4j.TransportStateReference;
import org.snmp4j.smi.Address;
import org.snmp4j.transport.tls.SSLEngineConfigurator;
import org.snmp4j.transport.tls.TLSTMTrustManagerFactory;
import org.snmp4j.transport.tls.TlsTmSecurityCallback;
import org.snmp4j.transport.tls.X509TlsTransportMappingConfig;

public abstract class TlsStandIn<A extends Address> extends AbstractTransportMapping<A>
        implements X509TlsTransportMappingConfig {

    private final A localAddress;
    private final String name;
    private final TLSTMTrustManagerFactory trustManagerFactory = new TLSTMTrustManagerFactory();
    private String keyStore;
    private String keyStorePassword;
    private String trustStore;
    private String trustStorePassword;
    private String localCertificateAlias;
    private String[] protocolVersions;
    private String crlURI;
    private PKIXRevocationChecker pkixRevocationChecker;
    private TlsTmSecurityCallback<X509Certificate> securityCallback;
    private SSLEngineConfigurator sslEngineConfigurator;
    private int maxInboundMessageSize;
    private boolean listening;

    protected TlsStandIn(A localAddress, String name) {
        this.localAddress = localAddress;
        this.name = name;
    }

    @Override
    public A getListenAddress() {
        return localAddress;
    }

    @Override
    public void sendMessage(A address, byte[] message, TransportStateReference tmStateReference)
            throws IOException {
        // Every send throws in this stub, whereas SNMP4J's TLSTM and DTLSTM send over TLS and
        // DTLS.
        throw new IOException(name + " is not available here");
    }

    @Override
    public void listen() {
        // Only a flag is set and no socket is opened, unlike SNMP4J, where listen() starts
        // accepting TLS or DTLS peers.
        listening = true;
    }

    @Override
    public boolean isListening() {
        return listening;
    }

    @Override
    public void close() {
        listening = false;
    }

    public TLSTMTrustManagerFactory getTrustManagerFactory() {
        return trustManagerFactory;
    }

    public void setSslEngineConfigurator(SSLEngineConfigurator sslEngineConfigurator) {
        this.sslEngineConfigurator = sslEngineConfigurator;
    }

    public void setMaxInboundMessageSize(int maxInboundMessageSize) {
        this.maxInboundMessageSize = maxInboundMessageSize;
    }

    /**
     * These setters and the ones below only store their values and nothing here reads them,
     * whereas SNMP4J uses them to set up TLS.
     */
    @Override
    public void setKeyStore(String keyStore) {
        this.keyStore = keyStore;
    }

    @Override
    public void setKeyStorePassword(String keyStorePassword) {
        this.keyStorePassword = keyStorePassword;
    }

    @Override
    public void setTrustStore(String trustStore) {
        this.trustStore = trustStore;
    }

    @Override
    public void setTrustStorePassword(String trustStorePassword) {
        this.trustStorePassword = trustStorePassword;
    }

    @Override
    public void setLocalCertificateAlias(String localCertificateAlias) {
        this.localCertificateAlias = localCertificateAlias;
    }

    @Override
    public void setProtocolVersions(String[] protocolVersions) {
        this.protocolVersions = protocolVersions;
    }

    @Override
    public void setSecurityCallback(TlsTmSecurityCallback<X509Certificate> securityCallback) {
        this.securityCallback = securityCallback;
    }

    @Override
    public void setPKIXRevocationChecker(PKIXRevocationChecker pkixRevocationChecker) {
        this.pkixRevocationChecker = pkixRevocationChecker;
    }

    @Override
    public void setX09CertificateRevocationListURI(String crlURI) {
        this.crlURI = crlURI;
    }
}
