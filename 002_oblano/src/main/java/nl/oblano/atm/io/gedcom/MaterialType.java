/*
 * Classifies a media material by the lower-cased text of its path, checking in turn URL prefixes,
 * image extensions, the document extensions listed here and text document extensions. The first
 * match wins; a path that matches nothing gives MISCELLANEOUS, and a missing material or path
 * gives NONE.
 */
package nl.oblano.atm.io.gedcom;

import nl.oblano.atm.AtmConstants;
import nl.oblano.atm.data.genealogy.MediaPath;

public enum MaterialType {

    URL,
    IMAGE,
    DOCUMENT,
    UNSUPPORTED_DOCUMENT,
    MISCELLANEOUS,
    NONE;

    /**
     * Extensions classed as DOCUMENT; they are tested before the text document extensions, so a
     * suffix in both lists yields DOCUMENT.
     */
    private static final String[] documentExtensions = {".htm", ".html", ".pdf"};

    public static MaterialType fromMaterial(final MediaPath material) {
        if (material != null && material.getPath() != null) {
            // Lower-casing makes the checks case-insensitive, so "Scan.PDF" is a DOCUMENT.
            final String path = material.getPath().toLowerCase();
            if (hasUrlPrefix(path)) {
                return URL;
            } else if (hasImageSuffix(path)) {
                return IMAGE;
            } else if (hasDocumentSuffix(path)) {
                return DOCUMENT;
            } else if (hasUnsupportedSuffix(path)) {
                return UNSUPPORTED_DOCUMENT;
            } else {
                return MISCELLANEOUS;
            }
        } else {
            return NONE;
        }
    }

    private static boolean hasUrlPrefix(final String path) {
        for (final String prefix : AtmConstants.urlPrefixes) {
            if (path.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasImageSuffix(final String path) {
        for (final String extension : AtmConstants.imageExtensions) {
            if (path.endsWith(extension)) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasDocumentSuffix(final String path) {
        for (final String extension : documentExtensions) {
            if (path.endsWith(extension)) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasUnsupportedSuffix(final String path) {
        for (final String extension : AtmConstants.textDocumentExtensions) {
            if (path.endsWith(extension)) {
                return true;
            }
        }
        return false;
    }

}
