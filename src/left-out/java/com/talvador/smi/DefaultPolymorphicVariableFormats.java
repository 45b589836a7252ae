/*
 * Registers display syntaxes for SNMP address columns whose format depends on another column in
 * the same row. For each address column, a map is built from every value the paired type column
 * can hold to a syntax with a size range and a display hint, and that map is handed to the
 * formatter under the address column's OID. registerFormatter picks the columns to register by MIB
 * module name, and unregisterFormatter removes the same address OIDs by name. The formatter passed
 * in holds all the registrations; this class keeps no state beyond its constant OIDs and type
 * values.
 */
package com.talvador.smi;

import com.talvador.smi.polymorphic.PolymorphicColumnType;
import com.talvador.smi.polymorphic.PolymorphicVariableFormatter;
import com.talvador.smi.polymorphic.PolymorphicVariableFormatterFactory;

import java.util.List;
import java.util.Map;

import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OID;

public class DefaultPolymorphicVariableFormats implements PolymorphicVariableFormatterFactory {

    /**
     * Transport domain OIDs that differ only in their last arc, 1 through 16. Each one is a key in
     * the map built by registerTAddress, where UDP, TCP and SCTP domains of the same address
     * family share one syntax object.
     */
    public static final OID TRANSPORT_DOMAIN_UDP_IPV4 = new OID(new int[]{1, 3, 6, 1, 2, 1, 100, 1, 1});
    public static final OID TRANSPORT_DOMAIN_UDP_IPV6 = new OID(new int[]{1, 3, 6, 1, 2, 1, 100, 1, 2});
    public static final OID TRANSPORT_DOMAIN_UDP_IPV4Z = new OID(new int[]{1, 3, 6, 1, 2, 1, 100, 1, 3});
    public static final OID TRANSPORT_DOMAIN_UDP_IPV6Z = new OID(new int[]{1, 3, 6, 1, 2, 1, 100, 1, 4});
    public static final OID TRANSPORT_DOMAIN_TCP_IPV4 = new OID(new int[]{1, 3, 6, 1, 2, 1, 100, 1, 5});
    public static final OID TRANSPORT_DOMAIN_TCP_IPV6 = new OID(new int[]{1, 3, 6, 1, 2, 1, 100, 1, 6});
    public static final OID TRANSPORT_DOMAIN_TCP_IPV4Z = new OID(new int[]{1, 3, 6, 1, 2, 1, 100, 1, 7});
    public static final OID TRANSPORT_DOMAIN_TCP_IPV6Z = new OID(new int[]{1, 3, 6, 1, 2, 1, 100, 1, 8});
    public static final OID TRANSPORT_DOMAIN_SCTP_IPV4 = new OID(new int[]{1, 3, 6, 1, 2, 1, 100, 1, 9});
    public static final OID TRANSPORT_DOMAIN_SCTP_IPV6 = new OID(new int[]{1, 3, 6, 1, 2, 1, 100, 1, 10});
    public static final OID TRANSPORT_DOMAIN_SCTP_IPV4Z = new OID(new int[]{1, 3, 6, 1, 2, 1, 100, 1, 11});
    public static final OID TRANSPORT_DOMAIN_SCTP_IPV6Z = new OID(new int[]{1, 3, 6, 1, 2, 1, 100, 1, 12});
    public static final OID TRANSPORT_DOMAIN_LOCAL = new OID(new int[]{1, 3, 6, 1, 2, 1, 100, 1, 13});
    public static final OID TRANSPORT_DOMAIN_UDP_DNS = new OID(new int[]{1, 3, 6, 1, 2, 1, 100, 1, 14});
    public static final OID TRANSPORT_DOMAIN_TCP_DNS = new OID(new int[]{1, 3, 6, 1, 2, 1, 100, 1, 15});
    public static final OID TRANSPORT_DOMAIN_SCTP_DNS = new OID(new int[]{1, 3, 6, 1, 2, 1, 100, 1, 16});

