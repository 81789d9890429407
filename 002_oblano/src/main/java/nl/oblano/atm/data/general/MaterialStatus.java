/*
 * Status values for source material. Their display text comes from a helper call, not from the
 * constant name.
 */
package nl.oblano.atm.data.general;

/**
 * States of source material.
 */

public enum MaterialStatus {

    NORMAL,
    MISSING,
    HIDDEN,
    SHARED,
    DUPLICATE,
    MIXED,
    SHARED_HIDDEN,
    DUPLICATE_HIDDEN;


    //////////////////////////////////////////////////////////////////////////
    // Methods
    //////////////////////////////////////////////////////////////////////////

    @Override
    public String toString() {
        // Delegates to nl.oblano.c.m.a instead of returning the constant name.
        return nl.oblano.c.m.a(this);
    }

}
