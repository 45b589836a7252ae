package com.talvador.smi.polymorphic;

/**
 * Registry of PolymorphicVariableFormatter instances by name. Unregistering takes the instance as
 * well as the name.
 */
public interface PolymorphicVariableFormatterFactory {

    /**
     * Registers a new polymorphic variable formatter with the given name.
     *
     * @param name     Name of the formatter.
     * @param instance Instance of the formatter.
     */
    boolean registerFormatter(String name, PolymorphicVariableFormatter instance);

    /**
     * Unregisters a polymorphic variable formatter with the given name.
     *
     * @param name     Name of the formatter.
     * @param instance Instance of the formatter.
     */
    boolean unregisterFormatter(String name, PolymorphicVariableFormatter instance);
}
