package nl.oblano.atm.editor.family;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

import nl.oblano.application.gui.components.ContentPanel;
import nl.oblano.application.util.Borders;
import nl.oblano.application.util.event.Listener;
import nl.oblano.atm.ActionLogger;
import nl.oblano.atm.Application;
import nl.oblano.atm.action.PrimaryNoteActions;
import nl.oblano.atm.action.SecondaryNoteActions;
import nl.oblano.atm.data.genealogy.Family;
import nl.oblano.atm.data.genealogy.NoteOwner;
import nl.oblano.atm.data.genealogy.NoteType;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.general.Size;
import nl.oblano.atm.editor.common.Icons;
import nl.oblano.atm.editor.field.NoteTextArea;
import nl.oblano.atm.event.RelationshipEvent;
import nl.oblano.atm.model.EditActions;
import nl.oblano.text.Text;
import nl.oblano.text.Translator;

/**
 * Class for creating a panel for showing and editing notes.
 */
public class NoteEditPanel extends EditorPanel {

    /**
     * Property names whose change events redraw the note, whatever object fired them.
     */
    private static final List<String> REFRESH_PROPERTIES = new ArrayList<>();

    static {
        REFRESH_PROPERTIES.add("Notes");
        REFRESH_PROPERTIES.add("LifeEventList");
    }

    private final NoteTextArea noteEditor;
    private final PrimaryNoteActions primaryActions;
    private final SecondaryNoteActions secondaryActions;
    /**
     * Kept here too because the base class keeps its own reference private.
     */
    private final Application application;
    private final NoteType noteType;

    private static final Border emptyBorder = new EmptyBorder(0, 0, 0, 0);


    public NoteEditPanel(final Application application, final NoteType noteType) {
        super(application);
        this.application = application;
        this.noteType = noteType;
        final Text title = createHeader(noteType);
        noteEditor = new NoteTextArea(application);
        primaryActions = new PrimaryNoteActions(application, title, noteEditor);
        secondaryActions = new SecondaryNoteActions(application, title, noteEditor);
        final JScrollPane scrollPane = Borders.scrollPane(noteEditor);
        scrollPane.setBorder(emptyBorder);
        final ContentPanel contentPanel = new ContentPanel();
        contentPanel.add(primaryActions);
        contentPanel.add(secondaryActions);
        add(new SectionPanel(title, contentPanel, scrollPane));
        final List<Class<? extends EventObject>> listeners = new ArrayList<>();
        listeners.add(Listener.class);
        listeners.add(PropertyChangeEvent.class);
        // Only relationship notes depend on the current family, so only they listen for
        // relationship changes.
        if (noteType == NoteType.RELATIONSHIP) {
            listeners.add(RelationshipEvent.class);
        }
        registerListeners(listeners);
    }

    @Override
    public void addNotify() {
        // The preferred size follows the font size setting and is applied each time the panel is
        // added to a displayable hierarchy.
        if (application.getFontSize() == Size.SMALL) {
            setPreferredSize(Icons.SMALL_SIZE);
        }
        else {
            setPreferredSize(Icons.LARGE_SIZE);
        }
        super.addNotify();
    }

    @Override
    public void setEnabled(final boolean enabled) {
        super.setEnabled(enabled);
        // Primary note actions also require the application to be editable; secondary actions
        // follow only the enabled flag.
        primaryActions.setEnabled(application.isEditable() && enabled);
        secondaryActions.setEnabled(enabled);
    }

    @Override
    public void setLocked(final boolean locked) {
        super.setLocked(locked);
        // Unlocking does not restore these; they change again at the next setEnabled call.
        if (locked) {
            primaryActions.setEnabled(false);
            secondaryActions.setEnabled(true);
        }
    }

    @Override
    public void handleEvent(final EventObject event) {
        if (event instanceof PropertyChangeEvent) {
            final PropertyChangeEvent propertyChangeEvent = (PropertyChangeEvent)event;
            if (REFRESH_PROPERTIES.contains(propertyChangeEvent.getPropertyName())) {
                updateFields(getPerson(), getFamily(), ChangeType.REFRESH);
            }
        }
        else {
            super.handleEvent(event);
        }
    }

    @Override
    protected void updateFields(final Person person, final Family family, final ChangeType changeType) {
        // Edits are not redrawn while updating; setUpdating(false) triggers a refresh afterwards.
        if (isUpdating()) {
            return;
        }
        // Fields are reset before enabling, so a null person leaves an empty, disabled panel.
        reset();
        setEnabled(person != null);
        if (person == null) {
            return;
        }
        // Set the text of the textEditor.
        switch (noteType) {
            case PERSON:
            case BIRTH:
            case DEATH:
            case INTERNAL:
                noteEditor.setText(person.getNote(noteType));
                break;
            case RELATIONSHIP:
                // A relationship note needs both a family and its relationship. Without them the
                // panel is disabled again and stays empty.
                if (family == null || family.getRelationship() == null) {
                    setEnabled(false);
                }
                else {
                    noteEditor.setText(family.getNote(noteType));
                }
                break;
        }
    }

    @Override
    protected void applyEdit(final Person person, final Family family, final Component component) {
        // Person notes belong to the person, relationship notes to the family. A null owner, such
        // as no family, means nothing is written.
        NoteOwner noteOwner = person;
        if (noteType == NoteType.RELATIONSHIP) {
            noteOwner = family;
        }
        if (noteOwner != null) {
            final ActionLogger dataModel = getDataModel();
            // The edit is logged before the note changes and committed after, the same order as in
            // the other editor panels.
            dataModel.log(EditActions.forNoteType(noteType), noteOwner);
            noteOwner.setNote(noteType, noteEditor.getText());
            dataModel.commit();
        }
    }

    @Override
    public String toString() {
        // The note type is added because several instances of this class exist side by side, for
        // example in debug log lines.
        return getClass().getSimpleName() + "-" + noteType;
    }

    private static Text createHeader(final NoteType noteType) {
        return switch (noteType) {
            case PERSON -> Translator.translate("Header|Person|Note");
            case BIRTH -> Translator.translate("Header|Birth|Note");
            case DEATH -> Translator.translate("Header|Death|Note");
            case INTERNAL -> Translator.translate("Header|Internal|Note");
            case RELATIONSHIP -> Translator.translate("Header|Relationship|Note");
        };
    }

}
