// Stand-in (stubs): TLS/DTLS is not available here; the X.509 revocation settings a TLS transport keeps.
package org.snmp4j.transport.tls;

import java.security.cert.PKIXRevocationChecker;
import java.security.cert.X509Certificate;

public interface X509TlsTransportMappingConfig extends TlsTransportMappingConfig<X509Certificate> {

    void setPKIXRevocationChecker(PKIXRevocationChecker pkixRevocationChecker);

    void setX09CertificateRevocationListURI(String crlURI);
}
