// Own replacement (stubs/) of an API class this project calls: an input stream over a ByteBuffer
// whose positions are the buffer's absolute positions.
package org.snmp4j.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public class BERInputStream extends InputStream {

    private ByteBuffer buffer;
    private int markedPosition;

    public BERInputStream(ByteBuffer buffer) {
        this.buffer = buffer;
        this.markedPosition = buffer.position();
    }

    public ByteBuffer getBuffer() {
        return buffer;
    }

    /** Replaces the buffer; reading goes on at the new buffer's position. */
    public void setBuffer(ByteBuffer buffer) {
        this.buffer = buffer;
        this.markedPosition = buffer.position();
    }

    /** The absolute position in the buffer. */
    public long getPosition() {
        return buffer.position();
    }

    @Override
    public int read() throws IOException {
        return buffer.hasRemaining() ? buffer.get() & 0xFF : -1;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        if (len == 0) {
            return 0;
        }
        if (!buffer.hasRemaining()) {
            return -1;
        }
        int n = Math.min(len, buffer.remaining());
        buffer.get(b, off, n);
        return n;
    }

    @Override
    public int available() throws IOException {
        return buffer.remaining();
    }

    @Override
    public long skip(long n) throws IOException {
        int k = (int) Math.max(0, Math.min(n, buffer.remaining()));
        buffer.position(buffer.position() + k);
        return k;
    }

    @Override
    public boolean markSupported() {
        return true;
    }

    /** Marks the current position; the mark stays valid however much is read after it. */
    @Override
    public void mark(int readLimit) {
        markedPosition = buffer.position();
    }

    @Override
    public void reset() throws IOException {
        buffer.position(markedPosition);
    }

    @Override
    public void close() throws IOException {
    }
}
