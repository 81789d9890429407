/*
 * Keeps its enabled state in step with two sources, AccessChangeEvent on the window's event bus
 * and flavor changes on the system clipboard, and both lead to updateState. When run, it takes a
 * Person from the GenealogyClipboard and stamps it with a fresh creation date. It then adds the
 * person to the genealogy data inside a document edit and shows that person.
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
import nl.oblano.atm.FamilyTreeDocument;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.DatedItem;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.filter.GenealogyClipboard;
import nl.oblano.event.EventListener;
import nl.oblano.messages.Literals;

/**
 * Pastes a person from the genealogy clipboard as a new person without relatives. Enablement
 * follows access changes and the system clipboard.
 */
public final class PersonPasteAction extends AppAction implements FlavorListener, EventListener {

    private final MainWindow window;

    public PersonPasteAction(final MainWindow window) {
        this.window = window;
        setName(Literals.literal("Action|Person|Paste"));
        setActionCommand("PersonPasteAction");
        setAccelerators(null, window.getSettings().getShortcut("PersonPasteAction"));

        final List<Class<? extends EventObject>> eventClasses = new ArrayList<>();
        eventClasses.add(AccessChangeEvent.class);
        window.getEventBus().registerForTypes(this, eventClasses);
        Toolkit.getDefaultToolkit().getSystemClipboard().addFlavorListener(this);
        // Stays disabled until the first event or clipboard change.
        setEnabled(false);
    }

    @Override
    public void actionPerformed(final ActionEvent event) {
        // A null result means no Person could be taken from the clipboard. An error message is
        // shown, and no edit is opened, so the document stays unchanged.
        final Person person = GenealogyClipboard.getInstance().getFromClipboard(Person.class);
        if (person == null) {
            MessageDialogs.showError(window, Literals.literal("Msg|FailedToPastePerson"));
            return;
        }
        // The pasted person is a new person with its own creation date/time
        person.setCreationDateTime(new DatedItem());
        final FamilyTreeDocument document = window.getDocument();
        document.beginEdit("Edit|Person|Add", person);
        document.getFamilyTree().getGenealogyData().addPerson(person);
        document.endEdit();
        // The person is shown only after endEdit, so the window displays someone who is already
        // part of the genealogy data.
        window.showPerson(person);
    }

    @Override
    public void handleEvent(final EventObject event) {
        updateState();
    }

    @Override
    public void flavorsChanged(final FlavorEvent event) {
        updateState();
    }

    private void updateState() {
        // Enabled only when the window reports the family tree as locked and the clipboard offers
        // a Person flavor; either condition alone leaves the action disabled.
        setEnabled(window.isFamilyTreeLocked()
                && GenealogyClipboard.getInstance().isFlavorAvailable(Person.class));
    }

}
