/*
 * Marks as deceased each person in the family tree who is not yet deceased but is assumed dead,
 * either directly or by proxy, and then lists those persons in a table. The scan runs in a
 * DeceasedWorker while a busy dialog is shown, and the worker's done() hides that dialog. The
 * changes sit between beginEdit and endEdit on the active document, and endEdit runs even when the
 * worker fails. The result table is built once and cleared on later runs.
 */
package nl.oblano.atm.action;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

import nl.oblano.application.actions.AppAction;
import nl.oblano.application.dialog.BusyDialog;
import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.application.ui.IconLibrary;
import nl.oblano.atm.FamilyTreeDocument;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.FamilyTree;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.general.ActionType;
import nl.oblano.atm.data.general.LinkData;
import nl.oblano.atm.facts.model.PersonRow;
import nl.oblano.atm.check.tabs.EmptyMenuCheckPopupFactory;
import nl.oblano.messages.Messages;
import nl.oblano.messages.Literals;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class MarkAsDeceasedAction extends AppAction {

    private static final Logger logger = LoggerFactory.getLogger(MarkAsDeceasedAction.class);

    private final MainWindow mainWindow;
    /**
     * Popup factory that is reused for the result table; its columns are added only when it is
     * first created.
     */
    private EmptyMenuCheckPopupFactory table;
    private BusyDialog busyDialog;

    public MarkAsDeceasedAction(final MainWindow mainWindow) {
        this.mainWindow = mainWindow;
        setName(Literals.literal("Action|Maintenance|MarkAsDeceased"));
        setTooltip(Literals.literal("Action|Maintenance|MarkAsDeceased"));
        setIcons(IconLibrary.IconName.CHRISTIAN_CROSS);
        setActionCommand("MaintenanceMarkAsDeceasedAction");
        setAccelerators(null, mainWindow.getSettings().getShortcut("MaintenanceMarkAsDeceasedAction"));
    }


    @Override
    public void actionPerformed(final ActionEvent e) {

        // Ends any edit in progress in the fact editor before persons are changed.
        mainWindow.getFactEditor().stopEditing();

        final FamilyTreeDocument activeDocument = mainWindow.getDocument();
        // The edit is opened before the worker starts, because the worker changes persons in the
        // background.
        activeDocument.beginEdit("Edit|MarkAsDeceased");

        // Find persons that are assumed to be dead
        busyDialog = MessageDialogs.getBusyDialog(mainWindow);
        final DeceasedWorker worker = new DeceasedWorker(mainWindow.getGenealogyData());
        worker.execute();
        busyDialog.setVisible(true);

        List<Person> deceasedPersons = null;
        try {
            // Unchecked cast of the raw worker's Object result. On failure or interruption
            // deceasedPersons stays null, so the method returns right after endEdit.
            deceasedPersons = (List<Person>) worker.get();
        }
        catch ( ExecutionException ex ) {
            logger.error(Messages.getText("Msg|UnexpectedError"), ex.getCause());
            MessageDialogs.showException(mainWindow, ex.getCause());
        }
        catch ( InterruptedException ex ) {
            // ignore
        }

        // Reached on every path after get(), including errors and interruption, so the edit opened
        // above is always closed.
        activeDocument.endEdit();

        if ( deceasedPersons == null ) {
            return;
        }
        // Empty list: no person qualified, so no person was changed.
        if ( deceasedPersons.isEmpty() ) {
            MessageDialogs.showInformation(mainWindow, Literals.literal("Msg|NoChangesMade"));
        }
        else {

            if ( table == null ) {
                table = new EmptyMenuCheckPopupFactory("MarkedAsDeceased");
                table.setDialogTitle(Literals.literal("Title|MarkedAsDeceased"));
                table.setHelpTopic(ActionType.MAINTENANCE_MARK_DECEASED);
                table.addColumn("Header|Id", Integer.class);
                table.addColumn("Header|Name");
            }
            else {
                // A reused table is emptied so that rows from an earlier run don't appear again.
                table.clearRows();
            }

            for ( final Person person : deceasedPersons ) {
                final PersonRow row = new PersonRow(person);
                row.setLinkData(LinkData.PERSON);
                table.addRow(row);
            }
            mainWindow.getNavigator().showTable(table);
        }
    }


    private final class DeceasedWorker extends SwingWorker {

        private final FamilyTree familyTree;

        DeceasedWorker(final FamilyTree familyTree) {
            this.familyTree = familyTree;
        }

        /**
         * Persons already deceased are skipped, so a second run finds only persons who newly
         * qualify. setDeceased(true) is applied here, on the background thread. Example: three
         * persons, one already deceased and one assumed dead, gives a list of one.
         */
        protected List<Person> findDeceased() {
            final List<Person> deceasedPersons = new ArrayList<>();
            for ( final Person person : familyTree.getPersons() ) {
                if ( !person.isDeceased() ) {
                    if ( person.isAssumedDead() || person.isAssumedDeadByProxy() ) {
                        person.setDeceased(true);
                        deceasedPersons.add(person);
                    }
                }
            }
            return deceasedPersons;
        }


        @Override
        protected void done() {
            busyDialog.setVisible(false);
        }

        @Override
        protected Object doInBackground() throws Exception {
            return findDeceased();
        }

    }

}