    /**
     * Each type column and address column pair, here and below, is passed to registerTAddress as
     * the type column first and the address column second. The address OID is also the key that
     * unregisterFormatter later removes.
     */
    public static final OID SNMP_TARGET_ADDR_T_DOMAIN = new OID("1.3.6.1.6.3.12.1.2.1.2");
    public static final OID SNMP_TARGET_ADDR_T_ADDRESS = new OID("1.3.6.1.6.3.12.1.2.1.3");

    public static final OID NLM_LOG_ENGINE_T_ADDRESS = new OID("1.3.6.1.2.1.92.1.3.1.1.5");
    public static final OID NLM_LOG_ENGINE_T_DOMAIN = new OID("1.3.6.1.2.1.92.1.3.1.1.6");

    public static final OID AGENTX_CONN_TRANSPORT_DOMAIN = new OID("1.3.6.1.2.1.74.1.2.2.1.3");
    public static final OID AGENTX_CONN_TRANSPORT_ADDRESS = new OID("1.3.6.1.2.1.74.1.2.2.1.4");

    /**
     * Keys of the map built by registerInetAddress. They carry the same numbers as the enumeration
     * in getInetAddressTypeSyntax: 0 to 4 and then 16, with nothing between 5 and 15.
     */
    public static final Integer32 INET_ADDRESS_TYPE_UNKNOWN = new Integer32(0);
    public static final Integer32 INET_ADDRESS_TYPE_IPV4 = new Integer32(1);
    public static final Integer32 INET_ADDRESS_TYPE_IPV6 = new Integer32(2);
    public static final Integer32 INET_ADDRESS_TYPE_IPV4Z = new Integer32(3);
    public static final Integer32 INET_ADDRESS_TYPE_IPV6Z = new Integer32(4);
    public static final Integer32 INET_ADDRESS_TYPE_DNS = new Integer32(16);

