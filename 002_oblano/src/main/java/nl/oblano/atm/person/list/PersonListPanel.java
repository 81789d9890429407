/*
 * Shows a searchable person table inside a person-connect dialog and returns the chosen person to
 * that dialog. The constructor builds the table, places a toolbar above it and wires Enter,
 * double-click and a right-click menu to the dialog. It also subscribes the panel to property
 * events and to the person entry manager. Enter and double-click both end in dialog.saveData().
 * The menu's single action jumps to the selected person's partner. The toolbar's find actions
 * share one PersonSearcher over this table.
 */
package nl.oblano.atm.person.list;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;

import nl.oblano.application.actions.AppAction;
import nl.oblano.application.actions.TableColumnsAction;
import nl.oblano.application.data.ApplicationSettings.PropertyEvent;
import nl.oblano.application.swing.components.ActionPopupMenu;
import nl.oblano.application.widgets.ActionToolBar;
import nl.oblano.application.ui.Borders;
import nl.oblano.application.ui.KeyboardShortcuts;
import nl.oblano.application.ui.PopupMenuRegistry;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.action.FindAction;
import nl.oblano.atm.action.FindPreviousAction;
import nl.oblano.atm.action.FindNextAction;
import nl.oblano.atm.data.general.ActionType;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.dialog.PersonConnectDialog;
import nl.oblano.atm.dialog.SelectPartnerDialog;
import nl.oblano.messages.Literals;

/**
 * This class defines a GUI with a person list only.
 */
public final class PersonListPanel extends AbstractPersonPanel {

    /**
     * Built once in the constructor from the column set the base class keeps.
     */
    private final PersonTable personTable;
    private final MainWindow app;


    /**
     * Creates a new panel instance.
     *
     * @param dialog the parent dialog
     */
    public PersonListPanel(final PersonConnectDialog dialog) {

        // Passes all fifteen person columns to the base class; getColumns() below reads them back.
        super(dialog.getApp(), PersonColumn.getAllColumns());
        this.app = dialog.getApp();
        setBorder(null);

        this.personTable = new PersonTable(getColumns(), app.getFileHandler().getHighlighter());
        // The table sits in a scroll pane with a preferred size of 1000 by 500.
        final JScrollPane scrollPane = Borders.wrapInScrollPane(
                personTable, new Dimension(1000, 500));
        scrollPane.setBorder(Borders.getInsetBorder());

        add(createToolbar(personTable), BorderLayout.NORTH);
        add(scrollPane, BorderLayout.CENTER);

        // WHEN_IN_FOCUSED_WINDOW makes Enter select the person even when focus is in another
        // component of the same window, such as the toolbar.
        personTable.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
                KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "SelectAction");
        personTable.getActionMap().put("SelectAction", new SelectAction(dialog));
        // The mouse handler reads the table from each event's source, so passing the table here
        // only serves the partner action in its menu.
        personTable.addMouseListener(new PersonMouseHandler(dialog, personTable));

