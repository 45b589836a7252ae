/*
 * Registers, per MIB module name, how a PolymorphicVariableFormatter renders address columns whose
 * syntax depends on the value of a sibling type or domain column in the same table.
 * registerFormatter matches the module name to per-column methods, and each calls
 * registerInetAddress or registerTAddress. Those build SmiSyntax objects with size ranges and
 * display hints, wrap them in a PolymorphicColumnType keyed by the selector column's possible
 * values, and store it in the formatter under the address column OID. unregisterFormatter removes,
 * per module, the same address-column OIDs, so the two switches have to be edited together. The
 * class keeps no mutable state of its own; every mapping lives in the formatter passed in.
 */
package com.talvador.smi;

import com.talvador.smi.polymorphic.PolymorphicColumnType;
import com.talvador.smi.polymorphic.PolymorphicVariableFormatter;
import com.talvador.smi.polymorphic.PolymorphicVariableFormatterFactory;

import java.util.List;
import java.util.Map;

import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.SMIConstants;

public class DefaultPolymorphicVariableFormats implements PolymorphicVariableFormatterFactory {

    /**
     * These sixteen domain OIDs are the keys registerTAddress looks up to choose a
     * transport-address syntax from the value found in a domain column, so adding a domain here
     * has no effect until it also gets a map entry there.
     */
    public static final OID TRANSPORT_DOMAIN_UDP_IPV4 = new OID("1.3.6.1.2.1.100.1.1");
    public static final OID TRANSPORT_DOMAIN_UDP_IPV6 = new OID("1.3.6.1.2.1.100.1.2");
    public static final OID TRANSPORT_DOMAIN_UDP_IPV4Z = new OID("1.3.6.1.2.1.100.1.3");
    public static final OID TRANSPORT_DOMAIN_UDP_IPV6Z = new OID("1.3.6.1.2.1.100.1.4");
    public static final OID TRANSPORT_DOMAIN_TCP_IPV4 = new OID("1.3.6.1.2.1.100.1.5");
    public static final OID TRANSPORT_DOMAIN_TCP_IPV6 = new OID("1.3.6.1.2.1.100.1.6");
    public static final OID TRANSPORT_DOMAIN_TCP_IPV4Z = new OID("1.3.6.1.2.1.100.1.7");
    public static final OID TRANSPORT_DOMAIN_TCP_IPV6Z = new OID("1.3.6.1.2.1.100.1.8");
    public static final OID TRANSPORT_DOMAIN_SCTP_IPV4 = new OID("1.3.6.1.2.1.100.1.9");
    public static final OID TRANSPORT_DOMAIN_SCTP_IPV6 = new OID("1.3.6.1.2.1.100.1.10");
    public static final OID TRANSPORT_DOMAIN_SCTP_IPV4Z = new OID("1.3.6.1.2.1.100.1.11");
    public static final OID TRANSPORT_DOMAIN_SCTP_IPV6Z = new OID("1.3.6.1.2.1.100.1.12");
    public static final OID TRANSPORT_DOMAIN_LOCAL = new OID("1.3.6.1.2.1.100.1.13");
    public static final OID TRANSPORT_DOMAIN_UDP_DNS = new OID("1.3.6.1.2.1.100.1.14");
    public static final OID TRANSPORT_DOMAIN_TCP_DNS = new OID("1.3.6.1.2.1.100.1.15");
    public static final OID TRANSPORT_DOMAIN_SCTP_DNS = new OID("1.3.6.1.2.1.100.1.16");

