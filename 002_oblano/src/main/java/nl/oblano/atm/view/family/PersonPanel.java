/*
 * Builds the person tab and supplies its title, icon and tooltip from the selected person. Six
 * event-section panels are stacked beside a grid of witness and note panels, all taken from the
 * fact editor's panel manager. Each updateUI call hands the same six sections to the fact editor.
 * PersonTabbedPane asks getHeader, getIcon and getResearchHeader again whenever the selection or a
 * relevant property changes.
 */
package nl.oblano.atm.view.family;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

import net.miginfocom.swing.MigLayout;

import nl.oblano.application.widgets.HorizontalSplitPane;
import nl.oblano.application.swing.components.TooltipPanel;
import nl.oblano.application.swing.components.VerticalSplitPane;
import nl.oblano.application.ui.Borders;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.ui.PanelManager;
import nl.oblano.atm.ui.PanelType;
import nl.oblano.application.ui.IconLibrary;
import nl.oblano.atm.editor.family.FocusRootPane;
import nl.oblano.messages.EnumLabel;
import nl.oblano.messages.Translatable;
import nl.oblano.messages.PlainText;
import nl.oblano.messages.Literals;

/**
 * This class implements the person panel for the main window.
 */
public final class PersonPanel extends FocusRootPane {

    /**
     * Shared by all instances; getResearchHeader returns this same object instead of building a
     * new label each time.
     */
    private static final Translatable researchHeader = new EnumLabel<>(Person.Option.RESEARCH);

    /**
     * Lists the sections in the same order EventsPanel adds them, so the two must be kept in step
     * when a section is added or removed.
     */
    private static final List<PanelType> sections = new ArrayList<>();

    static {
        sections.add(PanelType.PERSON);
        sections.add(PanelType.PARENTS);
        sections.add(PanelType.BIRTH);
        sections.add(PanelType.BAPTISM);
        sections.add(PanelType.DEATH);
        sections.add(PanelType.BURIAL);
    }


    private final MainWindow application;


    /**
     * Creates a person panel.
     *
     * @param application the main application
     */
    public PersonPanel(final MainWindow application) {
        // Assigned before the panels are built. updateUI can still run earlier, from a superclass
        // constructor, while this final field is still null.
        this.application = application;
        final EventsPanel eventsPanel = new EventsPanel(application.getFactEditor());
        final NotesPanel notesPanel = new NotesPanel(application.getFactEditor());
        final HorizontalSplitPane splitPane = new HorizontalSplitPane(eventsPanel, notesPanel, 0.65);
        add(Borders.create(new TooltipPanel(splitPane)));
    }

    /**
     * Forwards the section list to the fact editor after the normal UI refresh, so every
     * look-and-feel update applies it again.
     */
    @Override
    public void updateUI() {
        super.updateUI();
        // Skips the call when updateUI runs during superclass construction, before application has
        // been assigned.
        if(application != null) {
            application.getFactEditor().setSections(sections);
        }
    }

    /**
     * Falls back to the generic Person title when no person is selected or the full name is empty.
     * Otherwise it shows the name untranslated, as plain text.
     */
    public Translatable getHeader() {
        final Person person = application.getViewModel().getSelectedPerson();
        if(person == null || person.getName().getFullName().isEmpty()) {
            return Literals.literal("Header|Person");
        } else {
            return new PlainText(person.getName().getFullName());
        }
    }

    /**
     * Returns the icon to display or {@code null}.
     *
     * @return an icon object or {@code null}
     */
    public Icon getIcon() {
        // Returns null for a person without the research option, which lets PersonTabbedPane clear
        // the icon on tab 0 through setIconAt.
        final Person person = application.getViewModel().getSelectedPerson();
        if(person != null && person.isOptionEnabled(Person.Option.RESEARCH)) {
            return IconLibrary.getSmallIcon(IconLibrary.IconName.RESEARCH);
        } else {
            return null;
        }
    }

    /**
     * Returns the header to display for a research person or {@code null}.
     *
     * @return a localized text object or {@code null}
     */
    public Translatable getResearchHeader() {
        // Uses the same test as getIcon, so the research tooltip and the research icon appear and
        // disappear together.
        final Person person = application.getViewModel().getSelectedPerson();
        if(person != null && person.isOptionEnabled(Person.Option.RESEARCH)) {
            return researchHeader;
        } else {
            return null;
        }
    }


    /**
     * Every section gets grow and push, so extra height is shared among all six instead of going
     * to one of them.
     */
    private static class EventsPanel extends TooltipPanel {

        EventsPanel(final PanelManager factory) {
            // main panel
            setLayout(new MigLayout("insets 0, gapy 5, flowy", "[grow]"));
            add(factory.getPanel(PanelType.PERSON), "grow, push");
            add(factory.getPanel(PanelType.PARENTS), "grow, push");
            add(factory.getPanel(PanelType.BIRTH), "grow, push");
            add(factory.getPanel(PanelType.BAPTISM), "grow, push");
            add(factory.getPanel(PanelType.DEATH), "grow, push");
            add(factory.getPanel(PanelType.BURIAL), "grow, push");
        }

    }


    /**
     * Uses two nested vertical splits: the witness table over the person note in the top half, and
     * the birth note over the death note in the bottom half.
     */
    private static class NotesPanel extends TooltipPanel {

        NotesPanel(final PanelManager factory) {
            final TooltipPanel personalEventWitnessTable = factory.getPanel(PanelType.PERSONAL_EVENT_WITNESS_TABLE);
            final TooltipPanel personNote = factory.getPanel(PanelType.PERSON_NOTE);
            final TooltipPanel birthNote = factory.getPanel(PanelType.BIRTH_NOTE);
            final TooltipPanel deathNote = factory.getPanel(PanelType.DEATH_NOTE);
            // top panel
            final VerticalSplitPane topPanel = new VerticalSplitPane(personalEventWitnessTable, personNote);
            // bottom panel
            final VerticalSplitPane bottomPanel = new VerticalSplitPane(birthNote, deathNote);
            // main panel
            add(new VerticalSplitPane(topPanel, bottomPanel));
        }

    }

}
