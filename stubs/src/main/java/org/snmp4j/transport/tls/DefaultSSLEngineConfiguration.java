// Stand-in (stubs): TLS/DTLS is not available here; keeps the SSL engine settings given to it.
package org.snmp4j.transport.tls;

/**
 * This stub only stores its arguments, whereas SNMP4J's class configures SSL engines from them.
 */
public class DefaultSSLEngineConfiguration implements SSLEngineConfigurator {

    private final X509TlsTransportMappingConfig config;
    private final TLSTMTrustManagerFactory trustManagerFactory;
    private final String protocol;
    private String endpointIdentificationAlgorithm;

    public DefaultSSLEngineConfiguration(X509TlsTransportMappingConfig config,
                                         TLSTMTrustManagerFactory trustManagerFactory, String protocol) {
        this.config = config;
        this.trustManagerFactory = trustManagerFactory;
        this.protocol = protocol;
    }

    public void setEndpointIdentificationAlgorithm(String endpointIdentificationAlgorithm) {
        this.endpointIdentificationAlgorithm = endpointIdentificationAlgorithm;
    }
}
