package org.snmp4j.mcp.tool.snmp;

import java.util.Map;

import org.snmp4j.mcp.SnmpMcpServer.ServerConfiguration.SnmpTargetConfig;
import org.snmp4j.mcp.SnmpMcpServer.ServerConfiguration.SnmpV3Config;
import org.snmp4j.mcp.SnmpMcpServer.ServerConfiguration.TlsConfig;

/**
 * Merges per-call ad-hoc parameter overrides onto a configured
 * {@link SnmpTargetConfig}.
 *
 * <p>An override is only honoured when the target's own configuration has
 * {@code allowAdhocParameterOverwrite == true} (checked by {@link #apply}).
 * Only a subset of {@link SnmpTargetConfig} fields may be overridden:</p>
 * <ul>
 *   <li>{@code community}, {@code version}, {@code retries}, {@code timeout},</li>
 *   <li>{@code maxSizeResponsePdu},</li>
 *   <li>a nested {@code SNMPv3} object (security name, pass phrases, ...),</li>
 *   <li>a nested {@code TLS} object.</li>
 * </ul>
 *
 * <p>The target endpoint (address, target name) and its {@link SnmpTargetConfig#allowAdhocParameterOverwrite()}
 * flag are NOT overridable — an attempt to supply them is rejected. Unknown keys
 * are rejected rather than silently ignored so mistakes are visible.</p>
 */
public final class AdhocOverrides {

    private AdhocOverrides() {}

    /**
     * Applies validated ad-hoc overrides from a per-call parameter map onto a
     * configured target.
     *
     * @param base      the configured target
     * @param overrides the "overrides" object from the call parameters, or
     *                  {@code null}/empty if the call did not request any
     * @return the base target unchanged when {@code overrides} is empty,
     *         otherwise a new target with the overridden fields merged in
     * @throws IllegalArgumentException if an override is disallowed or malformed
     */
    public static SnmpTargetConfig apply(SnmpTargetConfig base, Map<String, Object> overrides) {
        // With no overrides the base is returned even if the target forbids overrides, so such a
        // call never fails here.
        if (overrides == null || overrides.isEmpty()) {
            return base;
        }
        // The permission flag is read from the configured target, so a call cannot grant itself
        // the right to override.
        if (!base.allowAdhocParameterOverwrite()) {
            throw new IllegalArgumentException(
                    "Ad-hoc parameter overrides are not permitted for target '" + base.targetName()
                            + "'. Set \"allowAdhocParameterOverwrite\": true on this target in the "
                            + "server configuration to enable per-call overrides.");
        }

        // Validate that every supplied key is one we know. Disallow endpoint and
        // the override flag itself; reject anything unrecognised.
        for (String key : overrides.keySet()) {
            switch (key) {
                case "community", "version", "retries", "timeout",
                     "maxSizeResponsePdu", "SNMPv3", "TLS" -> {
                    // allowed
                }
                // These keys are named separately only to give a clearer message; they would fail
                // under default as well.
                case "address", "targetName", "allowAdhocParameterOverwrite" ->
                        throw new IllegalArgumentException(
                                "Override of '" + key + "' is not allowed. The target endpoint and "
                                        + "its override permission are fixed by the server configuration.");
                default -> throw new IllegalArgumentException(
                        "Unknown override key '" + key + "'. Recognised keys: community, version, "
                                + "retries, timeout, maxSizeResponsePdu, SNMPv3, TLS.");
            }
        }

        // A key that is present with a JSON null counts as absent and keeps the base value, so an
        // override can never clear a field to null.
        String community = str(overrides, "community", base.community());
        String version = str(overrides, "version", base.version());
        int retries = intVal(overrides, "retries", base.retries());
        int timeout = intVal(overrides, "timeout", base.timeout());
        int maxSize = intVal(overrides, "maxSizeResponsePdu", base.maxSizeResponsePdu());

        // Nested objects are merged field by field, so overriding one SNMPv3 field keeps the other
        // configured fields.
        SnmpV3Config v3 = mergeV3(base.snmpV3(), asMap(overrides.get("SNMPv3")));
        TlsConfig tls = mergeTls(base.tls(), asMap(overrides.get("TLS")));

        // Endpoint, name and permission flag are always copied from base, so the result stays
        // overridable exactly when the base was.
        return new SnmpTargetConfig(base.targetName(), base.address(), community, retries, timeout,
                version, maxSize, v3, tls, base.allowAdhocParameterOverwrite());
    }

