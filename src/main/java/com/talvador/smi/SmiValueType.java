package com.talvador.smi;

/**
 * An object whose values have a syntax: an object type or a textual convention.
 */
public interface SmiValueType {

}
