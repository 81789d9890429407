/*
 * Type column value that picks a translatable label from the entry type, and for entries other
 * than directories and links from the file name's extension. It then sorts directories first and
 * the rest by label text.
 */
package nl.oblano.fth.data;

import java.util.Map;
import java.util.TreeMap;

import nl.oblano.io.FileUtils;
import nl.oblano.messages.Literals;
import nl.oblano.messages.MessageKey;
import nl.oblano.messages.Translatable;

/**
 * The file type label, sorted with directories first.
 */
public final class FileTypeLabel implements Comparable {

    private static final Translatable folderText = Literals.literal("FileType|Folder");
    private static final Translatable fileText = Literals.literal("FileType|File");
    private static final Translatable linkText = Literals.literal("FileType|Link");
    private static final Translatable cmdText = Literals.literal("FileType|CMD");
    private static final Translatable docText = Literals.literal("FileType|DOC");
    private static final Translatable docxText = Literals.literal("FileType|DOCX");
    private static final Translatable exeText = Literals.literal("FileType|EXE");
    private static final Translatable htmText = Literals.literal("FileType|HTM");
    private static final Translatable htmlText = Literals.literal("FileType|HTML");
    private static final Translatable odtText = Literals.literal("FileType|ODT");
    private static final Translatable pdfText = Literals.literal("FileType|PDF");
    private static final Translatable rtfText = Literals.literal("FileType|RTF");
    private static final Translatable xmlText = Literals.literal("FileType|XML");

    /**
     * Keys are uppercase and TreeMap lookups are case-sensitive, which is why the constructor
     * uppercases the extension first.
     */
    private static final Map<String, Translatable> extensionTexts = new TreeMap<>();

    static {
        extensionTexts.put("CMD", cmdText);
        extensionTexts.put("DOC", docText);
        extensionTexts.put("DOCX", docxText);
        extensionTexts.put("EXE", exeText);
        extensionTexts.put("HTM", htmText);
        extensionTexts.put("HTML", htmlText);
        extensionTexts.put("ODT", odtText);
        extensionTexts.put("PDF", pdfText);
        extensionTexts.put("RTF", rtfText);
        extensionTexts.put("XML", xmlText);
    }

    private final FileType fileType;
    private Translatable label;

    public FileTypeLabel(final String fileName, final FileType fileType) {
        this.fileType = fileType;
        if (fileType == FileType.DIRECTORY) {
            this.label = folderText;
        } else if (fileType == FileType.LINK) {
            this.label = linkText;
        } else {
            // Example: an extension of "pdf" becomes "PDF" and maps to pdfText. "zip" becomes
            // "ZIP", is absent from the table, and gets a MessageKey with "ZIP" passed along. A
            // null extension gives the generic file label.
            final String extension = FileUtils.extensionOf(fileName);
            if (extension == null) {
                this.label = fileText;
            } else {
                final String key = extension.toUpperCase();
                this.label = extensionTexts.get(key);
                if (this.label == null) {
                    this.label = new MessageKey("FileType|Unknown", key);
                }
            }
        }
    }

    public int compareTypes(final FileTypeLabel type) {
        if (this.fileType == FileType.DIRECTORY && type.fileType != FileType.DIRECTORY) {
            return -1;
        } else if (this.fileType != FileType.DIRECTORY && type.fileType == FileType.DIRECTORY) {
            return 1;
        } else {
            // Labels are compared by their toString text, so ordering follows the displayed
            // wording; links and files interleave by that text.
            return this.label.toString().compareTo(type.label.toString());
        }
    }

    @Override
    public String toString() {
        // The leading space pads the displayed cell; compareTypes uses the label text without it.
        return " " + this.label.toString();
    }

    @Override
    public int compareTo(final Object o) {
        return compareTypes((FileTypeLabel)o);
    }

}
