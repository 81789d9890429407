/*
 * Drains an input stream on a daemon thread, collecting each line into a list that callers read
 * once the finished flag turns true.
 */
package nl.oblano.io;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Class for reading an input stream.
 */
public class StreamGobbler extends Thread {

    private final InputStream stream;
    private final List<String> lines;
    /**
     * Volatile so that a thread polling isFinished sees the value written at the end of run.
     */
    private volatile boolean finished;

    public StreamGobbler(final String typeName, final InputStream stream) {
        setName(typeName);
        setDaemon(true);
        this.stream = stream;
        this.lines = new ArrayList<>();
    }

    @Override
    public void run() {
        try (
                final BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
        ) {
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
        } catch (Exception e) {
            // Ignore
        }
        // Set even when reading throws, so a read error ends collection quietly instead of leaving
        // pollers waiting.
        finished = true;
    }

    public List<String> getLines() {
        return lines;
    }

    public boolean isFinished() {
        return finished;
    }

}
