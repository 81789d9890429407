/*
 * Runs find, find-next and find-previous over a PersonTable, and posts a SearchEvent after each
 * search and on every listener registration. search stores the type and filter, then dispatches.
 * ID scans from the top. Surname and full-name searches walk forward from the selection with
 * wraparound. GENERAL is handed to the table's own matcher. findNext and findPrevious reuse the
 * stored type and filter. A successful search moves keyboard focus to the table.
 */
package nl.oblano.atm.person.list;

import nl.oblano.application.data.Filter;
import nl.oblano.application.data.IntegerFilter;
import nl.oblano.application.data.TextFilter;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.event.BaseEvent;
import nl.oblano.event.EventListener;
import nl.oblano.event.EventSource;

/**
 * This class handles the searching in a person list.
 */
public final class PersonSearcher extends EventSource {

    private final PersonTable table;
    private SearchType searchType;
    /**
     * Kept from the last search call so findNext and findPrevious can repeat it.
     */
    private Filter<?> filter;


    public PersonSearcher(final PersonTable table) {
        this.table = table;
    }


    /**
     * Posts the current state at once, so a new listener such as a toolbar action learns the
     * active search type, which may be null.
     */
    @Override
    public synchronized void register(final EventListener listener) {
        super.register(listener);
        post(new SearchEvent(this, searchType));
    }

    public boolean hasFilter() {
        return searchType != null && searchType != SearchType.ID;
    }

    public boolean isActive() {
        return searchType != null && searchType != SearchType.ID;
    }

    public boolean search(SearchType searchType, Filter<?> filter) {
        this.searchType = searchType;
        this.filter = filter;
        boolean success;
        // The cast in each branch requires the filter class that matches the type: IntegerFilter
        // for ID and TextFilter for the others.
        if(searchType == SearchType.ID) {
            success = searchById(table, (IntegerFilter)filter);
        }
        else if(searchType == SearchType.SURNAME || searchType == SearchType.FULL_NAME) {
            success = searchForward(table, searchType, (TextFilter)filter);
        }
        else {
            success = table.findNextMatch((TextFilter)filter);
        }
        if(success) {
            table.requestFocusInWindow();
        }
        else {
            // A failed search clears the stored type, and the event below then reports null.
            this.searchType = searchType = null;
        }
        post(new SearchEvent(this, searchType));
        return success;
    }

    public void findNext() {
        boolean success;
        // An ID search has no next match, so repeating it never succeeds.
        if(searchType == SearchType.ID) {
            success = false;
        }
        else if(searchType == SearchType.SURNAME || searchType == SearchType.FULL_NAME) {
            success = searchForward(table, searchType, (TextFilter)filter);
        }
        else {
            success = table.findNext();
        }
        if(success) {
            table.requestFocusInWindow();
        }
    }

    public void findPrevious() {
        boolean success;
        if(searchType == SearchType.ID) {
            success = false;
        }
        else if(searchType == SearchType.SURNAME || searchType == SearchType.FULL_NAME) {
            success = searchBackward(table, searchType, (TextFilter)filter);
        }
        else {
            success = table.findPrevious();
        }
        if(success) {
            table.requestFocusInWindow();
        }
    }

    /**
     * Returns the first row from the top whose id matches. Any exception during the scan counts as
     * no match.
     */
    private static boolean searchById(final PersonTable table, final IntegerFilter filter) {
        try {
            for(int row = 0; row < table.getRowCount(); row++) {
                final Person person = table.getItemAtRow(row).getPerson();
                if(filter.matches(person.getId())) {
                    table.selectPerson(person);
                    return true;
                }
            }
            return false;
        }
        catch(Exception e) {
            return false;
        }
    }

    // Searches from the row after the selection to the end, then wraps around to the top.
    private static boolean searchForward(final PersonTable table, final SearchType searchType,
                                         final TextFilter filter) {
        // With no selection the scan starts at row 0. Otherwise it starts just after the selected
        // row. For example, with 10 rows and row 3 selected, it checks 4 to 9 and then 0 to 3, so
        // the current row is found again only if it is the sole match.
        int row = table.getSelectedRow();
        if(row < 0) {
            row = 0;
        }
        else {
            row++;
        }
        for(int j = row; j < table.getRowCount(); j++) {
            final Person person = table.getItemAtRow(j).getPerson();
            if(matches(person, searchType, filter)) {
                table.selectPerson(person);
                return true;
            }
        }
        for(int j = 0; j < row; j++) {
            final Person person = table.getItemAtRow(j).getPerson();
            if(matches(person, searchType, filter)) {
                table.selectPerson(person);
                return true;
            }
        }
        return false;
    }

    // Searches from the row before the selection to the top, then wraps around to the end.
    private static boolean searchBackward(final PersonTable table, final SearchType searchType,
                                          final TextFilter filter) {
        // With no selection the start is the last row. Otherwise it is the row before the
        // selection. For example, with 10 rows and row 3 selected, it checks 2 to 0 and then 9 to
        // 3.
        int row = table.getSelectedRow();
        if(row < 0) {
            row = table.getRowCount();
        }
        row--;
        for(int j = row; j >= 0; j--) {
            final Person person = table.getItemAtRow(j).getPerson();
            if(matches(person, searchType, filter)) {
                table.selectPerson(person);
                return true;
            }
        }
        for(int j = table.getRowCount() - 1; j > row; j--) {
            final Person person = table.getItemAtRow(j).getPerson();
            if(matches(person, searchType, filter)) {
                table.selectPerson(person);
                return true;
            }
        }
        return false;
    }

    private static boolean matches(final Person person, final SearchType searchType,
                                   final TextFilter filter) {
        // Only SURNAME compares the surname; any other type compares the full name.
        if(searchType == SearchType.SURNAME) {
            return filter.matches(person.getName().getSurname());
        }
        else {
            return filter.matches(person.getName().getFullName());
        }
    }


    /**
     * ID selects by number, SURNAME and FULL_NAME use this class's own wraparound scan, and
     * GENERAL uses the table's own find methods.
     */
    public enum SearchType {
        ID, SURNAME, FULL_NAME, GENERAL
    }


    /**
     * Posted after each search and on each registration. It carries the search type, which is null
     * after a failed search or before any search.
     */
    public static class SearchEvent extends BaseEvent {

        private final SearchType searchType;


        public SearchEvent(final PersonSearcher source, final SearchType searchType) {
            super(source);
            this.searchType = searchType;
        }

    }

}
