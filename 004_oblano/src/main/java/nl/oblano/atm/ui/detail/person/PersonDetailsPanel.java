package nl.oblano.atm.ui.detail.person;

import javax.swing.Icon;

import net.miginfocom.swing.MigLayout;

import nl.oblano.application.gui.component.BasePanel;
import nl.oblano.application.gui.component.SplitPane;
import nl.oblano.application.gui.component.SplitPanel;
import nl.oblano.application.gui.component.WrapperPanel;
import nl.oblano.application.util.Borders;
import nl.oblano.atm.Application;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.general.PageComponent;
import nl.oblano.atm.ui.common.ComponentFactory;
import nl.oblano.atm.ui.common.Icons;
import nl.oblano.atm.editor.family.FocusRootPane;
import nl.oblano.text.EnumText;
import nl.oblano.text.PlainText;
import nl.oblano.text.Text;
import nl.oblano.text.Translator;

/**
 * This class shows the details for a person record.
 */
public final class PersonDetailsPanel extends FocusRootPane {

    /**
     * This single static text is shared by all instances and returned as the tab tooltip when the
     * RESEARCH option is on.
     */
    private static final Text researchTitle = new EnumText<>(Person.Option.RESEARCH);

    private final Application app;

    public PersonDetailsPanel(final Application app) {
        this.app = app;

        final SplitPane mainPane =
                new SplitPane(new PersonFieldsPanel(app.getComponentFactory()),
                    new RelationshipPanel(app.getComponentFactory()));

        this.add(Borders.create(new WrapperPanel(mainPane)));
    }

    /**
     * The title is read from the current selection on every call, so PersonTabs calls it again on
     * each refresh. With no person selected, or an empty full name, it falls back to the
     * translated "Person" header.
     */
    public Text getTitle() {
        final Person person = app.getSelection().getPerson();
        if (person == null || person.getName().getFullName().isEmpty()) {
            return Translator.translate("Header|Person");
        } else {
            return new PlainText(person.getName().getFullName());
        }
    }

    /**
     * Returning null means no icon. The tabs pass it straight to setIconAt, which clears any icon
     * set earlier.
     */
    public Icon getIcon() {
        final Person person = app.getSelection().getPerson();
        if (person == null || !person.isOptionEnabled(Person.Option.RESEARCH)) {
            return null;
        } else {
            return Icons.RESEARCH;
        }
    }

    /**
     * This uses the same condition as getIcon, so the research icon and its tooltip always appear
     * or disappear together.
     */
    public Text getResearchTitle() {
        final Person person = app.getSelection().getPerson();
        if (person == null || !person.isOptionEnabled(Person.Option.RESEARCH)) {
            return null;
        } else {
            return researchTitle;
        }
    }

    private static class PersonFieldsPanel extends BasePanel {

        PersonFieldsPanel(final ComponentFactory factory) {

            final BasePanel personPanel = factory.create(PageComponent.PERSON);

            final BasePanel birthPanel = factory.create(PageComponent.BIRTH);

            final BasePanel deathPanel = factory.create(PageComponent.DEATH);

            // A single growing column stacks the person, birth and death panels. They grow only
            // sideways (pushx), so the event/note pane added last takes the remaining height.
            this.setLayout(new MigLayout("insets 0, gapy 5, flowy", "[grow]"));

            this.add(personPanel, "grow, pushx");
            this.add(birthPanel, "grow, pushx");
            this.add(deathPanel, "grow, pushx");

            final BasePanel personalEventPanel = factory.create(PageComponent.PERSONAL_EVENT_WITNESS_TABLE);

            // Both notes push, so they share the extra height. The "!" keeps the 5-pixel gap
            // between them fixed.
            final BasePanel notePanel = new BasePanel(new MigLayout("insets 0, gapy 5!, flowy", "[grow]"));
            notePanel.add(factory.create(PageComponent.BIRTH_NOTE), "grow, push");
            notePanel.add(factory.create(PageComponent.DEATH_NOTE), "grow, push");

            final SplitPane personalEventAndNotePane = new SplitPane(personalEventPanel, notePanel);

            this.add(personalEventAndNotePane, "grow, push");

        }

    }

    private static class RelationshipPanel extends BasePanel {

        RelationshipPanel(final ComponentFactory factory) {

            final SplitPane partnerAndChildPane =
                    new SplitPane(factory.create(PageComponent.PARTNER_TABLE), factory.create(PageComponent.CHILD_TABLE));

            final BasePanel relationshipPanel = factory.create(PageComponent.RELATIONSHIP);

            final SplitPane relationshipWitnessAndNotePane =
                    new SplitPane(factory.create(PageComponent.RELATIONSHIP_WITNESS_TABLE), factory.create(PageComponent.RELATIONSHIP_NOTE));

            // The relationship panel grows only horizontally, which leaves all extra height to the
            // witness/note pane below it.
            final BasePanel lowerRightPanel = new BasePanel(new MigLayout("insets 0, gapy 5, flowy", "grow"));

            lowerRightPanel.add(relationshipPanel, "growx, pushx");
            lowerRightPanel.add(relationshipWitnessAndNotePane, "grow, push");

            // 0.4 is passed as the split ratio between the partner/child tables and the
            // relationship section.
            this.add(new SplitPanel(partnerAndChildPane, lowerRightPanel, 0.4));

        }

    }

}
