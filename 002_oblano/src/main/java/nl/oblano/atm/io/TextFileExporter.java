/*
 * Writes the persons of the open family tree that pass a PersonFilter to a delimited text file,
 * sorted by name, after a header line and a blank line. export creates the busy dialog, starts an
 * ExportWorker, shows the dialog, then waits on the worker and reports success or the failure
 * cause. The worker gathers, formats and writes the lines off the event thread, and its done()
 * hides the shared progress dialog. PersonLineFormatter turns one person into one line: id, name,
 * sex, event columns, parents, partners, creation and change dates and a research flag.
 */
package nl.oblano.atm.io;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

import nl.oblano.application.dialog.BusyDialog;
import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.atm.AtmConstants;
import nl.oblano.atm.FamilyTreeDocument;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.DatedItem;
import nl.oblano.atm.data.genealogy.Family;
import nl.oblano.atm.data.genealogy.MarriageBanns;
import nl.oblano.atm.data.genealogy.LifeEvent;
import nl.oblano.atm.data.genealogy.Divorce;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.Relationship;
import nl.oblano.atm.data.general.DateSigns;
import nl.oblano.atm.data.general.DelimiterType;
import nl.oblano.atm.helpers.Formatter;
import nl.oblano.atm.filter.PersonComparators;
import nl.oblano.atm.person.list.PersonFilter;
import nl.oblano.messages.Literals;
import nl.oblano.messages.MessageKey;
import nl.oblano.messages.Messages;
import nl.oblano.util.AppException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class with code to export a text file.
 */
public final class TextFileExporter {

    private static final Logger LOG = LoggerFactory.getLogger(TextFileExporter.class);

    // The parent window
    private final MainWindow parent;

    // The progress dialog shown while exporting
    private BusyDialog progressDialog;


    /**
     * Creates the exporter.
     * @param parent the parent window
     */
    public TextFileExporter(final MainWindow parent) {
        this.parent = parent;
    }


    /**
     * Writes the given file.
     * @param file the file to write
     * @param delimiter the type of delimiter to use
     * @param filter the filter to decide which person records to write
     */
    public void export(final File file, final DelimiterType delimiter, final PersonFilter filter) {
        // The dialog is created before the worker starts so that done() always has a dialog to
        // hide.
        createProgressDialog();
        ExportWorker exportWorker = new ExportWorker(file, delimiter, filter);
        exportWorker.execute();
        // Shown right after execute; done() hides it again when doInBackground ends, whether it
        // returned or threw.
        progressDialog.setVisible(true);
        try {
            // get() waits for the worker and rethrows anything doInBackground threw, such as the
            // AppException for a failed write, wrapped in an ExecutionException, so the saved
            // message appears only after a successful write.
            exportWorker.get();
            MessageDialogs.showInformation(parent, Literals.literal("Msg|FileSaved"));
        } catch(ExecutionException ex) {
            // The cause is unwrapped so the log and the dialog show the original AppException or
            // runtime error instead of the wrapper.
            LOG.error(Messages.getText("Msg|UnexpectedError"), ex.getCause());
            MessageDialogs.showException(parent, ex.getCause());
        } catch(InterruptedException ignored) {
            // ignored
        }
    }


    // Creates the progress dialog.
    private void createProgressDialog() {
        progressDialog = MessageDialogs.getBusyDialog(parent, Literals.literal("Progress|SavingData"));
    }


    /**
     * Worker class to write a file.
     */
    private final class ExportWorker extends SwingWorker<Object, Object> {
        private final File file;
        private final DelimiterType delimiter;
        private final PersonFilter filter;

        ExportWorker(final File file, final DelimiterType delimiter, final PersonFilter filter) {
            this.file = file;
            this.delimiter = delimiter;
            this.filter = filter;
        }

