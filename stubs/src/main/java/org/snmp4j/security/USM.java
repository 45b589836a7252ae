// Our own replacement (stubs): the User-based Security Model (RFC 3414): user table, key localisation and engine times.
package org.snmp4j.security;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.snmp4j.DirectUserTarget;
import org.snmp4j.UserTarget;
import org.snmp4j.smi.OctetString;

public class USM implements SecurityModel {

    private final SecurityProtocols securityProtocols;
    private final UsmUserTable userTable = new UsmUserTable();
    /** Authoritative engine ID to {boots, time, local second of the last sync}. */
    private final Map<OctetString, long[]> engineTimes = new ConcurrentHashMap<>();
    private final Map<List<Object>, UsmSecurityStateReference> localizedTargets = new ConcurrentHashMap<>();

    public USM() {
        this(SecurityProtocols.getInstance());
    }

    public USM(SecurityProtocols securityProtocols) {
        this.securityProtocols = securityProtocols;
    }

    @Override
    public int getID() {
        return SECURITY_MODEL_USM;
    }

    @Override
    public SecurityParameters newSecurityParametersInstance() {
        return new UsmSecurityParameters();
    }

    @Override
    public SecurityStateReference newSecurityStateReference() {
        return new UsmSecurityStateReference();
    }

    public SecurityProtocols getSecurityProtocols() {
        return securityProtocols;
    }

    /** Adds a user kept with its passphrases; it is localized for an engine when looked up with a grant. */
    public void addUser(UsmUser user) {
        userTable.addUser(new UsmUserEntry(new OctetString(), user, null, null));
    }

    public UsmUserEntry getUser(OctetString engineID, OctetString securityName,
                                UsmUser.LocalizationGrant localizationGrant, boolean localize) {
        UsmUserEntry entry = userTable.getUser(engineID, securityName);
        if (entry != null || localizationGrant != UsmUser.LocalizationGrant.any || !localize) {
            return entry;
        }
        UsmUserEntry unlocalized = userTable.getUser(new OctetString(), securityName);
        if (unlocalized == null) {
            return null;
        }
        UsmUser user = unlocalized.getUsmUser();
        byte[] authKey = user.getAuthenticationPassphrase() == null ? null :
                securityProtocols.passwordToKey(user.getAuthenticationProtocol(),
                        user.getAuthenticationPassphrase(), engineID.getValue());
        byte[] privKey = user.getPrivacyPassphrase() == null ? null :
                securityProtocols.passwordToKey(user.getPrivacyProtocol(), user.getAuthenticationProtocol(),
                        user.getPrivacyPassphrase(), engineID.getValue());
        entry = new UsmUserEntry(engineID, user, authKey, privKey);
        userTable.addUser(entry);
        return entry;
    }

    /**
     * The user, protocols and keys for a request of the target to the given authoritative engine.
     * A {@link DirectUserTarget} without an engine ID of its own holds passphrases, which are localized
     * here for that engine; other user targets are looked up in the user table.
     */
    public UsmSecurityStateReference securityStateFor(UserTarget<?> target, byte[] engineID) {
        UsmSecurityStateReference ssr = new UsmSecurityStateReference();
        if (target instanceof DirectUserTarget<?> direct) {
            byte[] ownEngineID = direct.getAuthoritativeEngineID();
            if (ownEngineID != null && ownEngineID.length > 0) {
                ssr.applyTargetSecurityInformation(direct);
                return ssr;
            }
            List<Object> key = Arrays.asList(new OctetString(engineID), direct.getSecurityName(),
                    direct.getAuthenticationProtocol(), direct.getAuthenticationKey(),
                    direct.getPrivacyProtocol(), direct.getPrivacyKey());
            return localizedTargets.computeIfAbsent(key, k -> localize(direct, engineID));
        }
        UsmUserEntry user = getUser(new OctetString(engineID), target.getSecurityName(),
                UsmUser.LocalizationGrant.any, true);
        ssr.setSecurityName(target.getSecurityName().getValue());
        ssr.setSecurityEngineID(engineID);
        if (user != null) {
            ssr.setAuthenticationProtocol(securityProtocols.getAuthenticationProtocol(
                    user.getUsmUser().getAuthenticationProtocol()));
            ssr.setPrivacyProtocol(securityProtocols.getPrivacyProtocol(user.getUsmUser().getPrivacyProtocol()));
            ssr.setAuthenticationKey(user.getAuthenticationKey());
            ssr.setPrivacyKey(user.getPrivacyKey());
        }
        return ssr;
    }

    private static UsmSecurityStateReference localize(DirectUserTarget<?> target, byte[] engineID) {
        UsmSecurityStateReference ssr = new UsmSecurityStateReference();
        ssr.setSecurityName(target.getSecurityName().getValue());
        ssr.setSecurityEngineID(engineID);
        AuthenticationProtocol auth = target.getAuthenticationProtocol();
        PrivacyProtocol priv = target.getPrivacyProtocol();
        ssr.setAuthenticationProtocol(auth);
        ssr.setPrivacyProtocol(priv);
        if (auth != null && target.getAuthenticationKey() != null) {
            ssr.setAuthenticationKey(auth.passwordToKey(target.getAuthenticationKey(), engineID));
            if (priv != null && target.getPrivacyKey() != null) {
                OctetString privPassphrase = target.getPrivacyKey();
                ssr.setPrivacyKey(priv.extendShortKey(auth.passwordToKey(privPassphrase, engineID),
                        privPassphrase, engineID, auth));
            }
        }
        return ssr;
    }

    /** Records the boots and time an authoritative engine reported (RFC 3414 3.2 step 7). */
    public void setEngineTime(byte[] engineID, int boots, int time) {
        engineTimes.put(new OctetString(engineID), new long[]{boots, time, System.nanoTime() / 1_000_000_000L});
    }

    /** The estimated {boots, time} of an authoritative engine, or null if it has not been synchronised. */
    public int[] getEngineTime(byte[] engineID) {
        long[] t = engineTimes.get(new OctetString(engineID));
        if (t == null) {
            return null;
        }
        long time = t[1] + System.nanoTime() / 1_000_000_000L - t[2];
        return new int[]{(int) t[0], (int) Math.min(time, Integer.MAX_VALUE)};
    }
}
