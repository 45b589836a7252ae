/*
 * Represents a decoding failure as a node in the BER tree. It carries the failing position, a
 * message, the bytes involved and the tags that were expected, and it prints as a one-line error
 * instead of the normal node summary.
 */
package com.talvador.smi.ber;

import java.util.List;

/**
 * Error node.
 */
public class BERNodeError extends BERNode {

    private final String errorMessage;
    private final byte[] offendingBytes;
    private final List<Integer> errorExpectedTags;

    public BERNodeError(int position, String errorMessage, byte[] offendingBytes,
                        List<Integer> expectedTags) {
        // Tag -1 and total length 0 mark this as a node with no real ASN.1 element behind it.
        super(-1, position, 0, null, "Error");
        this.errorMessage = errorMessage;
        // The array is copied here and again on every read, so callers cannot change the stored
        // bytes; null becomes an empty array.
        this.offendingBytes = offendingBytes != null ? offendingBytes.clone() : new byte[0];
        this.errorExpectedTags = expectedTags;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public byte[] getOffendingBytes() {
        return offendingBytes.clone();
    }

    public List<Integer> getErrorExpectedTags() {
        return errorExpectedTags;
    }

    @Override
    public String toString() {
        return "ERROR at pos=" + getPos() + ": " + errorMessage;
    }
}
