package nl.oblano.atm.data.genealogy;

import static nl.oblano.util.Equality.equal;

import nl.oblano.application.data.SortedByText;

/**
 * This class contains a fact of a person.
 * A data string is used as default data. An exception is made for a fact of the
 * Address type and the Miscellaneous type. An Address object is used for a
 * fact of the Address type and a note for a fact of the Miscellaneous type.
 */
public final class Fact extends Sourced implements Comparable<Fact> {

    public enum Type implements SortedByText {
        RELIGION, EDUCATION, OCCUPATION, FUNCTION, HONOUR, TITLE, PROPERTY, ADDRESS, MISCELLANEOUS
    }

    // Type of fact.
    private final Type type;

    // Category of fact. Used to make some facts more specific.
    // A category that starts with < and ends with > is a note category.
    private String category;

    // Period in which the fact covers.
    private Period period;

    // Data with detailed information (based on Type).
    private String data;

    // Address where a person lived.
    private Place address;

    // Note, used if type = MISCELLANEOUS.
    private Note note;

    /**
     * Constructor.
     * The type must be different than Address or Miscellaneous.
     * @param factType the type of the fact
     * @param data data of the fact
     */
    public Fact(final Type factType, final String data) {
        // ADDRESS and MISCELLANEOUS facts keep their content in address or note, not in data, so
        // they need their own constructors.
        if(factType == Type.ADDRESS || factType == Type.MISCELLANEOUS) {
            // Note: use other constructor.
            throw new IllegalStateException("Invalid fact type for this constructor: " + factType);
        }
        this.type = factType;
        this.data = data;
    }

    /**
     * Constructor for a fact of the Address type.
     * @param address address of the residence or activity
     */
    public Fact(final Place address) {
        this.type = Type.ADDRESS;
        this.address = address;
    }

    /**
     * Constructor for a fact of the Miscellaneous type.
     * @param category the category of the miscellaneous fact
     * @param note a note
     */
    public Fact(final String category, final Note note) {
        this.type = Type.MISCELLANEOUS;
        this.category = category;
        this.note = note;
    }

    /**
     * Copy constructor.
     * @param fact fact to be copied
     */
    public Fact(final Fact fact) {

        // Period, address, note and source are deep-copied. Category and data are strings and are
        // shared.
        type = fact.type;
        category = fact.category;
        if(fact.period != null) {
            period = new Period(fact.period);
        }
        data = fact.data;
        if(fact.address != null) {
            address = new Place(fact.address);
        }
        if(fact.note != null) {
            note = new Note(fact.note);
        }
        if(fact.hasSource()) {
            setSource(new Source(fact.getSource()));
        }

    }

    /**
     * Returns the type of fact.
     * @return the type
     */
    public Type getType() {
        return type;
    }

    /**
     * Returns the category of the fact.
     * @return the category of the fact
     */
    public String getCategory() {
        return category;
    }

    /**
     * Sets the category of the fact.
     * @param category the category
     */
    public void setCategory(final String category) {
        this.category = category;
        // An empty category is stored as null, so an empty and a missing category compare equal.
        if(this.category !=  null && this.category.isEmpty()) {
            this.category = null;
        }
    }

    /**
     * Returns the period for this fact.
     * @return the period
     */
    public Period getPeriod() {
        return period;
    }

    /**
     * Sets the period for this fact.
     * @param period the period
     */
    public void setPeriod(final Period period) {
        this.period = period;
    }

    /**
     * Returns true if this fact has a period.
     * @return true if this fact has a period
     */
    public boolean hasPeriod() {
        return period != null;
    }

    /**
     * Returns the data of the fact.
     * @return the data of the fact
     */
    public String getData() {
        // For an ADDRESS fact with an address, the stored data string is ignored and the address
        // text is returned.
        if(type == Type.ADDRESS && address != null) {
            return address.toString();
        } else {
            return data;
        }
    }

    /**
     * Sets the data of the fact.
     * @param data data of the fact
     */
    public void setData(final String data) {
        // An empty string is stored as null, so containsData treats it as no data.
        this.data = data;
        if(this.data != null && this.data.isEmpty()) {
            this.data = null;
        }
    }

    /**
     * Sets the address of a residence or activity.
     * @param address address of the residence or activity
     */
    public void setAddress(final Place address) {
        this.address = address;
    }

    /**
     * Returns the address of the residence or activity.
     * @return the address of the residence or activity
     */
    public Place getAddress() {
        return address;
    }

    /**
     * Returns the note for the fact; only for a fact of the MISCELLANEOUS type.
     * Returns null for an other fact type.
     * @return the note for the fact
     */
    public Note getNote() {
        return note;
    }

    /**
     * Sets the note for the fact; only for a fact of the MISCELLANEOUS type.
     * @param note the note for the fact
     */
    public void setNote(final Note note) {
        this.note = note;
    }

