/*
 * Builds the miscellaneous tab. It is a horizontal split between a portrait and options column
 * with sibling and age tables, and a stack of fact, association and internal-note panels. Every
 * panel comes from the fact editor's panel manager. The tab title is a fixed literal that
 * PersonTabbedPane never rewrites.
 */
package nl.oblano.atm.view.family;

import net.miginfocom.swing.MigLayout;

import nl.oblano.application.widgets.HorizontalSplitPane;
import nl.oblano.application.swing.components.TooltipPanel;
import nl.oblano.application.swing.components.VerticalSplitPane;
import nl.oblano.application.ui.Borders;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.ui.PanelManager;
import nl.oblano.atm.ui.PanelType;
import nl.oblano.atm.editor.family.FocusRootPane;
import nl.oblano.messages.Translatable;
import nl.oblano.messages.Literals;

/**
 * This class implements the miscellaneous panel for the main window.
 */
public final class MiscPanel extends FocusRootPane {

    /**
     * Creates a miscellaneous panel.
     *
     * @param application the main application
     */
    public MiscPanel(final MainWindow application) {
        final PortraitPanel leftPanel = new PortraitPanel(application.getFactEditor());
        final FactPanel rightPanel = new FactPanel(application.getFactEditor());
        // No third argument is given here, unlike the 0.65 passed in FamilyPanel and PersonPanel.
        final HorizontalSplitPane splitPane = new HorizontalSplitPane(leftPanel, rightPanel);
        add(Borders.create(new TooltipPanel(splitPane)));
    }

    public Translatable getHeader() {
        return Literals.literal("Header|Miscellaneous");
    }


    /**
     * With flowy, portrait and options fill the first column and wrap ends that column. The
     * sibling and age split then spans all rows of the next column and pushes to take the
     * remaining space.
     */
    private static class PortraitPanel extends TooltipPanel {

        PortraitPanel(final PanelManager factory) {
            setLayout(new MigLayout("insets 0, gapx 10!, gapy 5!, flowy"));
            add(factory.getPanel(PanelType.PORTRAIT), "grow, push");
            add(factory.getPanel(PanelType.OPTIONS), "grow, pushx, wrap");
            add(new VerticalSplitPane(factory.getPanel(PanelType.SIBLING_TABLE),
                    factory.getPanel(PanelType.AGE_TABLE)), "spany, grow, push");
        }

    }


    /**
     * Puts the fact table on top. Below it, the association table and the internal note share a
     * nested split with 0.4 as its third argument.
     */
    private static class FactPanel extends TooltipPanel {

        FactPanel(final PanelManager factory) {
            final TooltipPanel factTable = factory.getPanel(PanelType.FACT_TABLE);
            final TooltipPanel associationTable = factory.getPanel(PanelType.ASSOCIATION_TABLE);
            final TooltipPanel internalNote = factory.getPanel(PanelType.INTERNAL_NOTE);
            final VerticalSplitPane bottomPanel = new VerticalSplitPane(associationTable, internalNote, 0.4);
            add(new VerticalSplitPane(factTable, bottomPanel));
        }

    }

}
