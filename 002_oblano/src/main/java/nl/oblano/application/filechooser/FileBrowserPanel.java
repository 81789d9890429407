/*
 * Shows a folder's files in one scroll pane, either as a wrapping list or as a details table.
 * setFiles sorts the files into one shared row list that both views read: directories first, then
 * by collated name. setMode swaps the shown view and copies the previous view's selection into it.
 * Selection and mouse listeners registered on the panel are kept here, attached only to the
 * current view, and moved over on every mode switch.
 */
package nl.oblano.application.filechooser;

import java.awt.event.MouseListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ListSelectionListener;

import nl.oblano.application.swing.components.TooltipPanel;
import nl.oblano.messages.AccentCollator;

public class FileBrowserPanel extends TooltipPanel {

    public enum ViewMode {LIST, DETAILS}

    private static final FileComparator SORTER = new FileComparator();

    private static final AccentCollator COLLATOR = AccentCollator.getInstance();

    private final FileListView listView;

    private final FileTableView tableView;

    private final JScrollPane scrollPane;

    private final List<FileRow> entries = new ArrayList<>();

    private final List<ListSelectionListener> selectionListeners = new ArrayList<>();

    private final List<MouseListener> mouseListeners = new ArrayList<>();

    private ViewMode mode;

    private FileSelectionView current;

    public FileBrowserPanel(final ViewMode mode) {
        super();

        listView = new FileListView();
        tableView = new FileTableView();

        scrollPane = new JScrollPane();
        scrollPane.setBorder(new EtchedBorder());
        add(scrollPane);

        // The mode field is still null here, so any non-null mode installs a view and sets
        // current, which every other method relies on.
        setMode(mode);
    }

    @SuppressWarnings("EqualsBetweenInconvertibleTypes")
    public void addSelectionListener(final ListSelectionListener listener) {
        // Duplicate selection listeners are ignored. The listener goes only on the current view,
        // and setMode moves it when the view changes.
        if(!selectionListeners.contains(listener)) {
            selectionListeners.add(listener);
            if(current.equals(listView)) {
                listView.addListSelectionListener(listener);
            } else {
                tableView.getSelectionModel().addListSelectionListener(listener);
            }
        }
    }

    @Override
    @SuppressWarnings("EqualsBetweenInconvertibleTypes")
    public void addMouseListener(final MouseListener listener) {
        // Overrides the panel's own registration: the listener is kept for later mode switches and
        // is attached to the current view instead of to this panel.
        mouseListeners.add(listener);
        if(current.equals(listView)) {
            listView.addMouseListener(listener);
        } else {
            tableView.addMouseListener(listener);
        }
    }

    public void setSelectionMode(final int mode) {
        // Both views get the mode, so a later switch keeps it.
        listView.setSelectionMode(mode);
        tableView.setSelectionMode(mode);
    }

    public void setFiles(final List<File> files) {
        // Sorts a copy, so the caller's list is left in its own order.
        final List<File> sortedFiles = new ArrayList<>(files);
        sortedFiles.sort(SORTER);
        entries.clear();
        for(final File file: sortedFiles) {
            //noinspection ObjectAllocationInLoop
            entries.add(new FileRow(file));
        }
        // Only the current view is filled now; the other view receives entries when setMode
        // switches to it.
        current.setItems(entries);
    }

    public List<File> getSelectedFiles() {
        return current.getSelectedFiles();
    }

    public void selectFile(final File file) {
        current.selectFiles(Collections.singletonList(file));
    }

    public void selectFiles(final List<File> files) {
        current.selectFiles(files);
    }

    public ViewMode getMode() {
        return mode;
    }

    public void setMode(final ViewMode mode) {

        if(this.mode == mode) {
            return;
        }

        this.mode = mode;
        if(mode == ViewMode.LIST) {
            current = listView;
            // Items are set before the selection is copied, because selectFiles matches against
            // the rows the view holds.
            current.setItems(entries);
            current.selectFiles(tableView.getSelectedFiles());
            scrollPane.getViewport().setView(listView);
            for(final MouseListener mouseListener: mouseListeners) {
                listView.addMouseListener(mouseListener);
                tableView.removeMouseListener(mouseListener);
                // Removing a listener that the old view never had does nothing, so these loops
                // need no check.
                scrollPane.getViewport().removeMouseListener(mouseListener);
            }
            for(final ListSelectionListener listener: selectionListeners) {
                listView.addListSelectionListener(listener);
                tableView.getSelectionModel().removeListSelectionListener(listener);
            }
        } else if(mode == ViewMode.DETAILS) {
            current = tableView;
            current.setItems(entries);
            current.selectFiles(listView.getSelectedFiles());
            scrollPane.getViewport().setView(tableView);
            for(final MouseListener mouseListener: mouseListeners) {
                tableView.addMouseListener(mouseListener);
                listView.removeMouseListener(mouseListener);
                // In details mode the viewport also gets the mouse listeners, so clicks on the
                // viewport outside the table rows reach them.
                scrollPane.getViewport().addMouseListener(mouseListener);
            }
            for(final ListSelectionListener listener: selectionListeners) {
                tableView.getSelectionModel().addListSelectionListener(listener);
                listView.removeListSelectionListener(listener);
            }
        }

        // Give the viewport the background of the shown view.
        if(scrollPane.getViewport().getView() != null) {
            scrollPane.getViewport().setBackground(scrollPane.getViewport().getView().getBackground());
        }
    }

    private static class FileComparator implements Comparator {

        public FileComparator() {
            super();
        }

        /**
         * Directories sort before all other files, and names within each group are ordered by
         * COLLATOR. For example, folder zeta precedes file alpha.txt.
         */
        public int compareFiles(final File f1, final File f2) {
            if(f1.isDirectory() && !f2.isDirectory()) {
                return -1;
            } else if(!f1.isDirectory() && f2.isDirectory()) {
                return 1;
            }
            return COLLATOR.compare(f1.getName(), f2.getName());
        }

        @Override
        public int compare(final Object file1, final Object file2) {
            return compareFiles((File)file1, (File)file2);
        }
    }

}