    /**
     * A null base with a non-empty override builds a fresh config in which every field not given
     * is null.
     */
    private static SnmpV3Config mergeV3(SnmpV3Config base, Map<String, Object> o) {
        if (o == null || o.isEmpty()) return base;
        String securityName = str(o, "securityName", base != null ? base.securityName() : null);
        String authProtocol = str(o, "authProtocol", base != null ? base.authProtocol() : null);
        String authPassphrase = str(o, "authPassphrase", base != null ? base.authPassphrase() : null);
        String privProtocol = str(o, "privProtocol", base != null ? base.privProtocol() : null);
        String privPassphrase = str(o, "privPassphrase", base != null ? base.privPassphrase() : null);
        String securityLevel = str(o, "securityLevel", base != null ? base.securityLevel() : null);
        String contextName = str(o, "contextName", base != null ? base.contextName() : null);
        String contextEngineID = str(o, "contextEngineID", base != null ? base.contextEngineID() : null);
        String authoritativeEngineID = str(o, "authoritativeEngineID", base != null ? base.authoritativeEngineID() : null);
        return new SnmpV3Config(securityName, authProtocol, authPassphrase, privProtocol, privPassphrase,
                securityLevel, contextName, contextEngineID, authoritativeEngineID);
    }

    /**
     * The nested TLS keys are not checked against a list, so an unknown key is silently ignored
     * here, unlike at the top level.
     */
    private static TlsConfig mergeTls(TlsConfig base, Map<String, Object> o) {
        if (o == null || o.isEmpty()) return base;
        String trustCa = str(o, "trustCa", base != null ? base.trustCa() : null);
        String peerId = str(o, "peerId", base != null ? base.peerId() : null);
        String localId = str(o, "localId", base != null ? base.localId() : null);
        String tlsVersion = str(o, "tlsVersion", base != null ? base.tlsVersion() : null);
        String keyStore = str(o, "keyStore", base != null ? base.keyStore() : null);
        String keyStorePassword = str(o, "keyStorePassword", base != null ? base.keyStorePassword() : null);
        String trustStore = str(o, "trustStore", base != null ? base.trustStore() : null);
        String trustStorePassword = str(o, "trustStorePassword", base != null ? base.trustStorePassword() : null);
        String peerHostId = str(o, "peerHostId", base != null ? base.peerHostId() : null);
        String securityName = str(o, "securityName", base != null ? base.securityName() : null);
        String securityLevel = str(o, "securityLevel", base != null ? base.securityLevel() : null);
        String serverFingerprint = str(o, "serverFingerprint", base != null ? base.serverFingerprint() : null);
        String clientFingerprint = str(o, "clientFingerprint", base != null ? base.clientFingerprint() : null);
        String dtlsVersion = str(o, "dtlsVersion", base != null ? base.dtlsVersion() : null);
        String localCertificateAlias = str(o, "localCertificateAlias", base != null ? base.localCertificateAlias() : null);
        String endpointIdentificationAlgorithm = str(o, "endpointIdentificationAlgorithm", base != null ? base.endpointIdentificationAlgorithm() : null);
        String crlURI = str(o, "crlURI", base != null ? base.crlURI() : null);
        java.util.List<String> revocationCheckOptions = strList(o, "revocationCheckOptions",
                base != null ? base.revocationCheckOptions() : null);
        Integer maxFragmentSize = integer(o, "maxFragmentSize", base != null ? base.maxFragmentSize() : null);
        Integer maxInboundMessageSize = integer(o, "maxInboundMessageSize", base != null ? base.maxInboundMessageSize() : null);
        Integer dtlsHandshakeTimeout = integer(o, "dtlsHandshakeTimeout", base != null ? base.dtlsHandshakeTimeout() : null);
        Long dtlsConnectionTimeout = longVal(o, "dtlsConnectionTimeout", base != null ? base.dtlsConnectionTimeout() : null);
        String localEngineID = str(o, "localEngineID", base != null ? base.localEngineID() : null);
        Boolean tsmUsePrefix = bool(o, "tsmUsePrefix", base != null ? base.tsmUsePrefix() : null);
        return new TlsConfig(trustCa, peerId, localId, tlsVersion, keyStore, keyStorePassword, trustStore,
                trustStorePassword, peerHostId, securityName, securityLevel, serverFingerprint, clientFingerprint, dtlsVersion, localCertificateAlias, endpointIdentificationAlgorithm,
                crlURI, revocationCheckOptions, maxFragmentSize, maxInboundMessageSize,
                dtlsHandshakeTimeout, dtlsConnectionTimeout, localEngineID, tsmUsePrefix);
    }

