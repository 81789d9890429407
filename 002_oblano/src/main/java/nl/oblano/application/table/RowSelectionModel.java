package nl.oblano.application.table;

import javax.swing.DefaultListSelectionModel;

/**
 * Row selection model that holds back its change events while the table is refreshing, so
 * listeners do not see the selection being cleared and set again. One event covering the
 * changed rows follows when refreshing ends.
 */
class RowSelectionModel extends DefaultListSelectionModel {

    private boolean refreshing;
    private int firstChanged = -1;
    private int lastChanged = -1;

    /**
     * Starts or ends refreshing.
     *
     * @param refreshing true while the table is refreshing
     */
    void setRefreshing(final boolean refreshing) {
        this.refreshing = refreshing;
        if(!refreshing && firstChanged != -1) {
            final int first = firstChanged;
            final int last = lastChanged;
            firstChanged = -1;
            lastChanged = -1;
            super.fireValueChanged(first, last, getValueIsAdjusting());
        }
    }

    @Override
    protected void fireValueChanged(final int firstIndex, final int lastIndex, final boolean isAdjusting) {
        if(refreshing) {
            firstChanged = firstChanged == -1 ? firstIndex : Math.min(firstChanged, firstIndex);
            lastChanged = Math.max(lastChanged, lastIndex);
            return;
        }
        super.fireValueChanged(firstIndex, lastIndex, isAdjusting);
    }

}
