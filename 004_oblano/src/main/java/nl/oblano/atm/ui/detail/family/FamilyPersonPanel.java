/*
 * Builds the person tab for a family record as a split pane, divided at 0.65. The fields part
 * stacks the person, birth and death panels; the notes part arranges the personal-event witness
 * table and three notes. getTitle, getIcon and getResearchTitle each read the application's
 * currently selected person on every call. FamilyTabs.refreshTabs applies their results to tab 0
 * whenever a relevant event arrives.
 */
package nl.oblano.atm.ui.detail.family;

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
 * This class shows the person details for a family record.
 */
public final class FamilyPersonPanel extends FocusRootPane {

    /**
     * Built once and shared by all instances; getResearchTitle hands back this same object rather
     * than a new label.
     */
    private static final Text researchTitle = new EnumText<>(Person.Option.RESEARCH);

    /**
     * Held so the title, icon and tooltip getters can query the current selection each time they
     * are called.
     */
    private final Application app;

    public FamilyPersonPanel(final Application app) {
        this.app = app;

        final SplitPane mainPane =
                new SplitPane(new FieldsPanel(app.getComponentFactory()),
                        new NotesPanel(app.getComponentFactory()), 0.65);

        this.add(Borders.create(new WrapperPanel(mainPane)));
    }

    /**
     * Falls back to the translated Person header when nothing is selected or the full name is
     * empty, so an unnamed person does not give an empty tab title.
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
     * Returns null unless the selected person has the RESEARCH option enabled; refreshTabs passes
     * the result straight to setIconAt for tab 0.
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
     * Uses the same condition as getIcon, so the research icon and this tooltip text are both
     * present or both null.
     */
    public Text getResearchTitle() {
        final Person person = app.getSelection().getPerson();
        if (person == null || !person.isOptionEnabled(Person.Option.RESEARCH)) {
            return null;
        } else {
            return researchTitle;
        }
    }

    private static class FieldsPanel extends BasePanel {

        FieldsPanel(final ComponentFactory factory) {

            final BasePanel personPanel = factory.create(PageComponent.PERSON);

            final BasePanel birthPanel = factory.create(PageComponent.BIRTH);

            final BasePanel deathPanel = factory.create(PageComponent.DEATH);

            // A single growing column in which all three panels grow and push, so they share the
            // vertical space between them.
            this.setLayout(new MigLayout("insets 0, gapy 5, flowy", "[grow]"));

            this.add(personPanel, "grow, push");
            this.add(birthPanel, "grow, push");
            this.add(deathPanel, "grow, push");

        }

    }

    private static class NotesPanel extends BasePanel {

        NotesPanel(final ComponentFactory factory) {

            final BasePanel witnessTable = factory.create(PageComponent.PERSONAL_EVENT_WITNESS_TABLE);
            final BasePanel personNote = factory.create(PageComponent.PERSON_NOTE);
            final BasePanel birthNote = factory.create(PageComponent.BIRTH_NOTE);
            final BasePanel deathNote = factory.create(PageComponent.DEATH_NOTE);

            // The four panels are paired up: witness table with person note, and birth note with
            // death note. Each pair is split, and the two pairs are split against each other.
            final SplitPanel witnessAndNote = new SplitPanel(witnessTable, personNote);
            final SplitPanel birthAndDeath = new SplitPanel(birthNote, deathNote);

            this.add(new SplitPanel(witnessAndNote, birthAndDeath));

        }

    }

}
