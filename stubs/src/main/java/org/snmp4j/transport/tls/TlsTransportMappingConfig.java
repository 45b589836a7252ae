// Stand-in (stubs): TLS/DTLS is not available here; the key-store, trust-store and callback settings a TLS transport keeps.
package org.snmp4j.transport.tls;

import java.security.cert.Certificate;

public interface TlsTransportMappingConfig<C extends Certificate> {

    void setKeyStore(String keyStore);

    void setKeyStorePassword(String keyStorePassword);

    void setTrustStore(String trustStore);

    void setTrustStorePassword(String trustStorePassword);

    void setLocalCertificateAlias(String localCertificateAlias);

    void setProtocolVersions(String[] protocolVersions);

    void setSecurityCallback(TlsTmSecurityCallback<C> securityCallback);
}
