/*
 * Declares twelve exclusion criteria as plain constants carrying no data or behavior.
 */
package nl.oblano.atm.data.general;

public enum ExclusionCriterion {

    NOT_DECEASED, PRIVATE, STILLBORN, UNRELATED_TO_REFERENCE, WITNESSES,
    RELATIONSHIPS, UNCERTAIN_RELATIVES,
    MANUAL_SORTING, OPTIONS, IDENTICAL_FACTS, HIDDEN_PREFIX, MISSING_RELIGION

}