    /**
     * Type column and address column pairs for registerInetAddress, where each *_TYPE constant
     * goes with the address column of the same name.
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


    public DefaultPolymorphicVariableFormats() {
    }

    /**
     * Builds six syntaxes, one for each transport address shape, and maps all 16 transport domain
     * OIDs to them. The whole map is then registered once under variableTypeOID, tied to
     * columnTypeOID. Each call creates new syntax objects, so separate registrations share no
     * instances.
     */
    public void registerTAddress(OID columnTypeOID,
                                  OID variableTypeOID,
                                  PolymorphicVariableFormatter formatter) {
        SmiSyntaxImpl ipv4 = new SmiSyntaxImpl("TransportAddressIPv4",
                SmiSyntaxType.CONVENTION, 4, null,
                new SmiSyntaxImpl("OCTET STRING (SIZE(6))", SmiSyntaxType.SIMPLE,
                        4,
                        List.of(new SmiSyntaxElementImpl(SmiSyntaxElement.Type.Range,
                                null, 6L, 6L))), "1d.1d.1d.1d:2d");
        // The 0a[ and ]0a fields consume no bytes and only emit the brackets. The eight 2x groups
        // take 16 bytes and the port takes 2, which gives the fixed size of 18.
        SmiSyntaxImpl ipv6 = new SmiSyntaxImpl("TransportAddressIPv6",
                SmiSyntaxType.CONVENTION, 4, null,
                new SmiSyntaxImpl("OCTET STRING (SIZE(18))", SmiSyntaxType.SIMPLE,
                        4,
                        List.of(new SmiSyntaxElementImpl(SmiSyntaxElement.Type.Range,
                                null, 18L, 18L))), "0a[2x:2x:2x:2x:2x:2x:2x:2x]0a:2d");
        // The %4d zone index adds 4 bytes between the address and the port, so the size is 4 + 4 +
        // 2 = 10.
        SmiSyntaxImpl ipv4z = new SmiSyntaxImpl("TransportAddressIPv4z",
                SmiSyntaxType.CONVENTION, 4, null,
                new SmiSyntaxImpl("OCTET STRING (SIZE(10))", SmiSyntaxType.SIMPLE,
                        4,
                        List.of(new SmiSyntaxElementImpl(SmiSyntaxElement.Type.Range,
                                null, 10L, 10L))), "1d.1d.1d.1d%4d:2d");
        // Same layout as the IPv6 form with a 4-byte zone inside the brackets: 16 + 4 + 2 = 22
        // bytes.
        SmiSyntaxImpl ipv6z = new SmiSyntaxImpl("TransportAddressIPv6z",
                SmiSyntaxType.CONVENTION, 4, null,
                new SmiSyntaxImpl("OCTET STRING (SIZE(22))", SmiSyntaxType.SIMPLE,
                        4,
                        List.of(new SmiSyntaxElementImpl(SmiSyntaxElement.Type.Range,
                                null, 22L, 22L))), "0a[2x:2x:2x:2x:2x:2x:2x:2x%4d]0a:2d");
        // Local and DNS addresses both accept 1 to 255 bytes and show every byte as ASCII through
        // 1a. They are separate objects with different names but otherwise identical content.
        SmiSyntaxImpl local = new SmiSyntaxImpl("TransportAddressLocal",
                SmiSyntaxType.CONVENTION, 4, null,
                new SmiSyntaxImpl("OCTET STRING (SIZE(1..255))", SmiSyntaxType.SIMPLE,
                        4,
                        List.of(new SmiSyntaxElementImpl(SmiSyntaxElement.Type.Range,
                                null, 1L, 255L))), "1a");
        SmiSyntaxImpl dns = new SmiSyntaxImpl("TransportAddressDns",
                SmiSyntaxType.CONVENTION, 4, null,
                new SmiSyntaxImpl("OCTET STRING (SIZE(1..255))", SmiSyntaxType.SIMPLE,
                        4,
                        List.of(new SmiSyntaxElementImpl(SmiSyntaxElement.Type.Range,
                                null, 1L, 255L))), "1a");
        // Map.ofEntries rejects duplicate or null keys, so every domain OID above must stay
        // distinct. Adding a domain means adding an entry here, or its values get no syntax from
        // this map.
        formatter.addPolymorphicVariableTypeMapping(variableTypeOID,
                new PolymorphicColumnType(columnTypeOID, Map.ofEntries(
                    Map.entry(TRANSPORT_DOMAIN_UDP_IPV4, ipv4),
                    Map.entry(TRANSPORT_DOMAIN_UDP_IPV6, ipv6),
                    Map.entry(TRANSPORT_DOMAIN_UDP_IPV4Z, ipv4z),
                    Map.entry(TRANSPORT_DOMAIN_UDP_IPV6Z, ipv6z),
                    Map.entry(TRANSPORT_DOMAIN_TCP_IPV4, ipv4),
                    Map.entry(TRANSPORT_DOMAIN_TCP_IPV6, ipv6),
                    Map.entry(TRANSPORT_DOMAIN_TCP_IPV4Z, ipv4z),
                    Map.entry(TRANSPORT_DOMAIN_TCP_IPV6Z, ipv6z),
                    Map.entry(TRANSPORT_DOMAIN_SCTP_IPV4, ipv4),
                    Map.entry(TRANSPORT_DOMAIN_SCTP_IPV6, ipv6),
                    Map.entry(TRANSPORT_DOMAIN_SCTP_IPV4Z, ipv4z),
                    Map.entry(TRANSPORT_DOMAIN_SCTP_IPV6Z, ipv6z),
                    Map.entry(TRANSPORT_DOMAIN_LOCAL, local),
                    Map.entry(TRANSPORT_DOMAIN_UDP_DNS, dns),
                    Map.entry(TRANSPORT_DOMAIN_TCP_DNS, dns),
                    Map.entry(TRANSPORT_DOMAIN_SCTP_DNS, dns)))
        );
    }

    /**
     * Registers a polymorphic variable formatter for the {@code snmpTargetAddrTAddress}
     * {@code OCTET STRING} used in the {@code snmpTargetAddrTable} of the
     * {@code SNMP-TARGET-MIB}.
     *
     * @param formatter
     *    the formatter to use.
     */
    public void snmpTargetAddrTAddress(PolymorphicVariableFormatter formatter) {
        registerTAddress(SNMP_TARGET_ADDR_T_DOMAIN, SNMP_TARGET_ADDR_T_ADDRESS, formatter);
    }

