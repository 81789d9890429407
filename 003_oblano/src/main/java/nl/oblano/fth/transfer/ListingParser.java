package nl.oblano.fth.transfer;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import nl.oblano.util.ListUtils;
import nl.oblano.fth.data.FileType;
import nl.oblano.fth.data.RemoteFileInfo;

/**
 * A parser of remote file listings.
 * The time information will be expressed in a timezone.
 */
public final class ListingParser {

    /** The date format. */
    private final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");

    /**
     * Creates a listing parser.
     */
    public ListingParser() {
        // Each parser has its own formatter, which starts in UTC; setTimeZone() affects only
        // this instance.
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    public TimeZone getTimeZone() {
        return dateFormat.getTimeZone();
    }

    public void setTimeZone(final TimeZone timeZone) {
        dateFormat.setTimeZone(timeZone);
    }

    /**
     * Fields are read by position: 0 type and permissions, 2 owner, 3 group, 4 size, 5 and 6 the
     * timestamp, 8 the name.
     */
    public RemoteFileInfo parseListing(final String listing) throws ParseException {
        final String[] items = ListUtils.split(listing, 9);
        // A line with fewer than nine fields, such as a two-word header, yields null.
        if ( items.length < 9 ) {
            return null;
        }
        String name = items[8];
        // The self and parent entries yield null, so they never appear in a listing.
        if ( name.equals(".") || name.equals("..") ) {
            return null;
        }
        FileType type = null;
        // The type comes from the first character of the permissions field. An unknown character
        // leaves the type null.
        if ( items[0].startsWith("-") ) {
            type = FileType.FILE;
        } else if ( items[0].startsWith("d") ) {
            type = FileType.DIRECTORY;
        } else if ( items[0].startsWith("l") ) {
            type = FileType.LINK;
        } else if ( items[0].startsWith("b") ) {
            type = FileType.BLOCK;
        } else if ( items[0].startsWith("p") ) {
            type = FileType.PIPE;
        } else if ( items[0].startsWith("c") ) {
            type = FileType.CHARACTER_DEVICE;
        } else if ( items[0].startsWith("s") ) {
            type = FileType.SOCKET;
        }
        if ( type == FileType.LINK ) {
            final int pos = name.indexOf("->");
            if ( pos != -1 ) {
                final int length = "->".length();
                if ( pos + length < name.length() ) {
                    final String await = name.substring(pos + length).trim();
                }
                // For a link only the part before the arrow is kept, so "lib -> /usr/lib" becomes
                // "lib".
                name = name.substring(0, pos).trim();
            }
        }
        final RemoteFileInfo file = new RemoteFileInfo(name, type);
        // The type character is dropped: "drwxr-xr-x" becomes "rwxr-xr-x".
        file.setPermissions(items[0].substring(1));
        file.setOwner(items[2]);
        file.setGroup(items[3]);
        try {
            // A size that is not numeric leaves the size unset instead of failing the line.
            file.setSize(Long.parseLong(items[4]));
        } catch ( final Exception ignored ) {}
        // Fields 5 and 6, joined by a space, must match "yyyy-MM-dd HH:mm:ss" (the fraction of the
        // seconds is dropped) and field 7, the UTC offset, "+hhmm"; otherwise a ParseException is
        // thrown.
        file.setTime(parseDate(items[5] + " " + items[6], items[7]).getTime());
        return file;
    }

    private Date parseDate(final String date, final String time) throws ParseException {
        return dateFormat.parse(date.replaceFirst("\\.\\d+$", "") + " " + time);
    }

}
