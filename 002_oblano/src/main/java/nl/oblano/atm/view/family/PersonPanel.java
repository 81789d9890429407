package nl.oblano.atm.view.family;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

import net.miginfocom.swing.MigLayout;

import nl.oblano.application.swing.components.ContentPanel;
import nl.oblano.application.swing.components.HorizontalSplitPane;
import nl.oblano.application.swing.components.TooltipPanel;
import nl.oblano.application.swing.components.VerticalSplitPane;
import nl.oblano.application.util.Borders;
import nl.oblano.atm.Application;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.view.common.ComponentFactory;
import nl.oblano.atm.view.common.ComponentType;
import nl.oblano.atm.view.common.Icons;
import nl.oblano.atm.view.main.BaseTabPanel;
import nl.oblano.text.EnumText;
import nl.oblano.text.LocalizedText;
import nl.oblano.text.PlainText;
import nl.oblano.text.Translator;

/**
 * This class implements the person panel for the main window.
 */
public final class PersonPanel extends BaseTabPanel {

    /**
     * A single shared instance is returned whenever the research option is on, and used as the
     * person tab's tooltip.
     */
    private static final LocalizedText researchHeader = new EnumText<>(Person.Option.RESEARCH);

    /**
     * This list must match the components added by EventsPanel, in the same order. It is handed to
     * the component factory on every updateUI.
     */
    private static final List<ComponentType> sections = new ArrayList<>();

    static {
        sections.add(ComponentType.PERSON);
        sections.add(ComponentType.PARENTS);
        sections.add(ComponentType.BIRTH);
        sections.add(ComponentType.BAPTISM);
        sections.add(ComponentType.DEATH);
        sections.add(ComponentType.BURIAL);
    }


    private final Application application;


    /**
     * Creates a person panel.
     *
     * @param application the main application
     */
    public PersonPanel(final Application application) {
        this.application = application;
        final EventsPanel eventsPanel = new EventsPanel(application.getComponents());
        final NotesPanel notesPanel = new NotesPanel(application.getComponents());
        final HorizontalSplitPane splitPane = new HorizontalSplitPane(eventsPanel, notesPanel, 0.65);
        add(Borders.create(new ContentPanel(splitPane)));
    }

    /**
     * application is final, yet it can be null here when updateUI runs from a superclass
     * constructor before the assignment. The check skips that call, and later UI updates resend
     * the section list.
     */
    @Override
    public void updateUI() {
        super.updateUI();
        if(application != null) {
            application.getComponents().setSections(sections);
        }
    }

    /**
     * The full name is used as a plain, untranslated header. No selection or an empty name falls
     * back to the localized title.
     */
    public LocalizedText getHeader() {
        final Person person = application.getSelection().getPerson();
        if(person == null || person.getName().getFullName().isEmpty()) {
            return Translator.get("Header|Person");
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
        // Null unless the selected person has the research option. The tab then shows no icon.
        final Person person = application.getSelection().getPerson();
        if(person != null && person.isOptionEnabled(Person.Option.RESEARCH)) {
            return Icons.RESEARCH;
        } else {
            return null;
        }
    }

    /**
     * Returns the header to display for a research person or {@code null}.
     *
     * @return a localized text object or {@code null}
     */
    public LocalizedText getResearchHeader() {
        // This returns the same shared text each time. Null clears the tab tooltip when there is
        // no research person.
        final Person person = application.getSelection().getPerson();
        if(person != null && person.isOptionEnabled(Person.Option.RESEARCH)) {
            return researchHeader;
        } else {
            return null;
        }
    }


    private static class EventsPanel extends TooltipPanel {

        EventsPanel(final ComponentFactory factory) {
            // main panel
            setLayout(new MigLayout("insets 0, gapy 5, flowy", "[grow]"));
            add(factory.get(ComponentType.PERSON), "grow, push");
            add(factory.get(ComponentType.PARENTS), "grow, push");
            add(factory.get(ComponentType.BIRTH), "grow, push");
            add(factory.get(ComponentType.BAPTISM), "grow, push");
            add(factory.get(ComponentType.DEATH), "grow, push");
            add(factory.get(ComponentType.BURIAL), "grow, push");
        }

    }


    /**
     * Two vertical splits, witnesses over the person note and the birth note over the death note,
     * stacked in a third split.
     */
    private static class NotesPanel extends TooltipPanel {

        NotesPanel(final ComponentFactory factory) {
            final TooltipPanel personalEventWitnessTable = factory.get(ComponentType.PERSONAL_EVENT_WITNESS_TABLE);
            final TooltipPanel personNote = factory.get(ComponentType.PERSON_NOTE);
            final TooltipPanel birthNote = factory.get(ComponentType.BIRTH_NOTE);
            final TooltipPanel deathNote = factory.get(ComponentType.DEATH_NOTE);
            // top panel
            final VerticalSplitPane topPanel = new VerticalSplitPane(personalEventWitnessTable, personNote);
            // bottom panel
            final VerticalSplitPane bottomPanel = new VerticalSplitPane(birthNote, deathNote);
            // main panel
            add(new VerticalSplitPane(topPanel, bottomPanel));
        }

    }

}
