// Our own replacement (stubs): retrieves the rows of a table's columns with GETNEXT (SNMPv1) or GETBULK, between
// optional index bounds and up to a row limit, and hands them row by row to a listener.
package org.snmp4j.util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.snmp4j.PDU;
import org.snmp4j.Session;
import org.snmp4j.Target;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.VariableBinding;

public class TableUtils {

    private static final int MAX_REPETITIONS = 10;

    private final Session session;
    private final PDUFactory pduFactory;
    private int rowLimit;

    public TableUtils(Session session, PDUFactory pduFactory) {
        this.session = session;
        this.pduFactory = pduFactory;
    }

    /** The most rows a retrieval delivers; 0 or less: no limit. */
    public void setRowLimit(int rowLimit) {
        this.rowLimit = rowLimit;
    }

    /**
     * Retrieves the rows with an index above lowerBoundIndex and up to upperBoundIndex (both optional)
     * in the calling thread. Each row goes to {@link TableListener#next}; the retrieval ends with one
     * call of {@link TableListener#finished}, with an error status on failure (see RetrievalEvent).
     */
    public void getTable(Target<?> target, OID[] columnOIDs, TableListener listener, Object userObject,
                         OID lowerBoundIndex, OID upperBoundIndex) {
        listener.finished(retrieve(target, columnOIDs, listener, userObject, lowerBoundIndex, upperBoundIndex));
    }

    private TableEvent retrieve(Target<?> target, OID[] columns, TableListener listener, Object userObject,
                                OID lowerBound, OID upperBound) {
        OID[] last = new OID[columns.length];
        boolean[] done = new boolean[columns.length];
        for (int c = 0; c < columns.length; c++) {
            last[c] = lowerBound == null ? new OID(columns[c]) : new OID(columns[c]).append(lowerBound);
        }
        Map<OID, VariableBinding[]> rows = new TreeMap<>();
        int delivered = 0;
        while (true) {
            List<Integer> active = new ArrayList<>();
            PDU pdu = pduFactory.createPDU(target);
            for (int c = 0; c < columns.length; c++) {
                if (!done[c]) {
                    active.add(c);
                    pdu.add(new VariableBinding(last[c]));
                }
            }
            if (!active.isEmpty()) {
                if (target.getVersion() == SnmpConstants.version1) {
                    pdu.setType(PDU.GETNEXT);
                } else {
                    pdu.setType(PDU.GETBULK);
                    pdu.setNonRepeaters(0);
                    pdu.setMaxRepetitions(MAX_REPETITIONS);
                }
                TableEvent failure = receive(target, pdu, columns, active, last, done, rows, upperBound, userObject);
                if (failure != null) {
                    return failure;
                }
            }
            // rows up to the smallest index a column still retrieves are complete
            OID complete = null;
            for (int c = 0; c < columns.length; c++) {
                if (!done[c]) {
                    OID index = indexOf(last[c], columns[c]);
                    complete = complete == null || index.compareTo(complete) < 0 ? index : complete;
                }
            }
            var it = rows.entrySet().iterator();
            while (it.hasNext()) {
                var row = it.next();
                if (complete != null && row.getKey().compareTo(complete) > 0) {
                    break;
                }
                it.remove();
                if (!listener.next(new TableEvent(this, userObject, row.getKey(), row.getValue()))) {
                    return new TableEvent(this, userObject, RetrievalEvent.STATUS_OK, null, null);
                }
                if (rowLimit > 0 && ++delivered >= rowLimit) {
                    return new TableEvent(this, userObject, RetrievalEvent.STATUS_ROW_LIMIT_REACHED, null, null);
                }
            }
            if (complete == null) {
                return new TableEvent(this, userObject, RetrievalEvent.STATUS_OK, null, null);
            }
        }
    }

    /** Sends one request and sorts its bindings into rows; returns the event of a failure, or null. */
    private TableEvent receive(Target<?> target, PDU pdu, OID[] columns, List<Integer> active, OID[] last,
                               boolean[] done, Map<OID, VariableBinding[]> rows, OID upperBound, Object userObject) {
        ResponseEvent<?> event;
        try {
            event = session.send(pdu, target);
        } catch (IOException e) {
            return new TableEvent(this, userObject, RetrievalEvent.STATUS_EXCEPTION, null, e);
        }
        PDU response = event.getResponse();
        if (event.getError() != null) {
            return new TableEvent(this, userObject, RetrievalEvent.STATUS_EXCEPTION, null, event.getError());
        }
        if (response == null) {
            return new TableEvent(this, userObject, RetrievalEvent.STATUS_TIMEOUT, null, null);
        }
        if (response.getType() == PDU.REPORT) {
            return new TableEvent(this, userObject, RetrievalEvent.STATUS_REPORT, response, null);
        }
        if (response.getErrorStatus() == PDU.noSuchName && target.getVersion() == SnmpConstants.version1) {
            // SNMPv1 ends a column past the end of the MIB view with noSuchName for that binding
            int i = response.getErrorIndex() - 1;
            done[active.get(i >= 0 && i < active.size() ? i : 0)] = true;
            return null;
        }
        if (response.getErrorStatus() != PDU.noError) {
            return new TableEvent(this, userObject, response.getErrorStatus(), null, null);
        }
        List<? extends VariableBinding> vbs = response.getVariableBindings();
        if (vbs.isEmpty()) {
            active.forEach(c -> done[c] = true);
        }
        for (int i = 0; i < vbs.size(); i++) {
            int c = active.get(i % active.size());
            VariableBinding vb = vbs.get(i);
            if (done[c]) {
                continue;
            }
            if (vb.isException() || vb.getOid().size() <= columns[c].size() || !vb.getOid().startsWith(columns[c])) {
                done[c] = true;
                continue;
            }
            if (vb.getOid().compareTo(last[c]) <= 0) {
                return new TableEvent(this, userObject, RetrievalEvent.STATUS_WRONG_ORDER, null, null);
            }
            OID index = indexOf(vb.getOid(), columns[c]);
            if (upperBound != null && index.compareTo(upperBound) > 0) {
                done[c] = true;
                continue;
            }
            rows.computeIfAbsent(index, k -> new VariableBinding[columns.length])[c] = vb;
            last[c] = vb.getOid();
        }
        return null;
    }

    private static OID indexOf(OID instance, OID column) {
        int[] value = instance.getValue();
        return new OID(Arrays.copyOfRange(value, column.size(), value.length));
    }
}