    /**
     * Domain (selector) column of the target address table; snmpTargetAddrTAddress passes it as
     * columnTypeOID.
     */
    public static final OID SNMP_TARGET_ADDR_T_DOMAIN = new OID("1.3.6.1.6.3.12.1.2.1.2");
    /**
     * Uses SNMP_TARGET_ADDR_T_ADDRESS, which is declared further down; that is legal because the
     * reference is inside an instance method, and static fields are initialised before any
     * instance call can run.
     */
    public void snmpTargetAddrTAddress(PolymorphicVariableFormatter formatter) {
        registerTAddress(SNMP_TARGET_ADDR_T_DOMAIN, SNMP_TARGET_ADDR_T_ADDRESS, formatter);
    }
    public static final OID SNMP_TARGET_ADDR_T_ADDRESS = new OID("1.3.6.1.6.3.12.1.2.1.3");

    /**
     * The address column is declared before its domain column here, but nlmLogEngineTAddress still
     * passes the domain column first and the address column second, which is the order
     * registerTAddress expects.
     */
    public static final OID NLM_LOG_ENGINE_T_ADDRESS = new OID("1.3.6.1.2.1.92.1.3.1.1.5");
    public static final OID NLM_LOG_ENGINE_T_DOMAIN = new OID("1.3.6.1.2.1.92.1.3.1.1.6");
    public void nlmLogEngineTAddress(PolymorphicVariableFormatter formatter) {
        registerTAddress(NLM_LOG_ENGINE_T_DOMAIN, NLM_LOG_ENGINE_T_ADDRESS, formatter);
    }

    /**
     * Domain and address columns of the AgentX connection table, paired the same way as the two
     * tables above.
     */
    public static final OID AGENTX_CONN_TRANSPORT_DOMAIN = new OID("1.3.6.1.2.1.74.1.2.2.1.3");
    public static final OID AGENTX_CONN_TRANSPORT_ADDRESS = new OID("1.3.6.1.2.1.74.1.2.2.1.4");

    public void agentxConnTransportAddress(PolymorphicVariableFormatter formatter) {
        registerTAddress(AGENTX_CONN_TRANSPORT_DOMAIN, AGENTX_CONN_TRANSPORT_ADDRESS, formatter);
    }

    /**
     * The six values are the keys of the map in registerInetAddress and match the enumeration
     * numbers in getInetAddressTypeSyntax; a type value such as 5 through 15 has no entry, so no
     * address syntax is chosen for it.
     */
    public static final Integer32 INET_ADDRESS_TYPE_UNKNOWN = new Integer32(0);
    public static final Integer32 INET_ADDRESS_TYPE_IPV4 = new Integer32(1);
    public static final Integer32 INET_ADDRESS_TYPE_IPV6 = new Integer32(2);
    public static final Integer32 INET_ADDRESS_TYPE_IPV4Z = new Integer32(3);
    public static final Integer32 INET_ADDRESS_TYPE_IPV6Z = new Integer32(4);
    public static final Integer32 INET_ADDRESS_TYPE_DNS = new Integer32(16);

    /**
     * Each TYPE constant is the selector column for the address constant that follows it, and each
     * pair is passed together to registerInetAddress; the prefix pair lives under a different
     * table branch from the address pair.
     */
    public static final OID IP_ADDRESS_ADDR_TYPE = new OID("1.3.6.1.2.1.4.34.1.1");
    public static final OID IP_ADDRESS_ADDR = new OID("1.3.6.1.2.1.4.34.1.2");
    public static final OID IP_ADDRESS_PREFIX_TYPE = new OID("1.3.6.1.2.1.4.32.1.2");
    public static final OID IP_ADDRESS_PREFIX_PREFIX = new OID("1.3.6.1.2.1.4.32.1.3");
    public static final OID IP_NET_TO_PHYSICAL_NET_ADDRESS_TYPE = new OID("1.3.6.1.2.1.4.35.1.2");
    public static final OID IP_NET_TO_PHYSICAL_NET_ADDRESS = new OID("1.3.6.1.2.1.4.35.1.3");
    public static final OID IP_DEFAULT_ROUTER_ADDRESS_TYPE = new OID("1.3.6.1.2.1.4.37.1.1");
    public static final OID IP_DEFAULT_ROUTER_ADDRESS = new OID("1.3.6.1.2.1.4.37.1.2");

