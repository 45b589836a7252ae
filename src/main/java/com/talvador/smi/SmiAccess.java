package com.talvador.smi;

/**
 * A MAX-ACCESS, MIN-ACCESS or ACCESS value.
 */
public enum SmiAccess {
    notAccessible("not-accessible"),
    accessibleForNotify("accessible-for-notify"),
    readOnly("read-only"),
    readWrite("read-write"),
    readCreate("read-create"),
    writeOnly("write-only"),
    notImplemented("not-implemented");

    private final String smiValue;

    SmiAccess(String smiValue) {
        this.smiValue = smiValue;
    }

    /**
     * Maps an SMI access keyword to its constant.
     *
     * @param smiAccess
     *         an access keyword such as "read-only", or {@code null}.
     * @return the constant, or {@code null} if {@code smiAccess} is {@code null} or unknown.
     */
    public static SmiAccess fromSmiValue(String smiAccess) {
        for (SmiAccess access : values()) {
            if (access.smiValue.equals(smiAccess)) {
                return access;
            }
        }
        return null;
    }
}
