/*
 * Builds the detail tab for a person record as a split pane with two sides. One side is a column
 * of person, birth, death and burial fields, above a personal-event and note area. The other side
 * is a relationship area with partner, child, relationship, witness and note panels. Each leaf
 * panel is fetched from the main window's fact editor by PanelType. The title, icon and research
 * tooltip are recomputed from the view model's selected person on every call, and
 * PersonTabs.refreshTabs applies them to tab 0.
 */
package nl.oblano.atm.ui.detail.person;

import javax.swing.Icon;

import net.miginfocom.swing.MigLayout;

import nl.oblano.application.swing.components.TooltipPanel;
import nl.oblano.application.widgets.HorizontalSplitPane;
import nl.oblano.application.swing.components.VerticalSplitPane;
import nl.oblano.application.ui.Borders;
import nl.oblano.application.ui.IconLibrary;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.ui.PanelType;
import nl.oblano.atm.ui.PanelManager;
import nl.oblano.atm.editor.family.FocusRootPane;
import nl.oblano.messages.EnumLabel;
import nl.oblano.messages.PlainText;
import nl.oblano.messages.Translatable;
import nl.oblano.messages.Literals;

/**
 * This class shows the details for a person record.
 */
public final class PersonDetailsPanel extends FocusRootPane {

    /**
     * A single shared label, returned as-is by getResearchTitle for every instance.
     */
    private static final Translatable researchTitle = new EnumLabel<>(Person.Option.RESEARCH);

    /**
     * Held so that the getters read the view model's selection at call time.
     */
    private final MainWindow app;

    public PersonDetailsPanel(final MainWindow app) {
        this.app = app;

        final HorizontalSplitPane mainPane =
                new HorizontalSplitPane(new PersonFieldsPanel(app.getFactEditor()),
                    new RelationshipPanel(app.getFactEditor()));

        this.add(Borders.create(new TooltipPanel(mainPane)));
    }

    /**
     * An empty full name or no selection gives the literal Person header, so the tab never shows
     * an empty title from an unnamed person.
     */
    public Translatable getTitle() {
        final Person person = app.getViewModel().getSelectedPerson();
        if (person == null || person.getName().getFullName().isEmpty()) {
            return Literals.literal("Header|Person");
        } else {
            return new PlainText(person.getName().getFullName());
        }
    }

    /**
     * Returns null unless the selected person has RESEARCH enabled; otherwise it fetches the small
     * research icon from the library on each call.
     */
    public Icon getIcon() {
        final Person person = app.getViewModel().getSelectedPerson();
        if (person == null || !person.isOptionEnabled(Person.Option.RESEARCH)) {
            return null;
        } else {
            return IconLibrary.getSmallIcon(IconLibrary.IconName.RESEARCH);
        }
    }

    /**
     * Shares getIcon's condition, so the icon and this tooltip are set or cleared together.
     */
    public Translatable getResearchTitle() {
        final Person person = app.getViewModel().getSelectedPerson();
        if (person == null || !person.isOptionEnabled(Person.Option.RESEARCH)) {
            return null;
        } else {
            return researchTitle;
        }
    }

    private static class PersonFieldsPanel extends TooltipPanel {

        PersonFieldsPanel(final PanelManager factory) {

            final TooltipPanel personPanel = factory.getPanel(PanelType.PERSON);

            final TooltipPanel birthPanel = factory.getPanel(PanelType.BIRTH);

            final TooltipPanel deathPanel = factory.getPanel(PanelType.DEATH);

            // A single growing column stacks the person, birth, death and burial panels. They grow only
            // sideways (pushx), so the event/note pane added last takes the remaining height.
            this.setLayout(new MigLayout("insets 0, gapy 5, flowy", "[grow]"));

            this.add(personPanel, "grow, pushx");
            this.add(birthPanel, "grow, pushx");
            this.add(deathPanel, "grow, pushx");
            this.add(factory.getPanel(PanelType.BURIAL), "grow, pushx");

            final TooltipPanel personalEventPanel = factory.getPanel(PanelType.PERSONAL_EVENT_WITNESS_TABLE);

            // Birth and death notes are stacked in their own growing column. Both use grow and
            // push, so they share that column's height.
            final TooltipPanel notePanel = new TooltipPanel(new MigLayout("insets 0, gapy 5!, flowy", "[grow]"));
            notePanel.add(factory.getPanel(PanelType.BIRTH_NOTE), "grow, push");
            notePanel.add(factory.getPanel(PanelType.DEATH_NOTE), "grow, push");

            // The personal-event witness table and the two-note column are placed side by side in
            // one split pane.
            final HorizontalSplitPane personalEventAndNotePane = new HorizontalSplitPane(personalEventPanel, notePanel);

            this.add(personalEventAndNotePane, "grow, push");

        }

    }

    private static class RelationshipPanel extends TooltipPanel {

        RelationshipPanel(final PanelManager factory) {

            // Partner and child tables share one split pane at the top of the relationship side.
            final HorizontalSplitPane partnerAndChildPane =
                    new HorizontalSplitPane(factory.getPanel(PanelType.PARTNER_TABLE), factory.getPanel(PanelType.CHILD_TABLE));

            final TooltipPanel relationshipPanel = factory.getPanel(PanelType.RELATIONSHIP);

            final HorizontalSplitPane relationshipWitnessAndNotePane =
                    new HorizontalSplitPane(factory.getPanel(PanelType.RELATIONSHIP_WITNESS_TABLE), factory.getPanel(PanelType.RELATIONSHIP_NOTE));

            // Below the tables, the relationship panel only stretches sideways, while the
            // witness/note pane grows and pushes to take the remaining height.
            final TooltipPanel lowerRightPanel = new TooltipPanel(new MigLayout("insets 0, gapy 5, flowy", "grow"));

            lowerRightPanel.add(relationshipPanel, "growx, pushx");
            lowerRightPanel.add(relationshipWitnessAndNotePane, "grow, push");

            // Joins the partner/child tables and the lower relationship column, with 0.4 passed as
            // the split argument.
            this.add(new VerticalSplitPane(partnerAndChildPane, lowerRightPanel, 0.4));

        }

    }

}
