// Our own replacement (stubs): an SNMP PDU (RFC 3416) with its BER form and its type and error-status names.
package org.snmp4j;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.snmp4j.asn1.BERInputStream;
import org.snmp4j.mp.BerCodec;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.VariableBinding;

/**
 * Holds a PDU's type, request ID, error fields and variable bindings. Of SNMP4J's error-status
 * constants, only noError and noSuchName are declared here. Encoding goes through toBER, which
 * returns bytes, rather than SNMP4J's encodeBER(OutputStream).
 */
public class PDU {

    public static final int GET = -96;
    public static final int GETNEXT = -95;
    public static final int RESPONSE = -94;
    public static final int SET = -93;
    public static final int V1TRAP = -92;
    public static final int GETBULK = -91;
    public static final int INFORM = -90;
    public static final int TRAP = -89;
    public static final int REPORT = -88;

    public static final int noError = 0;
    public static final int noSuchName = 2;

    private static final String[] TYPE_NAMES =
            {"GET", "GETNEXT", "RESPONSE", "SET", "V1TRAP", "GETBULK", "INFORM", "TRAP", "REPORT"};
    private static final String[] ERROR_STATUS_NAMES = {"noError", "tooBig", "noSuchName", "badValue",
            "readOnly", "genErr", "noAccess", "wrongType", "wrongLength", "wrongEncoding", "wrongValue",
            "noCreation", "inconsistentValue", "resourceUnavailable", "commitFailed", "undoFailed",
            "authorizationError", "notWritable", "inconsistentName"};

    private int type = GET;
    private Integer32 requestID = new Integer32(0);
    // for GETBULK these hold non-repeaters and max-repetitions
    private int errorStatus;
    private int errorIndex;
    private final List<VariableBinding> variableBindings = new ArrayList<>();

    public static String getTypeString(int type) {
        int i = type - GET;
        return i >= 0 && i < TYPE_NAMES.length ? TYPE_NAMES[i] : "unknown PDU type " + type;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Integer32 getRequestID() {
        return requestID;
    }

    public void setRequestID(Integer32 requestID) {
        this.requestID = requestID;
    }

    public int getErrorStatus() {
        return errorStatus;
    }

    public void setErrorStatus(int errorStatus) {
        this.errorStatus = errorStatus;
    }

    public String getErrorStatusText() {
        return errorStatus >= 0 && errorStatus < ERROR_STATUS_NAMES.length
                ? ERROR_STATUS_NAMES[errorStatus] : "unknown error status " + errorStatus;
    }

    public int getErrorIndex() {
        return errorIndex;
    }

    public void setErrorIndex(int errorIndex) {
        this.errorIndex = errorIndex;
    }

    public int getNonRepeaters() {
        return errorStatus;
    }

    public void setNonRepeaters(int nonRepeaters) {
        this.errorStatus = nonRepeaters;
    }

    public int getMaxRepetitions() {
        return errorIndex;
    }

    public void setMaxRepetitions(int maxRepetitions) {
        this.errorIndex = maxRepetitions;
    }

    public void add(VariableBinding vb) {
        variableBindings.add(vb);
    }

    public List<? extends VariableBinding> getVariableBindings() {
        return variableBindings;
    }

    public boolean isResponsePdu() {
        return type == RESPONSE;
    }

    /** True for the PDU types that expect a response (RFC 3411 2.8: the confirmed class). */
    public boolean isConfirmedPdu() {
        return type == GET || type == GETNEXT || type == SET || type == GETBULK || type == INFORM;
    }

    /** The BER encoding of the PDU alone. */
    public byte[] toBER() {
        byte[][] vbs = new byte[variableBindings.size()][];
        for (int i = 0; i < vbs.length; i++) {
            vbs[i] = BerCodec.encode(variableBindings.get(i));
        }
        return BerCodec.tlv(type & 0xFF, BerCodec.integer(requestID.getValue()), BerCodec.integer(errorStatus),
                BerCodec.integer(errorIndex), BerCodec.tlv(BerCodec.SEQUENCE, vbs));
    }

    /** Decodes the PDU at the stream's position. */
    public void decodeBER(BERInputStream is) throws IOException {
        type = (byte) BerCodec.peekTag(is);
        BerCodec.header(is, type & 0xFF);
        requestID = new Integer32(BerCodec.decodeInteger(is));
        errorStatus = BerCodec.decodeInteger(is);
        errorIndex = BerCodec.decodeInteger(is);
        int length = BerCodec.header(is, BerCodec.SEQUENCE);
        long end = is.getPosition() + length;
        variableBindings.clear();
        while (is.getPosition() < end) {
            VariableBinding vb = new VariableBinding();
            vb.decodeBER(is);
            variableBindings.add(vb);
        }
    }

    @Override
    public String toString() {
        return getTypeString(type) + "[requestID=" + requestID + ", errorStatus=" + getErrorStatusText() +
                "(" + errorStatus + "), errorIndex=" + errorIndex + ", VBS" + variableBindings + "]";
    }
}
