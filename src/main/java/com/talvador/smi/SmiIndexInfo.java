package com.talvador.smi;

/**
 * How an index object is encoded in the instance OIDs of its table.
 */
public interface SmiIndexInfo {

    /**
     * @return {@code true} if the index is the last one and IMPLIED, i.e. has no length
     *         sub-identifier.
     */
    boolean hasImpliedLength();

    int getMinLength();

    int getMaxLength();

    /**
     * @return the BER syntax of the index values.
     */
    int getSnmpSyntax();

    SmiObjectType getTableEntry();
}
