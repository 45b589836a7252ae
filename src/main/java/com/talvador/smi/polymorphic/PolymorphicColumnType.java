package com.talvador.smi.polymorphic;

import com.talvador.smi.SmiSyntax;

import java.util.Map;
import java.util.Objects;

import org.snmp4j.smi.OID;
import org.snmp4j.smi.Variable;

/**
 * Record to hold a polymorphic column type OID and corresponding mapping from variable column OIDs to SMI syntaxes.
 *
 * @param typeColumnOID                The OID of the column that contains the type information.
 * @param variableColumnOIDToSyntaxMap A map from variable column OIDs to their corresponding SMI syntaxes.
 *                                     The key is the OID of the variable column, and the value is the SMI syntax.
 */
public record PolymorphicColumnType(OID typeColumnOID, Map<Variable, SmiSyntax> variableColumnOIDToSyntaxMap) implements Comparable<OID> {

    /**
     * {@inheritDoc}
     */
    @Override
    public int compareTo(OID o) {
        // Compares only the type column OID against a bare OID. The syntax map plays no part in
        // ordering.
        return typeColumnOID.compareTo(o);
    }

    /**
     * Equality and hash use only typeColumnOID. Two records with the same type column but
     * different syntax maps are therefore equal and collide as set or map keys.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null || getClass() != o.getClass()) return false;
        PolymorphicColumnType that = (PolymorphicColumnType) o;
        return Objects.equals(typeColumnOID, that.typeColumnOID);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(typeColumnOID);
    }
}
