/*
 * Lists the library items from the owning application's program info in a table with name,
 * version, developer and URL columns, sorted in their natural order. Double-clicking a row opens
 * its URL in the system browser through Desktop. The relabelled cancel button, shown as Close, is
 * the only button.
 */
package nl.oblano.application.dialog;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import nl.oblano.application.data.LibraryItem;
import nl.oblano.application.table.DataTable;
import nl.oblano.application.table.ListTableModel;
import nl.oblano.application.swing.components.ButtonPanel;
import nl.oblano.application.ui.Borders;
import nl.oblano.application.ui.KeyboardShortcuts;
import nl.oblano.io.UrlUtils;
import nl.oblano.messages.Literals;
import nl.oblano.messages.Messages;

/**
 * Dialog to show the information on external libraries that are used by the application.
 *
 */
public class LibrariesDialog extends AppDialog {

    private static final Dimension DEFAULT_SIZE = new Dimension(800, 250);


    /**
     * Creates new libraries dialog.
     * @param owner the owner
     */
    public LibrariesDialog(final AppDialog owner) {

        super(owner);

        setDialogTitle(Literals.literal("Title|Libraries"));

        setResizable(true);

        setMinimumSize(DEFAULT_SIZE);

        // List.sort with a null comparator uses natural ordering, so LibraryItem must be
        // Comparable; the returned list is sorted in place, not copied.
        final List<LibraryItem> libraries = owner.getApplication().getProgramInfo().getItems();
        libraries.sort(null);

        final LibrariesTable table = new LibrariesTable(libraries);
        table.addMouseListener(new LinkMouseAdapter());

        final JScrollPane scrollPane = Borders.wrapInScrollPane(table);

        // The cancel button is relabelled Close and is the only way out offered in the button bar.
        setCancelText(Literals.literal("Button|Close"));

        final ButtonPanel buttonBar = new ButtonPanel(getCancelButton());

        add(scrollPane, BorderLayout.CENTER);
        add(buttonBar, BorderLayout.SOUTH);

    }


    @Override
    public String getStorageKey() {
        return "LibrariesDialog";
    }


    /**
     * Table to show the list of external libraries.
     */
    private static class LibrariesTable extends DataTable<LibraryItem> {

        LibrariesTable(final List<LibraryItem> libraries) {

            super(new LibrariesTableModel(libraries));

            // Sets the visible row count to ten rows.
            setVisibleRowCount(10);

            setRowSelectionAllowed(true);
            setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        }

    }


    /**
     * Model for the libraries table.
     */
    private static class LibrariesTableModel extends ListTableModel<LibraryItem> {

        /**
         * Keys are turned into header text by Messages.getText on each getColumnName call; their
         * order must match the column cases in getValueAt.
         */
        private static final String[] COLUMN_KEYS = {
                "Header|Name",
                "Header|Version",
                "Header|Developer",
                "Header|Url"};


        public LibrariesTableModel(final List<LibraryItem> libraries) {
            setItems(libraries);
        }


        @Override
        public int getColumnCount() {
            return COLUMN_KEYS.length;
        }


        @Override
        public String getColumnName(final int columnIndex) {
            return Messages.getText(COLUMN_KEYS[columnIndex]);
        }


        @Override
        public Object getValueAt(final int row, final int column) {
            final LibraryItem item = getItemAt(row);
            // Column 3 yields the URL that openLink also uses; any other column index yields an
            // empty string.
            return switch(column) {
                case 0 -> item.getName();
                case 1 -> item.getVersion();
                case 2 -> item.getAuthor();
                case 3 -> item.getUrl();
                default -> "";
            };
        }

    }


    /**
     * Opens the link associated with the selected row.
     */
    private static class LinkMouseAdapter extends MouseAdapter {

        /**
         * Press, release and click all forward to openLink, which acts only when
         * KeyboardShortcuts.isDoubleClick accepts the event.
         */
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

            if(!KeyboardShortcuts.isDoubleClick(e)) {
                return;
            }

            // The cast holds because this adapter is only attached to the LibrariesTable built in
            // the dialog constructor.
            final LibraryItem item = ((LibrariesTable)e.getSource()).getSelectedItem();
            // Nothing happens when no row is selected or the selected library has no URL.
            if(item == null || item.getUrl() == null) {
                return;
            }

            // Any exception, for example when the platform does not support Desktop, is ignored
            // and the dialog stays as it was.
            try {
                Desktop.getDesktop().browse(UrlUtils.toURI(item.getUrl()));
            } catch(Exception exception) {
                // nothing to be done
            }

        }

    }

}
