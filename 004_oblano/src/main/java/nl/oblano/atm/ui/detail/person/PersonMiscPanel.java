package nl.oblano.atm.ui.detail.person;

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
 * This class shows the miscellaneous panel for a person record.
 */
public final class PersonMiscPanel extends FocusRootPane {

    public PersonMiscPanel(final Application app) {

        // The top part holds the portrait, options, sibling and age tables. The bottom part holds
        // the fact, association and note tables. 0.4 is passed to SplitPane as the split ratio.
        final SplitPane minorEventsPane =
                new SplitPane(new MiscTopPanel(app.getComponentFactory()),
                        new MiscBottomPanel(app.getComponentFactory()), 0.4);

        this.add(Borders.create(new WrapperPanel(minorEventsPane)));
    }

    /**
     * This title is fixed, so PersonTabs never refreshes it.
     */
    public Text getTitle() {
        return Translator.translate("Header|Miscellaneous");
    }

    private static class MiscTopPanel extends BasePanel {

        MiscTopPanel(final ComponentFactory factory) {

            final BasePanel portraitPanel = factory.create(PageComponent.PORTRAIT);

            final BasePanel optionsPanel = factory.create(PageComponent.OPTIONS);

            // flowy stacks portrait and options in one column, and "wrap" then starts a second
            // column. The sibling/age tables fill that column across all rows with "spany". The
            // "!" makes the 10 and 5 gaps fixed in size.
            this.setLayout(new MigLayout("insets 0, gapx 10!, gapy 5!, flowy"));

            this.add(portraitPanel, "grow, push");
            this.add(optionsPanel, "grow, pushx, wrap");

            final SplitPanel tables = new SplitPanel(factory.create(PageComponent.SIBLING_TABLE),
                    factory.create(PageComponent.AGE_TABLE));
            this.add(tables, "spany, grow, push");

        }

    }

    private static class MiscBottomPanel extends BasePanel {

        MiscBottomPanel(final ComponentFactory factory) {

            final SplitPanel factTable =
                    new SplitPanel(factory.create(PageComponent.FACT_TABLE), factory.create(PageComponent.ASSOCIATION_TABLE));

            final SplitPanel notes =
                    new SplitPanel(factory.create(PageComponent.PERSON_NOTE), factory.create(PageComponent.INTERNAL_NOTE));

            // 0.7 is passed as the split ratio between the fact/association tables and the two
            // notes.
            this.add(new SplitPane(factTable, notes, 0.7));

        }

    }

}
