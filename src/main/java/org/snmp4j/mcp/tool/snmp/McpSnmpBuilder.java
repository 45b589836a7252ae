package org.snmp4j.mcp.tool.snmp;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.cert.PKIXRevocationChecker;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.snmp4j.AbstractTarget;
import org.snmp4j.Snmp;
import org.snmp4j.Target;
import org.snmp4j.TransportMapping;
import org.snmp4j.fluent.PduBuilder;
import org.snmp4j.fluent.SnmpBuilder;
import org.snmp4j.fluent.TargetBuilder;
import org.snmp4j.log.LogAdapter;
import org.snmp4j.log.LogFactory;
import org.snmp4j.mcp.SnmpMcpServer;
import org.snmp4j.mp.MPv3;
import org.snmp4j.security.SecurityLevel;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.DtlsAddress;
import org.snmp4j.smi.GenericAddress;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.TcpAddress;
import org.snmp4j.smi.TlsAddress;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.transport.DTLSTM;
import org.snmp4j.transport.DefaultTcpTransportMapping;
import org.snmp4j.transport.DefaultUdpTransportMapping;
import org.snmp4j.transport.TLSTM;
import org.snmp4j.transport.tls.DefaultSSLEngineConfiguration;
import org.snmp4j.transport.tls.DefaultTlsTmSecurityCallback;
import org.snmp4j.transport.tls.TLSTMTrustManagerFactory;
import org.snmp4j.transport.tls.TLSTMUtil;
import org.snmp4j.transport.tls.TlsTmSecurityCallback;
import org.snmp4j.transport.tls.X509TlsTransportMappingConfig;

/**
 * Builds SNMP targets and SNMP sessions from the SNMP target configuration of
 * {@link SnmpMcpServer.ServerConfiguration}.
 * <p>
 * An {@link McpSnmpBuilder} wraps a {@link SnmpBuilder} and adds the construction of an SNMP target from
 * the configuration objects of {@link SnmpMcpServer.ServerConfiguration}. Besides plain UDP/TCP targets
 * with SNMPv1/v2c community or SNMPv3 USM security, it supports SNMPv3 targets over (D)TLS using the
 * Transport Security Model.
 * </p>
 */
public class McpSnmpBuilder {

    private static final LogAdapter LOGGER = LogFactory.getLogger(McpSnmpBuilder.class);

    /**
     * Parts of the message processing model, USM/TSM and transport mapping configuration are kept in a
     * state that is shared among all {@link McpSnmpBuilder McpSnmpBuilders} wrapping the same
     * {@link SnmpBuilder}, so that each of them is added to the {@link SnmpBuilder} only once.
     */
    private static final Map<SnmpBuilder, SessionState> SESSION_STATES =
            Collections.synchronizedMap(new WeakHashMap<>());

    private final SnmpBuilder snmpBuilder;
    private final SessionState sessionState;

    private SnmpMcpServer.ServerConfiguration.SnmpTargetConfig targetConfig;
    private TargetBuilder<Address> targetBuilder;
    private boolean transportMappingAdded;

    /**
     * Creates an {@link McpSnmpBuilder} for the given {@link SnmpBuilder}.
     *
     * @param snmpBuilder
     *         a configured {@link SnmpBuilder}.
     * @return the SNMP target builder.
     */
    public static McpSnmpBuilder builder(SnmpBuilder snmpBuilder) {
        return new McpSnmpBuilder(snmpBuilder);
    }

    private McpSnmpBuilder(SnmpBuilder snmpBuilder) {
        this.snmpBuilder = snmpBuilder;
        this.sessionState = SESSION_STATES.computeIfAbsent(snmpBuilder, sb -> new SessionState());
    }

    /**
     * Adds the SNMP target configuration.
     *
     * @param targetConfig
     *         the SNMP target configuration.
     * @return this builder.
     */
    public McpSnmpBuilder withTarget(SnmpMcpServer.ServerConfiguration.SnmpTargetConfig targetConfig) {
        this.targetConfig = targetConfig;
        return this;
    }

