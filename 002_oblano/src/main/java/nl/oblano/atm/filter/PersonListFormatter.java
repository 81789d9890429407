/*
 * Renders the persons of a selection history as text, one "position description" line each, and
 * flags the entry at the current index.
 */
package nl.oblano.atm.filter;

import nl.oblano.application.ui.SelectionHistory;
import nl.oblano.atm.data.genealogy.Person;

/**
 * Helps to format a list of persons and marks the selected one.
 */

public final class PersonListFormatter extends SelectionHistory<Person> {

    public String format() {
        final StringBuilder sb = new StringBuilder();
        int pos = 0;
        final int active = getIndex();
        for (Person item: this.getItems()) {
            // Positions count from 0 in iteration order, so they line up with getIndex() only if
            // that index is zero-based too.
            sb.append(pos).append(" ").append(item.getDescription());
            if (active == pos) {
                sb.append(" *** selected ***");
            }
            sb.append("\n");
            pos++;
        }
        return sb.toString();
    }

}