    private static String str(Map<String, Object> m, String key, String def) {
        Object v = m.get(key);
        // Any non-null value is turned into a string with toString, so a number 5 becomes "5"
        // instead of being rejected.
        return v != null ? v.toString() : def;
    }

    private static int intVal(Map<String, Object> m, String key, int def) {
        Object v = m.get(key);
        if (v == null) return def;
        // Fractional and out-of-range numbers are narrowed without an error: 3.9 gives 3, and
        // 2^32+1 gives 1.
        if (v instanceof Number n) return n.intValue();
        try {
            return Integer.parseInt(v.toString().trim());
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException(
                    "Override '" + key + "' must be an integer, got: " + v);
        }
    }

    /** Boxed integer override/base helper around {@link #intVal} — returns {@code def}
     *  (possibly {@code null}) when no override is given. */
    private static Integer integer(Map<String, Object> m, String key, Integer def) {
        Object v = m.get(key);
        // The 0 default is never used here, because intVal only runs when a value is present.
        return (v != null) ? Integer.valueOf(intVal(m, key, 0)) : def;
    }

    /** Long override/base helper. */
    private static Long longVal(Map<String, Object> m, String key, Long def) {
        Object v = m.get(key);
        if (v == null) return def;
        // Numbers are narrowed without an error, so a fractional value is truncated.
        if (v instanceof Number n) return n.longValue();
        try {
            return Long.parseLong(v.toString().trim());
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException(
                    "Override '" + key + "' must be an integer, got: " + v);
        }
    }

    /** Boolean override/base helper. */
    private static Boolean bool(Map<String, Object> m, String key, Boolean def) {
        Object v = m.get(key);
        if (v == null) return def;
        if (v instanceof Boolean b) return b;
        String s = v.toString().trim();
        // Only "true" or "false", in any letter case, are accepted; "1" and "yes" are rejected
        // instead of being read as false.
        if ("true".equalsIgnoreCase(s) || "false".equalsIgnoreCase(s)) {
            return Boolean.valueOf(s);
        }
        throw new IllegalArgumentException(
                "Override '" + key + "' must be a boolean, got: " + v);
    }

    /** String-list override/base helper. Accepts a JSON array (List) of scalars.
     *  {@code null} base yields {@code null} so the caller can keep its own default. */
    private static java.util.List<String> strList(Map<String, Object> m, String key, java.util.List<String> def) {
        Object v = m.get(key);
        if (v == null) return def;
        if (v instanceof java.util.List<?> l) {
            java.util.List<String> result = new java.util.ArrayList<>(l.size());
            for (Object e : l) {
                // Null elements are kept as nulls, and every other element becomes its toString,
                // so numbers are accepted too.
                result.add(e == null ? null : e.toString());
            }
            return result;
        }
        throw new IllegalArgumentException(
                "Override '" + key + "' must be an array of strings, got: " + v);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> asMap(Object v) {
        if (v == null) return null;
        // The cast is not checked: keys are assumed to be strings, as JSON object keys are, and a
        // non-string key would only fail later at lookup.
        if (v instanceof Map<?, ?> m) return (Map<String, Object>) m;
        throw new IllegalArgumentException(
                "Expected a JSON object for nested override, got: " + v);
    }
}
