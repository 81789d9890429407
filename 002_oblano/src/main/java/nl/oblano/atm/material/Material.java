/*
 * Mutable value holding a title, an ordered list of files and a list of text lines. The lines are
 * joined on demand into one newline-separated string, which is cached until setTexts replaces
 * them. getFiles and getTexts hand out the live lists, while setFiles and setTexts refill those
 * same list objects rather than swapping them. Equality and hashing use title, files and texts,
 * never the cache.
 */
package nl.oblano.atm.material;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import nl.oblano.util.Equality;

public final class Material {

    private String title;
    private final List<File> files;
    private final List<String> texts;
    /**
     * Joined text lines; null means not yet computed. It is reset only in setTexts.
     */
    private transient String textCache;

    public Material() {
        // The cast selects the String constructor, since a bare null would also fit the copy
        // constructor.
        this((String)null);
    }

    public Material(final String title) {
        super();
        this.title = title;
        files = new ArrayList<>();
        texts = new ArrayList<>();
    }

    /**
     * Builds new lists holding the same File and String elements, and leaves the cache empty so it
     * is rebuilt on the first getText.
     */
    public Material(final Material source) {
        title = source.title;
        files = new ArrayList<>(source.files);
        texts = new ArrayList<>(source.texts);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(final String title) {
        this.title = title;
    }

    public void addFile(final File file) {
        files.add(file);
    }

    public void clearFiles() {
        files.clear();
    }

    public List<File> getFiles() {
        return files;
    }

    /**
     * Passing the list that getFiles returns leaves it empty, because that list is cleared before
     * the copy.
     */
    public void setFiles(final List<File> files) {
        this.files.clear();
        this.files.addAll(files);
    }

    /**
     * Replaces only the first position equal to oldFile and keeps the order; if oldFile is absent
     * nothing changes.
     */
    public void replaceFile(final File oldFile, final File newFile) {
        int i = this.files.indexOf(oldFile);
        if (i != -1) {
            this.files.set(i, newFile);
        }
    }

    public List<String> getTexts() {
        return texts;
    }

    public void setTexts(final List<String> texts) {
        this.texts.clear();
        this.texts.addAll(texts);
        textCache = null;
    }

    /**
     * Example: lines "a" and "b" give "a\nb". No lines give an empty string, which is non-null and
     * therefore also cached.
     */
    public String getText() {
        if (textCache == null) {
            textCache = String.join("\n", texts);
        }
        return textCache;
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof Material test) {
            if (!Equality.equal(title, test.title)) {
                return false;
            }
            if (!Equality.equal(files, test.files)) {
                return false;
            }
            //noinspection RedundantIfStatement
            if (!Equality.equal(texts, test.texts)) {
                return false;
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return Objects.hash(title, files, texts);
    }

    @Override
    public String toString() {
        String s;
        if (title == null) {
            s = "No title";
        } else {
            s = "Title: " + title;
        }
        s += ", files: " + files;
        // Calls getText, so printing fills the text cache.
        s += ", text: " + getText();
        return s;
    }

}
