/*
 * Moves or renames the material files of selected check-table rows whose material check reported
 * an error, so that they follow the document's current file convention. actionPerformed picks the
 * eligible rows, blocks fact-editor updates, opens one document edit and runs
 * AdjustMaterialsWorker in the background, with document.getMaterials() as the convention. The
 * worker handles each MaterialGroup once and returns a map from each group to either a new
 * MaterialRef or some other result object. After the edit is closed, that map is applied to every
 * table row whose material info is one of its groups, not only to the selected rows.
 */
package nl.oblano.atm.gui.tables.check.actions;

import static nl.oblano.messages.Literals.literal;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

import nl.oblano.application.dialog.BusyDialog;
import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.atm.FamilyTreeDocument;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.facts.model.ColumnKey;
import nl.oblano.atm.facts.model.PersonRow;
import nl.oblano.atm.facts.model.RecordTable;
import nl.oblano.atm.facts.model.Reloadable;
import nl.oblano.atm.material.MaterialFileManager;
import nl.oblano.atm.material.MaterialGroup;
import nl.oblano.atm.material.MaterialKind;
import nl.oblano.atm.material.MaterialPaths;
import nl.oblano.atm.material.MaterialRef;
import nl.oblano.atm.material.MaterialResult;
import nl.oblano.atm.material.MaterialStatus;
import nl.oblano.atm.material.PortraitManager;
import nl.oblano.atm.text.Labels;
import nl.oblano.messages.Messages;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class contains the menu item action for adjusting the files of the
 * selected persons according to the current convention.
 */
public final class AdjustToConventionAction extends ParentAwareAction implements Reloadable {

    private static final Logger logger = LoggerFactory.getLogger(AdjustToConventionAction.class);

    private final MainWindow application;
    private final RecordTable<PersonRow> table;
    /**
     * adjuster handles groups that have a source and materialLibrary handles those without one.
     * Both come from the application's file handler.
     */
    private final MaterialPaths adjuster;
    private final PortraitManager materialLibrary;

    /**
     * Model column indices, looked up once. On success, materialColumn receives the new
     * MaterialRef and materialInfoColumn is cleared.
     */
    private final int materialColumn;
    private final int resultColumn;
    private final int stateColumn;
    private final int materialInfoColumn;

    private BusyDialog progressDialog;


    public AdjustToConventionAction(final MainWindow application, final RecordTable<PersonRow> table) {
        super(table);
        this.application = application;
        this.table = table;

        materialColumn = table.getConfig().getColumnIndex(ColumnKey.MATERIAL);
        resultColumn = table.getConfig().getColumnIndex(ColumnKey.RESULT);
        stateColumn = table.getConfig().getColumnIndex(ColumnKey.STATE);
        materialInfoColumn = table.getConfig().getColumnIndex(ColumnKey.MATERIAL_INFO);

        adjuster = application.getFileHandler().getMaterialPaths();
        materialLibrary = application.getFileHandler().getPortraitManager();

        setName(literal("Action|Material|AdjustToConvention"));

        // Stays disabled until reload() finds a locked family tree and an eligible selected row.
        setEnabled(false);
    }


    @Override
    public void actionPerformed(final ActionEvent e) {
        final List<PersonRow> rows = new ArrayList<>();
        for (final PersonRow row: table.getSelectedItems()) {
            if (isEligible(row)) {
                rows.add(row);
            }
        }

        if (rows.isEmpty()) {
            return;
        }

        // Fact-editor updates stay blocked from before beginEdit until after endEdit.
        application.getFactEditor().setUpdatesBlocked(true);
        final FamilyTreeDocument document = application.getDocument();
        document.beginEdit("Edit|AdjustToConvention");
        progressDialog = MessageDialogs.getBusyDialog(
            getOwnerFrame(), literal("Progress|AdjustingFiles"));
        final AdjustMaterialsWorker worker = new AdjustMaterialsWorker(rows, document.getMaterials());
        worker.execute();
        progressDialog.setVisible(true);

        Map<MaterialGroup, Object> adjustMap = null;

        try {
            // The result is the map built by adjustMaterials. It stays null when the worker failed
            // or the wait was interrupted, and the table is then left unchanged.
            adjustMap = (Map<MaterialGroup, Object>) worker.get();
        } catch (ExecutionException ee) {
            logger.error(Messages.getText("Msg|UnexpectedError"), ee.getCause());
            MessageDialogs.showException(getOwnerFrame(), ee.getCause());
        } catch (InterruptedException ee) {
        }

        document.endEdit();
        application.getFactEditor().setUpdatesBlocked(false);

        if (adjustMap == null) {
            return;
        }

        // Update the table
        for (final PersonRow row: table.getItems()) {
            Object value = null;
            final Object object = row.getValue(materialInfoColumn);
            if (object instanceof MaterialGroup) {
                final MaterialGroup group = (MaterialGroup)object;
                value = adjustMap.get(group);
            }
            if (value == null) {
                continue;
            }
            if (value instanceof MaterialRef) {
                row.setValue(materialColumn, value);
                row.setValue(resultColumn, Labels.resultAdjusted);
                row.setError(false);
                row.setValue(materialInfoColumn, "");
            } else {
                row.setValue(resultColumn, value);
            }
        }
        table.refreshData();
    }


