package nl.oblano.atm.action;

import java.awt.event.ActionEvent;

import nl.oblano.application.ui.IconFactory;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.messages.Translator;

/**
 * Deletes the selected child through the shared person deletion. Unlike most child actions, it
 * acts on the child rather than on the selected person.
 */
public final class DeleteChildAction extends AbstractPersonDeleteAction {

    private final MainWindow window;

    public DeleteChildAction(final MainWindow window) {
        super(window);
        this.window = window;
        setName(Translator.literal("Action|Child|Delete"));
        setTooltip(Translator.literal("Action|Child|Delete"));
        setIcons(IconFactory.IconType.PERSON_DELETE);
        setActionCommand("ChildDeleteAction");
        setAccelerators(null, window.getSettings().getShortcut("ChildDeleteAction"));
    }

    @Override
    public void actionPerformed(final ActionEvent event) {
        // Get the child to be deleted
        final Person child = window.getViewModel().getSelectedChild();

        // Delete child
        deletePerson(child);
    }

}