    /**
     * Works like snmpTargetAddrTAddress, with the domain column as the type column. The argument
     * order decides which column selects the syntax, not the order in which the constants are
     * declared.
     */
    public void nlmLogEngineTAddress(PolymorphicVariableFormatter formatter) {
        registerTAddress(NLM_LOG_ENGINE_T_DOMAIN, NLM_LOG_ENGINE_T_ADDRESS, formatter);
    }

    public void agentxConnTransportAddress(PolymorphicVariableFormatter formatter) {
        registerTAddress(AGENTX_CONN_TRANSPORT_DOMAIN, AGENTX_CONN_TRANSPORT_ADDRESS,
                formatter);
    }

    /**
     * Mirrors registerTAddress for address columns without a port. The map is keyed by Integer32
     * type values instead of domain OIDs, with six entries covering unknown, ipv4, ipv6, ipv4z,
     * ipv6z and dns.
     */
    public void registerInetAddress(OID columnTypeOID,
                                 OID variableTypeOID,
                                 PolymorphicVariableFormatter formatter) {
        // The unknown type allows only a zero-length value and carries a null hint, so the only
        // value it describes is the empty string.
        SmiSyntaxImpl unknown = new SmiSyntaxImpl("InetAddress",
                SmiSyntaxType.CONVENTION, 4, null,
                new SmiSyntaxImpl("OCTET STRING (SIZE(0))", SmiSyntaxType.SIMPLE,
                        4,
                        List.of(new SmiSyntaxElementImpl(SmiSyntaxElement.Type.Range,
                                null, 0L, 0L))), null);
        // Four 1d fields use all 4 bytes, so 0A 00 00 01 displays as 10.0.0.1. Unlike the
        // transport form, there is no port suffix.
        SmiSyntaxImpl ipv4 = new SmiSyntaxImpl("InetAddressIPv4",
                SmiSyntaxType.CONVENTION, 4, null,
                new SmiSyntaxImpl("OCTET STRING (SIZE(4))", SmiSyntaxType.SIMPLE,
                        4,
                        List.of(new SmiSyntaxElementImpl(SmiSyntaxElement.Type.Range,
                                null, 4L, 4L))), "1d.1d.1d.1d");
        // Eight 2x groups cover exactly 16 bytes, with no brackets and no port, because brackets
        // are only needed when a port follows.
        SmiSyntaxImpl ipv6 = new SmiSyntaxImpl("InetAddressIPv6",
                SmiSyntaxType.CONVENTION, 4, null,
                new SmiSyntaxImpl("OCTET STRING (SIZE(16))", SmiSyntaxType.SIMPLE,
                        4,
                        List.of(new SmiSyntaxElementImpl(SmiSyntaxElement.Type.Range,
                                null, 16L, 16L))), "2x:2x:2x:2x:2x:2x:2x:2x");
        // Adding the %4d zone index to the 4-byte address gives the fixed size of 8 bytes.
        SmiSyntaxImpl ipv4z = new SmiSyntaxImpl("InetAddressIPv4z",
                SmiSyntaxType.CONVENTION, 4, null,
                new SmiSyntaxImpl("OCTET STRING (SIZE(8))", SmiSyntaxType.SIMPLE,
                        4,
                        List.of(new SmiSyntaxElementImpl(SmiSyntaxElement.Type.Range,
                                null, 8L, 8L))), "1d.1d.1d.1d%4d");
        // The 16 address bytes plus a 4-byte zone index give 20 bytes.
        SmiSyntaxImpl ipv6z = new SmiSyntaxImpl("InetAddressIPv6z",
                SmiSyntaxType.CONVENTION, 4, null,
                new SmiSyntaxImpl("OCTET STRING (SIZE(20))", SmiSyntaxType.SIMPLE,
                        4,
                        List.of(new SmiSyntaxElementImpl(SmiSyntaxElement.Type.Range,
                                null, 20L, 20L))), "2x:2x:2x:2x:2x:2x:2x:2x%4d");
        // Same 1..255 byte ASCII form as the transport DNS syntax.
        SmiSyntaxImpl dns = new SmiSyntaxImpl("InetAddressDNS",
                SmiSyntaxType.CONVENTION, 4, null,
                new SmiSyntaxImpl("OCTET STRING (SIZE(1..255))", SmiSyntaxType.SIMPLE,
                        4,
                        List.of(new SmiSyntaxElementImpl(SmiSyntaxElement.Type.Range,
                                null, 1L, 255L))), "1a");
        // The keys are the INET_ADDRESS_TYPE constants, so a lookup must use an Integer32 equal to
        // one of them. A type value such as 5 has no entry.
        formatter.addPolymorphicVariableTypeMapping(variableTypeOID,
                new PolymorphicColumnType(columnTypeOID, Map.ofEntries(
                    Map.entry(INET_ADDRESS_TYPE_UNKNOWN, unknown),
                    Map.entry(INET_ADDRESS_TYPE_IPV4, ipv4),
                    Map.entry(INET_ADDRESS_TYPE_IPV6, ipv6),
                    Map.entry(INET_ADDRESS_TYPE_IPV4Z, ipv4z),
                    Map.entry(INET_ADDRESS_TYPE_IPV6Z, ipv6z),
                    Map.entry(INET_ADDRESS_TYPE_DNS, dns)))
        );
    }

