/*
 * Marks a point in a BER walk where decoding failed. It carries the message, a copy of the bytes
 * involved and the tags that were expected there, and passes tag -1, length 0 and no value to
 * BERNode.
 */
package com.talvador.smi.ber;

import java.util.List;

public class BERNodeError extends BERNode {
    private final String errorMessage;
    private final byte[] offendingBytes;
    private final List<Integer> expectedTags;

    public BERNodeError(int position, String errorMessage, byte[] offendingBytes, List<Integer> expectedTags) {
        super(-1, position, 0, null, "Error");
        this.errorMessage = errorMessage;
        // A null byte array becomes an empty one, and the clones here and in getOffendingBytes
        // keep callers from changing the stored bytes.
        this.offendingBytes = offendingBytes != null ? offendingBytes.clone() : new byte[0];
        this.expectedTags = expectedTags;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public byte[] getOffendingBytes() {
        return offendingBytes.clone();
    }

    public List<Integer> getErrorExpectedTags() {
        return expectedTags;
    }

    @Override
    public String toString() {
        return "ERROR at pos=" + getPos() + ": " + errorMessage;
    }
}
