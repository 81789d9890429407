/*
 * Table model whose columns and items are taken from the given TableDefinition when it is built.
 */
package nl.oblano.atm.table.column;

import nl.oblano.application.swing.table.ItemTableModel;

public final class DefinitionTableModel<T extends CheckMessage> extends ItemTableModel<T> {

    public DefinitionTableModel(final TableDefinition<T> definition) {
        super(definition.getColumns());
        setItems(definition.getRows());
    }

}
