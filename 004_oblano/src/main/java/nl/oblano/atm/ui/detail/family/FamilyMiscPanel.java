/*
 * Builds a miscellaneous tab as a split pane with two halves. The upper half holds the portrait,
 * the options, and the sibling and age tables. The lower half holds the fact, association and
 * internal-note panels. Every inner panel comes from the application's component factory, keyed by
 * a PageComponent value; the two nested classes only arrange them. FamilyTabs places this panel
 * third, at index 2, and selects it for any record type other than person or family.
 */
package nl.oblano.atm.ui.detail.family;

import net.miginfocom.swing.MigLayout;

import nl.oblano.application.gui.component.BasePanel;
import nl.oblano.application.gui.component.SplitPane;
import nl.oblano.application.gui.component.SplitPanel;
import nl.oblano.application.gui.component.WrapperPanel;
import nl.oblano.application.util.Borders;
import nl.oblano.atm.Application;
import nl.oblano.atm.data.general.PageComponent;
import nl.oblano.atm.ui.common.ComponentFactory;
import nl.oblano.atm.editor.family.FocusRootPane;
import nl.oblano.text.Text;
import nl.oblano.text.Translator;

/**
 * This class shows the miscellaneous details for a person.
 */
public final class FamilyMiscPanel extends FocusRootPane {

    public FamilyMiscPanel(final Application app) {

        final SplitPane minorEventsPane =
                new SplitPane(
                        new FamilyMiscTopPanel(app.getComponentFactory()),
                        new FamilyMiscBottomPanel(app.getComponentFactory()));

        this.add(Borders.create(new WrapperPanel(minorEventsPane)));

    }

    /**
     * Returns a constant header, which is why FamilyTabs.refreshTabs never rewrites tab 2: the
     * title set at construction stays valid.
     */
    public Text getTitle() {
        return Translator.translate("Header|Miscellaneous");
    }

    /**
     * Lays out the portrait and options panels in one column, with the sibling and age tables
     * beside them.
     */
    private static class FamilyMiscTopPanel extends BasePanel {

        FamilyMiscTopPanel(final ComponentFactory factory) {

            final BasePanel portraitPanel = factory.create(PageComponent.PORTRAIT);

            final BasePanel optionsPanel = factory.create(PageComponent.OPTIONS);

            // With flowy, each add goes below the previous one. The "wrap" on the options panel
            // starts a new column, so the portrait sits in column 0 row 0, the options in column 0
            // row 1, and the tables in column 1.
            this.setLayout(new MigLayout("insets 0, gapx 10!, gapy 5!, flowy"));

            this.add(portraitPanel, "grow, push");
            this.add(optionsPanel, "grow, pushx, wrap");

            final SplitPanel tables = new SplitPanel(factory.create(PageComponent.SIBLING_TABLE),
                    factory.create(PageComponent.AGE_TABLE));
            // Spanning all rows (spany) lets the table pair run the full height of the portrait
            // and options column.
            this.add(tables, "spany, grow, push");

        }

    }

    /**
     * Nests the association table and internal note inside a split, then splits that against the
     * fact table.
     */
    private static class FamilyMiscBottomPanel extends BasePanel {

        FamilyMiscBottomPanel(final ComponentFactory factory) {

            final BasePanel factPanel = factory.create(PageComponent.FACT_TABLE);
            final BasePanel associationPanel = factory.create(PageComponent.ASSOCIATION_TABLE);
            final BasePanel noteInternalPanel = factory.create(PageComponent.INTERNAL_NOTE);

            // Only this inner split passes an explicit 0.4; the outer split that joins it to the
            // fact table uses the two-argument constructor.
            final SplitPanel splitInner = new SplitPanel(associationPanel, noteInternalPanel, 0.4d);
            this.add(new SplitPanel(factPanel, splitInner));

        }

    }

}
