// Own replacement (stubs/) of an API class this project calls: an output stream over a ByteBuffer.
package org.snmp4j.asn1;

import java.io.OutputStream;
import java.nio.ByteBuffer;

public class BEROutputStream extends OutputStream {

    private ByteBuffer buffer;

    /** A stream without a buffer: getBuffer() is null until a buffer is set. */
    public BEROutputStream() {
    }

    public BEROutputStream(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    public ByteBuffer getBuffer() {
        return buffer;
    }

    /** Takes a buffer that already holds the encoded content. */
    public void setFilledBuffer(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    /** Sets the buffer's position to zero and returns the buffer. */
    public ByteBuffer rewind() {
        return buffer.rewind();
    }

    @Override
    public void write(int b) {
        buffer.put((byte) b);
    }
}
