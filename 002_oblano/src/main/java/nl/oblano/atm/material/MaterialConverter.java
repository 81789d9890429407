/*
 * Translates between Material, which holds absolute File objects, and SourceMaterial/SourceRecord,
 * which hold MediaPath entries. The translation uses the family tree folders taken once from the
 * application's file handler. toGenealogy and fromGenealogy mirror each other: files map to paths
 * in list order, the title copies across, and text lines travel as a Note.
 */
package nl.oblano.atm.material;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.MediaPath;
import nl.oblano.atm.data.genealogy.Note;
import nl.oblano.atm.data.genealogy.SourceMaterial;
import nl.oblano.atm.data.genealogy.SourceRecord;
import nl.oblano.atm.filter.FamilyTreeFolders;

public final class MaterialConverter extends BaseTool {


    private final MainWindow app;
    private final FamilyTreeFolders folders;

    public MaterialConverter(final MainWindow app) {
        super();
        this.app = app;
        folders = app.getFileHandler().getFolders();
    }

    public SourceMaterial toGenealogy(final Material material) {
        final List<MediaPath> paths = new ArrayList<>();
        for (final File file: material.getFiles()) {
            paths.add(new MediaPath(folders.toRelativePath(file)));
        }
        final SourceRecord sourceRecord = new SourceRecord(paths);
        sourceRecord.setTitle(material.getTitle());
        // No Note is attached for empty text, and fromGenealogy leaves texts empty when the Note
        // is absent, so both directions agree on "no text".
        if (!material.getTexts().isEmpty()) {
            sourceRecord.setNote(new Note(material.getTexts()));
        }
        return new SourceMaterial(sourceRecord);

    }

    public Material fromGenealogy(final SourceRecord sourceRecord) {
        final Material material = new Material();
        for (final MediaPath path: sourceRecord.getMaterials()) {
            material.addFile(folders.getMediaFile(path));
        }
        material.setTitle(sourceRecord.getTitle());
        if (sourceRecord.getNote() != null) {
            material.setTexts(sourceRecord.getNote().getLines());
        }
        return material;
    }

}
