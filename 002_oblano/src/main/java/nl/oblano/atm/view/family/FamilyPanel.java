package nl.oblano.atm.view.family;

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
import nl.oblano.atm.view.main.BaseTabPanel;
import nl.oblano.text.FormattedText;
import nl.oblano.text.LocalizedText;
import nl.oblano.text.Translator;

/**
 * This class implements the family panel for the main window.
 */
public final class FamilyPanel extends BaseTabPanel{

    private final Application application;


    /**
     * Creates a family panel.
     *
     * @param application the main application
     */
    public FamilyPanel(final Application application) {
        this.application = application;
        final PartnerPanel partnerPanel = new PartnerPanel(application.getComponents());
        final ChildrenPanel childrenPanel = new ChildrenPanel(application.getComponents());
        final HorizontalSplitPane splitPane = new HorizontalSplitPane(partnerPanel, childrenPanel, 0.65);
        add(Borders.create(new ContentPanel(splitPane)));
    }

    /**
     * The header follows the current selection. The plain title is used when no person is selected
     * or the person has no partner families. Otherwise it counts the partners, and it adds the
     * children only when the person has any.
     */
    public LocalizedText getHeader() {
        final Person person = application.getSelection().getPerson();
        if(person == null || person.getPartnerFamilies().isEmpty()) {
            return Translator.get("Header|Family");
        } else {
            if(!person.hasChildren()) {
                return new FormattedText("Header|FamilySingleSpecification", partnerText(person));
            } else {
                return new FormattedText("Header|FamilyMultiSpecification", partnerText(person), childText(person));
            }
        }
    }

    /**
     * This is only called once the partner-family list is known to be non-empty, so the count is
     * at least 1. Exactly 1 uses the singular text; any other count is formatted in, e.g. 3 fills
     * NumberOfPartners with 3.
     */
    private static LocalizedText partnerText(final Person person) {
        if(person.getPartnerFamilies().size() == 1) {
            return Translator.get("Text|OnePartner");
        } else {
            return new FormattedText("Text|NumberOfPartners", person.getPartnerFamilies().size());
        }
    }

    /**
     * This is only called after hasChildren() returned true. A single child uses the singular
     * text; any other size is formatted into NumberOfChildren.
     */
    private static LocalizedText childText(final Person person) {
        if(person.getChildren().size() == 1) {
            return Translator.get("Text|OneChild");
        } else {
            return new FormattedText("Text|NumberOfChildren", person.getChildren().size());
        }
    }


    /**
     * The partner table sits above the stacked relationship, banns and divorce blocks, and the
     * witness table is split off below both.
     */
    private static class PartnerPanel extends TooltipPanel {

        PartnerPanel(final ComponentFactory factory) {
            final TooltipPanel partnerTable = factory.get(ComponentType.PARTNER_TABLE);
            // With flowy, components stack top to bottom in the order they are added, so the order
            // of the add calls is the visual order.
            final TooltipPanel relationship = new TooltipPanel(new MigLayout("insets 0, gapy 5, flowy", "grow"));
            relationship.add(factory.get(ComponentType.RELATIONSHIP), "grow, pushx");
            relationship.add(factory.get(ComponentType.BANNS), "grow, pushx");
            relationship.add(factory.get(ComponentType.DIVORCE), "grow, pushx");
            final TooltipPanel relationshipWitnessTable = factory.get(ComponentType.RELATIONSHIP_WITNESS_TABLE);
            // sub panel
            final TooltipPanel panel1 = new TooltipPanel(new MigLayout("insets 0, gapx 0!, gapy 7!, flowy"));
            // Only the partner table pushes vertically, so it takes the spare height while the
            // relationship block grows just in width.
            panel1.add(partnerTable, "grow, pushy");
            panel1.add(relationship, "growx, pushx");
            // main panel
            add(new VerticalSplitPane(panel1, relationshipWitnessTable, 0.7));
        }

    }


    /**
     * The child table sits above the relationship note, split 0.7.
     */
    private static class ChildrenPanel extends TooltipPanel {

        ChildrenPanel(final ComponentFactory factory) {
            final TooltipPanel childTable = factory.get(ComponentType.CHILD_TABLE);
            final TooltipPanel familyNote = factory.get(ComponentType.RELATIONSHIP_NOTE);
            add(new VerticalSplitPane(childTable, familyNote, 0.7));
        }

    }

}
