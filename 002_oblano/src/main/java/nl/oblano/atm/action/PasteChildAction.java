/*
 * Pastes a person from the genealogy clipboard as a child of the selected person through the
 * inherited connect in ADD_CHILD mode. The enabled state is recomputed by updateTooltip whenever
 * the event bus delivers an access change or selection event, or the system clipboard's flavors
 * change. It requires a locked family tree, a selected person and a Person flavor on the
 * clipboard.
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
import nl.oblano.application.undo.AccessChangeEvent;
import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.application.ui.SelectionHistory;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.DatedItem;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.filter.GenealogyClipboard;
import nl.oblano.messages.Literals;

public final class PasteChildAction extends ParentChildAction
        implements FlavorListener, EventListener {

    private final MainWindow window;

    public PasteChildAction(final MainWindow window) {
        super(window, ParentChildAction.ConnectionMode.ADD_CHILD);
        this.window = window;
        setName(Literals.literal("Action|Child|Paste"));
        setActionCommand("ChildPasteAction");
        setAccelerators(null, window.getSettings().getShortcut("ChildPasteAction"));

        // Only these two event types reach handleEvent through the bus.
        final List<Class<? extends EventObject>> eventClasses = new ArrayList<>();
        eventClasses.add(AccessChangeEvent.class);
        eventClasses.add(SelectionHistory.SelectionEvent.class);
        window.getEventBus().registerForTypes(this, eventClasses);

        Toolkit.getDefaultToolkit().getSystemClipboard().addFlavorListener(this);
        // The action starts disabled until the first event or flavor change calls updateTooltip.
        setEnabled(false);
    }

    @Override
    public void actionPerformed(final ActionEvent event) {
        final Person child = GenealogyClipboard.getInstance().getFromClipboard(Person.class);
        // A null result means the clipboard content could not be read as a Person.
        if (child == null) {
            MessageDialogs.showError(window, Literals.literal("Msg|FailedToPastePerson"));
            return;
        }

        // Give the child a new own creation date/time
        child.setCreationDateTime(new DatedItem());

        // Add child to family
        final Person person = window.getViewModel().getSelectedPerson();
        connect(person, child);
    }

    @Override
    public void handleEvent(final EventObject event) {
        updateTooltip();
    }

    @Override
    public void flavorsChanged(final FlavorEvent event) {
        updateTooltip();
    }

    /**
     * Sets only the enabled state, from the three conditions combined with short-circuit
     * evaluation.
     */
    private void updateTooltip() {
        setEnabled(window.isFamilyTreeLocked() && window.getViewModel().getSelectedPerson() != null &&
                GenealogyClipboard.getInstance().isFlavorAvailable(Person.class));
    }

}