    public static final OID TCP_CONNECTION_LOCAL_ADDRESS_TYPE = new OID("1.3.6.1.2.1.6.19.1.1");
    public static final OID TCP_CONNECTION_LOCAL_ADDRESS = new OID("1.3.6.1.2.1.6.19.1.2");
    public static final OID TCP_CONNECTION_REM_ADDRESS_TYPE = new OID("1.3.6.1.2.1.6.19.1.4");
    public static final OID TCP_CONNECTION_REM_ADDRESS = new OID("1.3.6.1.2.1.6.19.1.5");
    public static final OID TCP_LISTENER_LOCAL_ADDRESS_TYPE = new OID("1.3.6.1.2.1.6.20.1.1");
    public static final OID TCP_LISTENER_LOCAL_ADDRESS = new OID("1.3.6.1.2.1.6.20.1.2");

    public static final OID UDP_ENDPOINT_LOCAL_ADDRESS_TYPE = new OID("1.3.6.1.2.1.7.7.1.1");
    public static final OID UDP_ENDPOINT_LOCAL_ADDRESS = new OID("1.3.6.1.2.1.7.7.1.2");
    public static final OID UDP_ENDPOINT_REMOTE_ADDRESS_TYPE = new OID("1.3.6.1.2.1.7.7.1.4");
    public static final OID UDP_ENDPOINT_REMOTE_ADDRESS = new OID("1.3.6.1.2.1.7.7.1.5");

    public static final OID INET_CIDR_ROUTE_DEST_TYPE = new OID("1.3.6.1.2.1.4.24.7.1.1");
    public static final OID INET_CIDR_ROUTE_DEST = new OID("1.3.6.1.2.1.4.24.7.1.2");
    public static final OID INET_CIDR_ROUTE_NEXT_HOP_TYPE = new OID("1.3.6.1.2.1.4.24.7.1.5");
    public static final OID INET_CIDR_ROUTE_NEXT_HOP = new OID("1.3.6.1.2.1.4.24.7.1.6");

