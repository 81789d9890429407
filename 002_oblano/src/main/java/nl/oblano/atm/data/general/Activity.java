package nl.oblano.atm.data.general;

/**
 * This enumeration tells from which side an association is seen: from the witness (active) or
 * from the person or family whose event was witnessed (passive).
 */
public enum Activity {

    ACTIVE,
    PASSIVE

}
