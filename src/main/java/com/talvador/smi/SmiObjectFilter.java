package com.talvador.smi;

/**
 * Selects SMI objects, first by their type and then by the objects themselves.
 */
public interface SmiObjectFilter<S extends SmiObject> {

    boolean passesFilter(SmiType type);

    boolean passesFilter(S object);
}