    // Maps each InetAddressType value in the type column to the matching InetAddress syntax.
    public void registerInetAddress(OID columnTypeOID,
                                    OID variableTypeOID,
                                    PolymorphicVariableFormatter formatter) {
        // Arguments run name, kind, base SMI type, elements, parent syntax and display hint; the
        // unknown type permits exactly zero bytes (range 0..0) and has no display hint.
        SmiSyntax inetAddressUnknown = new SmiSyntaxImpl("InetAddress",
                SmiSyntaxType.CONVENTION, SMIConstants.SYNTAX_OCTET_STRING, null,
                new SmiSyntaxImpl("OCTET STRING (SIZE(0))", SmiSyntaxType.SIMPLE,
                SMIConstants.SYNTAX_OCTET_STRING,
                        List.of(new SmiSyntaxElementImpl(SmiSyntaxElement.Type.Range, null, 0, 0L))), null);
        // Exactly four bytes, each printed in decimal and separated by dots, so bytes 192, 0, 2, 1
        // render as 192.0.2.1.
        SmiSyntax inetAddressIPv4 = new SmiSyntaxImpl("InetAddressIPv4",
                SmiSyntaxType.CONVENTION, SMIConstants.SYNTAX_OCTET_STRING, null,
                new SmiSyntaxImpl("OCTET STRING (SIZE(4))", SmiSyntaxType.SIMPLE,
                SMIConstants.SYNTAX_OCTET_STRING,
                        List.of(new SmiSyntaxElementImpl(SmiSyntaxElement.Type.Range, null, 4, 4L))), "1d.1d.1d.1d");
        // Sixteen bytes printed as eight two-byte hexadecimal groups joined by colons; 8 groups ×
        // 2 bytes = 16, which matches the size range.
        SmiSyntax inetAddressIPv6 = new SmiSyntaxImpl("InetAddressIPv6",
                SmiSyntaxType.CONVENTION, SMIConstants.SYNTAX_OCTET_STRING, null,
                new SmiSyntaxImpl("OCTET STRING (SIZE(16))", SmiSyntaxType.SIMPLE,
                SMIConstants.SYNTAX_OCTET_STRING,
                        List.of(new SmiSyntaxElementImpl(SmiSyntaxElement.Type.Range, null, 16, 16L))), "2x:2x:2x:2x:2x:2x:2x:2x");
        // Eight bytes: the first four form the dotted IPv4 address, and the last four are read as
        // one decimal zone index printed after '%' (4 + 4 = 8).
        SmiSyntax inetAddressIPv4z = new SmiSyntaxImpl("InetAddressIPv4z",
                SmiSyntaxType.CONVENTION, SMIConstants.SYNTAX_OCTET_STRING, null,
                new SmiSyntaxImpl("OCTET STRING (SIZE(8))", SmiSyntaxType.SIMPLE,
                SMIConstants.SYNTAX_OCTET_STRING,
                        List.of(new SmiSyntaxElementImpl(SmiSyntaxElement.Type.Range, null, 8, 8L))), "1d.1d.1d.1d%4d");
        // Twenty bytes: sixteen address bytes as in the IPv6 syntax plus a four-byte decimal zone
        // index after '%' (16 + 4 = 20).
        SmiSyntax inetAddressIPv6z = new SmiSyntaxImpl("InetAddressIPv6z",
                SmiSyntaxType.CONVENTION, SMIConstants.SYNTAX_OCTET_STRING, null,
                new SmiSyntaxImpl("OCTET STRING (SIZE(20))", SmiSyntaxType.SIMPLE,
                SMIConstants.SYNTAX_OCTET_STRING,
                        List.of(new SmiSyntaxElementImpl(SmiSyntaxElement.Type.Range, null, 20, 20L))), "2x:2x:2x:2x:2x:2x:2x:2x%4d");
        // Variable length from 1 to 255 bytes with hint 1a, so each byte is printed as one ASCII
        // character of the host name.
        SmiSyntax inetAddressDns = new SmiSyntaxImpl("InetAddressDNS",
                SmiSyntaxType.CONVENTION, SMIConstants.SYNTAX_OCTET_STRING, null,
                new SmiSyntaxImpl("OCTET STRING (SIZE(1..255))", SmiSyntaxType.SIMPLE,
                SMIConstants.SYNTAX_OCTET_STRING,
                        List.of(new SmiSyntaxElementImpl(SmiSyntaxElement.Type.Range, null, 1, 255L))), "1a");

        // Map.ofEntries builds an immutable map and rejects duplicate or null keys with an
        // exception, so each of the six type values may appear only once.
        PolymorphicColumnType columnType = new PolymorphicColumnType(columnTypeOID,
                Map.ofEntries(
                        Map.entry(INET_ADDRESS_TYPE_UNKNOWN, inetAddressUnknown),
                        Map.entry(INET_ADDRESS_TYPE_IPV4, inetAddressIPv4),
                        Map.entry(INET_ADDRESS_TYPE_IPV6, inetAddressIPv6),
                        Map.entry(INET_ADDRESS_TYPE_IPV4Z, inetAddressIPv4z),
                        Map.entry(INET_ADDRESS_TYPE_IPV6Z, inetAddressIPv6z),
                        Map.entry(INET_ADDRESS_TYPE_DNS, inetAddressDns)
                )
        );
        // The mapping is keyed by the address column, not the type column, which is why
        // unregisterFormatter removes the address OIDs only.
        formatter.addPolymorphicVariableTypeMapping(variableTypeOID, columnType);
    }

