package nl.oblano.atm.editor.lifeevent;

import java.awt.BorderLayout;
import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import nl.oblano.application.ui.Borders;
import nl.oblano.application.ui.SelectionHistory.SelectionEvent;
import nl.oblano.application.widgets.TitledPanel;
import nl.oblano.atm.FamilyTreeDocument;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.Family;
import nl.oblano.atm.data.genealogy.GenealogyEntity;
import nl.oblano.atm.data.genealogy.NoteCategory;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.editor.field.Note;
import nl.oblano.atm.event.RelativeSelectedEvent;
import nl.oblano.messages.EnumLabel;

/**
 * This panel shows and edits one note of a person, or the relationship note of the selected
 * family.
 */
public final class NotePanel extends LifeEventPanel {

    private final NoteCategory noteCategory;
    private final Note noteField;

    public NotePanel(final MainWindow application, final NoteCategory noteCategory) {

        super(application);

        this.noteCategory = noteCategory;
        this.noteField = new Note(application);
        this.noteField.setLineWrap(true);
        this.noteField.setWrapStyleWord(true);

        setLayout(new BorderLayout());
        add(new TitledPanel(new EnumLabel<>(noteCategory), Borders.wrapInScrollPane(this.noteField)),
                BorderLayout.CENTER);

        final List<Class<? extends EventObject>> events = new ArrayList<>();
        events.add(SelectionEvent.class);
        events.add(RelativeSelectedEvent.class);
        events.add(PropertyChangeEvent.class);
        registerListeners(events);

    }

    @Override
    public void handleEvent(final EventObject event) {
        if (event instanceof PropertyChangeEvent evt) {
            if (evt.getSource() == getOwner(getPerson(), getFamily())
                    && evt.getPropertyName().equals(GenealogyEntity.PROPERTY_NOTES)) {
                refresh(getPerson(), getFamily(), UpdateType.REFRESH);
            }
        } else {
            super.handleEvent(event);
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "-" + noteCategory;
    }

    @Override
    protected void refresh(final Person person, final Family family, final UpdateType updateType) {

        if (isSuspended()) {
            return;
        }

        // The relationship note follows the selected family; the other notes follow the person.
        if (updateType != UpdateType.FAMILY || noteCategory == NoteCategory.RELATIONSHIP) {
            reset();
            final GenealogyEntity owner = getOwner(person, family);
            setEnabled(owner != null);
            if (owner != null) {
                this.noteField.setNameList(owner.getNote(noteCategory));
            }
        }
    }

    @Override
    protected void applyEdit(final Person person, final Family family, final Component field) {
        final GenealogyEntity owner = getOwner(person, family);
        // Without an owner there is nothing to write to.
        if (owner == null || !this.noteField.isChanged()) {
            return;
        }
        final FamilyTreeDocument document = getMainFrame();
        document.beginEdit("Edit|Note", owner);
        owner.setNote(noteCategory, this.noteField.getNameList());
        document.endEdit();
    }

    private GenealogyEntity getOwner(final Person person, final Family family) {
        if (noteCategory == NoteCategory.RELATIONSHIP) {
            return person != null ? family : null;
        }
        return person;
    }

}
