/*
 * Option set for GEDCOM export whose keys are the Item constants. Each key is registered by the
 * constructor with its own default on or off state.
 */
package nl.oblano.atm.io.gedcom;

import nl.oblano.application.data.OptionSet;

/**
 * This class contains “advanced settings” that can be specified when exporting data to GEDCOM.
 */

public final class GedcomExportOptions extends OptionSet<GedcomExportOptions.Item> {

    /**
     * Three items start off and seven start on. The boolean given to each constant is read only
     * through getDefaultState.
     */
    public enum Item {

        ATM_SPECIFIC_DATA(false),
        PRIVATE_PERSONS(false),
        INTERNAL_NOTE(false),

        PORTRAITS(true),
        SOURCE_MATERIAL(true),
        FACTS(true),
        PERSON_NOTE(true),
        BIRTH_NOTE(true),
        DEATH_NOTE(true),
        RELATIONSHIP_NOTE(true);

        private boolean state;

        Item(final boolean state) {
            this.state = state;
        }

        public boolean getDefaultState() {
            return state;
        }

    }

    public GedcomExportOptions() {
        // Walks the constants in declaration order, so a newly added constant becomes an option
        // with its default state without further changes.
        for (final Item item: Item.class.getEnumConstants()) {
            addOption(item, item.getDefaultState());
        }
    }

}
