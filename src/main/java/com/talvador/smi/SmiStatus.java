package com.talvador.smi;

/**
 * The STATUS of an SMI object; the names are the SMI keywords.
 */
public enum SmiStatus {
    current,
    deprecated,
    obsolete,
    mandatory,
    optional
}
