package com.talvador.smi;

/**
 * The kind of a compliance entry.
 */
public enum SmiComplianceType {
    /** A VARIATION of an AGENT-CAPABILITIES. */
    Variation,
    /** A GROUP clause of a MODULE-COMPLIANCE. */
    GroupCompliance,
    /** An OBJECT clause of a MODULE-COMPLIANCE. */
    ObjectCompliance
}
