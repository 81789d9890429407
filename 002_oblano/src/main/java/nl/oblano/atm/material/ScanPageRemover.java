/*
 * Retires legacy scan pages, which are HTML pages whose title, text lines and image list are
 * checked against the source record that links them. removeScanPages starts RemovalWorker with a
 * busy dialog and waits for its result. The worker walks person events and family life events,
 * deletes each page that matches its record, and turns each mismatch into a row of a
 * ScanPageCheckTab. Links to pages that were deleted or already missing are then cleared from
 * their source records, and any .html file in the source folders that no event references is
 * deleted as well. The count of deleted files and the table are reported back on the calling
 * thread.
 */
package nl.oblano.atm.material;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

import nl.oblano.application.dialog.BusyDialog;
import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.Family;
import nl.oblano.atm.data.genealogy.FamilyTree;
import nl.oblano.atm.data.genealogy.LifeEvent;
import nl.oblano.atm.data.genealogy.MediaPath;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.SourceRecord;
import nl.oblano.atm.data.genealogy.Sourced;
import nl.oblano.atm.data.general.ActionType;
import nl.oblano.atm.data.general.LinkData;
import nl.oblano.atm.facts.model.ColumnKey;
import nl.oblano.atm.facts.model.PersonRow;
import nl.oblano.atm.check.tabs.ScanPageCheckTab;
import nl.oblano.atm.filter.FamilyTreeFolders;
import nl.oblano.atm.filter.GenealogyUtil;
import nl.oblano.io.FileUtils;
import nl.oblano.messages.Literals;
import nl.oblano.messages.MessageKey;
import nl.oblano.messages.Messages;
import nl.oblano.messages.Translatable;
import nl.oblano.util.Equality;
import nl.oblano.util.Platform;

public final class ScanPageRemover extends BaseTool {


    // Message keys
    private static final Translatable filesDifference = new MessageKey("Text|ScanPage|Discrepancy|Files");
    private static final Translatable textDifference = new MessageKey("Text|ScanPage|Discrepancy|Text");
    private static final Translatable titleDifference = new MessageKey("Text|ScanPage|Discrepancy|Title");
    private static final Translatable checkError = new MessageKey("Text|ScanPage|CheckError");
    private static final Translatable imageError = new MessageKey("Text|ScanPage|ImageError");


    private final MainWindow app;

    /**
     * Assigned on each run in removeScanPages and hidden by the worker's done method, so the
     * dialog closes whether the work succeeds or throws.
     */
    private BusyDialog progressDialog;

    /**
     * Kept between runs: the first run builds its columns, and later runs only clear its rows.
     */
    private ScanPageCheckTab table;

    public ScanPageRemover(final MainWindow app) {
        super();
        this.app = app;
    }

    /**
     * get blocks until buildTable finishes. The removed-count message appears even when nothing
     * was removed, but the table is shown only when it has rows.
     */
    public void removeScanPages() {
        progressDialog = MessageDialogs.getBusyDialog(app);
        final RemovalWorker worker = new RemovalWorker();
        worker.execute();
        progressDialog.setVisible(true);
        try {
            // This local shadows the field but holds the same object, since buildTable returns the
            // field.
            final ScanPageCheckTab table = worker.get();
            MessageDialogs.showInformation(app, new MessageKey("Msg|RemovedScanPages", worker.getRemovedCount()));
            if (table != null && !table.getRows().isEmpty()) {
                app.getNavigator().showTable(table);
            }
        }
        catch (final InterruptedException ignored) {
        }
        catch (final ExecutionException ex) {
            // SwingWorker wraps any exception thrown by buildTable, so the cause is unwrapped for
            // both the log and the dialog.
            logger.error(Messages.getText("Msg|UnexpectedError"), ex.getCause());
            MessageDialogs.showException(app, ex.getCause());
        }
    }


    /**
     * Worker for checking the scan pages.
     */
    private class RemovalWorker extends SwingWorker<ScanPageCheckTab, Object> {

        /**
         * Maps MediaPath values to files and back, and supplies the source folders scanned for
         * unreferenced pages.
         */
        private final FamilyTreeFolders converter;

        /**
         * Counts scan pages deleted after matching plus unreferenced HTML files deleted; a page
         * that was already missing is not counted. It is written on the worker thread and read
         * only after get returns.
         */
        private int removedCount = 0;

        RemovalWorker() {
            super();
            converter = app.getFileHandler().getFolders();
        }

        public int getRemovedCount() {
            return removedCount;
        }

        @Override
        protected ScanPageCheckTab doInBackground() throws Exception {
            return buildTable();
        }

        @Override
        protected void done() {
            // SwingWorker runs this on the event dispatch thread once doInBackground ends, whether
            // normally or by exception.
            progressDialog.setVisible(false);
        }

