// Our own replacement (stubs): the USM user table, keyed by engine ID and user name.
package org.snmp4j.security;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import org.snmp4j.smi.OctetString;

public class UsmUserTable {

    private final Map<UsmUserKey, UsmUserEntry> users = new ConcurrentHashMap<>();

    public void addUser(UsmUserEntry entry) {
        users.put(new UsmUserKey(entry.getEngineID(), entry.getUsmUser().getSecurityName()), entry);
    }

    public UsmUserEntry getUser(OctetString engineID, OctetString securityName) {
        return users.get(new UsmUserKey(engineID, securityName));
    }

    public static class UsmUserKey {
        private final OctetString engineID;
        private final OctetString securityName;

        public UsmUserKey(OctetString engineID, OctetString securityName) {
            this.engineID = engineID == null ? new OctetString() : engineID;
            this.securityName = securityName;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof UsmUserKey other && engineID.equals(other.engineID)
                    && Objects.equals(securityName, other.securityName);
        }

        @Override
        public int hashCode() {
            return Objects.hash(engineID, securityName);
        }

        @Override
        public String toString() {
            return engineID.toHexString() + ":" + securityName;
        }
    }
}
