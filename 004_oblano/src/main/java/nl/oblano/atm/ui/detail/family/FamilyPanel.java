/*
 * Builds the family tab as a split pane of two parts, divided at 0.65. The partners part holds the
 * partner table and relationship details, split against the relationship witness table. The
 * children part holds the child table, split against the relationship note. The tab title is not
 * fixed: getTitle rebuilds it from the partner-family and child counts of the application's
 * currently selected person. FamilyTabs calls it at construction and again whenever it refreshes
 * its tabs.
 */
package nl.oblano.atm.ui.detail.family;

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
import nl.oblano.atm.editor.family.FocusRootPane;
import nl.oblano.text.FormattedText;
import nl.oblano.text.Text;
import nl.oblano.text.Translator;

/**
 * This class shows the family details for a person.
 */
public final class FamilyPanel extends FocusRootPane {

    /**
     * Kept so that getTitle reads the selection at call time rather than a snapshot taken during
     * construction.
     */
    private final Application app;

    public FamilyPanel(final Application app) {
        this.app = app;

        final SplitPane mainPane =
                new SplitPane(new PartnersPanel(app.getComponentFactory()),
                        new ChildrenPanel(app.getComponentFactory()), 0.65);

        this.add(Borders.create(new WrapperPanel(mainPane)));
    }

    /**
     * Three cases apply. With no selected person, or one with no partner families, the title is
     * the plain Family header. With partners but no children, it uses the single specification
     * with only the partner text. Otherwise it uses the multi specification with both texts. For
     * example, 2 partner families and 1 child yields FamilyMultiSpecification with
     * NumberOfPartners(2) and OneChild.
     */
    public Text getTitle() {
        final Person person = app.getSelection().getPerson();
        if (person == null || person.getPartnerFamilies().isEmpty()) {
            return Translator.translate("Header|Family");
        } else {
            if (!person.hasChildren()) {
                return new FormattedText("Header|FamilySingleSpecification", getPartnerText(person));
            } else {
                return new FormattedText("Header|FamilyMultiSpecification", getPartnerText(person), getChildText(person));
            }
        }
    }

    /**
     * Exactly one partner family gives the singular text; any other size, such as 3, is formatted
     * as a count. getTitle calls this only when the list is non-empty.
     */
    private static Text getPartnerText(final Person person) {
        if (person.getPartnerFamilies().size() == 1) {
            return Translator.translate("Text|OnePartner");
        } else {
            return new FormattedText("Text|NumberOfPartners", person.getPartnerFamilies().size());
        }
    }

    /**
     * Same singular/count choice for children. getTitle reaches this only when hasChildren() is
     * true.
     */
    private static Text getChildText(final Person person) {
        if (person.getChildren().size() == 1) {
            return Translator.translate("Text|OneChild");
        } else {
            return new FormattedText("Text|NumberOfChildren", person.getChildren().size());
        }
    }

    private static class PartnersPanel extends BasePanel {

        PartnersPanel(final ComponentFactory factory) {

            final BasePanel partnerTable = factory.create(PageComponent.PARTNER_TABLE);

            final BasePanel relationship = factory.create(PageComponent.RELATIONSHIP);

            final BasePanel witnessTable = factory.create(PageComponent.RELATIONSHIP_WITNESS_TABLE);

            // In a flowy column, the partner table grows and pushes vertically to take spare
            // height, while the relationship panel only stretches sideways. The 7-pixel vertical
            // gap is fixed (!).
            final BasePanel innerPanel = new BasePanel(new MigLayout("insets 0, gapx 0!, gapy 7!, flowy"));
            innerPanel.add(partnerTable, "grow, pushy");
            innerPanel.add(relationship, "growx, pushx");

            // The partner/relationship column and the witness table are split with 0.7 passed as
            // the split argument.
            this.add(new SplitPanel(innerPanel, witnessTable, 0.7));
        }

    }

    private static class ChildrenPanel extends BasePanel {

        ChildrenPanel(final ComponentFactory factory) {

            final BasePanel childTable = factory.create(PageComponent.CHILD_TABLE);

            final BasePanel relationshipNote = factory.create(PageComponent.RELATIONSHIP_NOTE);

            this.add(new SplitPanel(childTable, relationshipNote, 0.7));
        }

    }

}
