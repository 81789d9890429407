/*
 * Lists the children of the panel's person across every partner family, showing the child count in
 * the header and a hand icon when any of those families sorts its children manually. The
 * constructor attaches the child popup menu, and relevant property changes rebuild the table and
 * then recompute the header.
 */
package nl.oblano.atm.relatives;

import java.beans.PropertyChangeEvent;

import javax.swing.Icon;

import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.Family;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.Sorting;
import nl.oblano.atm.data.general.RelationRole;
import nl.oblano.atm.ui.ButtonIcons;
import nl.oblano.messages.Translatable;
import nl.oblano.messages.MessageKey;

/**
 * This class defines the children tab.
 */
public final class ChildrenTab extends PersonListPanel {

    /**
     * Header without a count, used while the table is empty.
     */
    private static final Translatable childrenHeader = new MessageKey("Header|Children", "");

    public ChildrenTab(final MainWindow mainWindow) {
        super(mainWindow, childrenHeader, RelationRole.CHILD, RelativeColumn.relationColumns());
        addTableMouseListener(new ChildPopupListener(mainWindow, getTable()));
    }

    @Override
    protected void onPersonChanged() {
        if (getTable().getItems().isEmpty()) {
            setHeaderText(childrenHeader);
            setHeaderIcon((Icon)null);
        } else {
            // The count comes from the table rows, so three children give a header with "(3)".
            setHeaderText(new MessageKey("Header|Children", "(" + getTable().getItems().size() + ")"));
            final Person person = getPerson();
            boolean manualSorting = false;
            // One manually sorted partner family is enough to show the icon, so the loop stops at
            // the first match.
            for (Family family : person.getPartnerFamilies()) {
                if (family.getChildSorting() == Sorting.MANUAL) {
                    manualSorting = true;
                    break;
                }
            }
            if (manualSorting) {
                setHeaderIcon(ButtonIcons.handIcon);
            } else {
                setHeaderIcon((Icon)null);
            }
        }
    }

    @Override
    protected void handlePropertyChange(final PropertyChangeEvent event) {
        // Because && binds tighter than ||, the Family source check applies only to
        // "LifeEventList"; the other four names refresh whatever the source.
        if (event.getPropertyName().equals("PartnerFamilies") ||
            event.getPropertyName().equals("PartnerFamilySorting") ||
            event.getPropertyName().equals("Children") ||
            event.getPropertyName().equals("ChildSorting") ||
            event.getPropertyName().equals("LifeEventList") && event.getSource() instanceof Family) {
            // The table is refreshed first because onPersonChanged reads the new row count.
            refreshTable();
            onPersonChanged();
        } else if (event.getPropertyName().equals("QualityLinkList")) {
            // Quality links only change the "(?)" column text, so a repaint is enough and the rows
            // are kept.
            getTable().repaint();
        }
    }

}
