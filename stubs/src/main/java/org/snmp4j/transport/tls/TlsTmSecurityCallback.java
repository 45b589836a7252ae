// Stand-in (stubs): TLS/DTLS is not available here; the type of the security callbacks a TLS transport keeps.
package org.snmp4j.transport.tls;

import java.security.cert.Certificate;

public interface TlsTmSecurityCallback<C extends Certificate> {
}
