/*
 * Lists the libraries the application uses in a table with name, version, developer and URL
 * columns. A link click on the table opens the selected library's URL in the system browser. The
 * list comes from the data reached through the parent dialog and is sorted before display. The
 * only button closes the dialog.
 */
package nl.oblano.application.dialog;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URI;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import nl.oblano.application.data.LibraryInfo;
import nl.oblano.application.gui.HelpUtils;
import nl.oblano.application.gui.ScrollPaneHelper;
import nl.oblano.application.ui.component.ButtonBar;
import nl.oblano.application.table.DataTable;
import nl.oblano.application.table.DataTableModel;
import nl.oblano.text.KeyedMessage;
import nl.oblano.text.Messages;
import nl.oblano.zip.Uris;

/**
 * This class implements a dialog with information on the libraries used.
 */
public class LibrariesDialog extends ButtonDialog {

    /**
     * Constructor.
     *
     * @param parentDialog the parent dialog
     */
    public LibrariesDialog(final ButtonDialog parentDialog) {
        super(parentDialog);
        setTitleSource(new KeyedMessage("Title|Libraries"));
        setResizable(true);
        setMinimumSize(new Dimension(800, 250));
        final List libraries = parentDialog.updateTitle().getData().getLibraries();
        // sort(null) orders the list by the elements' natural ordering, so the elements must be
        // comparable for sorting to succeed.
        libraries.sort(null);
        final LibraryTable table = new LibraryTable(libraries);
        table.addMouseListener(new LinkClickListener());
        final JScrollPane pane = ScrollPaneHelper.createScrollPane(table);
        // The cancel button is relabelled Close and is the dialog's only button.
        setCancelText(new KeyedMessage("Button|Close"));
        final ButtonBar buttonBar = new ButtonBar(getCancelButton());
        add(pane, BorderLayout.CENTER);
        add(buttonBar, BorderLayout.SOUTH);
    }

    @Override
    public String getDialogName() {
        return "LibrariesDialog";
    }

    private static class LibraryTable extends DataTable<LibraryInfo> {

        LibraryTable(final List<LibraryInfo> libraries) {
            super(new LibraryTableModel(libraries));
            setResizeMode(10);
            setRowSelectionAllowed(true);
            // Single selection means openLink acts on exactly one library or on none.
            setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        }

    }

    private static class LibraryTableModel extends DataTableModel<LibraryInfo> {

        /**
         * Each entry is a translation key, and its position is the column index used by
         * getValueAt.
         */
        private static final String[] COLUMN_HEADERS = {
                "Header|Name",
                "Header|Version",
                "Header|Developer",
                "Header|Url"};

        public LibraryTableModel(final List<LibraryInfo> list) {
            super(list);
        }

        @Override
        public int getColumnCount() {
            return COLUMN_HEADERS.length;
        }

        @Override
        public String getColumnName(final int columnIndex) {
            // Headers are translated on each call rather than stored.
            return Messages.translate(COLUMN_HEADERS[columnIndex]);
        }

        @Override
        public Object getValueAt(final int rowIndex, final int columnIndex) {
            final LibraryInfo info = getItem(rowIndex);
            String value;
            switch (columnIndex) {
                case 0 -> value = info.getName();
                case 1 -> value = info.getVersion();
                case 2 -> value = info.getDeveloper();
                case 3 -> value = info.getUrl();
                // Column indexes beyond the four headers yield an empty string.
                default -> value = "";
            }
            return value;
        }

    }

    /**
     * All three mouse callbacks go through openLink, and HelpUtils.isLinkClick decides which of
     * these events counts as a link click.
     */
    private static class LinkClickListener extends MouseAdapter {

        @Override
        public void mouseClicked(final MouseEvent e) {
            openLink(e);
        }

        @Override
        public void mousePressed(final MouseEvent e) {
            openLink(e);
        }

        @Override
        public void mouseReleased(final MouseEvent e) {
            openLink(e);
        }

        private void openLink(final MouseEvent e) {
            if (HelpUtils.isLinkClick(e)) {
                // The link is taken from the selected row, not from the cell under the pointer.
                final LibraryInfo libraryInfo = ((LibraryTable) e.getSource()).getSelectedItem();
                // Rows without a URL are ignored, and any failure while converting or browsing the
                // URL is swallowed so the table keeps working.
                if (libraryInfo != null && libraryInfo.getUrl() != null) {
                    try {
                        final URI uri = Uris.toUri(libraryInfo.getUrl());
                        Desktop.getDesktop().browse(uri);
                    } catch (final Exception ex) {
                        // Fails silently
                    }
                }
            }
        }

    }

}