    /**
     * Builds a new syntax for the type column itself on each call: an INTEGER-based convention
     * whose enumeration labels carry the same numbers as the INET_ADDRESS_TYPE constants, with no
     * display hint.
     */
    public SmiSyntax getInetAddressTypeSyntax() {
        return new SmiSyntaxImpl("InetAddressType", SmiSyntaxType.CONVENTION,
                SMIConstants.SYNTAX_INTEGER32,
                List.of(
                        new SmiSyntaxElementImpl(SmiSyntaxElement.Type.Enumeration, "unknown", 0, null),
                        new SmiSyntaxElementImpl(SmiSyntaxElement.Type.Enumeration, "ipv4", 1, null),
                        new SmiSyntaxElementImpl(SmiSyntaxElement.Type.Enumeration, "ipv6", 2, null),
                        new SmiSyntaxElementImpl(SmiSyntaxElement.Type.Enumeration, "ipv4z", 3, null),
                        new SmiSyntaxElementImpl(SmiSyntaxElement.Type.Enumeration, "ipv6z", 4, null),
                        new SmiSyntaxElementImpl(SmiSyntaxElement.Type.Enumeration, "dns", 16, null)
                    ),
                new SmiSyntaxImpl("INTEGER", SmiSyntaxType.SIMPLE, SMIConstants.SYNTAX_INTEGER32, null),
                    null);
    }
    /**
     * Every InetAddress wrapper below passes the type column first and the address column second;
     * swapping the two would store the mapping under the type column and select by the address
     * column.
     */
    public void ipAddressAddr(PolymorphicVariableFormatter formatter) {
        registerInetAddress(IP_ADDRESS_ADDR_TYPE, IP_ADDRESS_ADDR, formatter);
    }

    /**
     * The prefix columns come from the prefix table, whose type column is its second entry and
     * whose prefix column is its third.
     */
    public void ipAddressPrefixPrefix(PolymorphicVariableFormatter formatter) {
        registerInetAddress(IP_ADDRESS_PREFIX_TYPE, IP_ADDRESS_PREFIX_PREFIX, formatter);
    }
    /**
     * Registers the neighbour address column of the net-to-physical table against its own type
     * column.
     */
    public void ipNetToPhysicalNetAddress(PolymorphicVariableFormatter formatter) {
        registerInetAddress(IP_NET_TO_PHYSICAL_NET_ADDRESS_TYPE, IP_NET_TO_PHYSICAL_NET_ADDRESS, formatter);
    }

