// Own replacement (stubs/) of an API class this project calls: an OID with its value, formatted through
// the process-wide VariableTextFormat of the settings class.
package org.snmp4j.smi;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;

import org.snmp4j.SNMP4JSettings;
import org.snmp4j.asn1.BER;
import org.snmp4j.asn1.BERInputStream;
import org.snmp4j.asn1.BERSerializable;

public class VariableBinding implements Serializable, BERSerializable {

    private static final long serialVersionUID = 1L;

    private OID oid;
    private Variable variable;

    /** An empty OID with a Null value. */
    public VariableBinding() {
        this(new OID());
    }

    /** The OID with a Null value, as in a GET request. */
    public VariableBinding(OID oid) {
        this(oid, new Null());
    }

    public VariableBinding(OID oid, Variable variable) {
        this.oid = oid;
        this.variable = variable;
    }

    public OID getOid() {
        return oid;
    }

    public void setOid(OID oid) {
        this.oid = oid;
    }

    public Variable getVariable() {
        return variable;
    }

    public void setVariable(Variable variable) {
        this.variable = variable;
    }

    public boolean isException() {
        return variable.isException();
    }

    @Override
    public int getBERPayloadLength() {
        return oid.getBERLength() + variable.getBERLength();
    }

    @Override
    public int getBERLength() {
        return BER.getBERLength(getBERPayloadLength());
    }

    /** A SEQUENCE of the OID and the value. */
    @Override
    public void encodeBER(OutputStream outputStream) throws IOException {
        BER.encodeHeader(outputStream, BER.SEQUENCE, getBERPayloadLength());
        oid.encodeBER(outputStream);
        variable.encodeBER(outputStream);
    }

    @Override
    public void decodeBER(BERInputStream inputStream) throws IOException {
        BER.MutableByte type = new BER.MutableByte();
        long pos = inputStream.getPosition();
        BER.decodeHeader(inputStream, type);
        if (type.getValue() != BER.SEQUENCE) {
            throw new IOException("Expected a variable binding SEQUENCE at position " + pos);
        }
        OID decodedOid = new OID();
        decodedOid.decodeBER(inputStream);
        variable = AbstractVariable.createFromBER(inputStream);
        oid = decodedOid;
    }

    /** "oid = value" */
    @Override
    public String toString() {
        return SNMP4JSettings.getVariableTextFormat().format(oid, variable, true);
    }

    /** The value alone. */
    public String toValueString() {
        return SNMP4JSettings.getVariableTextFormat().format(oid, variable, false);
    }
}
