package nl.oblano.application.table;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import nl.oblano.event.EventListener;
import nl.oblano.event.EventSource;
import nl.oblano.application.data.TextFilter;

/**
 * JTable augmented with automatic column fitting, sorting using
 * RecordRowSorter objects and other enhancements.
 */
public class DataTable<T> extends JTable{

    /**
     * Custom resize mode outside JTable's AUTO_RESIZE_* values (0 to 4). Only this class knows it.
     * JTable itself runs with AUTO_RESIZE_OFF while this mode is active.
     */
    public static final int FIT_MODE = 10;

    private static final ViewIndexComparator viewIndexComparator = new ViewIndexComparator();
    private static final OrderComparator orderComparator = new OrderComparator();

    private final ListTableModel<T> model;
    private final WindowRestoreListener windowRestoreListener;
    private final EventSource eventSupport;

    private SelectionHandler selectionHandler;
    private SortHeaderListener sortHeaderListener;
    private HeaderClickListener headerClickListener;

    private TextFilter filter;

    private JFrame frame;
    private JViewport viewport;
    private int lastViewportWidth = -1;
    private ViewportListener viewportListener;

    /**
     * Starts as JTable's current mode and is kept in step by setResizeMode.
     */
    private int resizeMode = getAutoResizeMode();
    private int columnPadding = 20;
    private boolean layoutValid;
    private boolean centerOnSelection;
    private boolean repeatScroll;

    private boolean reloadPending;
    private boolean scrollPending;
    private boolean fitPending;

    private boolean plainClick = false;
    private static final DeselectAllAction deselectAllAction = new DeselectAllAction();