    @Override
    public void reload() {
        // Disabled whenever the family tree is not locked. Otherwise it is enabled as soon as one
        // selected row is eligible.
        if (!application.isFamilyTreeLocked()) {
            setEnabled(false);
        } else {
            boolean b = false;
            for (final PersonRow row: table.getSelectedItems()) {
                if (isEligible(row)) {
                    b = true;
                    break;
                }
            }
            setEnabled(b);
        }
    }


    private boolean isEligible(final PersonRow row) {
        // A row qualifies only when its result is a MaterialResult with an error, its state is
        // neither MISSING nor MIXED, and its material info is a MaterialGroup. The state column
        // must then hold a non-null MaterialStatus, because a switch on null throws
        // NullPointerException.
        if (row.getValue(resultColumn) instanceof MaterialResult) {
            final MaterialResult result = (MaterialResult)row.getValue(resultColumn);
            if (!result.hasError()) {
                return false;
            }
            switch ((MaterialStatus)row.getValue(stateColumn)) {
                case MISSING:
                case MIXED:
                    return false;
                default:
            }
            return row.getValue(materialInfoColumn) instanceof MaterialGroup;
        } else {
            return false;
        }
    }


    /**
     * This class represents the background worker thread that adjusts the
     * materials of the given rows to the given convention.
     */
    private final class AdjustMaterialsWorker extends SwingWorker {

        private final List<PersonRow> rows;
        /**
         * The document's MaterialFileManager, passed in from actionPerformed.
         */
        private final MaterialFileManager convention;


        AdjustMaterialsWorker(final List<PersonRow> rows, final MaterialFileManager convention) {
            super();
            this.rows = rows;
            this.convention = convention;
        }


        @Override
        protected Object doInBackground() throws Exception {
            return adjustMaterials();
        }


        /**
         * Runs on the worker thread. Rows arrive filtered by isEligible, so each one carries a
         * MaterialGroup. The HashMap also records which groups are done: for three rows sharing
         * one group, the group is adjusted once and all three rows later read the same entry.
         */
        protected Map<MaterialGroup, Object> adjustMaterials() {
            final Map<MaterialGroup, Object> adjustMap = new HashMap<>();
            for (final PersonRow row: rows) {
                final MaterialGroup materialGroup =
                    (MaterialGroup)row.getValue(materialInfoColumn);
                if (adjustMap.containsKey(materialGroup)) {
                    continue;
                }
                if (!(row.getValue(resultColumn) instanceof MaterialResult)) {
                    continue;
                }
                final MaterialResult result = (MaterialResult)row.getValue(resultColumn);
                final MaterialKind kind = result.problemType();
                // A group without a source is moved by the portrait manager. Otherwise the path
                // adjuster changes it according to the problem kind reported by the row's result.
                if (materialGroup.getSource() == null) {
                    final Object newMaterial = materialLibrary.moveMaterial(materialGroup, convention);
                    adjustMap.put(materialGroup, newMaterial);
                } else {
                    final Object material =
                        adjuster.adjustToConvention(materialGroup, kind, convention);
                    adjustMap.put(materialGroup, material);
                }
            }
            return adjustMap;
        }


        @Override
      protected void done() {
            // Only hides the busy dialog. The map is applied by actionPerformed after get()
            // returns.
            progressDialog.setVisible(false);
        }

    }

}
