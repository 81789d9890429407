/*
 * Lists the partners of the panel's person, one row per partner family, with a hand icon when
 * partner families are sorted manually. Its refresh keeps a useful selection: a newly added
 * partner family first, else the previously selected family, else the first row. Listeners are
 * notified once, and only when the selected person or family actually changed.
 */
package nl.oblano.atm.relatives;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.Sorting;
import nl.oblano.atm.data.general.RelationRole;
import nl.oblano.atm.ui.ButtonIcons;
import nl.oblano.messages.MessageKey;

/**
 * This class defines the partners tab.
 */
public final class PartnersTab extends PersonListPanel {

    public PartnersTab(final MainWindow mainWindow) {
        super(mainWindow, new MessageKey("Header|Partners"), RelationRole.PARTNER, RelativeColumn.relationColumns());
        addTableMouseListener(new PartnerPopupListener(mainWindow, getTable()));
    }

    @Override
    protected void onPersonChanged() {
        if (getTable().getItems().isEmpty()) {
            setHeaderIcon((Icon)null);
        } else {
            final Person person = getPerson();
            if (person != null && person.getPartnerFamilySorting() == Sorting.MANUAL) {
                setHeaderIcon(ButtonIcons.handIcon);
            } else {
                setHeaderIcon((Icon)null);
            }
        }
    }

    @Override
    protected void refreshTable() {
        // Selection changes made while rebuilding are ignored here, and a single notification is
        // sent after the rebuild.
        getTable().setIgnoreSelection(true);
        // A snapshot of the rows and the selection taken before the rebuild, used to find what is
        // new.
        final List<RelativeData> data = new ArrayList<>(getTable().getItems());
        final RelativeData selectedRowData = getTable().getSelectedItem();
        super.refreshTable();
        if (!getTable().getItems().isEmpty()) {
            // More rows than before means a partner family was added. Rows are matched by family
            // identity: with old families A and B and new A, B and C, row C is selected.
            if (getTable().getItems().size() > data.size()) {
                // Owner has a new partner, select this partner
                for (RelativeData rowData : getTable().getItems()) {
                    boolean newRow = true;
                    for (RelativeData oldRowData : data) {
                        if (rowData.getFamily() == oldRowData.getFamily()) {
                            newRow = false;
                            break;
                        }
                    }
                    if (newRow) {
                        getTable().selectItem(rowData);
                        break;
                    }
                }
            } else if (selectedRowData != null) {
                // Owner has still the same partners, search for the old partner and select it again
                for (RelativeData rowData : getTable().getItems()) {
                    if (selectedRowData.getFamily() == rowData.getFamily()) {
                        getTable().selectItem(rowData);
                        break;
                    }
                }
            }
            // Also covers a selected family that no longer exists.
            if (getTable().getSelectedItem() == null) {
                // No new row selected, select default row
                getTable().selectItem(getTable().getItemAtRow(0));
            }
        }
        getTable().setIgnoreSelection(false);

        final RelativeData newSelectedRowData = getTable().getSelectedItem();
        boolean listenerCalled;
        // Notify when the selection went from nothing to a row or back, or when both exist but
        // differ in person or family by identity.
        if (selectedRowData == null && newSelectedRowData == null) {
            listenerCalled = false;
        } else if (selectedRowData != null && newSelectedRowData != null) {
            listenerCalled = selectedRowData.getPerson() != newSelectedRowData.getPerson() ||
                selectedRowData.getFamily() != newSelectedRowData.getFamily();
        } else {
            listenerCalled = true;
        }
        if (listenerCalled) {
            getTable().firePersonSelected();
        }
    }

    @Override
    protected void handlePropertyChange(final PropertyChangeEvent event) {
        if (event.getPropertyName().equals("PartnerFamilies") ||
            event.getPropertyName().equals("Sex") ||
            event.getPropertyName().equals("Children") ||
            event.getPropertyName().equals("LifeEventList")) {
            refreshTable();
        } else if (event.getPropertyName().equals("PartnerFamilySorting")) {
            refreshTable();
            onPersonChanged();
        } else if (event.getPropertyName().equals("QualityLinkList")) {
            getTable().repaint();
        }
    }
}
