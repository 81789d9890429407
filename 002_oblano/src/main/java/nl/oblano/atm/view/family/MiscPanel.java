package nl.oblano.atm.view.family;

import net.miginfocom.swing.MigLayout;

import nl.oblano.application.swing.components.ContentPanel;
import nl.oblano.application.swing.components.HorizontalSplitPane;
import nl.oblano.application.swing.components.TooltipPanel;
import nl.oblano.application.swing.components.VerticalSplitPane;
import nl.oblano.application.util.Borders;
import nl.oblano.atm.Application;
import nl.oblano.atm.view.common.ComponentFactory;
import nl.oblano.atm.view.common.ComponentType;
import nl.oblano.atm.view.main.BaseTabPanel;
import nl.oblano.text.LocalizedText;
import nl.oblano.text.Translator;

/**
 * This class implements the miscellaneous panel for the main window.
 */
public final class MiscPanel extends BaseTabPanel {

    /**
     * Creates a miscellaneous panel.
     *
     * @param application the main application
     */
    public MiscPanel(final Application application) {
        // Unlike the other tabs, no ratio is given, so the split pane's own default applies.
        final PortraitPanel leftPanel = new PortraitPanel(application.getComponents());
        final FactPanel rightPanel = new FactPanel(application.getComponents());
        final HorizontalSplitPane splitPane = new HorizontalSplitPane(leftPanel, rightPanel);
        add(Borders.create(new ContentPanel(splitPane)));
    }

    public LocalizedText getHeader() {
        return Translator.get("Header|Miscellaneous");
    }


    /**
     * Flowy layout: the portrait and options fill the first column, with wrap ending that column.
     * The sibling/age split goes in the next column and spans all rows.
     */
    private static class PortraitPanel extends TooltipPanel {

        PortraitPanel(final ComponentFactory factory) {
            setLayout(new MigLayout("insets 0, gapx 10!, gapy 5!, flowy"));
            add(factory.get(ComponentType.PORTRAIT), "grow, push");
            add(factory.get(ComponentType.OPTIONS), "grow, pushx, wrap");
            add(new VerticalSplitPane(factory.get(ComponentType.SIBLING_TABLE),
                    factory.get(ComponentType.AGE_TABLE)), "spany, grow, push");
        }

    }


    /**
     * The fact table sits above a nested split of the association table and the internal note, 0.4
     * within the lower half.
     */
    private static class FactPanel extends TooltipPanel {

        FactPanel(final ComponentFactory factory) {
            final TooltipPanel factTable = factory.get(ComponentType.FACT_TABLE);
            final TooltipPanel associationTable = factory.get(ComponentType.ASSOCIATION_TABLE);
            final TooltipPanel internalNote = factory.get(ComponentType.INTERNAL_NOTE);
            final VerticalSplitPane bottomPanel = new VerticalSplitPane(associationTable, internalNote, 0.4);
            add(new VerticalSplitPane(factTable, bottomPanel));
        }

    }

}
