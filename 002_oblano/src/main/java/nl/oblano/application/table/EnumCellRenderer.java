package nl.oblano.application.table;

import javax.swing.table.DefaultTableCellRenderer;

import nl.oblano.messages.EnumLabel;

/**
 * Cell renderer showing an enum value by its display text.
 */
class EnumCellRenderer extends DefaultTableCellRenderer {

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    protected void setValue(final Object value) {
        if(value instanceof Enum<?> enumValue) {
            setText(new EnumLabel(enumValue).toString());
        } else {
            super.setValue(value);
        }
    }

}
