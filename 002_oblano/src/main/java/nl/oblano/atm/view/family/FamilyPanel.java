/*
 * Builds the family tab of the person view and works out its title. The constructor puts a partner
 * side and a children side into a horizontal split. Each side is assembled from panels that the
 * fact editor's panel manager hands out by PanelType. getHeader reads the selected person on every
 * call, so the title follows the current selection rather than the state at construction.
 */
package nl.oblano.atm.view.family;

import net.miginfocom.swing.MigLayout;

import nl.oblano.application.widgets.HorizontalSplitPane;
import nl.oblano.application.swing.components.TooltipPanel;
import nl.oblano.application.swing.components.VerticalSplitPane;
import nl.oblano.application.ui.Borders;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.ui.PanelManager;
import nl.oblano.atm.ui.PanelType;
import nl.oblano.atm.editor.family.FocusRootPane;
import nl.oblano.messages.MessageKey;
import nl.oblano.messages.Translatable;
import nl.oblano.messages.Literals;

/**
 * This class implements the family panel for the main window.
 */
public final class FamilyPanel extends FocusRootPane {

    /**
     * Kept only so getHeader can look up the selected person each time it is asked for a title.
     */
    private final MainWindow application;


    /**
     * Creates a family panel.
     *
     * @param application the main application
     */
    public FamilyPanel(final MainWindow application) {
        this.application = application;
        final PartnerPanel partnerPanel = new PartnerPanel(application.getFactEditor());
        final ChildrenPanel childrenPanel = new ChildrenPanel(application.getFactEditor());
        // The partner panel is the first component of the split, and 0.65 is passed as the third
        // argument, as PersonPanel does for its events side.
        final HorizontalSplitPane splitPane = new HorizontalSplitPane(partnerPanel, childrenPanel, 0.65);
        add(Borders.create(new TooltipPanel(splitPane)));
    }

    /**
     * There are three cases. With no selected person or no partner families, the plain family
     * title is used. With partner families but no children, only the partner text is filled in.
     * Otherwise both texts are filled in. For example, two partner families and three children
     * give FamilyMultiSpecification with NumberOfPartners(2) and NumberOfChildren(3).
     */
    public Translatable getHeader() {
        final Person person = application.getViewModel().getSelectedPerson();
        if(person == null || person.getPartnerFamilies().isEmpty()) {
            return Literals.literal("Header|Family");
        } else {
            if(!person.hasChildren()) {
                return new MessageKey("Header|FamilySingleSpecification", partnerText(person));
            } else {
                return new MessageKey("Header|FamilyMultiSpecification", partnerText(person), childText(person));
            }
        }
    }

    /**
     * getHeader calls this only once partner families are non-empty, so the size here is at least
     * 1. Exactly one gives the fixed OnePartner text, and any larger count is passed as the
     * message argument.
     */
    private static Translatable partnerText(final Person person) {
        if(person.getPartnerFamilies().size() == 1) {
            return Literals.literal("Text|OnePartner");
        } else {
            return new MessageKey("Text|NumberOfPartners", person.getPartnerFamilies().size());
        }
    }

    /**
     * Exactly one child gives the fixed OneChild text; any other size is passed as the argument of
     * NumberOfChildren.
     */
    private static Translatable childText(final Person person) {
        if(person.getChildren().size() == 1) {
            return Literals.literal("Text|OneChild");
        } else {
            return new MessageKey("Text|NumberOfChildren", person.getChildren().size());
        }
    }


    /**
     * Stacks the partner table above a column of relationship, banns and divorce panels, and
     * splits the relationship witness table off below that block.
     */
    private static class PartnerPanel extends TooltipPanel {

        PartnerPanel(final PanelManager factory) {
            final TooltipPanel partnerTable = factory.getPanel(PanelType.PARTNER_TABLE);
            final TooltipPanel relationship = new TooltipPanel(new MigLayout("insets 0, gapy 5, flowy", "grow"));
            relationship.add(factory.getPanel(PanelType.RELATIONSHIP), "grow, pushx");
            relationship.add(factory.getPanel(PanelType.BANNS), "grow, pushx");
            relationship.add(factory.getPanel(PanelType.DIVORCE), "grow, pushx");
            final TooltipPanel relationshipWitnessTable = factory.getPanel(PanelType.RELATIONSHIP_WITNESS_TABLE);
            // sub panel
            final TooltipPanel innerPanel = new TooltipPanel(new MigLayout("insets 0, gapx 0!, gapy 7!, flowy"));
            // Only the partner table has pushy, so extra height goes to it while the relationship
            // column only widens.
            innerPanel.add(partnerTable, "grow, pushy");
            innerPanel.add(relationship, "growx, pushx");
            // main panel
            add(new VerticalSplitPane(innerPanel, relationshipWitnessTable, 0.7));
        }

    }


    /**
     * Places the child table above the relationship note in a vertical split.
     */
    private static class ChildrenPanel extends TooltipPanel {

        ChildrenPanel(final PanelManager factory) {
            final TooltipPanel childTable = factory.getPanel(PanelType.CHILD_TABLE);
            final TooltipPanel familyNote = factory.getPanel(PanelType.RELATIONSHIP_NOTE);
            add(new VerticalSplitPane(childTable, familyNote, 0.7));
        }

    }

}
