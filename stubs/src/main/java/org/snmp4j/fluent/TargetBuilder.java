// Our own replacement (stubs): builds a target: community (v1/v2c), USM user (v3) or TLS/DTLS (v3 over the stand-in).
package org.snmp4j.fluent;

import java.security.cert.X509Certificate;
import java.util.Locale;

import org.snmp4j.AbstractTarget;
import org.snmp4j.CommunityTarget;
import org.snmp4j.DirectUserTarget;
import org.snmp4j.Target;
import org.snmp4j.UserTarget;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.security.AuthHMAC;
import org.snmp4j.security.AuthenticationProtocol;
import org.snmp4j.security.PrivCipher;
import org.snmp4j.security.PrivacyProtocol;
import org.snmp4j.security.SecurityModel;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.OctetString;
import org.snmp4j.transport.tls.TlsTmSecurityCallback;

public class TargetBuilder<A extends Address> {

    private final A address;
    private int version = SnmpConstants.version3;
    private long timeout = 1000;
    private int retries;
    private OctetString community;
    private DirectUserBuilder user;
    private TlsTargetBuilder tls;

    TargetBuilder(A address) {
        this.address = address;
    }

    /** "v1", "v2c" or "v3" (also without the "v"). */
    public TargetBuilder<A> version(String version) {
        this.version = switch (version.trim().toLowerCase(Locale.ROOT)) {
            case "v1", "1" -> SnmpConstants.version1;
            case "v2c", "2c" -> SnmpConstants.version2c;
            case "v3", "3" -> SnmpConstants.version3;
            default -> throw new IllegalArgumentException("Unknown SNMP version '" + version + "'");
        };
        return this;
    }

    public TargetBuilder<A> timeout(long timeout) {
        this.timeout = timeout;
        return this;
    }

    public TargetBuilder<A> retries(int retries) {
        this.retries = retries;
        return this;
    }

    public TargetBuilder<A> community(OctetString community) {
        this.community = community;
        return this;
    }

    public DirectUserBuilder user(String securityName) {
        user = new DirectUserBuilder(new OctetString(securityName));
        return user;
    }

    public TlsTargetBuilder tls(OctetString securityName) {
        tls = new TlsTargetBuilder(securityName);
        return tls;
    }

    public TlsTargetBuilder dtls(OctetString securityName) {
        return tls(securityName);
    }

    public PduBuilder pdu() {
        return new PduBuilder(version);
    }

    public Target<A> build() {
        AbstractTarget<A> target;
        if (tls != null) {
            // The fingerprints, server identity and security callback kept by TlsTargetBuilder are
            // not passed on. The result is a plain UserTarget with the TSM security model, whereas
            // SNMP4J builds a CertifiedTarget that carries those settings.
            target = new UserTarget<>(address, tls.securityName, null);
            target.setSecurityModel(SecurityModel.SECURITY_MODEL_TSM);
        } else if (version == SnmpConstants.version3) {
            // the keys are the passphrases, localized for the engine the target is used with
            target = new DirectUserTarget<>(address, user.securityName, null, user.authProtocol,
                    user.authPassphrase, user.privProtocol, user.privPassphrase);
        } else {
            target = new CommunityTarget<>(address, community);
            target.setVersion(version);
            target.setSecurityModel(version == SnmpConstants.version1
                    ? SecurityModel.SECURITY_MODEL_SNMPv1 : SecurityModel.SECURITY_MODEL_SNMPv2c);
        }
        target.setTimeout(timeout);
        target.setRetries(retries);
        return target;
    }

    /** A USM user given by protocol names and passphrases. */
    public class DirectUserBuilder {
        private final OctetString securityName;
        private AuthenticationProtocol authProtocol;
        private OctetString authPassphrase;
        private PrivacyProtocol privProtocol;
        private OctetString privPassphrase;

        DirectUserBuilder(OctetString securityName) {
            this.securityName = securityName;
        }

        /** Localization always waits for the engine the target is used with. */
        public DirectUserBuilder deferLocalizationUntilFirstUsage() {
            return this;
        }

        /** MD5, SHA-1, SHA-224, SHA-256, SHA-384, SHA-512 or the RFC 7860 names such as hmac192sha256. */
        public DirectUserBuilder auth(String protocolName) {
            authProtocol = switch (normalized(protocolName)) {
                case "MD5", "HMACMD5" -> AuthHMAC.MD5;
                case "SHA", "SHA1", "HMACSHA", "HMACSHA1" -> AuthHMAC.SHA1;
                case "SHA224", "HMAC128SHA224" -> AuthHMAC.SHA224;
                case "SHA256", "HMAC192SHA256" -> AuthHMAC.SHA256;
                case "SHA384", "HMAC256SHA384" -> AuthHMAC.SHA384;
                case "SHA512", "HMAC384SHA512" -> AuthHMAC.SHA512;
                default -> throw new IllegalArgumentException("Unknown authentication protocol '" + protocolName + "'");
            };
            return this;
        }

        /** DES, 3DES, AES-128, AES-192, AES-256, AES-192-3DESkeyext or AES-256-3DESkeyext. */
        public DirectUserBuilder priv(String protocolName) {
            privProtocol = switch (normalized(protocolName)) {
                case "DES" -> PrivCipher.DES;
                case "3DES", "DES3", "DESEDE" -> PrivCipher.DES3;
                case "AES", "AES128" -> PrivCipher.AES128;
                case "AES192" -> PrivCipher.AES192;
                case "AES256" -> PrivCipher.AES256;
                case "AES1923DESKEYEXT" -> PrivCipher.AES192_3DESKEYEXT;
                case "AES2563DESKEYEXT" -> PrivCipher.AES256_3DESKEYEXT;
                default -> throw new IllegalArgumentException("Unknown privacy protocol '" + protocolName + "'");
            };
            return this;
        }

        public DirectUserBuilder authPassphrase(String passphrase) {
            authPassphrase = new OctetString(passphrase);
            return this;
        }

        public DirectUserBuilder privPassphrase(String passphrase) {
            privPassphrase = new OctetString(passphrase);
            return this;
        }

        public TargetBuilder<A> done() {
            return TargetBuilder.this;
        }

        private static String normalized(String name) {
            return name.replace("-", "").replace("_", "").toUpperCase(Locale.ROOT);
        }
    }

    /** Part of the TLS/DTLS stand-in: keeps the settings of a TLS or DTLS target. */
    public class TlsTargetBuilder {
        private final OctetString securityName;
        private OctetString serverFingerprint;
        private OctetString clientFingerprint;
        private String serverIdentity;
        private TlsTmSecurityCallback<X509Certificate> securityCallback;

        TlsTargetBuilder(OctetString securityName) {
            this.securityName = securityName;
        }

        public TlsTargetBuilder serverFingerprint(OctetString fingerprint) {
            serverFingerprint = fingerprint;
            return this;
        }

        public TlsTargetBuilder clientFingerprint(OctetString fingerprint) {
            clientFingerprint = fingerprint;
            return this;
        }

        public TlsTargetBuilder serverIdentity(String identity) {
            serverIdentity = identity;
            return this;
        }

        public TlsTargetBuilder securityCallback(TlsTmSecurityCallback<X509Certificate> callback) {
            securityCallback = callback;
            return this;
        }

        public TargetBuilder<A> done() {
            return TargetBuilder.this;
        }
    }
}
