/*
 * Picks the valid persons whose proband option matches a report type, and reads or writes whole
 * files. Any read or write failure is logged and rethrown as InvalidInputException with a message
 * naming the file. writeTemplate fills a template by replacing each tag in the map, then writes
 * the result through writeFile.
 */
package nl.oblano.atm.reporting;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.messages.MessageKey;
import nl.oblano.messages.Messages;
import nl.oblano.util.InvalidInputException;

/**
 * Reads and writes report files and selects the persons that need a report.
 */
public final class PageWriter extends LoggedReport {

    public PageWriter(final MainWindow app) {
        this.app = app;
    }

    /**
     * Returns the persons that needs a report of the given type.
     * This is determined by the proband options.
     */
    public List<Person> getPersonsFor(final ReportType type) {
        Person.Option option = null;
        // Only the three tree report types map to a proband option. Any other type leaves option
        // null and yields an empty list.
        switch (type) {
            case ANCESTOR_TREE:
                option = Person.Option.PROBAND_ANCESTOR_TREE;
                break;
            case DESCENDANT_TREE:
                option = Person.Option.PROBAND_DESCENDANT_TREE;
                break;
            case GENEALOGY:
                option = Person.Option.PROBAND_GENEALOGY;
                break;
        }
        if (option == null) {
            return Collections.emptyList();
        }

        // With private people shown, every valid person with the option enabled is selected.
        // Otherwise the person must also be public.
        final boolean showPrivate = app.getSettings().getBoolean(
                "Report.General.Show.PrivatePeople");

        final List<Person> selectedPersons = new ArrayList<>();
        final List<Person> allPersons = app.getGenealogyData().getPersons();
        for (final Person person: allPersons) {
            // Invalid persons are skipped whatever their options.
            if (!person.isValid()) {
                continue;
            }
            if (person.isOptionEnabled(option) && (showPrivate || person.isPublic())) {
                selectedPersons.add(person);
            }
        }
        return selectedPersons;
    }

    /**
     * Reads the contents of a file.
     * @param inputFile the file
     */
    public static String readFile(final File inputFile)
            throws InvalidInputException {
        try {
            // Reads the whole file as UTF-8, so an unreadable or malformed file ends in the catch
            // below.
            return Files.readString(inputFile.toPath());
        } catch (final Exception e) {
            logger.error(Messages.getText("Msg|FailedToLoad", inputFile), e);
            throw new InvalidInputException(new MessageKey(
                    "Msg|FailedToLoad", inputFile));
        }
    }

    /**
     * Writes a template file.
     */
    public static void writeTemplate(
            final File templateFile,
            final String templateString,
            final Map<TemplateTag, String> tagMap)
            throws InvalidInputException {
        String string = templateString;
        for (final TemplateTag templateTag: tagMap.keySet()) {
            // String.replace swaps every occurrence, and tags are applied in the map's key order.
            // A value that contains another tag may therefore itself be replaced by a later pass.
            string = string.replace(templateTag.tag(), tagMap.get(templateTag));
        }
        writeFile(templateFile, string);
    }

    /**
     * Writes a file.
     * @param outputFile the file
     * @param string the text
     */
    public static void writeFile(final File outputFile, final String string)
            throws InvalidInputException {
        try {
            // Creates the file, or overwrites an existing one, with the text encoded as UTF-8.
            Files.writeString(outputFile.toPath(), string);
        } catch (final Exception e) {
            logger.error(Messages.getText("Msg|FailedToSave", outputFile), e);
            throw new InvalidInputException(new MessageKey("Msg|FailedToSave", outputFile));
        }
    }

    private final MainWindow app;
}
