// Our own replacement (stubs): the SNMPv3 security levels of RFC 3411.
package org.snmp4j.security;

public enum SecurityLevel {
    undefined(0), noAuthNoPriv(1), authNoPriv(2), authPriv(3);

    public static final int NOAUTH_NOPRIV = 1;
    public static final int AUTH_NOPRIV = 2;
    public static final int AUTH_PRIV = 3;

    private final int snmpValue;

    SecurityLevel(int snmpValue) {
        this.snmpValue = snmpValue;
    }

    public int getSnmpValue() {
        return snmpValue;
    }

    public static SecurityLevel get(int snmpValue) {
        for (SecurityLevel level : values()) {
            if (level.snmpValue == snmpValue) {
                return level;
            }
        }
        return undefined;
    }
}
