// Our own replacement (stubs): the security state of one message exchange, kept by a security model.
package org.snmp4j.security;

public interface SecurityStateReference {
}