    /**
     * Indicates if a fact contains the data belonging to its type.
     * @return true if a fact contains the data belonging to its type
     */
    public boolean containsData() {
        // What counts as content depends on the type: an address with any part, a note with
        // non-empty text, or non-null data.
        if(type == Type.ADDRESS) {
            return address != null && address.hasAnyPart();
        } else if(type == Type.MISCELLANEOUS) {
            return note != null && note.getText() != null && !note.getText().isEmpty();
        } else {
            return data != null;
        }
    }

    /**
     * Returns true if this fact does not contain any relevant data.
     * @return true if this fact does not contain any relevant data
     */
    public boolean isEmpty() {
        // A fact that has only a category still counts as empty.
        return !containsData() && !hasSource() && period == null;
    }

    // Indicates if the facts are similar.
    public boolean isSimilar(final Fact f) {
        // Two MISCELLANEOUS facts whose categories are both note categories are similar whatever
        // the text between the brackets. In every other case the type and the category must match,
        // with two nulls counting as a match.
        if(type != f.getType()) {
            return false;
        } else if(type == Type.MISCELLANEOUS && isNoteCategory(category) && isNoteCategory(f.category)) {
            // note: fall through
        } else if (!equal(category, f.category)) {
            return false;
        }
        return true;
    }

    // Compares this object with the specified object for order.
    @Override
    public int compareTo(final Fact f) {
        // Facts are ordered by the declaration order of Type first.
        int i = type.compareTo(f.type);
        if(i != 0) {
            return i;
        }
        // The category affects the order only when both facts have one; a null category ties with
        // any other. Two note categories always tie.
        if(category != null && f.category != null) {
            if(isNoteCategory(category) && isNoteCategory(f.category)) {
                i = 0;
            } else {
                i = category.compareTo(f.category);
            }
            if(i != 0) {
                return i;
            }
        }
        // A fact without a period sorts before a fact with a period.
        if(period != null && f.period != null) {
            return period.compareDates(f.period);
        } else if(period == null && f.period == null) {
            return 0;
        } else if(period == null) {
            return -1;
        } else {
            return 1;
        }
    }

    // Returns true if this fact is equal to the parameter fact.
    @Override
    public boolean equals(final Object o) {
        if(o == this) {
            return true;
        } else if(o instanceof Fact) {
            final Fact f = (Fact)o;
            if(type != f.type) {
                return false;
            } else if(!equal(category, f.category)) {
                return false;
            } else if(!equal(period, f.period)) {
                return false;
            } else if(!equal(data, f.data)) {
                return false;
            } else if(!equal(address, f.address)) {
                return false;
            } else if(!equal(note, f.note)) {
                return false;
            } else {
                return super.equals(o);
            }
        } else {
            return false;
        }
    }

    // Returns the code for this fact.
    @Override
    public int hashCode() {
        int result = 7;
        // Hashes the name rather than the enum constant, whose hash is an identity hash that can
        // differ between runs.
        result = 31 * result + type.name().hashCode();
        result = 31 * result + (category == null ? 0 : category.hashCode());
        // getData is hashed, so an ADDRESS fact contributes its address text. The period is not
        // part of the hash.
        result = 31 * result + (getData() == null ? 0 : getData().hashCode());
        result = 31 * result + (note == null || note.getText() == null ? 0 : note.getText().hashCode());
        result = 31 * result + (getSource() == null ? 0 : getSource().hashCode());
        return result;
    }

    // Returns a string representation of the fact.
    @Override
    public String toString() {
        return "Type " + type +
            ", category " + category +
            ", period " + period +
            ", data " + getData() +
            ", note " + note +
            ", source " + getSource();
    }

    /**
     * Returns true if a category is a note (starts with "<" and ends with ">").
     * @param category the category
     * @return true if a category is a note
     */
    public static boolean isNoteCategory(final String category) {
        // Null is never a note category.
        if(category == null) {
            return false;
        } else {
            return category.startsWith("<") && category.endsWith(">");
        }
    }

    /**
     * Checks if the text is a valid category.
     * @param category the text to check
     * @return true is the text is a valid category
     */
    public static boolean isValidCategory(final String category) {

        if(category == null) {
            return false;
        }

        String str;
        if(isNoteCategory(category)) {
            // Strips the brackets and the surrounding blanks before checking. Example: "< Work >"
            // is checked as "Work".
            str = category.substring(1, category.length() - 1).trim();
        } else {
            str = category;
        }

        if(str.isEmpty()) {
            return false;
        }

        for(final char c: str.toCharArray()) {
            // Only letters of any script and spaces are allowed. A digit or punctuation mark
            // rejects the category.
            if(!Character.isAlphabetic(c) && !(c == ' ')) {
                return false;
            }
        }

        // The checked text must be 3 to 25 characters long, counting spaces but not the brackets
        // of a note category. Example: "ab" fails and "abc" passes.
        return str.length() > 2 && str.length() < 26;
    }

}
