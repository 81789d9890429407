/*
 * Pastes a portrait from the application clipboard onto the selected person as an undoable edit.
 * The action listens to flavor changes on the system clipboard and to access-change and selection
 * events on the window's event bus. Each of these re-runs updateTooltip, which enables the action
 * only when the tree is locked, a person is selected and a Portrait flavor is available. It starts
 * disabled until the first such event arrives.
 */
package nl.oblano.atm.action;

import java.awt.Toolkit;
import java.awt.datatransfer.FlavorEvent;
import java.awt.datatransfer.FlavorListener;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import nl.oblano.event.EventListener;
import nl.oblano.application.actions.AppAction;
import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.application.ui.SelectionHistory;
import nl.oblano.application.undo.AccessChangeEvent;
import nl.oblano.atm.FamilyTreeDocument;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.Portrait;
import nl.oblano.atm.filter.GenealogyClipboard;
import nl.oblano.messages.MessageKey;
import nl.oblano.messages.Literals;

public final class PortraitPasteAction extends AppAction implements FlavorListener, EventListener {


    private final MainWindow window;


    public PortraitPasteAction(final MainWindow window) {
        this.window = window;
        setName(Literals.literal("Action|Portrait|Paste"));
        setActionCommand("PortraitPasteAction");
        // The shortcut is looked up in the settings under the same key as the action command.
        setAccelerators(null, window.getSettings().getShortcut("PortraitPasteAction"));
        final List<Class<? extends EventObject>> eventTypes = new ArrayList<>();
        eventTypes.add(AccessChangeEvent.class);
        eventTypes.add(SelectionHistory.SelectionEvent.class);
        window.getEventBus().registerForTypes(this, eventTypes);
        // A flavor listener on the system clipboard makes the enabled state follow every clipboard
        // change, not only bus events.
        Toolkit.getDefaultToolkit().getSystemClipboard().addFlavorListener(this);
        setEnabled(false);
    }


    @Override
    public void actionPerformed(final ActionEvent e) {
        final Person person = window.getViewModel().getSelectedPerson();
        // A null result means no portrait could be read from the clipboard, and an error is shown
        // instead.
        final Portrait portrait = GenealogyClipboard.getInstance().getFromClipboard(Portrait.class);
        if(portrait == null) {
            MessageDialogs.showError(
                    window, Literals.literal("Msg|FailedToPastePortrait"));
            return;
        }
        // Check if the portrait is already associated with this person
        for(final Portrait p: person.getPortraits()) {
            // Duplicates are found by equal material, so a second portrait pointing at the same
            // media is reported and no edit is made.
            if(p.getMaterial().equals(portrait.getMaterial())) {
                MessageDialogs.showInformation(
                        window, new MessageKey("Msg|PortraitAlreadyConnected", p.getMaterial()));
                return;
            }
        }
        // Add the portrait to the person
        final FamilyTreeDocument treeDocument = window.getDocument();
        // The edit is opened only after both checks pass, so a refused paste leaves nothing in the
        // edit history.
        treeDocument.beginEdit("Edit|Portrait|Connect", person);
        person.addPortrait(portrait);
        treeDocument.endEdit();
    }


    @Override
    public void handleEvent(final EventObject event) {
        updateTooltip();
    }


    @Override
    public void flavorsChanged(final FlavorEvent e) {
        updateTooltip();
    }


    private void updateTooltip() {
        final Person person = window.getViewModel().getSelectedPerson();
        setEnabled(
                window.isFamilyTreeLocked()
                        && person != null
                        && GenealogyClipboard.getInstance().isFlavorAvailable(Portrait.class)
        );
    }


}
