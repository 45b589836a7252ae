package com.talvador.smi.polymorphic;

import java.util.List;

import org.snmp4j.smi.OID;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.util.VariableTextFormat;

/**
 * Formats polymorphic variables based on their column OIDs
 */
public interface PolymorphicVariableFormatter {

    /**
     * Formats a variable based on its column OID and the other columns of its row.
     *
     * @param columnOid           the column OID of the variable
     * @param var                 the Variable to be parsed
     * @param rowColumnVariables  a list of variables of the corresponding row. This list has to be ordered by the
     *                            column OID. This allows to find variables with lower column OIDs.
     * @param variableTextFormat  the VariableTextFormat used to format the value
     * @return a string representing the formatted variable, or null if the variable could not be formatted
     */
    String formatVariable(OID columnOid, Variable var, List<? extends VariableBinding> rowColumnVariables, VariableTextFormat variableTextFormat);

    /**
     * Adds a polymorphic variable column OID based on a type column OID.
     * The map contains the type column OID as a key and the mapping between the intended values of the variable and
     * the SNMP variable SMI syntax used for the value in the actual row value.
     *
     * @param variableColumnMapping the polymorphic variable column OID
     * @param columnType            the type column OID and variable mapping to add
     * @return the previous column type if it was already present, otherwise null
     */
    PolymorphicColumnType addPolymorphicVariableTypeMapping(OID variableColumnMapping, PolymorphicColumnType columnType);

    /**
     * Removes a polymorphic variable column OID from the map.
     *
     * @param variableColumnMapping the polymorphic variable column OID to remove
     * @return the previous column type if it was present, otherwise null
     */
    PolymorphicColumnType removePolymorphicVariableTypeMapping(OID variableColumnMapping);
}
