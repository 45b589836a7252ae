// Our own replacement (stubs): the privacy parameters (salt) of a USM message.
package org.snmp4j.security;

public class DecryptParams {
    public byte[] array;
    public int offset;
    public int length;

    public DecryptParams(byte[] array, int offset, int length) {
        this.array = array;
        this.offset = offset;
        this.length = length;
    }

    public DecryptParams() {
    }
}
