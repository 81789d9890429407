package nl.oblano.atm.data.general;

/**
 * Enumeration for defining the roles a person can have in relation to another person:<br>
 * PARENT, SIBLING, PARTNER, CHILD, PERSONAL_EVENT_WITNESS, RELATIONSHIP_WITNESS and ASSOCIATION.
 */
public enum RelationRole {

    PARENT, SIBLING, PARTNER, CHILD,
    PERSONAL_EVENT_WITNESS, RELATIONSHIP_WITNESS,
    ASSOCIATION;

    /**
     * Determines if the given role is a witness role.
     * @param role  the role to check
     * @return true if the given role is a witness role
     */
    public static boolean isWitness( final RelationRole role ) {
        // This must stay in step with witnessRoles, because both list exactly the same two roles.
        return role == PERSONAL_EVENT_WITNESS || role == RELATIONSHIP_WITNESS;
    }

    private static final RelationRole[] witnessRoles;

    static {
        witnessRoles = new RelationRole[]{ PERSONAL_EVENT_WITNESS, RELATIONSHIP_WITNESS };
    }

    /**
     * Returns the witness roles.
     * @return the witness roles
     */
    public static RelationRole[] getWitnessRoles() {
        // This returns the shared array itself, so callers must not modify its elements.
        return witnessRoles;
    }

}