    public DataTable(final ListTableModel<T> model){
        super(model);
        this.model = model;
        // reloadKeepingSelection casts the selection model to RowSelectionModel, so a model of
        // another type would fail there.
        setSelectionModel(new RowSelectionModel());
        setDefaultRenderer(Object.class, new DefaultTableCellRenderer());
        setDefaultRenderer(String.class, new DefaultTableCellRenderer());
        setDefaultRenderer(Boolean.class, new CheckBoxCellRenderer());
        setDefaultRenderer(Long.class, getDefaultRenderer(Number.class));
        setDefaultRenderer(Integer.class, getDefaultRenderer(Number.class));
        setDefaultRenderer(Double.class, getDefaultRenderer(Double.class));
        setDefaultRenderer(Float.class, getDefaultRenderer(Float.class));
        setDefaultRenderer(Date.class, new DateCellRenderer());
        setDefaultRenderer(Enum.class, new EnumCellRenderer());
        setDefaultRenderer(Color.class, new ColorCellRenderer());
        setDefaultRenderer(Icon.class, getDefaultRenderer(ImageIcon.class));
        // Row height is the table font size plus 6. Example: a 12 pt font gives 18 px. updateUI
        // repeats this because a look-and-feel change can change the font.
        setRowHeight(UIManager.getFont("Table.font").getSize() + 6);
        // Disable default actions:
        getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "none");
        // Mapping to "none" suppresses JTable's default bindings for these keys.
        getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "none");
        getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_F8, 0), "none");
        // Use our own action for deselectAll (Ctrl+Shift+A):
        getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
                KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK),
                "deselectAll");
        // Clears only the row selection model. The column selection is left as it is.
        getActionMap().put("deselectAll", deselectAllAction);
        // ENTER on the focused table and a double click on a row call editSelected.
        getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "editSelected");
        getActionMap().put("editSelected", new EditSelectedAction());
        addMouseListener(new EditClickListener());
        addHierarchyListener(new HierarchyWatcher());
        this.eventSupport = new EventSource();
        this.windowRestoreListener = new WindowRestoreListener();
    }

    @Override
    public void updateUI(){
        super.updateUI();
        updateHeaderNames();
        setRowHeight(UIManager.getFont("Table.font").getSize() + 6);
        // After a look-and-feel change, renderer sizes may differ. A refit is done only once
        // layout is valid, since doLayout handles the first fit.
        if(this.layoutValid && this.resizeMode == FIT_MODE){
            fitColumns();
        }
    }

    @Override
    public void setSelectionModel(final ListSelectionModel newModel){
        // The JTable constructor installs its default selection model through this override before
        // the fields of this class are initialised. The handler is therefore created here, on
        // first use.
        if(this.selectionHandler == null){
            this.selectionHandler = new SelectionHandler<>(this);
        }
        if(getSelectionModel() != null){
            getSelectionModel().removeListSelectionListener(this.selectionHandler);
        }
        super.setSelectionModel(newModel);
        newModel.addListSelectionListener(this.selectionHandler);
    }

    @Override
    public Color getSelectionForeground(){
        return null;
    }

    @Override
    public void setTableHeader(final JTableHeader newHeader){
        super.setTableHeader(newHeader);
        if(newHeader != null){
            newHeader.setDefaultRenderer(new HeaderCellRenderer());
        }
    }

    @Override
    public void setModel(final TableModel dataModel){
        // The JTable constructor calls setModel before this.model is assigned, so that first call
        // passes. Any later model change is refused.
        if(this.model != null){
            throw new UnsupportedOperationException();
        }
        super.setModel(dataModel);
    }

    @Override
    public void setAutoResizeMode(final int mode){
        setResizeMode(mode);
    }

    @Override
    public void doLayout(){
        super.doLayout();
        // The first layout after the table is attached, detached or restructured fits the columns.
        // After that, data, UI and viewport changes refit.
        if(!this.layoutValid && this.resizeMode == FIT_MODE){
            fitColumns();
        }
        this.layoutValid = true;
    }

    @Override
    public void addNotify(){
        super.addNotify();
        // The viewport is captured only once while the table is attached. removeNotify releases
        // it.
        if(this.viewport == null && getParent() instanceof JViewport){
            this.viewport = (JViewport)getParent();
            this.viewportListener = new ViewportListener();
            this.viewport.addChangeListener(this.viewportListener);
            this.viewport.setBackground(getBackground());
            if(getSelectedItem() != null){
                // Scroll to the selection.
                scrollToSelectedRow(this.centerOnSelection);
            }
        }
        // Forces a refit on the next doLayout.
        this.layoutValid = false;
    }

    @Override
    public void removeNotify(){
        super.removeNotify();
        if(this.viewport != null){
            this.viewport.removeChangeListener(this.viewportListener);
            this.viewport = null;
            this.viewportListener = null;
        }
        this.layoutValid = false;
    }

    @Override
    public void tableChanged(final TableModelEvent event){
        // For tables with > 500 rows the view is moved back to the last row if it has
        // scrolled beyond it.
        if(this.viewport != null && this.model != null && this.model.getRowCount() > 500){
            // The model already holds the new row count here. If the view lies below the new last
            // row, it is pulled back before JTable processes the change.
            Point position = this.viewport.getViewPosition();
            Rectangle rect = getCellRect(this.model.getRowCount() - 1, 0, false);
            if(position.getY() > rect.getY()){
                // The viewport has scrolled too far, jump back to the maximum position.
                scrollRectToVisible(rect);
            }
        }
        // JTable must rebuild its columns first so that fitting measures the new structure.
        super.tableChanged(event);
        if(event.getFirstRow() == TableModelEvent.HEADER_ROW){
            // The structure of the table has been updated.
            this.layoutValid = false;
        }
        // Before the first layout, doLayout does the fitting, so refitting is skipped here until
        // layout is valid.
        if(this.layoutValid && this.resizeMode == FIT_MODE){
            fitColumns();
        }
    }

    @Override
    public void changeSelection(final int rowIndex,
                                final int columnIndex,
                                final boolean toggle,
                                final boolean extend){
        // Update the column selection first, then the row selection.
        ListSelectionModel csm = getColumnModel().getSelectionModel();
        // JTable's own changeSelection is not called, so its scroll to the cell does not happen.
        // Scrolling goes through scrollToSelectedRow instead. Extend with toggle only moves the
        // anchor.
        if(extend){
            if(toggle){
                csm.setAnchorSelectionIndex(columnIndex);
            }
            else{
                csm.setLeadSelectionIndex(columnIndex);
            }
        }
        else if(toggle){
            if(csm.isSelectedIndex(columnIndex)){
                csm.removeSelectionInterval(columnIndex, columnIndex);
            }
            else{
                csm.addSelectionInterval(columnIndex, columnIndex);
            }
        }
        else{
            csm.setSelectionInterval(columnIndex, columnIndex);
        }

        ListSelectionModel rsm = getSelectionModel();
        if(extend){
            if(toggle){
                rsm.setAnchorSelectionIndex(rowIndex);
            }
            else{
                rsm.setLeadSelectionIndex(rowIndex);
            }
        }
        else if(toggle){
            if(rsm.isSelectedIndex(rowIndex)){
                rsm.removeSelectionInterval(rowIndex, rowIndex);
            }
            else{
                rsm.addSelectionInterval(rowIndex, rowIndex);
            }
        }
        else{
            rsm.setSelectionInterval(rowIndex, rowIndex);
        }

        // Extending a selection leaves the view where it is.
        if(!extend){
            // Scroll to the selection unless the selection is being extended.
            scrollToSelectedRow(false);
        }
    }

    @Override
    public boolean getScrollableTracksViewportWidth(){
        // In fit mode the table keeps its fitted width instead of being squeezed to the viewport,
        // so a horizontal scroll bar can appear.
        if(this.resizeMode == FIT_MODE){
            return false;
        }
        return super.getScrollableTracksViewportWidth();
    }

    @Override
    public void setRowSorter(final RowSorter<? extends TableModel> sorter){
        super.setRowSorter(sorter);
        if(sorter != null){
            // Use special header renderer that will draw the sort icons:
            getTableHeader().setDefaultRenderer(new SortHeaderRenderer());
            // A sort-click listener is attached only for RecordRowSorter. Other sorters get the
            // sort-icon renderer only.
            if(sorter instanceof RecordRowSorter){
                getTableHeader().removeMouseListener(this.sortHeaderListener);
                this.sortHeaderListener = new SortHeaderListener((RecordRowSorter)sorter);
                getTableHeader().addMouseListener(this.sortHeaderListener);
            }
        }
        else{
            getTableHeader().setDefaultRenderer(new HeaderCellRenderer());
            if(this.sortHeaderListener != null){
                getTableHeader().removeMouseListener(this.sortHeaderListener);
            }
        }
    }

    @Override
    protected void processMouseEvent(final MouseEvent event){
        // In this method we determine if the event is a plain click on a cell. This is used
        // in: isCellSelected().
        this.plainClick = event.getID() == MouseEvent.MOUSE_PRESSED && event.getButton() == MouseEvent.BUTTON1 &&
                          !(event.isShiftDown() || event.isControlDown());
        // plainClick is true only while a button-1 press without Shift or Ctrl is being
        // dispatched. The finally block resets it even if dispatch throws.
        try{
            super.processMouseEvent(event);
        }
        finally{
            this.plainClick = false;
        }
    }

    @Override
    public boolean isCellSelected(final int rowIndex, final int columnIndex){
        // While a plain mouse press is processed every cell is reported as selected; an
        // unselected cell clears the current selection first.
        boolean selected = super.isCellSelected(rowIndex, columnIndex);
        // During a plain press every cell reports as selected. Pressing an unselected cell first
        // clears the existing selection.
        if(this.plainClick){
            if(!selected){
                clearSelection();
            }
            return true;
        }
        return selected;
    }

    @Override
    public String toString(){
        return getClass().getSimpleName();
    }

    /**
     * Setting that will control if the viewport is scrolled so that the
     * selected table row is near the center of the viewport or only made visible.
     */
    public void setCenterOnSelection(
            final boolean centerOnSelection){
        this.centerOnSelection = centerOnSelection;
    }

    /**
     * Setting that will control scrolling to the selection. If true, the scroll
     * operation is repeated later until the selected row is visible.
     */
    public void setRepeatScroll(final boolean repeatScroll){
        this.repeatScroll = repeatScroll;
    }

    /**
     * Adds or removes the header click listener on the table header.
     */
    public void setHeaderClickEnabled(final boolean enable){
        if(enable){
            if(this.headerClickListener == null){
                this.headerClickListener = new HeaderClickListener(this);
                getTableHeader().addMouseListener(this.headerClickListener);
            }
        }
        else{
            if(this.headerClickListener != null){
                getTableHeader().removeMouseListener(this.headerClickListener);
                this.headerClickListener = null;
            }
        }
    }

    /**
     * Adds the listener to this DataTable. The listener will receive an
     * event whenever the text filter is set or cleared.
     */
    public void addDataListener(final EventListener listener){
        this.eventSupport.register(listener);
    }

    // Shortcuts for the DataTableModel.

    /**
     * Removes all items from the table model.
     */
    public void clearItems(){
        this.model.clear();
    }

    /**
     * Returns the list of all items in the table model.
     */
    public List<T> getItems(){
        return this.model.getItems();
    }

    /**
     * Sets the given list of items as the table contents.
     */
    public void setItems(final List<T> items){
        this.model.setItems(items);
    }

    /**
     * Returns a list of all items in the table model that are in the view. The
     * items are returned in the order as set by the row sorter.
     */
    public List<T> getItemsInViewOrder(){
        List<T> list = new ArrayList<>();
        // Keyed by view index, so the values come out in view order. Example: items A, B, C at
        // view rows 2, 0, -1 give [B, A]. Rows hidden by the sorter (-1) are left out.
        Map<Integer, T> map = new TreeMap<>();
        int i = 0;
        for(T item: this.model.getItems()){
            int rowIndex = convertRowIndexToView(i++);
            if(rowIndex != -1){
                map.put(rowIndex, item);
            }
        }
        list.addAll(map.values());
        return list;
    }

    /**
     * Adds the given item to the table model.
     */
    public void addItem(final T item){
        this.model.addItem(item);
    }

    /**
     * Adds the given set of items to the table model.
     */
    public void addItems(final List<T> items){
        this.model.addItems(items);
    }

    /**
     * Removes the given item from the table model.
     */
    public void removeItem(final T item){
        this.model.removeItem(item);
    }

    /**
     * Removes the given set of items from the table model.
     */
    public void removeItems(final List<T> items){
        this.model.removeItems(items);
    }

    /**
     * Replaces the given old item with the given new item.
     */
    public void replaceItem(final T oldItem, final T newItem){
        this.model.replaceItem(oldItem, newItem);
    }

    /**
     * Returns the T at the given view row.
     *
     * @return the T at the given view row, or null if it cannot be determined
     */
    public T getItemAtRow(final int rowIndex){
        // Any failure, such as an out-of-range row, yields null instead of an exception.
        try{
            return this.model.getItemAt(convertRowIndexToModel(rowIndex));
        } catch(Exception e){
            return null;
        }
    }

    /**
     * Returns the selected T or null if no T is selected.
     */
    public T getSelectedItem(){
        int rowIndex = getSelectedRow();
        if(rowIndex != -1){
            return getItemAtRow(rowIndex);
        }
        else{
            return null;
        }
    }

    /**
     * Returns an ordered list of all selected items.
     */
    public List<T> getSelectedItems(){
        int[] rows = getSelectedRows();
        List<T> items = new ArrayList<>(rows.length);
        for(int rowIndex: rows){
            T item = getItemAtRow(rowIndex);
            // Rows whose item cannot be found are dropped, so the list can be shorter than the
            // selection.
            if(item != null){
                items.add(item);
            }
        }
        return items;
    }

    /**
     * Selects the row of the given item and scrolls to that item.
     */
    public void selectItem(final T item){
        // The selection is cleared even when the item is absent from the model or hidden from the
        // view.
        clearSelection();
        int modelIndex = this.model.indexOf(item);
        if(modelIndex != -1){
            int viewIndex = convertRowIndexToView(modelIndex);
            if(viewIndex != -1){
                setRowSelectionInterval(viewIndex, viewIndex);
                scrollToSelection();
            }
        }
    }

    /**
     * Selects the rows of the given items, without scrolling to any specific item.
     * If the given list of items is empty or if the table model is empty, the table
     * selection will be cleared.
     */
    public void selectItems(final List<T> items){
        // Bracketing with valueIsAdjusting lets listeners treat the clear and all additions as one
        // change. An empty list leaves the selection cleared.
        getSelectionModel().setValueIsAdjusting(true);
        clearSelection();
        for(T item: items){
            int modelIndex = this.model.indexOf(item);
            if(modelIndex != -1){
                int rowIndex = convertRowIndexToView(modelIndex);
                if(rowIndex != -1){
                    addRowSelectionInterval(rowIndex, rowIndex);
                }
            }
        }
        getSelectionModel().setValueIsAdjusting(false);
    }

    /**
     * Scrolls the viewport to the selected row. If the table is not ready, the scroll
     * is done once it is.
     */
    public void scrollToSelection(){
        if(!isReadyToUpdate()){
            this.scrollPending = true;
            return;
        }
        // Queued, so the scroll runs after events already on the event queue.
        SwingUtilities.invokeLater(new Runnable(){
            public void run(){
                scrollToSelectedRow(DataTable.this.centerOnSelection);
            }
        });
    }

    /**
     * Creates a list of ColumnSettings objects that represents the current
     * order, width and sort order of the table columns.
     *
     * @return the list of column settings
     */
    public List<ColumnSettings> getColumnSettings(){
        TableColumnModel columnModel = getColumnModel();
        List<ColumnSettings> settings = new ArrayList<>();
        // One entry is created per column. The loop index is treated as a model index and mapped
        // to its view position.
        for(int modelIndex = 0; modelIndex < columnModel.getColumnCount(); modelIndex++){
            int viewIndex = convertColumnIndexToView(modelIndex);
            // The column identifier must be a String.
            ColumnSettings setting = new ColumnSettings((String)columnModel
                    .getColumn(viewIndex).getIdentifier());
            setting.setColumnIndex(viewIndex);
            setting.setWidth(columnModel.getColumn(viewIndex).getWidth());
            if(getRowSorter() != null){
                int c = 0;
                for(RowSorter.SortKey key: getRowSorter().getSortKeys()){
                    if(key.getColumn() == modelIndex){
                        setting.setSortOrder(key.getSortOrder());
                        // Sort index is the key's position in the sorter's key list, with 0 as the
                        // primary key. Unsorted columns keep ColumnSettings's defaults.
                        setting.setSortIndex(c);
                        break;
                    }
                    c++;
                }
            }
            settings.add(setting);
        }
        return settings;
    }

    /**
     * Sets the order, width and sort order of the table columns according to
     * the given list of column settings.
     */
    public void setColumnSettings(final List<ColumnSettings> settings){
        // Move the columns to the new order:
        settings.sort(viewIndexComparator);
        // The caller's list is sorted in place, and its view indexes are renumbered consecutively.
        // Example: 0, 3, 7 become 0, 1, 2.
        int viewIndex = 0;
        for(ColumnSettings setting: settings){
            setting.setColumnIndex(viewIndex);
            try{
                TableColumn column = getColumn(setting.getId());
                int index = convertColumnIndexToView(column.getModelIndex());
                // Columns are placed left to right, so the positions already filled stay fixed. A
                // setting whose column cannot be found or moved is skipped silently.
                moveColumn(index, viewIndex);
                column.setWidth(setting.getWidth());
                column.setPreferredWidth(setting.getWidth());
            } catch(Exception ignored){
            }
            viewIndex++;
        }

        // Set the sort keys; the row sorter must be a RecordRowSorter:
        if(getRowSorter() != null){
            RecordRowSorter rowSorter = (RecordRowSorter)getRowSorter();
            List<ColumnSettings> sortSettings = new ArrayList<>();
            for(ColumnSettings setting: settings){
                if(setting.getSortOrder() != SortOrder.UNSORTED){
                    sortSettings.add(setting);
                }
            }
            // Sort keys follow the stored sort index, so the primary key comes first.
            sortSettings.sort(orderComparator);
            List<RowSorter.SortKey> sortKeys = new ArrayList<>();
            for(ColumnSettings setting: sortSettings){
                // Uses the renumbered view index, which matches the column's position after the
                // moves above.
                int modelIndex = convertColumnIndexToModel(setting.getColumnIndex());
                sortKeys.add(new RowSorter.SortKey(modelIndex, setting.getSortOrder()));
            }
            rowSorter.applySortKeys(sortKeys);
        }
    }

    /**
     * Returns true if this table has a text filter.
     */
    public boolean hasFilter(){
        return this.filter != null;
    }

    /**
     * Searches for the next match for the filter. If a match is found, that item will be
     * selected and scrolled to. The search first continues downwards and will wrap at the end
     * of the table.
     *
     * @return true if a match was found
     */
    public boolean findNext(){
        return findNextMatch(this.filter);
    }

    /**
     * Searches for the next match for the filter. If a match is found, that item will be
     * selected and scrolled to. The search first continues downwards and will wrap at the end
     * of the table.
     *
     * @return true if a match was found
     */
    public boolean findNextMatch(final TextFilter filter){
        T match = searchForward(filter);
        if(match != null){
            selectItem(match);
        }
        return match != null;
    }

    /**
     * Searches for the previous match for the filter. If a match is found, that item will be
     * selected and scrolled to. The search first continues upwards and will wrap at the top
     * of the table.
     *
     * @return true if a match was found
     */
    public boolean findPrevious(){
        return findPreviousMatch(this.filter);
    }

    /**
     * Searches for the previous match for the filter. If a match is found, that item will be
     * selected and scrolled to. The search first continues upwards and will wrap at the top
     * of the table.
     *
     * @return true if a match was found
     */
    public boolean findPreviousMatch(final TextFilter filter){
        T match = searchBackward(filter);
        if(match != null){
            selectItem(match);
        }
        return match != null;
    }

    /**
     * Searches the rows after the current selection for text in labels, text areas and lists
     * that matches the given filter. If nothing is found downwards, the search will continue
     * at the top of the table until it encounters the current selection.
     *
     * @return the match or null if no match was found
     */
    private T searchForward(final TextFilter filter){
        // Listeners are told only when the filter switches between absent and present. Replacing
        // one filter with another fires nothing. A null filter clears the stored filter and finds
        // nothing.
        boolean filterStateChanged = this.filter == null && filter != null || this.filter != null && filter == null;
        this.filter = filter;
        if(filterStateChanged){
            // Inform the listeners that the filter state has changed.
            this.eventSupport.post(new FilterChangedEvent(this, filter != null));
        }
        if(filter == null){
            return null;
        }

        int rowIndex = getSelectedRow();
        if(rowIndex < 0){
            // No row is selected.
            rowIndex = 0;
        }
        else{
            rowIndex++;
        }

        // Example with 10 rows and row 3 selected: rows 4 to 9 are checked, then rows 0 to 3. The
        // selected row comes last, so it is returned only when it is the sole match.
        for(int i = rowIndex; i < getRowCount(); i++){
            if(rowMatches(filter, i)){
                return getItemAtRow(i);
            }
        }
        // With no selection the first loop already covers every row and this loop is empty.
        for(int i = 0; i < rowIndex; i++){
            if(rowMatches(filter, i)){
                return getItemAtRow(i);
            }
        }
        return null;
    }

    /**
     * Searches the rows before the current selection for text in labels, text areas and lists
     * that matches the given filter. If nothing is found upwards, the search will continue
     * at the bottom of the table until it encounters the current selection.
     *
     * @return the match or null if no match was found
     */
    private T searchBackward(final TextFilter filter){
        boolean filterStateChanged = this.filter == null && filter != null || this.filter != null && filter == null;
        this.filter = filter;
        if(filterStateChanged){
            // Inform the listeners that the filter state has changed.
            this.eventSupport.post(new FilterChangedEvent(this, filter != null));
        }
        if(filter == null){
            return null;
        }

        int rowIndex = getSelectedRow();
        if(rowIndex < 0){
            // No row is selected.
            rowIndex = getRowCount();
        }
        rowIndex--;

        // Example with 10 rows and row 3 selected: rows 2 down to 0 are checked, then rows 9 down
        // to 3, so the selected row comes last. With no selection the first loop covers all rows.
        for(int i = rowIndex; i >= 0; i--){
            if(rowMatches(filter, i)){
                return getItemAtRow(i);
            }
        }
        for(int i = getRowCount() - 1; i > rowIndex; i--){
            if(rowMatches(filter, i)){
                return getItemAtRow(i);
            }
        }
        return null;
    }

    /**
     * Returns true if the filter matches the text of any label, text area or list
     * rendered in the given row.
     */
    private boolean rowMatches(final TextFilter filter, final int rowIndex){
        // Check all cells of the row:
        for(int columnIndex = 0; columnIndex < getColumnCount(); columnIndex++){
            TableCellRenderer cellRenderer = getCellRenderer(rowIndex, columnIndex);
            Component component;
            // Matching depends on the renderer's own class. Only cells whose renderer is a JLabel,
            // JTextArea or JList are searched, and prepareRenderer loads the cell value into it
            // first. Cells with other renderers never match.
            if(cellRenderer instanceof JLabel){
                component = prepareRenderer(cellRenderer, rowIndex, columnIndex);
                String text = ((JLabel)component).getText();
                if(filter.matches(text)){
                    return true;
                }
            }
            else if(cellRenderer instanceof JTextArea){
                component = prepareRenderer(cellRenderer, rowIndex, columnIndex);
                String text = ((JTextArea)component).getText();
                if(filter.matches(text)){
                    return true;
                }
            }
            else if(cellRenderer instanceof JList){
                JList list = (JList)prepareRenderer(cellRenderer, rowIndex, columnIndex);
                for(int i = 0; i < list.getModel().getSize(); i++){
                    String text = list.getModel().getElementAt(i).toString();
                    if(filter.matches(text)){
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Refreshes the table data while keeping the selection.
     */
    public void refreshData(){
        // A table that is hidden or in an iconified frame reloads later, when it is shown or
        // restored.
        if(isReadyToUpdate()){
            reloadKeepingSelection();
        }
        else{
            // Reload once the table is ready to update.
            this.reloadPending = true;
        }
    }

    /**
     * Returns the resize mode.
     */
    public int getResizeMode(){
        return this.resizeMode;
    }

    /**
     * Sets the resize mode that controls column fitting. FIT_MODE fits the columns to
     * their contents; other modes are passed on to the JTable.
     */
    public void setResizeMode(final int mode){
        if(mode == FIT_MODE){
            // Fit mode disables manual column resizing in the header. Choosing another mode later
            // does not turn it back on.
            super.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
            if(getTableHeader() != null){
                getTableHeader().setResizingAllowed(false);
            }
        }
        else{
            super.setAutoResizeMode(mode);
        }
        this.resizeMode = mode;
    }

    /**
     * Sets the column padding. In fit mode this padding will be the space
     * between the width of a column's contents and its total width.
     */
    public void setColumnPadding(final int padding){
        // Negative padding is treated as 0. No refit happens until the next fitting trigger.
        this.columnPadding = Math.max(padding, 0);
    }

    /**
     * Updates the header names of each column in the column model according to the table
     * model.
     */
    public void updateHeaderNames(){
        if(getTableHeader() == null){
            return;
        }
        TableColumnModel columnModel = getColumnModel();
        for(int i = 0; i < columnModel.getColumnCount(); i++){
            try{
                TableColumn column = columnModel.getColumn(i);
                int index = column.getModelIndex();
                column.setHeaderValue(getModel().getColumnName(index));
            } catch(Exception ignored){
            }
        }
        getTableHeader().resizeAndRepaint();
    }

    // Hook for subclasses.
    protected void onTableReady(){
    }

    // Hook for subclasses: called once a selection change is finished.
    protected void onSelectionChanged(){
    }

    // Hook for subclasses: called on ENTER and on a double click on a row.
    public void editSelected(){
    }

    /**
     * Sets the preferred height of the scroll pane view to the given number of rows.
     */
    public void setVisibleRowCount(final int rowCount){
        setPreferredScrollableViewportSize(
                new Dimension(getPreferredScrollableViewportSize().width, rowCount * getRowHeight()));
    }

    private void reloadKeepingSelection(){
        // Cleared first, so a reload also consumes any deferred reload request.
        this.reloadPending = false;
        ((RowSelectionModel)getSelectionModel()).setRefreshing(true);
        // The selected items must be captured before the data change, because that change resets
        // the row selection. They are reselected by item, not by row index.
        List<T> items = getSelectedItems();
        // The refreshing flag stays set across the data change and the reselection and is cleared
        // before scrolling.
        this.model.fireTableDataChanged();
        selectItems(items);
        ((RowSelectionModel)getSelectionModel()).setRefreshing(false);
        scrollToSelection();
    }

    private void scrollToSelectedRow(final boolean center){
        int rowIndex = getSelectedRow();
        if(this.viewport == null || rowIndex == -1){
            return;
        }
        // The pending flag is cleared only when a viewport and a selection exist. Otherwise a
        // later applyPendingUpdates retries.
        this.scrollPending = false;
        Rectangle visRect = this.viewport.getViewRect();
        Rectangle cellRect = getCellRect(rowIndex, 0, false);
        // Only the vertical position is checked. A visible row ends the method, which also ends a
        // chain of repeated scrolls.
        if(cellRect.y >= visRect.y && cellRect.y + cellRect.height <= visRect.y + visRect.height){
            // The desired row is already visible.
            return;
        }
        // The current x and width are kept, so scrolling to a row never changes the horizontal
        // position.
        int x = visRect.x;
        int width = visRect.width;
        int y = cellRect.y;
        int height = cellRect.height;
        boolean repeat = this.repeatScroll;
        // A row taller than the viewport can never count as visible. Repeating would then re-queue
        // itself forever.
        if(cellRect.height > visRect.height){
            // The desired row is larger than the viewport. No repeat for this row.
            repeat = false;
        }
        if(center){// Scroll to center the table row in the viewport.
            // Puts the row 40% of the view height below the top of the view. Example: view height
            // 500, row at y 2000: the scroll rectangle starts at 1800.
            int rectTopY = y - ((int)(visRect.height * 0.4));
            if(rectTopY < 0){
                rectTopY = 0;
            }
            int rectHeight = visRect.height;
            // If the centred rectangle would run past the bottom of the last row, it is aligned to
            // that bottom instead. Example: last row ends at 3000, view height 500: y becomes
            // 2500.
            Rectangle lastRect = getCellRect(getRowCount() - 1, 0, false);
            if(rectTopY + rectHeight <= lastRect.y + lastRect.height){
                // Center the desired row in the viewport.
                y = rectTopY;
                height = rectHeight;
            }
            else{
                // The scroll rectangle would exceed the bounds of the table view. Align the
                // rectangle's lower bound with the table's bottom bound.
                y = lastRect.y + lastRect.height - rectHeight;
                height = rectHeight;
            }
        }
        scrollRectToVisible(new Rectangle(x, y, width, height));

        // The next attempt is queued on the event thread. It stops once the row passes the
        // visibility check above or the selection is gone.
        if(repeat){
            SwingUtilities.invokeLater(new Runnable(){
                public void run(){
                    scrollToSelectedRow(center);
                }
            });
        }
    }

    private void fitColumns(){
        // Fitting is deferred while the table is hidden or its frame is iconified.
        // applyPendingUpdates runs it later if layout is still valid and fit mode is still active.
        if(!isReadyToUpdate()){
            this.fitPending = true;
            return;
        }
        this.fitPending = false;
        TableColumnModel columnModel = getColumnModel();
        if(columnModel.getColumnCount() == 0){
            return;
        }

        // With no header and no rows nothing can be measured, so every column falls back to the
        // padding width.
        if(getTableHeader() == null && getRowCount() == 0){
            // Cannot set optimal widths if there are no rows, so set default widths.
            for(int i = 0; i < columnModel.getColumnCount(); i++){
                columnModel.getColumn(i).setPreferredWidth(this.columnPadding);
            }
            resizeAndRepaint();
            return;
        }

        int columnCount = columnModel.getColumnCount();
        int[] widths = new int[columnCount];

        // Make a first determination of the optimal width for all columns. This width is at the
        // least sufficient to hold all data in the cells.
        for(int i = 0; i < columnCount; i++){
            // The content width is clamped to the column's own minimum and maximum before any
            // stretching.
            widths[i] = preferredColumnWidth(i);
            if(widths[i] < columnModel.getColumn(i).getMinWidth()){
                widths[i] = columnModel.getColumn(i).getMinWidth();
            }
            else if(widths[i] > columnModel.getColumn(i).getMaxWidth()){
                widths[i] = columnModel.getColumn(i).getMaxWidth();
            }
        }
        // Without a viewport the columns keep their content widths and nothing is stretched.
        if(this.viewport != null){
            // Adjust the optimal width to fill the entire viewport.
            boolean finished = false;
            // Each pass that sets finished to false has capped at least one column at its maximum
            // width. That column then drops out of the resizable count, so the loop ends after at
            // most one pass per column.
            while(!finished){
                finished = true;
                int totalWidth = 0;
                int resizablesCount = 0;
                int lastResizable = -1;

                // Determine the current total width of all columns.
                for(int i = 0; i < columnCount; i++){
                    totalWidth += widths[i];
                    if(i != 0){
                        totalWidth += getIntercellSpacing().width;
                    }
                    if(columnModel.getColumn(i).getResizable() && widths[i] < columnModel.getColumn(i).getMaxWidth()){
                        resizablesCount++;
                        lastResizable = i;
                    }
                }
                int viewportWidth = this.viewport.getExtentSize().width;
                // Only extra width is handed out. When the columns are already wider than the
                // viewport, the widths stay as measured and the table scrolls horizontally,
                // because getScrollableTracksViewportWidth returns false in fit mode.
                if(totalWidth < viewportWidth && resizablesCount > 0){
                    // The columns fail to fill the viewport.
                    int delta = (viewportWidth - totalWidth) / resizablesCount;
                    // Assign the lost width to the resizable columns.
                    for(int i = 0; i < columnCount; i++){
                        if(columnModel.getColumn(i).getResizable() && widths[i] < columnModel.getColumn(i).getMaxWidth()){
                            widths[i] += delta;
                            if(widths[i] > columnModel.getColumn(i).getMaxWidth()){
                                // A new maximum is encountered. Make adjustment and continue:
                                widths[i] = columnModel.getColumn(i).getMaxWidth();
                                finished = false;
                            }
                        }
                    }
                    // Integer division leaves a remainder, which goes to the last resizable
                    // column. Example: viewport 600, total 500, 3 resizables: each gets 33 (99 in
                    // all) and the last one gets the remaining 1.
                    if(finished){
                        // Determine the total width of all columns.
                        int width = 0;
                        for(int i = 0; i < columnCount; i++){
                            width += widths[i];
                            if(i != 0){
                                width += getIntercellSpacing().width;
                            }
                        }
                        // Add any remaining width to the last variable column.
                        widths[lastResizable] += viewportWidth - width;
                        if(widths[lastResizable] > columnModel.getColumn(lastResizable).getMaxWidth()){
                            widths[lastResizable] = columnModel.getColumn(lastResizable).getMaxWidth();
                        }
                    }
                }
            }
        }
        // Assign the found optimal widths:
        for(int i = 0; i < columnCount; i++){
            columnModel.getColumn(i).setPreferredWidth(widths[i]);
        }
        resizeAndRepaint();
        if(getTableHeader() != null){
            getTableHeader().resizeAndRepaint();
        }
    }

    private int preferredColumnWidth(final int columnIndex){
        // The header width is the floor. Every row is rendered once per column, so the cost grows
        // with the row count.
        int pWidth = headerWidth(columnIndex);
        for(int i = 0; i < getRowCount(); i++){
            int w = cellWidth(i, columnIndex);
            if(w > pWidth){
                pWidth = w;
            }
        }
        return pWidth;
    }

    private int headerWidth(final int columnIndex){
        if(getTableHeader() == null){
            return 0;
        }
        // The header value must be non-null. Row 0 is passed only as a placeholder for header
        // rendering.
        String label = getColumnModel().getColumn(columnIndex).getHeaderValue().toString();
        TableCellRenderer headerRenderer = getColumnModel().getColumn(columnIndex).getHeaderRenderer();
        if(headerRenderer == null){
            headerRenderer = getTableHeader().getDefaultRenderer();
        }
        Object value = label;
        Component c = headerRenderer
                .getTableCellRendererComponent(this, value, false, false, 0, columnIndex);
        // Add the cell padding:
        return c.getPreferredSize().width + this.columnPadding;
    }

    private int cellWidth(final int rowIndex, final int columnIndex){
        Object value = getValueAt(rowIndex, columnIndex);
        // Empty cells add no width, so the header or other rows decide the column width.
        if(value == null){
            return 0;
        }
        TableCellRenderer cellRenderer = getCellRenderer(rowIndex, columnIndex);
        if(cellRenderer == null){
            return 0;
        }
        Component comp = cellRenderer.getTableCellRendererComponent(this, value, false, false, rowIndex, columnIndex);
        return comp.getPreferredSize().width + this.columnPadding;
    }

    private void applyPendingUpdates(){
        // A reload covers the other pending work. fireTableDataChanged reaches tableChanged, which
        // refits in fit mode, and the reload ends with scrollToSelection.
        if(this.reloadPending){
            reloadKeepingSelection();
        }
        else{
            if(this.fitPending && this.layoutValid && this.resizeMode == FIT_MODE){
                fitColumns();
            }
            if(this.scrollPending){
                scrollToSelection();
            }
        }
    }

    private boolean isReadyToUpdate(){
        if(!isShowing()){
            // Don't update while the table is not showing.
            return false;
        }
        // A table outside any JFrame, for instance in a dialog, depends only on being shown.
        return this.frame == null || this.frame.getState() != Frame.ICONIFIED;
    }

    // - Inner Classes:

    private static class FilterChangedEvent extends EventObject{

        FilterChangedEvent(final Object source, final boolean filterActive){
            super(source);
        }

    }

    private static class ViewIndexComparator implements Comparator{

        @Override
        public int compare(final Object obj1, final Object obj2){
            return compareViewIndexes((ColumnSettings)obj1, (ColumnSettings)obj2);
        }

        public int compareViewIndexes(final ColumnSettings ts1, final ColumnSettings ts2){
            // Subtraction is used as the comparison. This is sound for the small indexes involved.
            return ts1.getColumnIndex() - ts2.getColumnIndex();
        }

    }

    private static class OrderComparator implements Comparator{

        @Override
        public int compare(final Object obj1, final Object obj2){
            return compareOrder((ColumnSettings)obj1, (ColumnSettings)obj2);
        }

        public int compareOrder(final ColumnSettings ts1, final ColumnSettings ts2){
            return ts1.getSortIndex() - ts2.getSortIndex();
        }

    }

    private class WindowRestoreListener extends WindowAdapter{

        @Override
        public void windowDeiconified(final WindowEvent event){
            // isReadyToUpdate treats an iconified frame as not ready, so restoring it is when
            // deferred work runs.
            applyPendingUpdates();
        }

    }

    private class ViewportListener implements ChangeListener{

        @Override
        public void stateChanged(final ChangeEvent e){
            // The viewport also fires on every scroll. Only a change in width triggers a refit.
            // lastViewportWidth starts at -1, so the first change always refits.
            if(DataTable.this.layoutValid && DataTable.this.resizeMode == FIT_MODE){
                // The layout is valid and the resize mode is FIT_MODE.
                if(DataTable.this.lastViewportWidth == DataTable.this.viewport.getExtentSize().width){
                    // The viewport's width is unchanged. No need to refit.
                    return;
                }
                DataTable.this.lastViewportWidth = DataTable.this.viewport.getExtentSize().width;
                fitColumns();
            }
        }

    }

    private class HierarchyWatcher implements HierarchyListener{

        @Override
        public void hierarchyChanged(final HierarchyEvent e){
            // Tracks the top-level JFrame so that deiconifying can apply updates that were
            // deferred while iconified. The window listener is added once per frame and removed
            // when the table leaves it.
            if((e.getChangeFlags() & HierarchyEvent.PARENT_CHANGED) != 0){
                // The parent of this component is changed.
                if(getTopLevelAncestor() instanceof JFrame){
                    if(DataTable.this.frame == null){
                        DataTable.this.frame = (JFrame)getTopLevelAncestor();
                        // The frame to which this component has been added is now known.
                        DataTable.this.frame.addWindowListener(DataTable.this.windowRestoreListener);
                    }
                }
                else if(DataTable.this.frame != null){
                    DataTable.this.frame.removeWindowListener(DataTable.this.windowRestoreListener);
                    DataTable.this.frame = null;
                }
            }
            else if((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0){
                // The showing state of this component is changed. Apply pending updates if
                // component is now showing:
                if(isReadyToUpdate()){
                    applyPendingUpdates();
                }
            }
        }

    }

    /**
     * Calls editSelected for ENTER. It is enabled only when a row is selected and a subclass
     * overrides editSelected; otherwise ENTER is left to the enclosing components, such as the
     * default button of a dialog.
     */
    private class EditSelectedAction extends AbstractAction{

        @Override
        public boolean isEnabled(){
            try{
                return getSelectedRow() != -1
                        && DataTable.this.getClass().getMethod("editSelected").getDeclaringClass() != DataTable.class;
            } catch(NoSuchMethodException e){
                return false;
            }
        }

        @Override
        public void actionPerformed(final ActionEvent event){
            editSelected();
        }

    }

    private class EditClickListener extends MouseAdapter{

        @Override
        public void mouseClicked(final MouseEvent event){
            if(event.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(event)
                    && rowAtPoint(event.getPoint()) != -1){
                editSelected();
            }
        }

    }

    /**
     * Action used to deselect the whole table (Ctrl + Shift + A).
     */
    private static class DeselectAllAction extends AbstractAction{

        @Override
        public void actionPerformed(final ActionEvent event){
            // Find the table the event originates from. The action should be related to this table only.
            Component component = (Component)event.getSource();
            // The action instance is shared by all tables. The target is found by walking up from
            // the event source to the nearest DataTable.
            while(!(component instanceof DataTable)){
                component = component.getParent();
            }
            final DataTable table = (DataTable)component;
            table.getSelectionModel().clearSelection();
        }

    }

}
