/*
 * Roles a table column can play; TableDefinition.getColumnIndex maps them to column indexes.
 */
package nl.oblano.atm.table.column;

public enum ColumnType {

    EVENT_INFO,
    MATERIAL,
    MATERIAL_INFO,
    STATE,
    PREFIX,
    TEXT,
    URL,
    RESULT

}
