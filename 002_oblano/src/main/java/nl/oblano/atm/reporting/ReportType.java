package nl.oblano.atm.reporting;

import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.helpers.Formatter;
import nl.oblano.atm.text.Texts;

public enum ReportType {

    PERSON_PAGE(PageTemplate.PERSON_PAGE),
    ANCESTOR_TREE(PageTemplate.ANCESTORS),
    DESCENDANT_TREE(PageTemplate.DESCENDANTS),
    GENEALOGY(PageTemplate.DESCENDANTS);

    public static final String ANCESTOR_TREE_PREFIX = "AncestorTree-";
    public static final String DESCENDANT_TREE_PREFIX = "DescendantTree-";
    public static final String GENEALOGY_PREFIX = "Genealogy-";

    private final PageTemplate templateType;

    ReportType(final PageTemplate templateType) {
        this.templateType = templateType;
    }

    public PageTemplate getTemplateType() {
        return templateType;
    }

    /**
     * For a person with id 42 this gives I42.html for a person page and AncestorTree-I42.html for
     * an ancestor tree.
     */
    public String getFileName(final Person person) {

        final String fileName = "I" + person.getId() + ".html";

        return switch ( this ) {
            case PERSON_PAGE-> fileName;
            case ANCESTOR_TREE-> ANCESTOR_TREE_PREFIX + fileName;
            case DESCENDANT_TREE-> DESCENDANT_TREE_PREFIX + fileName;
            case GENEALOGY-> GENEALOGY_PREFIX + fileName;
        };

    }

    /**
     * Person id 42 as ANCESTOR_TREE gives Reports/AncestorTree-I42.html.
     */
    public String getPath(final Person person) {

        return switch ( this ) {
            case PERSON_PAGE-> "Persons/" + getFileName(person);
            case ANCESTOR_TREE, DESCENDANT_TREE, GENEALOGY-> "Reports/" + getFileName(person);
        };

    }

    /**
     * Person pages use Formatter's person-name format; the tree kinds wrap the full name in a
     * translated title text.
     */
    public String getTitle(final Person person) {

        final String name = person.getName().getFullName();

        return switch ( this ) {
            case PERSON_PAGE-> Formatter.formatPersonName(person, true);
            case ANCESTOR_TREE-> Texts.format("Title|AncestorTreeOf", name);
            case DESCENDANT_TREE-> Texts.format("Title|DescendantTreeOf", name);
            case GENEALOGY-> Texts.format("Title|GenealogyOf", name);
        };

    }

}
