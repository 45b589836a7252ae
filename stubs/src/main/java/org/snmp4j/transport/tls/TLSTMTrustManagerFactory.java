// Stand-in (stubs): TLS/DTLS is not available here; a placeholder for the trust manager factory of a TLS transport.
package org.snmp4j.transport.tls;

public class TLSTMTrustManagerFactory {
}
