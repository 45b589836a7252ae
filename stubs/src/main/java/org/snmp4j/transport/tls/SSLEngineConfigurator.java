// Stand-in (stubs): TLS/DTLS is not available here; the type of the SSL engine settings a TLS transport keeps.
package org.snmp4j.transport.tls;

public interface SSLEngineConfigurator {
}