    /**
     * Builds the SNMP target from the configured {@link SnmpMcpServer.ServerConfiguration.SnmpTargetConfig}.
     * If necessary, the required security models (message processing models, USM, TSM) and the matching
     * transport mapping, bound to any local address, are added to the wrapped {@link SnmpBuilder}.
     *
     * @return the configured SNMP target, or {@code null} if no target configuration has been set.
     * @throws IOException
     *         if the transport mapping cannot be created.
     */
    public Target<Address> buildTarget() throws IOException {
        if (targetConfig == null) {
            return null;
        }
        Address address = GenericAddress.parse(targetConfig.address());
        if (address == null) {
            throw new IllegalArgumentException("Cannot parse address '" + targetConfig.address() +
                    "' of SNMP target '" + targetConfig.targetName() + "'");
        }
        boolean secureTransport = address instanceof TlsAddress || address instanceof DtlsAddress;
        if (secureTransport && !"v3".equals(normalizedVersion())) {
            throw new IllegalArgumentException("SNMP target '" + targetConfig.targetName() +
                    "' uses the secure transport '" + targetConfig.address() +
                    "', which requires SNMPv3 with the Transport Security Model, but is configured for SNMP " +
                    targetConfig.version());
        }
        TransportMapping<? extends Address> transportMapping;
        synchronized (sessionState) {
            transportMapping = getOrCreateTransportMapping(address);
            configureModels(secureTransport);
        }
        targetBuilder = snmpBuilder.target(address);
        targetBuilder
                .timeout(targetConfig.timeout())
                .retries(targetConfig.retries());
        if (secureTransport) {
            buildTlsTarget(address);
        } else {
            buildUsmOrCommunityTarget();
        }
        Target<Address> target = targetBuilder.build();
        if (secureTransport) {
            target.setSecurityLevel(tlsSecurityLevel().getSnmpValue());
        }
        if (target instanceof AbstractTarget) {
            ((AbstractTarget<Address>) target).setPreferredTransports(
                    Collections.singletonList(asSuperTransport(transportMapping)));
        }
        return target;
    }

    /**
     * Returns the SNMP session. The given session (if any) is returned, after it has been told to listen
     * if a transport mapping has been added since; otherwise a new SNMP session is built from the
     * configured {@link SnmpBuilder}.
     *
     * @param existingSnmp
     *         an already configured SNMP session, or {@code null}.
     * @return the configured SNMP session.
     * @throws IOException
     *         if a transport mapping cannot be bound.
     */
    public Snmp buildSnmp(Snmp existingSnmp) throws IOException {
        if (existingSnmp != null) {
            if (transportMappingAdded) {
                existingSnmp.listen();
                transportMappingAdded = false;
            }
            return existingSnmp;
        }
        Snmp snmp = snmpBuilder.build();
        transportMappingAdded = false;
        return snmp;
    }

    /**
     * Returns a {@link PduBuilder} for use with the target built by the last call of
     * {@link #buildTarget()}. Only valid after {@link #buildTarget()} has been called.
     *
     * @return the PDU builder of the underlying {@link TargetBuilder}.
     */
    public PduBuilder buildPdu() {
        return targetBuilder.pdu();
    }

    private void buildUsmOrCommunityTarget() {
        if (useV3()) {
            SnmpMcpServer.ServerConfiguration.SnmpV3Config v3Config = targetConfig.snmpV3();
            if (v3Config == null) {
                throw new IllegalArgumentException("SNMP target '" + targetConfig.targetName() +
                        "' uses SNMPv3 but has no 'SNMPv3' configuration section");
            }
            TargetBuilder<Address>.DirectUserBuilder userBuilder = targetBuilder
                    .version("v3")
                    .user(v3Config.securityName()).deferLocalizationUntilFirstUsage();
            // A user without authentication (or privacy) leaves that protocol unset.
            if (isSet(v3Config.authProtocol())) {
                userBuilder.auth(v3Config.authProtocol()).authPassphrase(v3Config.authPassphrase());
            }
            if (isSet(v3Config.privProtocol())) {
                userBuilder.priv(v3Config.privProtocol()).privPassphrase(v3Config.privPassphrase());
            }
            userBuilder.done();
        } else {
            targetBuilder
                    .version(normalizedVersion())
                    .community(new OctetString(targetConfig.community()));
        }
    }

