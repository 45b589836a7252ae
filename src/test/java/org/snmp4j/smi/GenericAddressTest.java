/*
 * Checks which Address subclass GenericAddress.parse returns for each transport prefix, including
 * prefix case and IPv6 forms, and that malformed text gives null instead of an exception.
 */
package org.snmp4j.smi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import org.junit.jupiter.api.Test;

class GenericAddressTest {

    @Test
    void prefixesGiveTheirAddressClasses() {
        Address udp = GenericAddress.parse("udp:127.0.0.1/161");
        assertEquals(UdpAddress.class, udp.getClass());
        assertEquals("127.0.0.1/161", udp.toString());
        // With no prefix, UDP is assumed.
        assertEquals(UdpAddress.class, GenericAddress.parse("10.0.0.1/1161").getClass());
        assertEquals(TcpAddress.class, GenericAddress.parse("TCP:127.0.0.1/161").getClass());
        // TlsAddress is a TcpAddress, as DtlsAddress below is a UdpAddress, yet parse returns the
        // exact subclass.
        assertInstanceOf(TcpAddress.class, GenericAddress.parse("tls:127.0.0.1/10161"));
        assertEquals(TlsAddress.class, GenericAddress.parse("tls:127.0.0.1/10161").getClass());
        Address dtls = GenericAddress.parse("dtls:[::1]/10161");
        assertEquals(DtlsAddress.class, dtls.getClass());
        assertInstanceOf(UdpAddress.class, dtls);
        assertEquals(10161, dtls.getPort());
        assertEquals(UdpAddress.class, GenericAddress.parse("fe80::1/161").getClass());
    }

    @Test
    void badAddressesGiveNull() {
        // Covers empty text, a missing or empty port, a port above 65535 or negative, a
        // non-numeric port, a missing host and an unclosed IPv6 bracket.
        for (String bad : List.of("", "udp:127.0.0.1", "udp:127.0.0.1/", "udp:127.0.0.1/65536", "tcp:127.0.0.1/x",
                "udp:/161", "udp:127.0.0.1/-1", "udp:[::1/161")) {
            assertNull(GenericAddress.parse(bad), bad);
        }
    }
}
