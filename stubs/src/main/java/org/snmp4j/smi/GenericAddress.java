// Own replacement (stubs/) of an API class this project calls: parses "udp:", "tcp:", "tls:" and
// "dtls:" addresses of the form host/port (IPv6 hosts may be bracketed); no prefix means UDP.
package org.snmp4j.smi;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Locale;

public final class GenericAddress {

    private GenericAddress() {
    }

    /** The address of the text, or null if it cannot be parsed or the host is unknown. */
    public static Address parse(String address) {
        if (address == null) {
            return null;
        }
        String text = address.trim();
        int colon = text.indexOf(':');
        String type = colon > 0 ? text.substring(0, colon).toLowerCase(Locale.ROOT) : "";
        if (type.equals("udp") || type.equals("tcp") || type.equals("tls") || type.equals("dtls")) {
            text = text.substring(colon + 1);
        } else {
            type = "udp";
        }
        int slash = text.lastIndexOf('/');
        if (slash <= 0) {
            return null;
        }
        String host = text.substring(0, slash);
        if (host.startsWith("[") && host.endsWith("]")) {
            host = host.substring(1, host.length() - 1);
        }
        try {
            int port = Integer.parseInt(text.substring(slash + 1));
            if (port < 0 || port > 0xFFFF) {
                return null;
            }
            InetAddress inetAddress = InetAddress.getByName(host);
            return switch (type) {
                case "tcp" -> new TcpAddress(inetAddress, port);
                case "tls" -> new TlsAddress(inetAddress, port);
                case "dtls" -> new DtlsAddress(inetAddress, port);
                default -> new UdpAddress(inetAddress, port);
            };
        } catch (NumberFormatException | UnknownHostException e) {
            return null;
        }
    }
}
