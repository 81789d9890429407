package nl.oblano.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads from a byte array.
 */
public class ByteArrayInput extends InputStream {

    private final byte[] buffer;
    private int position;
    private final int limit;
    private int markPosition;
    private boolean closed;

    /**
     * Covers the whole array; same as offset 0 and length buffer.length.
     */
    public ByteArrayInput(byte[] buffer) {
        this(buffer, 0, buffer.length);
    }

    public ByteArrayInput(byte[] buffer, int offset, int length) {
        // Argument check
        if (buffer == null) {
            throw new NullPointerException();

        }
        else if (offset < 0 || length + offset > buffer.length || length < 0) {
            throw new IndexOutOfBoundsException();

        }

        // Store data
        this.buffer = buffer;

        // Set initial values
        this.position = offset;
        // Exclusive end of the readable range. With offset 2 and length 5, bytes 2 to 6 are read
        // and limit is 7.
        this.limit = offset + length;
        // The mark starts at the offset, so reset() without an earlier mark() goes back to the
        // first byte of the range.
        this.markPosition = offset;
    }

    @Override
    public int read() throws IOException {
        // Check stream open
        if (closed) {
            throw new IOException("Stream closed");
        }

        // Check end of data
        if (position >= limit) {
            return -1;
        }

        // Get and advance
        return (buffer[position++] & 0xff);
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        // Argument check
        if (b == null) {
            throw new NullPointerException();

        }
        else if (off < 0 || len + off > b.length || len < 0) {
            throw new IndexOutOfBoundsException();
        }

        // Check stream open
        if (closed) {
            throw new IOException("Stream closed");
        }

        // Check end of data
        if (position >= limit) {
            return -1;
        }

        // Reduce length to maximum available
        if (len > limit - position) {
            // With limit 10, position 7 and len 5, only 3 bytes are copied and 3 is returned.
            len = limit - position;
        }

        // Copy and advance
        System.arraycopy(buffer, position, b, off, len);
        position += len;

        // Return count
        return len;
    }

    @Override
    public long skip(long n) throws IOException {
        // Check stream open
        if (closed) {
            throw new IOException("Stream closed");
        }

        // Handle values out of range
        if (n <= 0) {
            return 0;
        }
        if (n > limit - position) {
            // Clamping to the remaining count keeps n within int range, so the cast below cannot
            // truncate.
            n = limit - position;
        }

        // Update position
        position += (int) n;
        return n;
    }

    @Override
    public int available() throws IOException {
        if (closed) {
            throw new IOException("Stream closed");
        }
        return limit - position;
    }

    @Override
    public void close() {
        // Only sets the flag. The buffer stays referenced, and later reads, skips and resets throw
        // IOException.
        closed = true;
    }

    @Override
    public synchronized void mark(int readAheadLimit) {
        // Mark position
        markPosition = position;
    }

    @Override
    public synchronized void reset() throws IOException {
        // Check open
        if (closed) {
            throw new IOException("Stream closed");
        }

        // Reset to position at time of last mark
        position = markPosition;
    }

    @Override
    public boolean markSupported() {
        return true;
    }

}
