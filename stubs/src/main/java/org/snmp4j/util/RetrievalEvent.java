// Our own replacement (stubs): an event of a retrieval (e.g. of a table) with its status.
package org.snmp4j.util;

import java.util.EventObject;

import org.snmp4j.PDU;

public class RetrievalEvent extends EventObject {

    public static final int STATUS_OK = 0;
    public static final int STATUS_TIMEOUT = -1;
    public static final int STATUS_WRONG_ORDER = -2;
    public static final int STATUS_REPORT = -3;
    public static final int STATUS_EXCEPTION = -4;
    public static final int STATUS_ROW_LIMIT_REACHED = -5;

    private final Object userObject;
    private final int status;
    private final PDU reportPDU;
    private final Exception exception;

    protected RetrievalEvent(Object source, Object userObject, int status, PDU reportPDU, Exception exception) {
        super(source);
        this.userObject = userObject;
        this.status = status;
        this.reportPDU = reportPDU;
        this.exception = exception;
    }

    public Object getUserObject() {
        return userObject;
    }

    /** STATUS_OK, one of the negative STATUS_ codes, or the error status of a response. */
    public int getStatus() {
        return status;
    }

    public boolean isError() {
        return status != STATUS_OK;
    }

    public PDU getReportPDU() {
        return reportPDU;
    }

    public Exception getException() {
        return exception;
    }
}