        @Override
        protected Object doInBackground() throws AppException {

            // Collect the data
            FamilyTreeDocument document = parent.getDocument();
            // Only persons accepted by the filter are kept; with a filter that accepts nobody the
            // file still gets the header and blank line.
            List<Person> persons = new ArrayList<>();
            for(Person person: document.getFamilyTree().getGenealogyData().getPersons()) {
                if(filter.acceptsPerson(person)) {
                    persons.add(person);
                }
            }
            // Sorting happens before formatting, so the file order is the name order, not the
            // order of the genealogy data.
            PersonComparators.sortByName(persons);

            // Collect all lines to export
            final String[] headers = {
                    Messages.getText("Header|Id"),
                    Messages.getText("Header|Name"),
                    Messages.getText("Header|Sex"),
                    Messages.getText("Header|Birth"),
                    Messages.getText("Header|Baptism"),
                    Messages.getText("Header|Death"),
                    Messages.getText("Header|Burial") + " / " + Messages.getText("Text|Event|Cremation"),
                    Messages.getText("Header|Parents"),
                    Messages.getText("Header|Partners"),
                    Messages.getText("Header|Added"),
                    Messages.getText("Header|Changed"),
                    Messages.getText("Header|Research")
            };
            // Every header is followed by the delimiter, so with delimiter ";" the line reads
            // h1;h2;...;h12; and ends in a trailing delimiter that the person lines do not have.
            String headerLine = "";
            for(String s: headers) {
                headerLine += s + delimiter.getDelimiter();
            }
            List<String> lines = new ArrayList<>();
            lines.add(headerLine);
            // The empty line separates the header from the person lines.
            lines.add("");
            for(Person person: persons) {
                lines.add(PersonLineFormatter.formatPerson(person, delimiter.getDelimiter()));
            }

            // Write the file
            try {
                // Without a charset Files.write uses UTF-8, puts the line separator after each
                // element and creates or truncates the file.
                Files.write(file.toPath(), lines);
            } catch(Exception ex) {
                // Wrapping the failure in an AppException naming the file lets export show a
                // message that names the file through the ExecutionException handler.
                throw new AppException(new MessageKey("Msg|FailedToSave", file), ex);
            }

            // Add the file to the recent files
            parent.getRecentFiles().addFile("TextFile", file);

            return null;
        }

        @Override
        protected void done() {
            // Runs on the Swing event thread once the background work has finished or failed.
            progressDialog.setVisible(false);
        }
    }


    /**
     * Class to format a person record for line.
     */
    private static class PersonLineFormatter {

        /**
         * Returns the given person record as one line.
         * @param person the person info
         * @param delimiter the delimiter to use between the fields
         * @return one line with the given person and the given delimiter
         */
        public static String formatPerson(final Person person, final String delimiter) {
            // Only the name is checked for the delimiter here; the id and the sex symbol are added
            // as they are.
            String person_s = person.getId() + delimiter + quoteIfContains(person.toString(), delimiter) + delimiter +
                    person.getSex().getSymbol();
            // Add the events:
            for(Class<? extends LifeEvent> type: AtmConstants.recordClasses) {
                // The delimiter is added before each event column even when the event is missing,
                // so column positions stay the same for every person.
                person_s += delimiter;
                LifeEvent lifeEvent = person.getLifeEvent(type);
                // An event with neither date nor description leaves its column empty instead of
                // showing a bare label.
                if(lifeEvent != null && lifeEvent.hasDateOrDescription()) {
                    person_s += quoteIfContains(Formatter.formatEventShort(lifeEvent, DateSigns.PLAIN_SIGN), delimiter);
                }
            }
            // Add the parents:
            String parents = "";
            // Without a parent family the column stays empty; with one, an unknown parent shows as
            // "?", for example a known husband and missing wife give "Name & ?".
            if(person.getParentFamily() != null) {
                Person husband = person.getParentFamily().getHusband();
                Person wife = person.getParentFamily().getWife();
                parents += husband != null ? husband.toString() : "?";
                parents += " & ";
                parents += wife != null ? wife.toString() : "?";
            }
            person_s += delimiter + quoteIfContains(parents, delimiter);
            // Add the partnerships:
            String partnerships = "";
            // Partnership texts are joined with " / ", and empty ones (no partner and no shown
            // events) are skipped so no stray separators appear.
            for(Family partnership: person.getPartnerFamilies()) {
                String relation_s = formatPartnership(person, partnership);
                if(!relation_s.isEmpty()) {
                    if(!partnerships.isEmpty()) {
                        partnerships += " / ";
                    }
                    partnerships += relation_s;
                }
            }
            person_s += delimiter + quoteIfContains(partnerships, delimiter);
            // Add the dates/answers:
            person_s += delimiter + toDisplayString(person.getCreationDateTime());
            person_s += delimiter + toDisplayString(person.getChangeDateTime());
            // The research option becomes "+" when set and "-" otherwise.
            person_s += delimiter + flagSymbol(person.isOptionEnabled(Person.Option.RESEARCH));
            return person_s;
        }