        protected ScanPageCheckTab buildTable() {
            final FamilyTree genealogyData = app.getGenealogyData();
            if (table == null) {
                table = new ScanPageCheckTab();
                table.setDialogTitle(Literals.literal("Title|ScanPagesCheck"));
                table.setHelpTopic(ActionType.MATERIAL_SP_REMOVE);
                table.addColumn("Header|Id", Integer.class);
                table.addColumn("Header|Name");
                table.addColumn("Header|Field");
                table.addColumn("Header|File");
                table.addColumn("Header|Result");
                // Column indexes 2 and 3 mark the Field and File columns as the event-info and
                // material columns.
                table.getColumnIndexes().put(ColumnKey.EVENT_INFO, 2);
                table.getColumnIndexes().put(ColumnKey.MATERIAL, 3);
            } else {
                table.clearRows();
            }
            // Paths of scan pages that are gone after checking, whether they were deleted here or
            // were already absent.
            final List<MediaPath> deleted = new ArrayList<>();
            for (final Person person: genealogyData.getPersons()) {
                for (final Sourced event: person.getEvents()) {
                    // checkEvent gives a MediaPath for a gone page, a Translatable for a mismatch,
                    // and null when there is nothing to report.
                    final Object result = checkEvent(event);
                    if (result instanceof MediaPath deletedFile) {
                        deleted.add(deletedFile);
                    } else if (result instanceof Translatable message) {
                        // The File column shows the scan page path, not the image files.
                        final MediaPath file = event.getSource().getSourceMaterial().getSourceRecord().getLegacyScanPage();
                        final PersonRow row = new PersonRow(person, new MaterialView(person, event), file, message);
                        row.setLinkData(new LinkData(event));
                        table.addRow(row);
                    }
                }
            }
            for (final Family family: genealogyData.getFamilies()) {
                for (final LifeEvent event: family.getLifeEvents()) {
                    final Object result = checkEvent(event);
                    if (result instanceof MediaPath deletedFile) {
                        deleted.add(deletedFile);
                    } else if (result instanceof Translatable message) {
                        final MediaPath file = event.getSource().getSourceMaterial().getSourceRecord().getLegacyScanPage();
                        // Family rows are listed under the husband but link to the family rather
                        // than to the event.
                        final PersonRow row = new PersonRow(family.getHusband(), new MaterialView(family, event), file, message);
                        row.setLinkData(new LinkData(family));
                        table.addRow(row);
                    }
                }
            }
            boolean changed = false;
            // Clearing runs only after both loops and goes by path. When several events share one
            // page, the first deletes it and the others then find it missing, so every link to it
            // lands in deleted and is cleared.
            for (final Sourced event: GenealogyUtil.getAllEvents(genealogyData)) {
                if (event.hasMaterial()) {
                    if (event.getSource().getSourceMaterial().hasLegacyScanPage()) {
                        final SourceRecord sourceRecord = event.getSource().getSourceMaterial().getSourceRecord();
                        if (deleted.contains(sourceRecord.getLegacyScanPage())) {
                            sourceRecord.setLegacyScanPage(null);
                            changed = true;
                        }
                    }
                }
            }
            // The document is flagged as modified only when at least one link was actually
            // cleared.
            if (changed) {
                app.getDocument().setModified(true);
            }
            // Runs after the links are cleared, so only pages whose links survived, such as those
            // reported as different, still count as referenced.
            removeUnlisted(genealogyData);
            return table;
        }

        private void removeUnlisted(final FamilyTree genealogyData) {
            final TreeSet<String> fileNames = collectReferencedNames(genealogyData);
            final TreeSet<File> files = findHtmlFiles();

            for (final File file: files) {
                // Matching uses lower-cased media paths, so a reference that differs only in
                // letter case still protects the file. A failed delete is logged, is not counted,
                // and does not stop the loop.
                if (!fileNames.contains(converter.toMediaPath(file).getPath().toLowerCase())) {
                    try {
                        FileUtils.deleteFile(file);
                        ++removedCount;
                    }
                    catch (final Exception ex) {
                        logger.error(Messages.getText("Msg|FailedToRemove", file), ex);
                    }
                }
            }
        }

        /**
         * An event with a legacy scan page contributes that page only; otherwise it contributes
         * its material file, if it has one. Names are lower-cased to match the lookup in
         * removeUnlisted.
         */
        private static TreeSet<String> collectReferencedNames(final FamilyTree genealogyData) {
            TreeSet<MediaPath> mediaPaths = new TreeSet<>();
            for (final Sourced event: GenealogyUtil.getAllEvents(genealogyData)) {
                if (event.hasMaterial()) {
                    if (event.getSource().getSourceMaterial().hasLegacyScanPage()) {
                        mediaPaths.add(event.getSource().getSourceMaterial().getSourceRecord().getLegacyScanPage());
                    } else if (event.getSource().getSourceMaterial().getFile() != null){
                        mediaPaths.add(event.getSource().getSourceMaterial().getFile());
                    }
                }
            }
            final TreeSet<String> fileNames = new TreeSet<>();
            for (final MediaPath path: mediaPaths) {
                fileNames.add(path.getPath().toLowerCase());
            }
            return fileNames;
        }

