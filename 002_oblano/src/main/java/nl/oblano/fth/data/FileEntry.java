/*
 * Common view of a local or remote entry used when comparing site trees: a slash-separated path
 * relative to the site base plus three type queries.
 */
package nl.oblano.fth.data;

/**
 * File entry.
 */
public interface FileEntry {

    String getRelativePath();

    boolean isFile();

    boolean isDirectory();

    boolean isLink();

}
