// Own replacement (stubs/) of an API type this project calls: the MAX-ACCESS (SMIv1 ACCESS) values.
package org.snmp4j.smi;

public enum MaxAccess {
    notAccessible("not-accessible"),
    accessibleForNotify("accessible-for-notify"),
    readOnly("read-only"),
    readWrite("read-write"),
    readCreate("read-create"),
    writeOnly("write-only");

    private final String smiValue;

    MaxAccess(String smiValue) {
        this.smiValue = smiValue;
    }

    /** The value of an SMI clause text such as "read-only", or null if there is none. */
    public static MaxAccess fromSmiValue(String smiValue) {
        for (MaxAccess access : values()) {
            if (access.smiValue.equals(smiValue)) {
                return access;
            }
        }
        return null;
    }
}