        private TreeSet<File> findHtmlFiles() {
            final TreeSet<File> htmlFiles = new TreeSet<>();
            // Only names ending exactly in ".html" are kept; the TreeSet sorts them and drops
            // duplicates that appear under more than one folder.
            for (final File directory: converter.getSourceFolders()) {
                final List<File> files = FileUtils.listFiles(directory);
                for (final File file: files) {
                    if (file.getName().endsWith(".html")) {
                        htmlFiles.add(file);
                    }
                }
            }
            return htmlFiles;
        }

        /**
         * Example: a linked page that does not exist returns its path without being counted. An
         * existing page that matches is deleted, counted and its path returned. A failed delete is
         * logged and yields null, so that link is kept.
         */
        private Object checkEvent(final Sourced event) {
            if (event.hasMaterial() && event.getSource().getSourceMaterial().hasLegacyScanPage()) {
                final MediaPath linkPath = event.getSource().getSourceMaterial().getSourceRecord().getLegacyScanPage();
                final File scanPage = converter.getMediaFile(linkPath);
                if (!scanPage.exists()) {
                    return linkPath;
                }
                // Any difference leaves the page on disk and becomes a table row instead.
                final Translatable messageKey = compareMaterial(event);
                if (messageKey != null) {
                    return messageKey;
                }
                try {
                    FileUtils.deleteFile(scanPage);
                    ++removedCount;
                    return linkPath;
                }
                catch (final Exception ex) {
                    logger.error(Messages.getText("Msg|FailedToRemove", scanPage), ex);
                }
            }
            return null;
        }

        /**
         * Returns null when there is no page to compare or everything agrees. It returns
         * checkError when the file is not recognised as a scan page or when reading or comparing
         * throws, and imageError when the page lists no images. Otherwise it returns a
         * DifferenceMessage naming each part that differs.
         */
        public Translatable compareMaterial(final Sourced event) {
            if (event.hasMaterial() && event.getSource().getSourceMaterial().hasLegacyScanPage()) {
                final File file = converter.getMediaFile(event.getSource().getSourceMaterial().getSourceRecord().getLegacyScanPage());
                if (!file.exists()) {
                    return null;
                }
                try {
                    final Material material = ScanPageParser.parse(file);
                    if (material == null) {
                        return checkError;
                    }
                    if (material.getFiles().isEmpty()) {
                        return imageError;
                    }
                    final List<Translatable> messageKeys = new ArrayList<>();
                    final SourceRecord sourceRecord = event.getSource().getSourceMaterial().getSourceRecord();
                    if (!Equality.equal(material.getTitle(), sourceRecord.getTitle())) {
                        messageKeys.add(titleDifference);
                    }
                    final List<String> texts;
                    // A record without a note is compared as an empty list of lines.
                    if (sourceRecord.getNote() != null) {
                        texts = sourceRecord.getNote().getLines();
                    } else {
                        texts = Collections.emptyList();
                    }
                    if (!Equality.equal(material.getTexts(), texts)) {
                        messageKeys.add(textDifference);
                    }
                    // Record paths are resolved to files so they can be compared in order against
                    // the image files parsed from the page.
                    final List<File> files = new ArrayList<>();
                    for (final MediaPath path: sourceRecord.getMaterials()) {
                        files.add(converter.getMediaFile(path));
                    }
                    if (!Equality.equal(material.getFiles(), files)) {
                        messageKeys.add(filesDifference);
                    } else {
                        // Check case in filenames - only on OSes with case-sensitive filesystems
                        if (Platform.isCaseSensitiveFileSystem()) {
                            // The lists already compare equal here, so they have the same size.
                            // Paths are compared again as exact strings, position by position, and
                            // one mismatch is enough.
                            for (int i = 0; i < material.getFiles().size(); i++) {
                                final File file1 = material.getFiles().get(i);
                                final File file2 = files.get(i);
                                if (!file1.getPath().equals(file2.getPath())) {
                                    messageKeys.add(filesDifference);
                                    break;
                                }
                            }
                        }
                    }
                    if (messageKeys.isEmpty()) {
                        return null;
                    }
                    return new DifferenceMessage(messageKeys);
                }
                catch (final Exception ignored) {
                    return checkError;
                }

            }
            return null;
        }


        /**
         * Merges several difference keys into one message. Example: a differing title and files
         * give the title text, then " & ", then the files text, all passed as the argument of the
         * Text|Different message.
         */
        private static class DifferenceMessage implements Translatable {

            private final List<Translatable> messages;

            DifferenceMessage(final List<Translatable> messages) {
                super();
                this.messages = messages;
            }

            @Override
            public String toString() {
                String s = "";
                for (final Translatable message: messages) {
                    if (s.isEmpty()) {
                        s = message.toString();
                    } else {
                        s += " & " + message.toString();
                    }
                }
                return Messages.getText("Text|Different", s);
            }

        }

    }

}
