package com.talvador.smi;

/**
 * The kind of an SMI object. Object types are told apart by their place in a table.
 */
public enum SmiType {
    OBJECT_IDENTITY,
    OBJECT_TYPE_SCALAR,
    OBJECT_TYPE_TABLE,
    OBJECT_TYPE_TABLE_ENTRY,
    OBJECT_TYPE_COLUMN,
    TRAP_TYPE,
    NOTIFICATION_TYPE,
    TEXTUAL_CONVENTION,
    MODULE_IDENTITY,
    OBJECT_GROUP,
    NOTIFICATION_GROUP,
    MODULE_COMPLIANCE,
    AGENT_CAPABILITIES,
    OBJECT_IDENTIFIER;

    /**
     * Maps the type of a MIB object (an index into {@code SMI.ENTRY_TYPES}) to an SMI type. An
     * object type maps to {@link #OBJECT_TYPE_SCALAR}.
     *
     * @param mibObjectType
     *         the MIB object type.
     * @return the SMI type, or {@code null} for an unknown type.
     */
    public static SmiType fromJasmiType(int mibObjectType) {
        return switch (mibObjectType) {
            case 0 -> OBJECT_IDENTITY;
            case 1 -> OBJECT_TYPE_SCALAR;
            case 2 -> TRAP_TYPE;
            case 3 -> NOTIFICATION_TYPE;
            case 4 -> TEXTUAL_CONVENTION;
            case 5 -> MODULE_IDENTITY;
            case 6 -> OBJECT_GROUP;
            case 7 -> NOTIFICATION_GROUP;
            case 8 -> MODULE_COMPLIANCE;
            case 9 -> AGENT_CAPABILITIES;
            case 10 -> OBJECT_IDENTIFIER;
            default -> null;
        };
    }
}
