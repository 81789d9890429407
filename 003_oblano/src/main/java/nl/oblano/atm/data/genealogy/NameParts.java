package nl.oblano.atm.data.genealogy;

import java.io.Serializable;

import nl.oblano.util.Equality;

/**
 * This class represents parts of a name: the given name, the surname and the nickname.
 * <p>
 * Empty parts are stored as null.
 */
public final class NameParts implements Serializable {

    private String givenName;
    private String surname;
    private String nickname;

    // = Constructors ====================================================================================

    /**
     * Public constructor for an empty name.
     */
    public NameParts() {

        // Empty

    }

    /**
     * Copy constructor.
     *
     * @param parts the name parts
     */
    public NameParts(final NameParts parts) {

        // Strings are immutable, so sharing them with the original is enough for a full copy.
        this.givenName = parts.givenName;
        this.surname = parts.surname;
        this.nickname = parts.nickname;

    }

    // - Getter and setter ---------------------------------------------------------------------------------------------

    /**
     * Returns the given name.
     *
     * @return the given name
     */
    public String getGivenName() {

        return givenName;

    }

    /**
     * Sets the given name. An empty name is stored as null.
     *
     * @param givenName the given name
     */
    public void setGivenName(final String givenName) {

        // Only the empty string becomes null; whitespace such as " " is kept as it is.
        this.givenName = givenName;
        if ( this.givenName != null ) {
            if ( this.givenName.isEmpty() ) {
                this.givenName = null;
            }
        }

    }

    /**
     * Returns the surname of this name.
     *
     * @return the surname
     */
    public String getSurname() {

        return surname;

    }

    /**
     * Sets the surname of this name. An empty surname is stored as null.
     *
     * @param surname the surname
     */
    public void setSurname(final String surname) {

        // Same rule as the given name: only "" becomes null.
        this.surname = surname;
        if ( this.surname != null ) {
            if ( this.surname.isEmpty() ) {
                this.surname = null;
            }
        }

    }

    /**
     * Returns the nickname of this name.
     *
     * @return the nickname
     */
    public String getNickname() {

        return nickname;

    }

    /**
     * Sets the nickname of this name. An empty nickname is stored as null.
     *
     * @param nickname the nickname
     */
    public void setNickname(final String nickname) {

        // Same rule as the given name: only "" becomes null.
        this.nickname = nickname;
        if ( this.nickname != null ) {
            if ( this.nickname.isEmpty() ) {
                this.nickname = null;
            }
        }

    }

    /**
     * Returns if this name has any part: given name, surname or nickname.
     *
     * @return true if this name has any part
     */
    public boolean hasAnyPart() {

        // Works because empty parts are always stored as null by the setters.
        return givenName != null ||
                surname != null ||
                nickname != null;

    }

    // === General methods ===============================================================================

    /**
     * Returns if this name is equal to the given object.
     * <p>
     * All data fields must be equal.
     *
     * @param obj object to compare with
     * @return true if both are the same object
     */
    @Override
    public boolean equals(final Object obj) {

        if ( obj == this ) {
            return true;
        }
        if ( obj instanceof NameParts ) {
            final NameParts other = (NameParts)obj;
            if ( !Equality.areEqual(givenName, other.givenName) ) {
                return false;
            }
            if ( !Equality.areEqual(surname, other.surname) ) {
                return false;
            }
            return Equality.areEqual(nickname, other.nickname);
        }
        return false;

    }

    /**
     * Returns a hash code consistent with equals.
     *
     * @return the hash code
     */
    @Override
    public int hashCode() {

        int hash = givenName == null ? 0 : givenName.hashCode();
        hash = 31 * hash + (surname == null ? 0 : surname.hashCode());
        hash = 31 * hash + (nickname == null ? 0 : nickname.hashCode());
        return hash;

    }

    /**
     * @return a string representation of this name part
     */
    @Override
    public String toString() {

        // Present parts are joined with ", " in the order given, surname, nickname. Given "Jan"
        // and nickname "Jo" give "Jan, Jo"; no parts gives "".
        String text = null;
        if ( givenName != null ) {
            text = givenName;
        }
        if ( surname != null ) {
            if ( text == null ) {
                text = surname;
            } else {
                text += ", " + surname;
            }
        }
        if ( nickname != null ) {
            if ( text == null ) {
                text = nickname;
            } else {
                text += ", " + nickname;
            }
        }
        if ( text == null ) {
            text = "";
        }
        return text;

    }

}