    private void buildTlsTarget(Address address) {
        SnmpMcpServer.ServerConfiguration.TlsConfig tls = targetConfig.tls();
        OctetString securityName = tlsSecurityName();
        TargetBuilder<Address>.TlsTargetBuilder tlsTargetBuilder = address instanceof DtlsAddress
                ? targetBuilder.version("v3").dtls(securityName)
                : targetBuilder.version("v3").tls(securityName);
        if (tls != null) {
            OctetString serverFingerprint = fingerprint(tls.serverFingerprint(), "serverFingerprint");
            if (serverFingerprint != null) {
                tlsTargetBuilder.serverFingerprint(serverFingerprint);
            }
            OctetString clientFingerprint = fingerprint(tls.clientFingerprint(), "clientFingerprint");
            if (clientFingerprint != null) {
                tlsTargetBuilder.clientFingerprint(clientFingerprint);
            }
            if (isSet(tls.peerHostId())) {
                tlsTargetBuilder.serverIdentity(tls.peerHostId().trim());
            }
            TlsTmSecurityCallback<X509Certificate> securityCallback = createSecurityCallback(tls);
            if (securityCallback != null) {
                tlsTargetBuilder.securityCallback(securityCallback);
            }
        }
        tlsTargetBuilder.done();
    }

    private OctetString tlsSecurityName() {
        SnmpMcpServer.ServerConfiguration.TlsConfig tls = targetConfig.tls();
        if (tls != null && isSet(tls.securityName())) {
            return new OctetString(tls.securityName().trim());
        }
        SnmpMcpServer.ServerConfiguration.SnmpV3Config v3 = targetConfig.snmpV3();
        if (v3 != null && isSet(v3.securityName())) {
            return new OctetString(v3.securityName().trim());
        }
        throw new IllegalArgumentException("SNMP target '" + targetConfig.targetName() +
                "' needs a tmSecurityName: set it either as \"securityName\" in the \"TLS\" or in the \"SNMPv3\" configuration section");
    }

    private SecurityLevel tlsSecurityLevel() {
        SnmpMcpServer.ServerConfiguration.TlsConfig tls = targetConfig.tls();
        String level = tls != null && isSet(tls.securityLevel()) ? tls.securityLevel() : null;
        if (level == null) {
            SnmpMcpServer.ServerConfiguration.SnmpV3Config v3 = targetConfig.snmpV3();
            level = v3 != null && isSet(v3.securityLevel()) ? v3.securityLevel() : null;
        }
        if (level == null) {
            return SecurityLevel.authPriv;
        }
        SecurityLevel securityLevel;
        try {
            securityLevel = SecurityLevel.valueOf(level.trim());
        } catch (IllegalArgumentException ex) {
            throw new IllegalArgumentException("Unknown securityLevel '" + level +
                    "' of SNMP target '" + targetConfig.targetName() +
                    "'. Use noAuthNoPriv, authNoPriv, or authPriv.", ex);
        }
        if (securityLevel == SecurityLevel.undefined) {
            throw new IllegalArgumentException("The securityLevel of SNMP target '" +
                    targetConfig.targetName() + "' must be noAuthNoPriv, authNoPriv, or authPriv.");
        }
        return securityLevel;
    }

    private TlsTmSecurityCallback<X509Certificate> createSecurityCallback(
            SnmpMcpServer.ServerConfiguration.TlsConfig tls) {
        String localCertAlias = localCertificateAlias(tls);
        if (!isSet(tls.peerId()) && !isSet(tls.trustCa()) && localCertAlias == null) {
            return null;
        }
        DefaultTlsTmSecurityCallback callback = new DefaultTlsTmSecurityCallback();
        if (isSet(tls.peerId())) {
            callback.addAcceptedSubjectDN(tls.peerId().trim());
        }
        if (isSet(tls.trustCa())) {
            callback.addAcceptedIssuerDN(tls.trustCa().trim());
        }
        if (localCertAlias != null) {
            // Map the local certificate alias without a specific local address
            callback.addLocalCertMapping(null, localCertAlias);
        }
        return callback;
    }

