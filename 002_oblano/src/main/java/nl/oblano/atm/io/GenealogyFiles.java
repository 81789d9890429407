package nl.oblano.atm.io;

import java.io.File;

import nl.oblano.atm.data.genealogy.FamilyTree;
import nl.oblano.atm.data.genealogy.Project;
import nl.oblano.atm.io.gedcom.ExportSettings;
import nl.oblano.atm.io.gedcom.GedcomFileInfo;
import nl.oblano.atm.io.gedcom.importer.GedcomRecordParser;
import nl.oblano.atm.io.gedcom.sources.MaterialGroupExporter;
import nl.oblano.atm.io.gedcom.reader.RecordParser;
import nl.oblano.atm.io.gedcom.sourcesext.ExtendedMaterialGroupExporter;
import nl.oblano.atm.io.familytree.GedcomWriter;
import nl.oblano.atm.io.familytree.InputParser;
import nl.oblano.messages.MessageKey;
import nl.oblano.messages.Messages;
import nl.oblano.util.AppException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper class to load and save files.
 */
public final class GenealogyFiles {

    private static final Logger logger = LoggerFactory.getLogger(GenealogyFiles.class);

    /**
     * Constructor.
     */
    private GenealogyFiles() {
    }

    /**
     * Loads the given ATM file.
     * @param file the file to load
     * @return the project data
     * @throws AppException if the file could not be loaded
     */
    public static Project loadFile(final File file) throws AppException {
        logger.info(Messages.getText("Info|LoadingFile", file));
        try {
            // An AppException passes through unchanged so its own message reaches the user. Any
            // other exception is wrapped with a message naming the file.
            final InputParser parser = new InputParser();
            return parser.load(file);
        } catch (Exception ex) {
            if (ex instanceof AppException) {
                throw (AppException) ex;
            }
            throw new AppException(new MessageKey("Msg|FailedToLoad", file), ex);
        }
    }

    /**
     * Saves the given project data in an ATM file.
     * @param project the data to save
     * @param version the program version
     * @param file    the file to save to
     * @throws AppException if the document could not be saved
     */
    public static void saveFile(final Project project, final String version, final File file) throws AppException {
        try {
            // Unlike loading, every exception here, AppException included, is wrapped in a
            // failed-to-save message. The info line is logged only after write returns.
            final GedcomWriter writer = new GedcomWriter(project, version, file);
            writer.write();
            logger.info(Messages.getText("Info|DataSavedInFile", file));
        } catch (Exception ex) {
            throw new AppException(new MessageKey("Msg|FailedToSave", file), ex);
        }
    }

    /**
     * Loads the given file.
     * @param file the file to load
     * @param gedcomOptions the gedcom options
     * @return the loaded genealogical data
     * @throws AppException if the file could not be loaded
     */
    public static FamilyTree loadGedcomFile(final File file, final GedcomFileInfo gedcomOptions)
            throws AppException {
        logger.info(Messages.getText("Info|LoadingFile", file));
        try {
            // If the version matches neither case, null is returned.
            FamilyTree familyTree = null;
            switch (gedcomOptions.getVersion()) {
                // GEDCOM 5.5 and 5.5.1 share one parser; 7.0 uses a separate parser.
                case VERSION_5_5, VERSION_5_5_1 -> {
                    familyTree = new GedcomRecordParser(gedcomOptions).importFile(file);
                }
                case VERSION_7_0 -> {
                    familyTree = new RecordParser(gedcomOptions).importFile(file);
                }
            }
            return familyTree;
        } catch (Exception ex) {
            if (ex instanceof AppException) {
                throw (AppException) ex;
            }
            throw new AppException(new MessageKey("Msg|FailedToLoad", file), ex);
        }
    }

    /**
     * Saves the given genealogy file.
     * @param familyTree the genealogy data
     * @param version     the program version
     * @param gedcomOptions the options to use
     * @throws AppException if the document could not be saved
     */
    public static void saveGedcomFile(final FamilyTree familyTree, final String version, final ExportSettings gedcomOptions)
            throws AppException {
        try {
            switch (gedcomOptions.getVersion()) {
                case VERSION_5_5, VERSION_5_5_1 -> {
                    final MaterialGroupExporter writer = new MaterialGroupExporter(familyTree, version, gedcomOptions);
                    writer.export();
                }
                case VERSION_7_0 -> {
                    final ExtendedMaterialGroupExporter writer = new ExtendedMaterialGroupExporter(familyTree, version, gedcomOptions);
                    writer.export();
                }
            }
            // The destination file comes from the export settings, not from a separate parameter.
            logger.info(Messages.getText("Info|DataSavedInFile", gedcomOptions.getFile()));
        } catch (Exception ex) {
            throw new AppException(new MessageKey("Msg|FailedToSave", gedcomOptions.getFile()), ex);
        }
    }

}
