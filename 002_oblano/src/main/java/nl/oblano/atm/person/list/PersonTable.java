/*
 * Person table built on a person model, a PersonRowSorter and the given columns, with cells
 * coloured by the ancestor highlighter. Typed getters reach the model, the sorter and the
 * PersonFilter inside the sorter's row filter. All selection by row goes through selectEntry,
 * which selects only rows the current filter accepts. setPersonFilter swaps the filter and
 * refreshes the data. List-valued cells are drawn by a list renderer that colours Person items.
 */
package nl.oblano.atm.person.list;

import java.awt.Color;
import java.awt.Component;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.RowSorter;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

import nl.oblano.application.table.ColumnTable;
import nl.oblano.application.table.ListValueRenderer;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.filter.AncestorColorHighlighter;

public final class PersonTable extends ColumnTable<PersonRow> {

   /**
    * Gives the foreground colour for each person; it is consulted on every cell render while it is
    * enabled.
    */
   private final AncestorColorHighlighter colorSettings;

   public PersonTable(final List<PersonColumn> columns, final AncestorColorHighlighter colorSettings) {
      super(new PersonTableModel(columns));
      this.colorSettings = colorSettings;
      // Settings
      setRowSelectionAllowed(true);
      setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      getTableHeader().setResizingAllowed(true);
      setRowSorter(new PersonRowSorter(getPersonModel()));
      // Kolommen
      setColumns(columns);
      // The casts expect the default renderers to be JLabels; numbers become leading-aligned, and
      // number, String and Object cells are all top-aligned.
      final JLabel numberRenderer = (JLabel)getDefaultRenderer(Integer.class);
      numberRenderer.setHorizontalAlignment(SwingConstants.LEADING);
      numberRenderer.setVerticalAlignment(SwingConstants.TOP);
      ((JLabel)getDefaultRenderer(String.class)).setVerticalAlignment(SwingConstants.TOP);
      ((JLabel)getDefaultRenderer(Object.class)).setVerticalAlignment(SwingConstants.TOP);
      setDefaultRenderer(List.class, new ListValueRenderer(new PersonCellRenderer()));
   }

   // Public methods

   public PersonTableModel getPersonModel() {
      return (PersonTableModel)super.getModel();
   }

   public PersonRowSorter getPersonRowSorter() {
      return (PersonRowSorter)super.getRowSorter();
   }

   @Override
   public TableCellRenderer getCellRenderer(final int row, final int column) {
      // The shared renderer gets its foreground set on every call: a highlight colour for Integer,
      // String or PersonSortKey values while highlighting is on, otherwise null. Null makes a
      // Swing label fall back to the parent's colour, so an earlier highlight does not carry over.
      final TableCellRenderer result = super.getCellRenderer(row, column);
      final int modelColumn = convertColumnIndexToModel(column);
      final Object value = getPersonModel().getValueAt(row, modelColumn);
      Color color = null;
      if ( colorSettings.isEnabled() &&
           (value instanceof Integer ||
            value instanceof String ||
            value instanceof PersonSortKey) ) {
         final PersonRow entry = getItemAtRow(row);
         color = colorSettings.getHighlightColor(entry.getPerson());
      }
      ((JComponent)result).setForeground(color);
      return result;
   }

   public void selectEntry(final PersonRow row) {
      // A row hidden by the filter is not selected, and the call then does nothing.
      if (getPersonFilter().accepts(row)) {
         super.selectItem(row);
      }
   }

   public PersonFilter getPersonFilter() {
      return getPersonRowSorter().getPersonRowFilter().getPersonFilter();
   }

   public void setPersonFilter(final PersonFilter filter) {
      getPersonRowSorter().getPersonRowFilter().setPersonFilter(filter);
      // Run after the swap so the table applies the new filter to its rows.
      refreshData();
   }

   public Person getSelectedPerson() {
      final PersonRow row = getSelectedItem();
      if (row != null) {
         return row.getPerson();
      } else {
         return null;
      }
   }

   public void selectPerson(final Person person) {
      for (final PersonRow row: getPersonModel().getItems()) {
         // Matches by identity, not equals, and stops at the first row for that person.
         if (row.getPerson() == person) {
            selectEntry(row);
            break;
         }
      }
   }

   // Overridden methods

   @Override
   public void selectItem(final PersonRow row) {
      // Sending the inherited selectItem through selectEntry applies the filter check for every
      // caller.
      selectEntry(row);
   }

   @Override
   public TableModel getModel() {
      return getPersonModel();
   }

   @Override
   public RowSorter getRowSorter() {
      return getPersonRowSorter();
   }

   // Private classes

   private class PersonCellRenderer extends javax.swing.JLabel implements ListCellRenderer<Object> {

      private PersonCellRenderer() {
         super();
      }

      @Override
      public void updateUI() {
         super.updateUI();
         // The font is taken again from the "Table.font" default on each look-and-feel update, so
         // list items use the table's font.
         setFont(UIManager.getFont("Table.font"));
      }

      @Override
      public Component getListCellRendererComponent(final JList<?> list,
                                                    final Object value,
                                                    final int index,
                                                    final boolean isSelected,
                                                    final boolean cellHasFocus) {
         // Set text
         setText(value.toString());
         // Set color
         if (value instanceof Person) {
            final Person person = (Person)value;
            // Only Person items get a highlight colour.
            setForeground(colorSettings.getHighlightColor(person));
         }
         return this;
      }

   }

}
