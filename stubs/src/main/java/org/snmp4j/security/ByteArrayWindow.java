// Our own replacement (stubs): a window of a byte array, e.g. the digest field of a message.
package org.snmp4j.security;

public class ByteArrayWindow {
    private final byte[] value;
    private final int offset;
    private final int length;

    public ByteArrayWindow(byte[] value, int offset, int length) {
        this.value = value;
        this.offset = offset;
        this.length = length;
    }

    public byte get(int index) {
        return value[offset + index];
    }

    public void set(int index, byte b) {
        value[offset + index] = b;
    }

    public int getLength() {
        return length;
    }
}
