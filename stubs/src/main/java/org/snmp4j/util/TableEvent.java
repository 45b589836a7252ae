// Our own replacement (stubs): a row of a table retrieval (index and column values), or its end or error.
package org.snmp4j.util;

import org.snmp4j.PDU;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.VariableBinding;

public class TableEvent extends RetrievalEvent {

    private final OID index;
    private final VariableBinding[] columns;

    /** A row; a column without a value in that row is null. */
    public TableEvent(Object source, Object userObject, OID index, VariableBinding[] columns) {
        super(source, userObject, STATUS_OK, null, null);
        this.index = index;
        this.columns = columns;
    }

    public TableEvent(Object source, Object userObject, int status, PDU reportPDU, Exception exception) {
        super(source, userObject, status, reportPDU, exception);
        this.index = null;
        this.columns = null;
    }

    public OID getIndex() {
        return index;
    }

    public VariableBinding[] getColumns() {
        return columns;
    }
}
