package nl.oblano.atm.facts.model;

/**
 * Keys for common table columns.
 */
public enum ColumnKey {


    /**
     * These keys are looked up through TableConfig.getColumnIndex, which gives -1 for absent keys.
     */
    FACT, LINK_DATA, EVENT_INFO, MATERIAL, MATERIAL_INFO, STATE, PREFIX, TEXT, URL, RESULT

}
