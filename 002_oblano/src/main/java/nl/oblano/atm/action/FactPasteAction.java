/*
 * Pastes a FactList from the genealogy clipboard into the selected person as one "Edit|Fact|Add"
 * edit and shows the pasted facts in the fact editor. The enabled state is recomputed whenever the
 * system clipboard's flavors change and whenever the event bus delivers an AccessChangeEvent or
 * SelectionEvent. It requires a locked family tree, a selected person and an available FactList
 * flavor. The action starts disabled and stays so until one of those notifications arrives.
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
import nl.oblano.application.ui.SelectionHistory.SelectionEvent;
import nl.oblano.application.undo.AccessChangeEvent;
import nl.oblano.atm.FamilyTreeDocument;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.general.FactList;
import nl.oblano.atm.data.general.SubjectKind;
import nl.oblano.atm.data.genealogy.Fact;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.filter.GenealogyClipboard;
import nl.oblano.event.EventListener;
import nl.oblano.messages.Literals;

/**
 * This class represents the action for pasting facts from the system clipboard.
 */
public final class FactPasteAction extends AppAction implements FlavorListener, EventListener {

    private final MainWindow mainWindow;

    public FactPasteAction(final MainWindow mainWindow) {

        this.mainWindow = mainWindow;

        setName(Literals.literal("Action|Fact|Paste"));

        setActionCommand("FactPasteAction");
        setAccelerators(null, mainWindow.getSettings().getShortcut("FactPasteAction"));

        final List eventClasses = new ArrayList();
        eventClasses.add(AccessChangeEvent.class);
        eventClasses.add(SelectionEvent.class);
        mainWindow.getEventBus().registerForTypes(this, eventClasses);

        Toolkit.getDefaultToolkit().getSystemClipboard().addFlavorListener(this);
        setEnabled(false);

    }

    @Override
    public void actionPerformed(final ActionEvent e) {

        final Person person = this.mainWindow.getViewModel().getSelectedPerson();

        final FactList factList = GenealogyClipboard.getInstance().getFromClipboard(FactList.class);

        // A null result is reported to the user as an error and nothing in the document is
        // changed.
        if(factList == null) {
            MessageDialogs.showError(this.mainWindow, Literals.literal("Msg|FailedToPasteFact"));
            return;
        }

        // The tree view switches to the miscellaneous kind only once a FactList is in hand.
        this.mainWindow.getTreeView().setKind(SubjectKind.MISCELLANEOUS);

        final FamilyTreeDocument document = this.mainWindow.getDocument();

        document.beginEdit("Edit|Fact|Add", person);
        // All facts are added inside one begin/end pair, so a single undo removes the whole paste.
        for(final Fact fact: factList.getFacts()) {
            person.addFact(fact);
        }
        document.endEdit();

        this.mainWindow.getFactEditor().showFacts(factList.getFacts());

    }

    @Override
    public void handleEvent(final EventObject event) {
        updateState();
    }

    @Override
    public void flavorsChanged(final FlavorEvent e) {
        updateState();
    }

    /**
     * Private and called only from both listeners, so the state follows notifications rather than
     * outside callers.
     */
    private void updateState() {
        setEnabled(this.mainWindow.isFamilyTreeLocked()
                && this.mainWindow.getViewModel().getSelectedPerson() != null
                && GenealogyClipboard.getInstance().isFlavorAvailable(FactList.class));
    }

}