        final List<Class<? extends EventObject>> events = new ArrayList<>();
        events.add(PropertyChangeEvent.class);
        events.add(PropertyEvent.class);
        // The event bus calls handleEvent for both event types; the base class handles them first.
        app.getEventBus().registerForTypes(this, events);
        // Registers the panel with the person entry manager. It is done last, after the table and
        // toolbar exist.
        app.getFileHandler().getPersonEntryManager().register(this);
    }

    @Override
    public void handleEvent(final EventObject event) {
        // The base class handles the event before the column check runs.
        super.handleEvent(event);
        if(event instanceof PropertyEvent propertyEvent) {
            // This name must match the key given to TableColumnsAction in createToolbar.
            if(propertyEvent.getPropertyName().equals("Column.Visibility")) {
                reloadColumns();
            }
        }
    }

    @Override
    public PersonTable getTable() {
        return personTable;
    }

    /**
     * Delegates to the table; the result depends on the table's selection.
     */
    public Person getSelectedPerson() {
        return personTable.getSelectedPerson();
    }

    /**
     * The searcher is created here and shared by the three find actions, so FindPrevious and
     * FindNext reuse the last filter and search type stored by Find.
     */
    private ActionToolBar createToolbar(final PersonTable personTable) {
        PersonSearcher searcher = new PersonSearcher(personTable);
        ActionToolBar toolbar = new ActionToolBar();
        toolbar.addAction(new TableColumnsAction(app, "Column.Visibility"));
        toolbar.addSeparatorPanel();
        toolbar.addAction(new FindAction(app, searcher));
        toolbar.addAction(new FindPreviousAction(app, searcher));
        toolbar.addAction(new FindNextAction(app, searcher));
        toolbar.addSeparatorPanel();
        // Adds the view model's action for the PERSON_LIST type, called with the argument true.
        toolbar.addAction(app.getViewModel().actionFor(ActionType.PERSON_LIST, true));
        return toolbar;
    }


    /**
     * Bound to the Enter key; it hands control back to the dialog through saveData.
     */
    private static class SelectAction extends AbstractAction {

        private final PersonConnectDialog app;


        public SelectAction(final PersonConnectDialog app) {
            this.app = app;
        }

        @Override
        public void actionPerformed(final ActionEvent event) {
            app.saveData();
        }

    }


    /**
     * Shows the partner menu on a popup trigger and saves on a double-click.
     */
    private static class PersonMouseHandler extends MouseAdapter {

        private final PersonConnectDialog app;
        private final ActionPopupMenu popupMenu;


        public PersonMouseHandler(final PersonConnectDialog app, final PersonTable personTable) {
            this.app = app;
            this.popupMenu = new ActionPopupMenu();
            this.popupMenu.add(new PartnerSelectAction(app.getApp(), personTable));
            // The menu is also registered with the shared PopupMenuRegistry.
            PopupMenuRegistry.getInstance().register(popupMenu);
        }

        @Override
        public void mouseClicked(final MouseEvent event) {
            handleMouse(event);
        }

        @Override
        public void mousePressed(final MouseEvent event) {
            handleMouse(event);
        }

        @Override
        public void mouseReleased(final MouseEvent event) {
            handleMouse(event);
        }

        /**
         * Called from clicked, pressed and released because Swing platforms differ in which of
         * these events reports isPopupTrigger.
         */
        private void handleMouse(final MouseEvent event) {
            final PersonTable personTable = (PersonTable)event.getSource();
            if(event.isPopupTrigger()) {
                // The row under the pointer is selected first, so the menu acts on the row the
                // user right-clicked.
                KeyboardShortcuts.selectRowOnPopup(personTable, event);
                // The menu is shown only when a row is selected. updateEnabled runs before it
                // appears because it reads that selected row.
                if(personTable.getSelectedItem() != null) {
                    for(Action action: popupMenu.getActions()) {
                        if(action instanceof PartnerSelectAction selectAction) {
                            selectAction.updateEnabled();
                        }
                    }
                    popupMenu.showAt(event);
                }
            }
            // This check is separate from the popup check, so a double-click saves no matter what
            // the popup branch did.
            if(KeyboardShortcuts.isDoubleClick(event)) {
                app.saveData();
            }
        }

    }


    /**
     * Moves the table selection from the selected person to one of their partners. It asks the
     * user to choose only when the person does not have exactly one partner.
     */
    private static class PartnerSelectAction extends AppAction {

        /**
         * Created on first need and reused, so the dialog keeps its window between uses.
         */
        private SelectPartnerDialog partnerDialog;
        private final MainWindow app;
        private final PersonTable table;


        PartnerSelectAction(final MainWindow app, final PersonTable table) {
            this.app = app;
            this.table = table;
            setName(Literals.literal("Action|Partner|Selection"));
        }

        @Override
        public void actionPerformed(final ActionEvent event) {
            // The popup shows this action only after a row is selected, so the row is present when
            // the menu triggers it.
            final PersonRow row = table.getSelectedItem();
            Person partner;
            final Person person = row.getPerson();
            // With exactly one partner the choice is made directly; otherwise the user picks one
            // in the dialog.
            if(person.getPartners().size() == 1) {
                partner = person.getPartners().get(0);
            }
            else {
                if(partnerDialog == null) {
                    partnerDialog = new SelectPartnerDialog(app);
                }
                partnerDialog.setPerson(person);
                // setVisible(true) is expected to block until the dialog closes, so isCancelled
                // and getPerson read the user's finished choice.
                partnerDialog.setVisible(true);
                if(partnerDialog.isCancelled()) {
                    return;
                }
                partner = partnerDialog.getPerson();
            }
            // Matches by object identity and selects the first such row. If the partner is not in
            // the table, the selection stays unchanged.
            for(PersonRow pr: table.getItems()) {
                if(pr.getPerson() == partner) {
                    table.selectEntry(pr);
                    break;
                }
            }
        }

        /**
         * Enabled only when the selected row has a person with at least one partner.
         */
        public void updateEnabled() {
            final PersonRow row = table.getSelectedItem();
            final Person person = row.getPerson();
            setEnabled(person != null && !person.getPartners().isEmpty());
        }

    }

}
