/*
 * Loads the overview window's settings from an XML file in the data directory and migrates old
 * keys before adding one visibility property per person column. The constructor passes the file to
 * the base class, then calls migrateKeys, which removes every key under the find-person dialog
 * prefix and renames Relation column keys to Partner. Only after that does it build the column
 * list and store it under "Column.Visibility".
 */
package nl.oblano.atm.personlist;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import nl.oblano.application.data.ApplicationData;
import nl.oblano.application.data.Property;
import nl.oblano.atm.person.list.PersonColumn;
import nl.oblano.messages.Literals;
import nl.oblano.util.AppRegistry;

/**
 * This class represents the properties of the overview window.
 */
public final class OverviewWindowProperties extends ApplicationData {

    // -----  CONSTRUCTORS

    /** Creates a new instance. */
    public OverviewWindowProperties() {

        super(new File(AppRegistry.getDataDirectory(), "OverviewWindowProperties.xml"));

        migrateKeys();

        List<Property> columnVisibility = new ArrayList<>();
        for(PersonColumn column: PersonColumn.getColumns()) {
            // A column whose key is "Name" gets the property key
            // "Table.Overview.Column.Name.Visible", with the column's default as its initial
            // value.
            columnVisibility.add(
                    new Property(
                            "Table.Overview.Column." + column.getKey() + ".Visible",
                            new Literals(column.getDefault()),
                            column.getTitleKey(),
                            column.getTipKey()));
        }
        setProperty("Column.Visibility", columnVisibility);

    }

    private void migrateKeys() {

        // remove the stored find person dialog keys
        String prefix = "Dialog.FindPersonDialog.";
        for (String key : getProperties().getKeys()) {
            if (key.startsWith(prefix)) {
                removeProperty(key);
            }
        }

        // relation to partner
        List<KeyRename> renamedKeys = new ArrayList<>();
        String oldKey = "Table.Overview.Column.Relation.";
        String newKey = "Table.Overview.Column.Partner.";
        // Renames are collected first and applied in a second loop, so the key set is not changed
        // while it is being iterated.
        for (String key : getProperties().getKeys()) {
            if (key.startsWith(oldKey)) {
                // For example, "Table.Overview.Column.Relation.Visible" becomes
                // "Table.Overview.Column.Partner.Visible".
                String partnerKey = key.replace(oldKey, newKey);
                renamedKeys.add(new KeyRename(key, partnerKey));
            }
        }
        for (KeyRename renamedKey : renamedKeys) {
            getProperties().rename(renamedKey.oldKey, renamedKey.newKey);
        }

    }

    /**
     * Holds one pending rename as an old and new key pair.
     */
    private static class KeyRename {

        final String oldKey;
        final String newKey;

        KeyRename(String oldKey, String newKey) {
            this.oldKey = oldKey;
            this.newKey = newKey;
        }

        @Override
        public String toString() {
            return oldKey + " -> " + newKey;
        }

    }

}
