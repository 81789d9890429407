package nl.oblano.atm.data.genealogy;

import static nl.oblano.util.Equality.equal;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * This class contains some data of a source.
 */
public final class SourceRecord implements Serializable {

    // List with source paths.
    private final List<MediaPath> materials;

    // Title.
    private String title;

    // Note.
    private Note note;

    // Used for compability with older versions.
    private MediaPath legacyScanPage;

    // Cached reference to the source files.
    private transient String reference;

    /**
     * Constructor.
     * @param mediaPath path to a source file
     */
    public SourceRecord(final MediaPath mediaPath) {
        this(Collections.singletonList(mediaPath));
    }

    /**
     * Constructor.
     * @param materials list with paths of source files
     */
    public SourceRecord(final List<MediaPath> materials) {
        // The list is copied, so later changes to the caller's list do not reach this record. This
        // also makes the single-file constructor's list modifiable here.
        this.materials = new ArrayList<>(materials);
    }

    /**
     * Copy constructor.
     * @param source source to be copied
     */
    public SourceRecord(final SourceRecord source) {
        this.materials = new ArrayList<>(source.materials);
        this.title = source.title;
        if (source.note != null) {
            this.note = new Note(source.note);
        }
        this.legacyScanPage = source.legacyScanPage;
    }

    /**
     * Returns the list with source material.
     * @return the list with source material
     */
    public List<MediaPath> getMaterials() {
        // Returns the live list, so callers change this record through it. A reference that has
        // already been computed is not recomputed after such changes.
        return materials;
    }

    /**
     * Removes the indicated material.
     */
    public void removeMaterial(final MediaPath mediaPath) {
        // Removes only the first equal entry. The cached reference is cleared.
        materials.remove(mediaPath);
        reference = null;
    }

    /**
     * Returns the title of the source. Returns null if there is no title.
     * @return the title of the source
     */
    public String getTitle() {
        return title;
    }

    /**
     * Sets the title of the source.
     * @param title title of the source
     */
    public void setTitle(final String title) {
        this.title = title;
    }

    /**
     * Returns the note of the source.
     * @return the note of the source
     */
    public Note getNote() {
        return note;
    }

    /**
     * Sets the note of the source.
     * @param note note of the source
     */
    public void setNote(final Note note) {
        this.note = note;
    }

    /**
     * This method is used for compatibility with older versions.
     * Returns the file name of the legacy scan page.
     * @return the file name of legacy scan page
     */
    public MediaPath getLegacyScanPage() {
        return legacyScanPage;
    }

    /**
     * This method is used for compatibility with older versions.
     * Sets the file name of the legacy scan page.
     * @param legacyScanPage the file name of the legacy scan page
     */
    public void setLegacyScanPage(final MediaPath legacyScanPage) {
        this.legacyScanPage = legacyScanPage;
    }

    /**
     * Returns the reference to this source.
     * Returns null if no reference is found.
     * @return reference to this source
     */
    public String getReference() {
        // The reference is computed once and then cached. A null result is not cached, so it is
        // computed again on each call while no reference can be derived.
        if (reference == null) {
            // Determine reference.
            if(!materials.isEmpty()) {
                // Every material must lie in the directory of the first one. Otherwise there is no
                // reference.
                String directory = materials.get(0).getDirectory();
                for(MediaPath mp: materials) {
                    if(!mp.getDirectory().equals(directory)) {
                        // All material files should be in the same directory.
                        return null;
                    }
                }
                // Reduces the base names to their longest common prefix. Example: "page-01" and
                // "page-02" give "page-0"; adding "page-12" gives "page-".
                String commonBaseName = null;
                for(MediaPath mp: materials) {
                    if(commonBaseName == null) {
                        commonBaseName = mp.getBaseName();
                    } else {
                        String baseName = mp.getBaseName();
                        // If one name is a prefix of the other, no mismatch is found. The common
                        // name is then cut to the length of the shorter name.
                        for(int i = 0, len = Math.min(commonBaseName.length(), baseName.length()); i < len; i++) {
                            if(commonBaseName.charAt(i) != baseName.charAt(i)) {
                                commonBaseName = commonBaseName.substring(0, i);
                                break;
                            }
                        }
                        if(commonBaseName.length() > baseName.length()) {
                            commonBaseName = baseName;
                        }
                    }
                }
                // Only one trailing dash is removed. Example: "page-" becomes "page".
                if(commonBaseName.endsWith("-")) {
                    // Remove any trailing dash.
                    commonBaseName = commonBaseName.substring(0, commonBaseName.length() - 1);
                }
                // Example: directory "scans" and prefix "page" give "scans/page".
                reference = directory + "/" + commonBaseName;
            }
        }
        return reference;
    }
    
    // Returns true if this source is equal to the parameter.
    @Override
    public boolean equals(final Object o) {
        if(o == this) {
            return true;
        } else if(o instanceof SourceRecord) {
            final SourceRecord s = (SourceRecord)o;
            if(!equal(this.materials, s.materials)) {
                return false;
            } else if(!equal(this.title, s.title)) {
                return false;
            } else if(!equal(this.note, s.note)) {
                return false;
            } else if(!equal(this.legacyScanPage, s.legacyScanPage)) {
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    // Returns a hash code consistent with equals; the note is left out, as Note has no hashCode.
    @Override
    public int hashCode() {
        return Objects.hash(materials, title, legacyScanPage);
    }

    // Returns a string representation of the object.
    @Override
    public String toString() {
        String s = title == null ? "No title" : "Title: " + title;
        s += ", material: " + materials;
        s += ", note: " + note;
        s += ", legacy scan page: " + legacyScanPage;
        return s;
    }

}
