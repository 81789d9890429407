/*
 * Holds the on/off options for a GEDCOM export, with one option for each Item constant, each
 * starting at that constant's default state.
 */
package nl.oblano.atm.data.general;

import nl.oblano.application.data.OptionSet;

/**
 * Options for exporting a GEDCOM file.
 */

public final class GedcomExportOptions extends OptionSet<GedcomExportOptions.Item> {

    public GedcomExportOptions() {
        // Every Item is registered, so every option exists from construction with its default
        // state.
        for(final Item item : Item.class.getEnumConstants()) {
            addOption(item, item.getDefaultState());
        }
    }


    //////////////////////////////////////////////////////////////////////////
    // Sub classes
    //////////////////////////////////////////////////////////////////////////

    public enum Item {

        /**
         * The first three items are off by default, and the rest are on.
         */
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


}
