package nl.oblano.atm.data.general;

import nl.oblano.atm.data.genealogy.PersonName;

/**
 * Class for splitting the name of a person in surname or given name variants.
 */
public class SplitName {

    /**
     * Enumeration for splitting a person name in its surname component or its given name component.
     */
    public enum NamePart { SURNAME, GIVEN_NAME }

    /**
     * Each object holds one variant text, and the person name is kept so the variant can be traced
     * back to it.
     */
    private final PersonName name;
    private final NamePart component;
    private final String text;

    /**
     * Creates a new class for the indicated surname variant or given name variant of a person.
     * @param name  the name of the person for which a variant must be created
     * @param component  the component of the surname variant or given name variant
     * @param text  the text of the variant
     */
    public SplitName( final PersonName name, final NamePart component, final String text ) {
        // No checks are made, so null values are stored as given.
        this.name = name;
        this.component = component;
        this.text = text;
    }

    /**
     * Returns the name of the person for which this class defines the variant.
     * @return the name of the person for which this class defines the variant
     */
    public PersonName getName() {
        return name;
    }

    /**
     * Returns the component of the variant.
     * @return the component of the variant
     */
    public NamePart getComponent() {
        return component;
    }

    /**
     * Returns the text of the variant.
     * @return the text of the variant
     */
    public String getText() {
        return text;
    }

    /**
     * Only the variant text is returned, without the name or component.
     */
    @Override
    public String toString() {
        return text;
    }

}
