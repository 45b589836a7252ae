// Our own replacement (stubs): the outcome of a request: its response, or null on timeout, or an error.
package org.snmp4j.event;

import java.util.EventObject;

import org.snmp4j.PDU;
import org.snmp4j.smi.Address;

public class ResponseEvent<A extends Address> extends EventObject {

    private final A peerAddress;
    private final PDU request;
    private final PDU response;
    private final Exception error;
    private final long durationNanos;

    /**
     * This stub takes no user object, unlike SNMP4J's ResponseEvent, which also carries the user
     * object passed with the request.
     */
    public ResponseEvent(Object source, A peerAddress, PDU request, PDU response, Exception error,
                         long durationNanos) {
        super(source);
        this.peerAddress = peerAddress;
        this.request = request;
        this.response = response;
        this.error = error;
        this.durationNanos = durationNanos;
    }

    public A getPeerAddress() {
        return peerAddress;
    }

    public PDU getRequest() {
        return request;
    }

    public PDU getResponse() {
        return response;
    }

    public Exception getError() {
        return error;
    }

    public long getDurationNanos() {
        return durationNanos;
    }
}
