package com.talvador.smi;

import java.util.List;

import org.snmp4j.smi.OID;

/**
 * An object defined in a loaded MIB module.
 */
public interface SmiObject extends Comparable<SmiObject> {

    String getObjectName();

    OID getOID();

    /**
     * @return the BER syntax of the object's values, or 0 if it has none.
     */
    int getSmiSyntax();

    SmiSyntax getSyntax();

    SmiType getType();

    SmiStatus getStatus();

    String getDescription();

    String getReference();

    String[] getAsn1Comments();

    SmiObject getParent();

    List<SmiObject> getChildren();
}