    public void ipDefaultRouterAddress(PolymorphicVariableFormatter formatter) {
        registerInetAddress(IP_DEFAULT_ROUTER_ADDRESS_TYPE, IP_DEFAULT_ROUTER_ADDRESS, formatter);
    }
    /**
     * The TCP connection table has two polymorphic columns, local and remote, each with its own
     * type column, so two separate mappings are stored.
     */
    public void tcpConnectionLocalAddress(PolymorphicVariableFormatter formatter) {
        registerInetAddress(TCP_CONNECTION_LOCAL_ADDRESS_TYPE, TCP_CONNECTION_LOCAL_ADDRESS, formatter);
    }
    public void tcpConnectionRemAddress(PolymorphicVariableFormatter formatter) {
        registerInetAddress(TCP_CONNECTION_REM_ADDRESS_TYPE, TCP_CONNECTION_REM_ADDRESS, formatter);
    }
    /**
     * The listener table has only a local address, so it gets one mapping.
     */
    public void tcpListenerLocalAddress(PolymorphicVariableFormatter formatter) {
        registerInetAddress(TCP_LISTENER_LOCAL_ADDRESS_TYPE, TCP_LISTENER_LOCAL_ADDRESS, formatter);
    }
    /**
     * UDP endpoints follow the same local/remote split as TCP connections, each address column
     * registered against its own type column.
     */
    public void udpEndpointLocalAddress(PolymorphicVariableFormatter formatter) {
        registerInetAddress(UDP_ENDPOINT_LOCAL_ADDRESS_TYPE, UDP_ENDPOINT_LOCAL_ADDRESS, formatter);
    }
    public void udpEndpointRemoteAddress(PolymorphicVariableFormatter formatter) {
        registerInetAddress(UDP_ENDPOINT_REMOTE_ADDRESS_TYPE, UDP_ENDPOINT_REMOTE_ADDRESS, formatter);
    }
    /**
     * Route destination and next hop are registered separately because each address is selected by
     * its own type column in the route table.
     */
    public void inetCidrRouteDest(PolymorphicVariableFormatter formatter) {
        registerInetAddress(INET_CIDR_ROUTE_DEST_TYPE, INET_CIDR_ROUTE_DEST, formatter);
    }
    public void inetCidrRouteNextHop(PolymorphicVariableFormatter formatter) {
        registerInetAddress(INET_CIDR_ROUTE_NEXT_HOP_TYPE, INET_CIDR_ROUTE_NEXT_HOP, formatter);
    }
    // Maps each transport domain in the domain column to the matching transport address syntax.
    public void registerTAddress(OID columnTypeOID,
                      OID variableTypeOID,
                      PolymorphicVariableFormatter formatter) {
        SmiSyntax tAddressIPv4 = new SmiSyntaxImpl("TransportAddressIPv4",
                SmiSyntaxType.CONVENTION, SMIConstants.SYNTAX_OCTET_STRING, null,
                new SmiSyntaxImpl("OCTET STRING (SIZE(6))", SmiSyntaxType.SIMPLE,
                        SMIConstants.SYNTAX_OCTET_STRING,
                        List.of(new SmiSyntaxElementImpl(SmiSyntaxElement.Type.Range, null, 6, 6L))),
                "1d.1d.1d.1d:2d");
        // Eighteen bytes (16 address + 2 port); each 0a takes no bytes and only emits its
        // separator, which puts the address between '[' and ']' before the ':' and the decimal
        // port.
        SmiSyntax tAddressIPv6 = new SmiSyntaxImpl("TransportAddressIPv6",
                SmiSyntaxType.CONVENTION, SMIConstants.SYNTAX_OCTET_STRING, null,
                new SmiSyntaxImpl("OCTET STRING (SIZE(18))", SmiSyntaxType.SIMPLE,
                        SMIConstants.SYNTAX_OCTET_STRING,
                        List.of(new SmiSyntaxElementImpl(SmiSyntaxElement.Type.Range, null, 18, 18L))),
                "0a[2x:2x:2x:2x:2x:2x:2x:2x]0a:2d");
        // Ten bytes: four address bytes, a four-byte decimal zone after '%', then a two-byte port
        // after ':' (4 + 4 + 2 = 10).
        SmiSyntax tAddressIPv4z = new SmiSyntaxImpl("TransportAddressIPv4z",
                SmiSyntaxType.CONVENTION, SMIConstants.SYNTAX_OCTET_STRING, null,
                new SmiSyntaxImpl("OCTET STRING (SIZE(10))", SmiSyntaxType.SIMPLE,
                        SMIConstants.SYNTAX_OCTET_STRING,
                        List.of(new SmiSyntaxElementImpl(SmiSyntaxElement.Type.Range, null, 10, 10L))),
                "1d.1d.1d.1d%4d:2d");
        // Twenty-two bytes: sixteen address bytes, a four-byte zone inside the brackets, then a
        // two-byte port (16 + 4 + 2 = 22).
        SmiSyntax tAddressIPv6z = new SmiSyntaxImpl("TransportAddressIPv6z",
                SmiSyntaxType.CONVENTION, SMIConstants.SYNTAX_OCTET_STRING, null,
                new SmiSyntaxImpl("OCTET STRING (SIZE(22))", SmiSyntaxType.SIMPLE,
                        SMIConstants.SYNTAX_OCTET_STRING,
                        List.of(new SmiSyntaxElementImpl(SmiSyntaxElement.Type.Range, null, 22, 22L))),
                "0a[2x:2x:2x:2x:2x:2x:2x:2x%4d]0a:2d");
        // Local transport addresses are 1 to 255 bytes shown as ASCII text, so a path-like name
        // prints as stored.
        SmiSyntax tAddressLocal = new SmiSyntaxImpl("TransportAddressLocal",
                SmiSyntaxType.CONVENTION, SMIConstants.SYNTAX_OCTET_STRING, null,
                new SmiSyntaxImpl("OCTET STRING (SIZE(1..255))", SmiSyntaxType.SIMPLE,
                        SMIConstants.SYNTAX_OCTET_STRING,
                        List.of(new SmiSyntaxElementImpl(SmiSyntaxElement.Type.Range, null, 1, 255L))),
                "1a");
        // Same size and hint as the local syntax, but built as a separate object so the DNS
        // entries keep their own name.
        SmiSyntax tAddressDns = new SmiSyntaxImpl("TransportAddressDns",
                SmiSyntaxType.CONVENTION, SMIConstants.SYNTAX_OCTET_STRING, null,
                new SmiSyntaxImpl("OCTET STRING (SIZE(1..255))", SmiSyntaxType.SIMPLE,
                        SMIConstants.SYNTAX_OCTET_STRING,
                        List.of(new SmiSyntaxElementImpl(SmiSyntaxElement.Type.Range, null, 1, 255L))),
                "1a");

        // UDP, TCP and SCTP share the same syntax object for each address family, so a given
        // address shape renders the same under all three protocols; the local domain and the three
        // DNS domains use text syntaxes.
        PolymorphicColumnType columnType = new PolymorphicColumnType(columnTypeOID,
                Map.ofEntries(
                        Map.entry(TRANSPORT_DOMAIN_UDP_IPV4, tAddressIPv4),
                        Map.entry(TRANSPORT_DOMAIN_UDP_IPV6, tAddressIPv6),
                        Map.entry(TRANSPORT_DOMAIN_UDP_IPV4Z, tAddressIPv4z),
                        Map.entry(TRANSPORT_DOMAIN_UDP_IPV6Z, tAddressIPv6z),
                        Map.entry(TRANSPORT_DOMAIN_TCP_IPV4, tAddressIPv4),
                        Map.entry(TRANSPORT_DOMAIN_TCP_IPV6, tAddressIPv6),
                        Map.entry(TRANSPORT_DOMAIN_TCP_IPV4Z, tAddressIPv4z),
                        Map.entry(TRANSPORT_DOMAIN_TCP_IPV6Z, tAddressIPv6z),
                        Map.entry(TRANSPORT_DOMAIN_SCTP_IPV4, tAddressIPv4),
                        Map.entry(TRANSPORT_DOMAIN_SCTP_IPV6, tAddressIPv6),
                        Map.entry(TRANSPORT_DOMAIN_SCTP_IPV4Z, tAddressIPv4z),
                        Map.entry(TRANSPORT_DOMAIN_SCTP_IPV6Z, tAddressIPv6z),
                        Map.entry(TRANSPORT_DOMAIN_LOCAL, tAddressLocal),
                        Map.entry(TRANSPORT_DOMAIN_UDP_DNS, tAddressDns),
                        Map.entry(TRANSPORT_DOMAIN_TCP_DNS, tAddressDns),
                        Map.entry(TRANSPORT_DOMAIN_SCTP_DNS, tAddressDns)
                )
        );
        // Stored under the address column OID, which is also the only key unregisterFormatter uses
        // to remove it.
        formatter.addPolymorphicVariableTypeMapping(variableTypeOID, columnType);
    }

