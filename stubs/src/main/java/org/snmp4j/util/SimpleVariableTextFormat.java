// Own replacement (stubs/) of an API class: the default process-wide variable text format, which
// knows no MIB, so values print in their own text form.
package org.snmp4j.util;

import java.text.ParseException;

import org.snmp4j.SNMP4JSettings;
import org.snmp4j.smi.AbstractVariable;
import org.snmp4j.smi.AssignableFromString;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;

public class SimpleVariableTextFormat implements VariableTextFormat {

    @Override
    public String format(OID instanceOID, Variable variable, boolean withOID) {
        return withOID ? instanceOID + " = " + variable : String.valueOf(variable);
    }

    /** Returns null: without a MIB the syntax of an OID is unknown. */
    @Override
    public Variable parse(OID classOrInstanceOID, String text) {
        return null;
    }

    @Override
    public Variable parse(int smiSyntax, String text) throws ParseException {
        Variable variable = AbstractVariable.createFromSyntax(smiSyntax);
        if (variable == null) {
            throw new ParseException("Unknown SMI syntax " + smiSyntax, 0);
        }
        try {
            if (variable instanceof AssignableFromString assignable) {
                assignable.setValue(text);
            }
        } catch (IllegalArgumentException e) {
            throw new ParseException(e.getMessage(), 0);
        }
        return variable;
    }

    /** Parses "oid = value"; the value is null, since the OID's syntax is unknown without a MIB. */
    @Override
    public VariableBinding parseVariableBinding(String text) throws ParseException {
        int pos = text.indexOf(" = ");
        if (pos <= 0) {
            throw new ParseException("No ' = ' in '" + text + "'", 0);
        }
        OID oid = new OID(SNMP4JSettings.getOIDTextFormat().parse(text.substring(0, pos)));
        return new VariableBinding(oid, parse(oid, text.substring(pos + 3)));
    }
}