    private OctetString fingerprint(String value, String property) {
        if (!isSet(value)) {
            return null;
        }
        try {
            return new OctetString(HexUtil.parseHex(value));
        } catch (IllegalArgumentException ex) {
            throw new IllegalArgumentException("TLS " + property + " of SNMP target '" +
                    targetConfig.targetName() + "' is not a hexadecimal string: " + ex.getMessage(), ex);
        }
    }

    private void configureModels(boolean secureTransport) {
        String version = secureTransport || useV3() ? "v3" : normalizedVersion();
        if (sessionState.messageProcessingModels.add(version)) {
            switch (version) {
                case "v1":
                    snmpBuilder.v1();
                    break;
                case "v2c":
                    snmpBuilder.v2c();
                    break;
                default:
                    snmpBuilder.v3(localEngineID());
                    break;
            }
        }
        if (secureTransport) {
            if (!sessionState.tsmConfigured) {
                snmpBuilder.tsm(new OctetString(localEngineID()), tsmUsePrefix());
                sessionState.tsmConfigured = true;
            }
        } else if ("v3".equals(version) && !sessionState.usmConfigured) {
            snmpBuilder.usm();
            sessionState.usmConfigured = true;
        }
    }

    private boolean useV3() {
        return "v3".equals(normalizedVersion()) || targetConfig.community() == null;
    }

    private String normalizedVersion() {
        String version = targetConfig.version();
        if (version == null || version.isBlank()) {
            return "v3";
        }
        switch (version.trim().toLowerCase()) {
            case "v1":
            case "1":
                return "v1";
            case "v2c":
            case "2c":
            case "v2":
                return "v2c";
            case "v3":
            case "3":
                return "v3";
            default:
                throw new IllegalArgumentException("Unsupported SNMP version '" + version +
                        "' of SNMP target '" + targetConfig.targetName() + "'. Use v1, v2c, or v3.");
        }
    }

    private byte[] localEngineID() {
        SnmpMcpServer.ServerConfiguration.TlsConfig tls = targetConfig.tls();
        byte[] configured = null;
        if (tls != null && isSet(tls.localEngineID())) {
            try {
                configured = HexUtil.parseHex(tls.localEngineID());
            } catch (IllegalArgumentException ex) {
                throw new IllegalArgumentException("TLS localEngineID of SNMP target '" +
                        targetConfig.targetName() + "' is not a hexadecimal string: " + ex.getMessage(), ex);
            }
        }
        if (sessionState.localEngineID == null) {
            // The first target establishes the session's engine ID; create one if none is configured
            sessionState.localEngineID = configured != null ? configured : MPv3.createLocalEngineID();
        } else if (configured != null && !Arrays.equals(configured, sessionState.localEngineID)) {
            LOGGER.warn("Ignoring TLS localEngineID of SNMP target '" + targetConfig.targetName() +
                    "': the local engine ID " + OctetString.fromByteArray(sessionState.localEngineID).toHexString() +
                    " of this SNMP session has already been established by an earlier target");
        }
        return sessionState.localEngineID;
    }

    private boolean tsmUsePrefix() {
        SnmpMcpServer.ServerConfiguration.TlsConfig tls = targetConfig.tls();
        return tls != null && Boolean.TRUE.equals(tls.tsmUsePrefix());
    }

    private TransportMapping<? extends Address> getOrCreateTransportMapping(Address address) throws IOException {
        String key = transportMappingKey(address);
        TransportMapping<? extends Address> transportMapping = sessionState.transportMappings.get(key);
        if (transportMapping != null) {
            return transportMapping;
        }
        transportMapping = createTransportMapping(address);
        snmpBuilder.tm(transportMapping);
        sessionState.transportMappings.put(key, transportMapping);
        transportMappingAdded = true;
        return transportMapping;
    }

