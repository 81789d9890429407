package nl.oblano.fth.remote;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import nl.oblano.fth.data.FileType;
import nl.oblano.fth.data.RemoteFileRecord;
import nl.oblano.util.TextUtils;

/**
 * This class parses the lines of a long format remote directory listing.<br>
 * Dates are interpreted with the UTC offset that each line gives after the time.
 */
public final class RemoteListingParser{

    /**
     * Owned by this instance: the constructor sets UTC and setTimeZone changes the zone of this
     * parser only.
     */
    private final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");


    /**
     * Constructor.
     */
    public RemoteListingParser() {
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }


    public void setTimeZone(final TimeZone timeZone) {
        dateFormat.setTimeZone(timeZone);
    }

    /**
     * Parses a line of a listing.
     * @param entry String
     * @return RemoteFileRecord
     * @throws ParseException if the date of the line could not be parsed.
     */
    public RemoteFileRecord parseListingLine(final String entry) throws ParseException {

        final String[] parts = TextUtils.splitWhitespace(entry, 9);
        if(parts.length < 9) {
            return null;
        }

        String name = parts[8];
        String link = null;
        // The current and parent directory entries are skipped and yield null.
        if(name.equals(".") || name.equals("..")) {
            return null;
        }

        // The first character of the mode field gives the type. Any other character leaves the
        // type null.
        FileType fileType = null;
        if(parts[0].startsWith("-")) {
            fileType = FileType.FILE;
        }
        else if(parts[0].startsWith("d")) {
            fileType = FileType.DIRECTORY;
        }
        else if(parts[0].startsWith("l")) {
            fileType = FileType.LINK;
        }
        else if(parts[0].startsWith("b")) {
            fileType = FileType.BLOCK;
        }
        else if(parts[0].startsWith("p")) {
            fileType = FileType.PIPE;
        }
        else if(parts[0].startsWith("c")) {
            fileType = FileType.CHARACTER_DEVICE;
        }
        else if(parts[0].startsWith("s")) {
            fileType = FileType.SOCKET;
        }

        if(fileType == FileType.LINK) {
            // A link shows as "name -> target". For example, "lib -> /usr/lib" gives the name
            // "lib" and the target "/usr/lib". A trailing "->" leaves the target null.
            final int pos = name.indexOf("->");
            if(pos != -1) {
                final int end = pos + "->".length();
                if(end < name.length()) {
                    link = name.substring(end).trim();
                }
                name = name.substring(0, pos).trim();
            }
        }

        final RemoteFileRecord file = new RemoteFileRecord(name, fileType);

        // The type character is dropped, so "drwxr-xr-x" is stored as "rwxr-xr-x".
        file.setPermissions(parts[0].substring(1));
        file.setOwner(parts[2]);
        file.setGroup(parts[3]);
        try {
            // A size that is not a number leaves the size unset instead of rejecting the line.
            file.setSize(Long.parseLong(parts[4]));
        }
        catch(final Exception ignored) {
        }

        // The date, time and offset fields must match yyyy-MM-dd HH:mm:ss and +hhmm (the fraction
        // of the seconds is dropped); otherwise the ParseException reaches the caller.
        file.setLastModifiedTime(parseDate(parts[5] + " " + parts[6], parts[7]).getTime());

        return file;

    }

    private Date parseDate(final String datePortion, final String timePortion) throws ParseException {
        return dateFormat.parse(datePortion.replaceFirst("\\.\\d+$", "") + " " + timePortion);
    }

}
