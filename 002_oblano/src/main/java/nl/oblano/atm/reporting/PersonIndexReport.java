/*
 * Writes the person index file with one pipe-separated line for each person, in the order of the
 * given list. Each line holds the person's page file name, a sort name, the GEDCOM-style name, and
 * the date and place of the start and end events. The whole text is built in memory and written in
 * a single call.
 */
package nl.oblano.atm.reporting;

import java.util.List;

import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.general.EraMarker;
import nl.oblano.atm.data.genealogy.LifeEvent;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.PersonName;
import nl.oblano.atm.helpers.Formatter;
import nl.oblano.atm.io.gedcom.GedcomConverter;
import nl.oblano.atm.io.gedcom.PatronymicFormat;
import nl.oblano.util.AppException;

/**
 * Creates the person index.
 */

public final class PersonIndexReport {

    private final MainWindow mainWindow;


    public PersonIndexReport(final MainWindow mainWindow) {
        this.mainWindow = mainWindow;
    }


    /**
     * Each line has seven fields, each followed by "|": file|sort name|formatted name|start
     * date|start place|end date|end place|. An empty list writes an empty file.
     */
    public void writePersonIndex(final List<Person> persons) throws AppException {
        final StringBuilder builder = new StringBuilder();
        for(final Person person: persons) {
            builder.append(ReportType.PERSON_PAGE.getFileName(person));
            builder.append("|");
            final PersonName name = person.getName();
            // The sort name is the full surname, with ", forenames" added when there are
            // forenames. With no surname it falls back to the full name, and then to "-", so this
            // field is never empty.
            if(!name.getSurname().isEmpty()) {
                builder.append(name.getFullSurname());
                if(!name.getForenames().isEmpty()) {
                    builder.append(", ").append(name.getForenames());
                }
            }
            else if(!name.getFullName().isEmpty()) {
                builder.append(name.getFullName());
            }
            else {
                builder.append("-");
            }
            builder.append("|");
            builder.append(GedcomConverter.formatName(name, PatronymicFormat.PART_OF_GIVEN_NAME));
            builder.append("|");
            // A missing event still writes two pipes so that later columns stay aligned. An event
            // with no date or no place leaves that one field empty.
            if(person.getStartEvent() != null) {
                final LifeEvent startEvent = person.getStartEvent();
                if(startEvent.hasDate()) {
                    builder.append(GedcomConverter.formatDate(startEvent.getDate(), EraMarker.STANDARD));
                }
                builder.append("|");
                if(startEvent.hasPlace()) {
                    builder.append(startEvent.getPlace());
                }
                builder.append("|");
            }
            else {
                builder.append("|");
                builder.append("|");
            }
            if(person.getEndEvent() != null) {
                final LifeEvent endEvent = person.getEndEvent();
                if(endEvent.hasDate()) {
                    builder.append(GedcomConverter.formatDate(endEvent.getDate(), EraMarker.STANDARD));
                }
                builder.append("|");
                if(endEvent.hasPlace()) {
                    builder.append(endEvent.getPlace());
                }
                builder.append("|");
            }
            else {
                builder.append("|");
                builder.append("|");
            }
            builder.append(Formatter.NEWLINE);
        }
        PageWriter.writeFile(mainWindow.getFileHandler().getFolders().getGendexFile(), builder.toString());
    }

}
