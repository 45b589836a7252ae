/*
 * Declares what an SMI object type exposes: access, columns, indexes, units, length bounds and
 * default value.
 */
package com.talvador.smi;

import java.util.List;

import org.snmp4j.smi.MaxAccess;
import org.snmp4j.smi.Variable;

public interface SmiObjectType extends SmiObject, SmiValueType {

    MaxAccess getMaxAccess();

    List<SmiObjectType> getColumns();

    List<SmiObjectTypeIndex> getIndexObjects();

    /**
     * True only when an index list exists and has at least one entry; null and empty both give
     * false.
     */
    default boolean isTableEntry() {
        return getIndexObjects() != null && !getIndexObjects().isEmpty();
    }

    String getUnits();

    int getMaxValueLength();

    int getMinValueLength();

    String getDefaultValue();

    Variable getDefaultVariable();

    Variable createNewVariable();

}
