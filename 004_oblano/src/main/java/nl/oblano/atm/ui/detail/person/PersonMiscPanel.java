/*
 * Builds a miscellaneous tab for a person record as a split pane, divided at 0.4. The top part
 * holds the portrait, options, and sibling and age tables. The bottom part holds four panels:
 * fact, association, person-note and internal-note. Each panel is fetched from the main window's
 * fact editor by PanelType. PersonTabs places this tab at index 1, and its title never changes.
 */
package nl.oblano.atm.ui.detail.person;

import net.miginfocom.swing.MigLayout;

import nl.oblano.application.swing.components.TooltipPanel;
import nl.oblano.application.widgets.HorizontalSplitPane;
import nl.oblano.application.swing.components.VerticalSplitPane;
import nl.oblano.application.ui.Borders;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.ui.PanelType;
import nl.oblano.atm.ui.PanelManager;
import nl.oblano.atm.editor.family.FocusRootPane;
import nl.oblano.messages.Translatable;
import nl.oblano.messages.Literals;

/**
 * This class shows the miscellaneous panel for a person record.
 */
public final class PersonMiscPanel extends FocusRootPane {

    public PersonMiscPanel(final MainWindow app) {

        final HorizontalSplitPane minorEventsPane =
                new HorizontalSplitPane(new MiscTopPanel(app.getFactEditor()),
                        new MiscBottomPanel(app.getFactEditor()), 0.4);

        this.add(Borders.create(new TooltipPanel(minorEventsPane)));
    }

    /**
     * The title is constant, so PersonTabs.refreshTabs only touches tab 0.
     */
    public Translatable getTitle() {
        return Literals.literal("Header|Miscellaneous");
    }

    private static class MiscTopPanel extends TooltipPanel {

        MiscTopPanel(final PanelManager factory) {

            final TooltipPanel portraitPanel = factory.getPanel(PanelType.PORTRAIT);

            final TooltipPanel optionsPanel = factory.getPanel(PanelType.OPTIONS);

            // Because of flowy, the portrait and options stack in column 0. The "wrap" after
            // options moves the tables into column 1, and spany stretches them across both rows.
            this.setLayout(new MigLayout("insets 0, gapx 10!, gapy 5!, flowy"));

            this.add(portraitPanel, "grow, push");
            this.add(optionsPanel, "grow, pushx, wrap");

            final VerticalSplitPane tables = new VerticalSplitPane(factory.getPanel(PanelType.SIBLING_TABLE),
                    factory.getPanel(PanelType.AGE_TABLE));
            this.add(tables, "spany, grow, push");

        }

    }

    private static class MiscBottomPanel extends TooltipPanel {

        MiscBottomPanel(final PanelManager factory) {

            // Fact and association tables form one split, and the person and internal notes form
            // another.
            final VerticalSplitPane factTable =
                    new VerticalSplitPane(factory.getPanel(PanelType.FACT_TABLE), factory.getPanel(PanelType.ASSOCIATION_TABLE));

            final VerticalSplitPane notes =
                    new VerticalSplitPane(factory.getPanel(PanelType.PERSON_NOTE), factory.getPanel(PanelType.INTERNAL_NOTE));

            // The table pair and the note pair are joined with 0.7 passed as the split argument.
            this.add(new HorizontalSplitPane(factTable, notes, 0.7));

        }

    }

}
