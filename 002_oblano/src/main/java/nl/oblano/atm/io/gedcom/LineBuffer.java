package nl.oblano.atm.io.gedcom;

import java.util.ArrayList;
import java.util.List;

/**
 * Buffer that collects lines of text.
 */
public final class LineBuffer {

    /** The list to which the lines are added. */
    private final List<String> lines;


    /**
     * Creates an empty line buffer.
     */
    public LineBuffer()
    {
        lines = new ArrayList<>();
    }


    /**
     * Appends the specified string to the last line in the buffer.
     * If the buffer is empty, the string is added as a new line.
     * @param line  the string to append
     */
    public void appendToLastLine(final String line)
    {
        // A null line is ignored here, whereas addLine stores it as an empty line.
        if (line != null)
        {
            if (lines.isEmpty())
            {
                lines.add(line);
            }
            else
            {
                final int i = lines.size() - 1;
                final String l = lines.get(i) + line;
                lines.set(i, l);
            }
        }
    }


    /**
     * Adds the specified string to the buffer; null adds an empty line.
     * @param line  the string to add
     */
    public void addLine(final String line)
    {
        if (line != null)
        {
            lines.add(line);
        }
        else
        {
            lines.add("");
        }
    }


    /**
     * Retrieves the lines from the buffer.
     * @return  the lines
     */
    public List<String> getLines()
    {
        // This returns the buffer's own list, so changes made by the caller also change the
        // buffer.
        return lines;
    }

}
