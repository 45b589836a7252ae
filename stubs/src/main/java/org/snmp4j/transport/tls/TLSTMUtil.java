// Stand-in (stubs): TLS/DTLS is not available here; only the JDK's PKIX revocation checker is given out.
package org.snmp4j.transport.tls;

import java.security.NoSuchAlgorithmException;
import java.security.cert.CertPathValidator;
import java.security.cert.PKIXRevocationChecker;

public final class TLSTMUtil {

    private TLSTMUtil() {
    }

    public static PKIXRevocationChecker createDefaultPKIXRevocationChecker() {
        try {
            return (PKIXRevocationChecker) CertPathValidator.getInstance("PKIX").getRevocationChecker();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("PKIX is not available", e);
        }
    }
}