    /**
     * Returns the enumeration syntax for a type column, built as a new object on each call.
     * Enumeration elements carry a label and a value with a null upper bound, while the range
     * elements above carry a null label. The values 0, 1, 2, 3, 4 and 16 must stay in step with
     * the INET_ADDRESS_TYPE keys used in registerInetAddress.
     */
    public SmiSyntax getInetAddressTypeSyntax() {
        return new SmiSyntaxImpl("InetAddressType", SmiSyntaxType.CONVENTION, 2,
                List.of(new SmiSyntaxElementImpl(SmiSyntaxElement.Type.Enumeration, "unknown", 0L, null),
                        new SmiSyntaxElementImpl(SmiSyntaxElement.Type.Enumeration, "ipv4", 1L, null),
                        new SmiSyntaxElementImpl(SmiSyntaxElement.Type.Enumeration, "ipv6", 2L, null),
                        new SmiSyntaxElementImpl(SmiSyntaxElement.Type.Enumeration, "ipv4z", 3L, null),
                        new SmiSyntaxElementImpl(SmiSyntaxElement.Type.Enumeration, "ipv6z", 4L, null),
                        new SmiSyntaxElementImpl(SmiSyntaxElement.Type.Enumeration, "dns", 16L, null)),
                new SmiSyntaxImpl("INTEGER", SmiSyntaxType.SIMPLE, 2, null), null);
    }

    /**
     * Each of these one-line methods ties one address column to its own type column.
     * registerFormatter calls them in groups by MIB module, and unregisterFormatter must remove
     * the same address OIDs.
     */
    public void ipAddressAddr(PolymorphicVariableFormatter formatter) {
        registerInetAddress(IP_ADDRESS_ADDR_TYPE, IP_ADDRESS_ADDR, formatter);
    }

    public void ipAddressPrefixPrefix(PolymorphicVariableFormatter formatter) {
        registerInetAddress(IP_ADDRESS_PREFIX_TYPE, IP_ADDRESS_PREFIX_PREFIX, formatter);
    }

    public void ipNetToPhysicalNetAddress(PolymorphicVariableFormatter formatter) {
        registerInetAddress(IP_NET_TO_PHYSICAL_NET_ADDRESS_TYPE, IP_NET_TO_PHYSICAL_NET_ADDRESS, formatter);
    }

    public void ipDefaultRouterAddress(PolymorphicVariableFormatter formatter) {
        registerInetAddress(IP_DEFAULT_ROUTER_ADDRESS_TYPE, IP_DEFAULT_ROUTER_ADDRESS, formatter);
    }

    /**
     * The local and remote addresses of a TCP connection each have their own type column, so the
     * two can be formatted as different address families in the same row.
     */
    public void tcpConnectionLocalAddress(PolymorphicVariableFormatter formatter) {
        registerInetAddress(TCP_CONNECTION_LOCAL_ADDRESS_TYPE, TCP_CONNECTION_LOCAL_ADDRESS, formatter);
    }

