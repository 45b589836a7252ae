// Own replacement (stubs/) of an API type this project calls and implements: formats and parses values.
package org.snmp4j.util;

import java.text.ParseException;

import org.snmp4j.smi.OID;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;

public interface VariableTextFormat {

    /** The value's text, preceded by the OID and " = " if withOID. */
    String format(OID instanceOID, Variable variable, boolean withOID);

    Variable parse(OID classOrInstanceOID, String text) throws ParseException;

    Variable parse(int smiSyntax, String text) throws ParseException;

    /** Parses the "oid = value" form of format(oid, variable, true). */
    VariableBinding parseVariableBinding(String text) throws ParseException;
}
