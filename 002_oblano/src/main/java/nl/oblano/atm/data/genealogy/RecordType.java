/*
 * Names the two record kinds: person and family.
 */
package nl.oblano.atm.data.genealogy;

public enum RecordType {
    PERSON,
    FAMILY
}