    public void tcpConnectionRemAddress(PolymorphicVariableFormatter formatter) {
        registerInetAddress(TCP_CONNECTION_REM_ADDRESS_TYPE, TCP_CONNECTION_REM_ADDRESS, formatter);
    }

    public void tcpListenerLocalAddress(PolymorphicVariableFormatter formatter) {
        registerInetAddress(TCP_LISTENER_LOCAL_ADDRESS_TYPE, TCP_LISTENER_LOCAL_ADDRESS, formatter);
    }

    public void udpEndpointLocalAddress(PolymorphicVariableFormatter formatter) {
        registerInetAddress(UDP_ENDPOINT_LOCAL_ADDRESS_TYPE, UDP_ENDPOINT_LOCAL_ADDRESS, formatter);
    }

    public void udpEndpointRemoteAddress(PolymorphicVariableFormatter formatter) {
        registerInetAddress(UDP_ENDPOINT_REMOTE_ADDRESS_TYPE, UDP_ENDPOINT_REMOTE_ADDRESS, formatter);
    }

    /**
     * The route destination and the next hop are registered separately with their own type
     * columns, so each is formatted by its own type value.
     */
    public void inetCidrRouteDest(PolymorphicVariableFormatter formatter) {
        registerInetAddress(INET_CIDR_ROUTE_DEST_TYPE, INET_CIDR_ROUTE_DEST, formatter);
    }

    public void inetCidrRouteNextHop(PolymorphicVariableFormatter formatter) {
        registerInetAddress(INET_CIDR_ROUTE_NEXT_HOP_TYPE, INET_CIDR_ROUTE_NEXT_HOP, formatter);
    }

    public void registerPolymorphicVariableFormatsForMIB(String mibModuleName,
                                                         PolymorphicVariableFormatter formatter) {
    }

    /**
     * Sets the supported the default polymorphic variable formats.
     *
     * @param mibModuleName
     *         the name of the MIB module
     * @param formatter
     *         the formatter where to add the supported conversions
     */
    @Override
    public boolean registerFormatter(String mibModuleName,
                                     PolymorphicVariableFormatter formatter) {
        // Switching on a null name throws a NullPointerException before any case runs. A known
        // name registers every address column of that MIB, and an unknown name returns false
        // without touching the formatter.
        switch (mibModuleName) {
            case "SNMP-TARGET-MIB" ->
                snmpTargetAddrTAddress(formatter);
            case "NOTIFICATION-LOG-MIB" ->
                nlmLogEngineTAddress(formatter);
            case "AGENTX-MIB" ->
                agentxConnTransportAddress(formatter);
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
            // Unknown module names end here with false, which tells the caller that no formats
            // exist for that module.
            default -> {
                return false;
            }
        }
        // Reached only after one of the named cases has registered its columns.
        return true;
    }

    /**
     * Removes the default polymorphic variable formats of the given MIB module.
     *
     * @param mibModuleName
     *         the name of the MIB module
     * @param formatter
     *         the formatter where to remove the supported conversions from
     */
    @Override
    public boolean unregisterFormatter(String mibModuleName,
                                       PolymorphicVariableFormatter formatter) {
        // Removes entries only by the address column OIDs that registerFormatter used as keys. If
        // a column is added to one switch, the matching case here needs the same OID, or its
        // mapping stays in the formatter.
        switch (mibModuleName) {
            case "SNMP-TARGET-MIB" -> formatter.removePolymorphicVariableTypeMapping(SNMP_TARGET_ADDR_T_ADDRESS);
            case "NOTIFICATION-LOG-MIB" -> formatter.removePolymorphicVariableTypeMapping(NLM_LOG_ENGINE_T_ADDRESS);
            case "AGENTX-MIB" -> formatter.removePolymorphicVariableTypeMapping(AGENTX_CONN_TRANSPORT_ADDRESS);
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
            // As in registerFormatter, an unknown module name returns false and nothing is
            // removed.
            default -> {
                return false;
            }
        }
        return true;
    }
}