    private TransportMapping<? extends Address> createTransportMapping(Address address) throws IOException {
        InetAddress anyLocalAddress = new InetSocketAddress(0).getAddress();
        if (address instanceof DtlsAddress) {
            DTLSTM dtlstm = new DTLSTM(new DtlsAddress(anyLocalAddress, 0), false);
            configureSecureTransport(dtlstm, true);
            return dtlstm;
        }
        if (address instanceof TlsAddress) {
            TLSTM tlstm = new TLSTM(new TlsAddress(anyLocalAddress, 0), false);
            configureSecureTransport(tlstm, false);
            return tlstm;
        }
        if (address instanceof TcpAddress) {
            return new DefaultTcpTransportMapping(new TcpAddress(anyLocalAddress, 0), false);
        }
        if (address instanceof UdpAddress) {
            return new DefaultUdpTransportMapping(new UdpAddress(anyLocalAddress, 0));
        }
        throw new IllegalArgumentException("No transport mapping available for address '" +
                targetConfig.address() + "' of SNMP target '" + targetConfig.targetName() + "'");
    }

    private void configureSecureTransport(X509TlsTransportMappingConfig transport, boolean dtls) {
        SnmpMcpServer.ServerConfiguration.TlsConfig tls = targetConfig.tls();
        if (tls == null) {
            LOGGER.warn("SNMP target '" + targetConfig.targetName() + "' uses the secure transport '" +
                    targetConfig.address() + "' without a \"TLS\" configuration section; " +
                    "falling back to the javax.net.ssl.* system properties");
            return;
        }
        if (isSet(tls.keyStore())) {
            transport.setKeyStore(tls.keyStore().trim());
        }
        if (isSet(tls.keyStorePassword())) {
            transport.setKeyStorePassword(tls.keyStorePassword());
        }
        if (isSet(tls.trustStore())) {
            transport.setTrustStore(tls.trustStore().trim());
        }
        if (isSet(tls.trustStorePassword())) {
            transport.setTrustStorePassword(tls.trustStorePassword());
        }
        String localCertAlias = localCertificateAlias(tls);
        if (localCertAlias != null) {
            transport.setLocalCertificateAlias(localCertAlias);
        }
        String[] protocolVersions = protocolVersions(tls, dtls);
        if (protocolVersions != null) {
            transport.setProtocolVersions(protocolVersions);
        }
        if (isSet(tls.crlURI())) {
            transport.setX09CertificateRevocationListURI(tls.crlURI().trim());
        }
        PKIXRevocationChecker revocationChecker = revocationChecker(tls);
        if (revocationChecker != null) {
            transport.setPKIXRevocationChecker(revocationChecker);
        }
        TlsTmSecurityCallback<X509Certificate> securityCallback = createSecurityCallback(tls);
        if (securityCallback != null) {
            transport.setSecurityCallback(securityCallback);
        }
        if (tls.endpointIdentificationAlgorithm() != null) {
            // Only replace the SSL engine configuration if an algorithm is configured;
            // an empty value disables endpoint identification
            configureEndpointIdentification(transport, dtls, tls.endpointIdentificationAlgorithm().trim());
        }
        if (dtls) {
            DTLSTM dtlstm = (DTLSTM) transport;
            if (tls.maxInboundMessageSize() != null) {
                dtlstm.setMaxInboundMessageSize(tls.maxInboundMessageSize());
            }
            if (tls.dtlsHandshakeTimeout() != null) {
                dtlstm.setHandshakeTimeout(tls.dtlsHandshakeTimeout());
            }
            if (tls.dtlsConnectionTimeout() != null) {
                dtlstm.setConnectionTimeout(tls.dtlsConnectionTimeout());
            }
        } else {
            TLSTM tlstm = (TLSTM) transport;
            if (tls.maxInboundMessageSize() != null) {
                tlstm.setMaxInboundMessageSize(tls.maxInboundMessageSize());
            }
            if (tls.maxFragmentSize() != null) {
                tlstm.setTlsMaxFragmentSize(tls.maxFragmentSize());
            }
        }
    }

    private void configureEndpointIdentification(X509TlsTransportMappingConfig transport, boolean dtls,
                                                 String algorithm) {
        TLSTMTrustManagerFactory trustManagerFactory = dtls
                ? ((DTLSTM) transport).getTrustManagerFactory()
                : ((TLSTM) transport).getTrustManagerFactory();
        DefaultSSLEngineConfiguration sslEngineConfiguration = new DefaultSSLEngineConfiguration(transport,
                trustManagerFactory, dtls ? "DTLSv1.2" : "TLSv1.2");
        sslEngineConfiguration.setEndpointIdentificationAlgorithm(algorithm.isEmpty() ? null : algorithm);
        if (dtls) {
            ((DTLSTM) transport).setSslEngineConfigurator(sslEngineConfiguration);
        } else {
            ((TLSTM) transport).setSslEngineConfigurator(sslEngineConfiguration);
        }
    }

