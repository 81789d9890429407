package nl.oblano.atm.person.list;

/**
 * Marker interface for the sort keys which are used for comparing persons by name.
 */
public interface PersonSortKey {

}
