package com.talvador.smi;

/**
 * The kind of a syntax.
 */
public enum SmiSyntaxType {
    SIMPLE,
    APPLICATION,
    SEQUENCE,
    CONVENTION
}
