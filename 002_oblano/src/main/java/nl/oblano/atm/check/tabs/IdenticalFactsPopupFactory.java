/*
 * Fills a grouped person table with one row per given person, all carrying the same fact, and
 * supplies a popup to open a person or act on the shared fact. addFactEntries derives a
 * description, an info text and a period text from the fact once and reuses them for every row it
 * adds. createMouseListener builds the menu once and caches it.
 */
package nl.oblano.atm.check.tabs;

import java.util.List;

import nl.oblano.application.swing.components.ActionPopupMenu;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.general.LinkData;
import nl.oblano.atm.data.genealogy.Fact;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.facts.model.ActionMouseListener;
import nl.oblano.atm.facts.model.PersonRow;
import nl.oblano.atm.facts.model.RecordPopupListener;
import nl.oblano.atm.facts.model.RecordTable;
import nl.oblano.atm.facts.model.TableConfig;
import nl.oblano.atm.gui.tables.check.actions.OpenPersonAction;
import nl.oblano.atm.gui.tables.check.actions.SharedFactAction;
import nl.oblano.atm.text.EventTexts;
import nl.oblano.messages.EnumLabel;
import nl.oblano.messages.FormattedMessage;
import nl.oblano.messages.PlainText;
import nl.oblano.messages.Translatable;

public final class IdenticalFactsPopupFactory extends TableConfig<PersonRow> {

    private RecordPopupListener popup;

    public IdenticalFactsPopupFactory() {
        super("IdenticalFacts");
        setGrouped(true);
    }

    @Override
    public ActionMouseListener createMouseListener(final MainWindow app, final RecordTable<PersonRow> entries) {

        // The listener is cached after the first call, and later arguments are ignored.
        if(popup == null) {
            final OpenPersonAction openPerson = new OpenPersonAction(app, entries);
            final ActionPopupMenu popupMenu = new ActionPopupMenu();
            popupMenu.add(openPerson);
            popupMenu.add(new SharedFactAction(app, entries));
            popup = new RecordPopupListener(popupMenu, openPerson);
        }
        return popup;
    }

    public void addFactEntries(final List<Person> persons, final Fact fact) {
        final Object name;
        // Typed facts are labelled by their type, while MISCELLANEOUS facts use their category
        // instead.
        if(fact.getType() != Fact.Type.MISCELLANEOUS) {
            name = new EnumLabel<>(fact.getType());
        } else {
            name = fact.getCategory();
        }
        // Placeholder {0} gets the label and {1} the person count, so three persons give '<label>
        // (3)'. An empty list gives '(0)' and adds no rows.
        final FormattedMessage targetDescription = new FormattedMessage("{0} ({1})", name, persons.size());

        String info = fact.getData();
        // The note text is used only when the fact has no data. Its line breaks become spaces so
        // it fits one table cell.
        if(info == null && fact.getNote() != null) {
            info = fact.getNote().getText().replace("\n", " ");
        }
        // Texts over 80 characters keep their first 79 characters plus '...', so 100 characters
        // become 82. A text of exactly 80 stays untouched.
        if(info != null && info.length() > 80) {
            info = info.substring(0, 79) + "...";
        }
        final Translatable eventInfo;
        if(fact.getPeriod() != null) {
            eventInfo = EventTexts.formatPeriod(fact.getPeriod());
        } else {
            eventInfo = PlainText.EMPTY;
        }

        for(final Person person : persons) {
            final PersonRow entry = new PersonRow(person, targetDescription, info, eventInfo, fact.getSource(), fact);
            // Each row gets its own LinkData, built from the shared fact.
            entry.setLinkData(new LinkData(fact));
            addRow(entry);
        }

    }

}