    private String localCertificateAlias(SnmpMcpServer.ServerConfiguration.TlsConfig tls) {
        if (isSet(tls.localCertificateAlias())) {
            return tls.localCertificateAlias().trim();
        }
        return isSet(tls.localId()) ? tls.localId().trim() : null;
    }

    private String[] protocolVersions(SnmpMcpServer.ServerConfiguration.TlsConfig tls, boolean dtls) {
        String versions = dtls ? tls.dtlsVersion() : tls.tlsVersion();
        if (!isSet(versions)) {
            return null;
        }
        List<String> result = new ArrayList<>();
        for (String version : versions.split(",")) {
            if (!version.isBlank()) {
                result.add(version.trim());
            }
        }
        return result.isEmpty() ? null : result.toArray(new String[0]);
    }

    private PKIXRevocationChecker revocationChecker(SnmpMcpServer.ServerConfiguration.TlsConfig tls) {
        List<String> options = tls.revocationCheckOptions();
        if (options == null) {
            return null;
        }
        PKIXRevocationChecker revocationChecker = TLSTMUtil.createDefaultPKIXRevocationChecker();
        if (!options.isEmpty()) {
            EnumSet<PKIXRevocationChecker.Option> parsedOptions =
                    EnumSet.noneOf(PKIXRevocationChecker.Option.class);
            for (String option : options) {
                try {
                    parsedOptions.add(PKIXRevocationChecker.Option.valueOf(option.trim().toUpperCase()));
                } catch (IllegalArgumentException ex) {
                    throw new IllegalArgumentException("Unknown TLS revocationCheckOptions value '" + option +
                            "' of SNMP target '" + targetConfig.targetName() + "'. Known options are " +
                            EnumSet.allOf(PKIXRevocationChecker.Option.class), ex);
                }
            }
            revocationChecker.setOptions(parsedOptions);
        }
        return revocationChecker;
    }

    private String transportMappingKey(Address address) {
        String transportType = address instanceof DtlsAddress ? "dtls"
                : address instanceof TlsAddress ? "tls"
                : address instanceof TcpAddress ? "tcp" : "udp";
        SnmpMcpServer.ServerConfiguration.TlsConfig tls = targetConfig.tls();
        if (tls == null || !("tls".equals(transportType) || "dtls".equals(transportType))) {
            return transportType;
        }
        boolean dtls = "dtls".equals(transportType);
        return String.join("\u0000",
                transportType,
                String.valueOf(tls.keyStore()),
                String.valueOf(tls.keyStorePassword()),
                String.valueOf(tls.trustStore()),
                String.valueOf(tls.trustStorePassword()),
                String.valueOf(localCertificateAlias(tls)),
                String.valueOf(dtls ? tls.dtlsVersion() : tls.tlsVersion()),
                String.valueOf(tls.crlURI()),
                String.valueOf(tls.revocationCheckOptions()),
                String.valueOf(tls.endpointIdentificationAlgorithm()),
                String.valueOf(tls.maxFragmentSize()),
                String.valueOf(tls.maxInboundMessageSize()),
                String.valueOf(tls.dtlsHandshakeTimeout()),
                String.valueOf(tls.dtlsConnectionTimeout()),
                String.valueOf(tls.peerId()),
                String.valueOf(tls.trustCa()));
    }

    @SuppressWarnings("unchecked")
    private static TransportMapping<? super Address> asSuperTransport(
            TransportMapping<? extends Address> tm) {
        return (TransportMapping<? super Address>) tm;
    }

    private static boolean isSet(String value) {
        return value != null && !value.isBlank();
    }

    /**
     * The shared state of an SNMP session the SNMP target builders operate on.
     */
    private static final class SessionState {
        private final Set<String> messageProcessingModels = new HashSet<>();
        private final Map<String, TransportMapping<? extends Address>> transportMappings = new HashMap<>();
        private boolean usmConfigured;
        private boolean tsmConfigured;
        private byte[] localEngineID;
    }

}
