package nl.oblano.atm.overview;

import java.util.List;

import nl.oblano.application.component.table.ItemTableModel;

/**
 * This table model provides access to the person items of the overview.
 */
public final class OverviewTableModel extends ItemTableModel<PersonItem> {

    /**
     * Rows come from the given items; all behaviour is inherited from ItemTableModel.
     */
    public OverviewTableModel(final List<OverviewItem> items) {
        super(items);
    }

}