        // Returns the given family as a text.
        private static String formatPartnership(final Person person, final Family partnership) {
            String partnership_s = "";
            // A partnership with no partner still yields its events, so the text can start with "
            // (".
            Person partner = partnership.getPartnerOf(person);
            if(partner != null) {
                partnership_s += partner;
            }
            String events_s = "";
            // Only the relation event types listed in AtmConstants.relationClasses are looked at,
            // in that list's order.
            for(Class<? extends LifeEvent> type: AtmConstants.relationClasses) {
                LifeEvent lifeEvent = partnership.getLifeEvent(type);
                if(lifeEvent != null && lifeEvent.hasDateOrDescription()) {
                    if(events_s.length() > 0) {
                        events_s += ", ";
                    }
                    // The label key from lifeEventLabel is filled in with the short event text,
                    // and the results are joined with ", ".
                    events_s += Messages.getText(lifeEventLabel(lifeEvent),
                            Formatter.formatEventShort(lifeEvent, DateSigns.PLAIN_SIGN));
                }
            }
            if(events_s.length() > 0) {
                // Events go in brackets after the partner, for example "Partner (married 1901,
                // divorced 1910)" with translated labels.
                partnership_s += " (" + events_s.trim() + ")";
            }
            return partnership_s;
        }

        // Returns the given text quoted if necessary.
        private static String quoteIfContains(final String text, final String delimiter) {
            // Quoting wraps the text as it is: with delimiter "," the text "Doe, John" becomes
            // "\"Doe, John\"", and a text without the delimiter is returned unchanged.
            if(text.contains(delimiter)) {
                return "\"" + text + "\"";
            } else {
                return text;
            }
        }

        // Returns the label for the given life event.
        private static String lifeEventLabel(final LifeEvent lifeEvent) {
            // A Relationship of type MARRIAGE gets the married label; every other relationship
            // type gets the general relationship label.
            if(lifeEvent instanceof Relationship) {
                Relationship pas = (Relationship)lifeEvent;
                if(pas.getType() == Relationship.Type.MARRIAGE) {
                    return "Text|Married";
                } else {
                    return "Text|Relationship";
                }
            } else if(lifeEvent instanceof MarriageBanns) {
                return "Text|MarriageBanns";
            } else if(lifeEvent instanceof Divorce) {
                return "Text|Divorced";
            } else {
                return null;
            }
        }

        // Returns the given 'datedItem' as a string for user display.
        private static String toDisplayString(final DatedItem datedItem) {
            // A missing creation or change date gives an empty column.
            if(datedItem == null) {
                return "";
            } else {
                return datedItem.toString();
            }
        }

        // Returns the plus or min symbol.
        private static String flagSymbol(final boolean flag) {
            if(flag) {
                return "+";
            } else {
                return "-";
            }
        }
    }

}
