// Stand-in (stubs): TLS/DTLS is not available here; keeps the accepted subject and issuer DNs and the local certificate mapping.
package org.snmp4j.transport.tls;

import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.snmp4j.smi.Address;

public class DefaultTlsTmSecurityCallback implements TlsTmSecurityCallback<X509Certificate> {

    private final Set<String> acceptedSubjectDNs = new HashSet<>();
    private final Set<String> acceptedIssuerDNs = new HashSet<>();
    private final Map<Address, String> localCertMappings = new HashMap<>();

    public void addAcceptedSubjectDN(String subjectDN) {
        acceptedSubjectDNs.add(subjectDN);
    }

    public void addAcceptedIssuerDN(String issuerDN) {
        acceptedIssuerDNs.add(issuerDN);
    }

    /** A null address maps the certificate alias for any local address. */
    public void addLocalCertMapping(Address localAddress, String certAlias) {
        localCertMappings.put(localAddress, certAlias);
    }
}
