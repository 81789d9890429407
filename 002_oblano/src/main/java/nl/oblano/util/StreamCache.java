package nl.oblano.util;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import nl.oblano.io.ByteArrayInput;

/**
 * This class provides a cache for input streams.
 * Streams are cached as byte arrays.
 */

public class StreamCache {

    /**
     * Soft references let the garbage collector drop cached data under memory pressure. getStream
     * then reads the resource again.
     */
    private final Map<String, SoftReference<byte[]>> cache = new HashMap<>();
    /**
     * A single buffer is reused by every read, so readAndCache must not run concurrently on one
     * instance.
     */
    private final byte[] buffer = new byte[20480];


    public StreamCache() {
        // Empty
    }


    /**
     * Returns an input stream for the specified resource.
     *
     * @param location The URL of the resource.
     * @return The input stream for the resource.
     */

    public InputStream getStream(final URL location) {

        byte[] data = null;
        final SoftReference<byte[]> ref = cache.get(location.toExternalForm());
        if (ref != null) {
            data = ref.get();
        }

        if (data == null) {
            return readAndCache(location);
        } else {
            // Each call gets its own stream over the shared cached array.
            return new ByteArrayInput(data);
        }

    }


    private InputStream readAndCache(final URL location) {

        BufferedInputStream in = null;
        try {
            in = new BufferedInputStream(location.openStream());
            int nrRead;
            int total = 0;
            // Reads until end of stream or until the buffer is full.
            while (total < buffer.length
                && (nrRead = in.read(buffer, total, buffer.length - total)) >= 0) {
                total += nrRead;
            }
            final byte[] bb = new byte[total];
            System.arraycopy(buffer, 0, bb, 0, total);
            // Only resources shorter than the buffer are cached. One of exactly 20480 bytes or
            // more is never cached and is read anew on each call.
            if (total != buffer.length) {
                in.close();
                cache.put(location.toExternalForm(), new SoftReference<>(bb));
                return new ByteArrayInput(bb);
            } else {
                // The remainder is read from the still open stream
                return new SequenceInputStream(new ByteArrayInput(bb), in);
            }
        } catch (final Exception e) {
            if (in != null) {
                try {
                    in.close();
                } catch (final IOException ignored) {
                    // Nothing more to do
                }
            }
            // Any read failure yields null, which callers must check.
            return null;
        }

    }

}