    public void registerPolymorphicVariableFormatsForMIB(String module, PolymorphicVariableFormatter formatter) {

    }

    /**
     * Module names are matched case-sensitively against fixed strings; a null module makes the
     * String switch throw NullPointerException before any case runs.
     */
    @Override
    public boolean registerFormatter(String module, PolymorphicVariableFormatter formatter) {
        // Returns true once every column of a matched module has been registered, and returns
        // false without touching the formatter for any other name.
        switch (module) {
            case "SNMP-TARGET-MIB" -> snmpTargetAddrTAddress(formatter);
            case "NOTIFICATION-LOG-MIB" -> nlmLogEngineTAddress(formatter);
            case "AGENTX-MIB" -> agentxConnTransportAddress(formatter);
            // IP-MIB has four polymorphic address columns across its address, prefix, neighbour
            // and default-router tables, and each is registered in turn.
            case "IP-MIB" -> {
                ipAddressAddr(formatter);
                ipAddressPrefixPrefix(formatter);
                ipNetToPhysicalNetAddress(formatter);
                ipDefaultRouterAddress(formatter);
            }
            case "TCP-MIB" -> {
                tcpConnectionLocalAddress(formatter);
                tcpConnectionRemAddress(formatter);
                tcpListenerLocalAddress(formatter);
            }
            case "UDP-MIB" -> {
                udpEndpointLocalAddress(formatter);
                udpEndpointRemoteAddress(formatter);
            }
            case "IP-FORWARD-MIB" -> {
                inetCidrRouteDest(formatter);
                inetCidrRouteNextHop(formatter);
            }
            // The return inside this block leaves the method before the shared return true below,
            // so unknown modules report false.
            default -> {
                return false;
            }
        }
        return true;
    }
    /**
     * Mirrors registerFormatter case for case, removing only the address-column keys the matching
     * register methods stored; selector columns were never keys, so nothing needs to be removed
     * for them.
     */
    @Override
    public boolean unregisterFormatter(String module, PolymorphicVariableFormatter formatter) {
        switch (module) {
            // Single-column modules remove one mapping each; the OID must be the same constant
            // that the register method passes as variableTypeOID.
            case "SNMP-TARGET-MIB" -> formatter.removePolymorphicVariableTypeMapping(SNMP_TARGET_ADDR_T_ADDRESS);
            case "NOTIFICATION-LOG-MIB" -> formatter.removePolymorphicVariableTypeMapping(NLM_LOG_ENGINE_T_ADDRESS);
            case "AGENTX-MIB" -> formatter.removePolymorphicVariableTypeMapping(AGENTX_CONN_TRANSPORT_ADDRESS);
            // Removes the four IP-MIB address columns added by the four IP-MIB register calls.
            case "IP-MIB" -> {
                formatter.removePolymorphicVariableTypeMapping(IP_ADDRESS_ADDR);
                formatter.removePolymorphicVariableTypeMapping(IP_ADDRESS_PREFIX_PREFIX);
                formatter.removePolymorphicVariableTypeMapping(IP_NET_TO_PHYSICAL_NET_ADDRESS);
                formatter.removePolymorphicVariableTypeMapping(IP_DEFAULT_ROUTER_ADDRESS);
            }
            case "TCP-MIB" -> {
                formatter.removePolymorphicVariableTypeMapping(TCP_CONNECTION_LOCAL_ADDRESS);
                formatter.removePolymorphicVariableTypeMapping(TCP_CONNECTION_REM_ADDRESS);
                formatter.removePolymorphicVariableTypeMapping(TCP_LISTENER_LOCAL_ADDRESS);
            }
            case "UDP-MIB" -> {
                formatter.removePolymorphicVariableTypeMapping(UDP_ENDPOINT_LOCAL_ADDRESS);
                formatter.removePolymorphicVariableTypeMapping(UDP_ENDPOINT_REMOTE_ADDRESS);
            }
            case "IP-FORWARD-MIB" -> {
                formatter.removePolymorphicVariableTypeMapping(INET_CIDR_ROUTE_DEST);
                formatter.removePolymorphicVariableTypeMapping(INET_CIDR_ROUTE_NEXT_HOP);
            }
            // Unknown module names return false and leave the formatter unchanged, the same as in
            // registerFormatter.
            default -> {
                return false;
            }
        }
        return true;
    }
}
