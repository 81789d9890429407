/*
 * Pastes a Family from the genealogy clipboard into the document's genealogy data as one
 * "Edit|Family|Add" edit. It then selects the partners and children through a PersonsSelectedEvent
 * and opens the husband, or else the wife, in the detail view. The enabled state is recomputed on
 * system clipboard flavor changes and on ApplicationEvent and AccessChangeEvent from the event
 * bus. It needs a locked tree and an available Family flavor but, unlike the fact paste, no
 * selected person.
 */
package nl.oblano.atm.action;

import java.awt.Toolkit;
import java.awt.datatransfer.FlavorEvent;
import java.awt.datatransfer.FlavorListener;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import nl.oblano.application.actions.AppAction;
import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.application.undo.AccessChangeEvent;
import nl.oblano.application.undo.ApplicationEvent;
import nl.oblano.atm.FamilyTreeDocument;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.event.PersonsSelectedEvent;
import nl.oblano.atm.data.general.LinkData;
import nl.oblano.atm.data.genealogy.DatedItem;
import nl.oblano.atm.data.genealogy.Family;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.filter.GenealogyClipboard;
import nl.oblano.event.EventListener;
import nl.oblano.messages.Literals;

/**
 * This class represents the action for pasting a family from the system clipboard.
 */
public final class FamilyPasteAction extends AppAction implements FlavorListener, EventListener {

    private final MainWindow mainWindow;

    public FamilyPasteAction(final MainWindow mainWindow) {

        this.mainWindow = mainWindow;

        setName(Literals.literal("Action|Family|Paste"));

        setActionCommand("FamilyPasteAction");
        setAccelerators(null, mainWindow.getSettings().getShortcut("FamilyPasteAction"));

        final List eventClasses = new ArrayList();
        eventClasses.add(ApplicationEvent.class);
        eventClasses.add(AccessChangeEvent.class);
        mainWindow.getEventBus().registerForTypes(this, eventClasses);

        Toolkit.getDefaultToolkit().getSystemClipboard().addFlavorListener(this);
        setEnabled(false);

    }

    @Override
    public void actionPerformed(final ActionEvent e) {

        final Family family = GenealogyClipboard.getInstance().getFromClipboard(Family.class);

        // A null family means nothing was obtained from the clipboard; the user gets an error and
        // the document is untouched.
        if(family == null) {
            MessageDialogs.showError(this.mainWindow, Literals.literal("Msg|FailedToPasteFamily"));
            return;
        }

        // Give all pasted persons the same creation time
        final DatedItem creationItem = new DatedItem();
        for(final Person p: family.getPartners()) {
            p.setCreationDateTime(creationItem);
        }
        for(final Person p: family.getChildren()) {
            p.setCreationDateTime(creationItem);
        }

        final FamilyTreeDocument document = this.mainWindow.getDocument();

        // The family itself is the subject of the edit, and adding it to the genealogy data is the
        // one change inside it.
        document.beginEdit("Edit|Family|Add", family);
        document.getFamilyTree().getGenealogyData().addFamily(family);
        document.endEdit();

        final List persons = new ArrayList();
        persons.addAll(family.getPartners());
        persons.addAll(family.getChildren());
        // Posted after endEdit, so listeners see the family already in the data; partners come
        // first in the selection, then children.
        this.mainWindow.getEventBus().post(new PersonsSelectedEvent(this, persons));

        if(family.getHusband() != null) {
            this.mainWindow.showPersonWithDetails(family.getHusband(), LinkData.PERSON);
        }
        else {
            this.mainWindow.showPersonWithDetails(family.getWife(), LinkData.PERSON);
        }

    }

    @Override
    public void handleEvent(final EventObject event) {
        updateState();
    }

    @Override
    public void flavorsChanged(final FlavorEvent e) {
        updateState();
    }

    private void updateState() {
        setEnabled(this.mainWindow.isFamilyTreeLocked()
                && GenealogyClipboard.getInstance().isFlavorAvailable(Family.class));
    }

}
