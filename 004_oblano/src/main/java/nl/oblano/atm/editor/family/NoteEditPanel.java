/*
 * Panel for one note category. It shows the person's note, or for RELATIONSHIP the partner
 * family's note, in a Note editor with a modify action and a show action. Selection and property
 * change events are registered for every category; relationship notes also register relative
 * selection events. Property changes named in REFRESH_PROPERTIES reload the editor from the
 * current person and family. An edit writes the whole editor text to the owning person or family
 * between beginEdit and endEdit on the document.
 */
package nl.oblano.atm.editor.family;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

import nl.oblano.application.swing.components.TooltipPanel;
import nl.oblano.application.ui.Borders;
import nl.oblano.application.ui.SelectionHistory.SelectionEvent;
import nl.oblano.application.widgets.LightToolButton;
import nl.oblano.atm.FamilyTreeDocument;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.action.ModifyNoteAction;
import nl.oblano.atm.action.ShowNoteAction;
import nl.oblano.atm.data.genealogy.Family;
import nl.oblano.atm.data.genealogy.GenealogyEntity;
import nl.oblano.atm.data.genealogy.NoteCategory;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.general.Size;
import nl.oblano.atm.ui.ButtonIcons;
import nl.oblano.atm.editor.field.Note;
import nl.oblano.atm.editor.lifeevent.LifeEventPanel;
import nl.oblano.atm.event.RelativeSelectedEvent;
import nl.oblano.atm.filter.HelpKeys;
import nl.oblano.messages.Translatable;
import nl.oblano.messages.Literals;

/**
 * Class for creating a panel for showing and editing notes.
 */
public class NoteEditPanel extends LifeEventPanel {

    /**
     * Matched against the property name only, whatever the source of the event.
     */
    private static final List<String> REFRESH_PROPERTIES = new ArrayList<>();

    static {
        REFRESH_PROPERTIES.add("Notes");
        REFRESH_PROPERTIES.add("LifeEventList");
    }

    private final Note noteEditor;
    private final ModifyNoteAction primaryActions;
    private final ShowNoteAction secondaryActions;
    private final MainWindow application;
    private final NoteCategory noteType;

    private static final Border emptyBorder = new EmptyBorder(0, 0, 0, 0);


    public NoteEditPanel(final MainWindow application, final NoteCategory noteType) {
        super(application);
        this.application = application;
        this.noteType = noteType;
        // The same header serves as section title and is passed to both actions.
        final Translatable title = createHeader(noteType);
        noteEditor = new Note(application);
        primaryActions = new ModifyNoteAction(application, title, noteEditor);
        secondaryActions = new ShowNoteAction(application, title, noteEditor);
        final JScrollPane scrollPane = Borders.wrapInScrollPane(noteEditor);
        scrollPane.setBorder(emptyBorder);
        final TooltipPanel contentPanel = new TooltipPanel(new MigLayout("insets 0"));
        contentPanel.add(new LightToolButton(primaryActions));
        contentPanel.add(new LightToolButton(secondaryActions));
        add(new SectionPanel(title, contentPanel, scrollPane));
        final List<Class<? extends EventObject>> listeners = new ArrayList<>();
        listeners.add(SelectionEvent.class);
        listeners.add(PropertyChangeEvent.class);
        // Only the relationship category depends on which relative is selected, so only it
        // registers for that event.
        if (noteType == NoteCategory.RELATIONSHIP) {
            listeners.add(RelativeSelectedEvent.class);
        }
        registerListeners(listeners);
    }

    @Override
    public void addNotify() {
        // The preferred size follows the screen layout setting and is applied each time the panel is
        // added to a displayable hierarchy.
        if (application.getScreenLayout() == Size.SMALL) {
            setPreferredSize(ButtonIcons.dialogSize);
        }
        else {
            setPreferredSize(ButtonIcons.wideDialogSize);
        }
        super.addNotify();
    }

    @Override
    public void setEnabled(final boolean enabled) {
        super.setEnabled(enabled);
        // Primary note actions also require the family tree to be writable; secondary actions
        // follow only the enabled flag.
        primaryActions.setEnabled(enabled && application.getDocument().isWritable());
        secondaryActions.setEnabled(enabled);
    }

    @Override
    public void setLocked(final boolean locked) {
        super.setLocked(locked);
        // Locking keeps the show action usable while blocking modification; unlocking changes
        // nothing here until setEnabled runs again.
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
                // A full reload with the current person and family, whichever object fired the
                // change.
                refresh(getPerson(), getFamily(), UpdateType.REFRESH);
            }
        }
        else {
            super.handleEvent(event);
        }
    }

    @Override
    protected void refresh(final Person person, final Family family, final UpdateType changeType) {
        // Edits are not redrawn while suspended; setSuspended(false) triggers a refresh afterwards.
        if (isSuspended()) {
            return;
        }
        // The editor is reset before anything else, so a disabled panel shows the reset state
        // rather than a previous note.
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
                noteEditor.setNote(person.getNote(noteType));
                break;
            case RELATIONSHIP:
                // For example, a person with no partner has a null family, so the panel is
                // disabled again right after being enabled, and the editor keeps its reset
                // content.
                if (family == null || family.getRelationship() == null) {
                    setEnabled(false);
                }
                else {
                    noteEditor.setNote(family.getNote(noteType));
                }
                break;
        }
    }

    @Override
    protected void applyEdit(final Person person, final Family family, final Component component) {
        // The component argument is ignored; the full editor text is always written. For
        // RELATIONSHIP the owner is the family, and with no family nothing is written.
        GenealogyEntity noteOwner = person;
        if (noteType == NoteCategory.RELATIONSHIP) {
            noteOwner = family;
        }
        if (noteOwner != null) {
            final FamilyTreeDocument dataModel = getDocument();
            // The edit is labelled by the category's help key.
            dataModel.beginEdit(HelpKeys.getNoteHelpKey(noteType), noteOwner);
            noteOwner.setNote(noteType, noteEditor.getNote());
            dataModel.endEdit();
        }
    }

    @Override
    public String toString() {
        // The category suffix tells the several note panels apart in debug logs.
        return getClass().getSimpleName() + "-" + noteType;
    }

    private static Translatable createHeader(final NoteCategory noteType) {
        // Exhaustive switch expression: adding a category without a case here will not compile.
        return switch (noteType) {
            case PERSON -> Literals.literal("Header|Person|Note");
            case BIRTH -> Literals.literal("Header|Birth|Note");
            case DEATH -> Literals.literal("Header|Death|Note");
            case INTERNAL -> Literals.literal("Header|Internal|Note");
            case RELATIONSHIP -> Literals.literal("Header|Relationship|Note");
        };
    }

}
