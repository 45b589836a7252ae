/*
 * Declares a textual convention, an SMI object that carries a display hint.
 */
package com.talvador.smi;

/**
 * A TEXTUAL-CONVENTION.
 */
public interface SmiTextualConvention extends SmiObject {

    String getDisplayHint();
}
