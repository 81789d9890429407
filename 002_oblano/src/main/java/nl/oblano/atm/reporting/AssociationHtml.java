package nl.oblano.atm.reporting;

import java.util.Comparator;
import java.util.List;

import nl.oblano.atm.data.genealogy.Association;
import nl.oblano.atm.data.genealogy.MarriageBanns;
import nl.oblano.atm.data.genealogy.Baptism;
import nl.oblano.atm.data.genealogy.Birth;
import nl.oblano.atm.data.genealogy.Burial;
import nl.oblano.atm.data.genealogy.Death;
import nl.oblano.atm.data.genealogy.Family;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.Relationship;
import nl.oblano.atm.data.general.Activity;
import nl.oblano.atm.data.general.OutputKind;
import nl.oblano.atm.helpers.AssociationFormatter;
import nl.oblano.atm.helpers.Formatter;
import nl.oblano.atm.text.Texts;
import nl.oblano.messages.Translatable;

/**
 * Produces HTML descriptions of associations.
 */
public final class AssociationHtml {

    /**
     * Converts a passive reference to a given association to HTML.
     * @param associations    the associations
     * @param personLinks     the person links
     * @return the HTML snippet
     */
    public static String toPassiveHtml(
            final List<Association> associations,
            final PersonLinks personLinks) {
        // An empty list yields an empty string rather than an empty list element, so callers can
        // append the result unconditionally.
        if (associations.isEmpty()) {
            return "";
        }
        // Sorts the caller's list in place, so the caller sees the date order afterwards; the list
        // must therefore allow modification.
        associations.sort(ASSOCIATION_ORDER);
        String string = Formatter.UL_START;
        for (final Association association: associations) {
            string += "<li>" +
                    personLinks.getPersonLink(association.getWitness()) +
                    " " + describeRelation(association, Activity.PASSIVE) +
                    " " + Formatter.qualityTag(association.getQuality()) +
                    Formatter.LI_END;
        }
        string += Formatter.UL_END;
        return string;
    }

    /**
     * Converts an active reference to a given association to HTML.
     * @param associations    the associations
     * @param personLinks     the person links
     * @return the HTML snippet
     */
    public static String toActiveHtml(
            final List<Association> associations,
            final PersonLinks personLinks) {
        if (associations.isEmpty()) {
            return "";
        }
        associations.sort(ASSOCIATION_ORDER);
        String string = Formatter.UL_START;
        for (final Association association: associations) {
            string += "<li>" +
                    describeEvent(association, personLinks) +
                    " " + describeRelation(association, Activity.ACTIVE) +
                    " " + Formatter.qualityTag(association.getQuality()) +
                    Formatter.LI_END;
        }
        string += Formatter.UL_END;
        return string;
    }

    /**
     * Returns a description of the event for which this association is added.
     * @param association  the association
     * @param personLinks  the person links
     * @return the HTML snippet
     */
    private static String describeEvent(
            final Association association,
            final PersonLinks personLinks) {
        // Only four person events and two family events get a description; any other owner or
        // event type falls through to an empty string.
        if (association.getOwner() instanceof final Person person) {
            final String string = personLinks.getPersonLink(person);
            if (association.getEvent() instanceof Birth) {
                return Texts.format("Event|BirthRegistrationOf", string);
            } else if (association.getEvent() instanceof Baptism) {
                return Texts.format("Event|BaptismOf", string);
            } else if (association.getEvent() instanceof Death) {
                return Texts.format("Event|DeathRegistrationOf", string);
            } else if (association.getEvent() instanceof Burial) {
                return Texts.format("Event|BurialOf", string);
            }
        } else if (association.getOwner() instanceof final Family family) {
            // Both partners are linked even for banns, and the husband always comes first in the
            // formatted text.
            final String husbandName = personLinks.getPersonLink(family.getHusband());
            final String wifeName = personLinks.getPersonLink(family.getWife());
            if (association.getEvent() instanceof Relationship) {
                return Texts.format("Event|MarriageOf", husbandName, wifeName);
            } else if (association.getEvent() instanceof MarriageBanns) {
                return Texts.format("Event|MarriageBannsOf", husbandName, wifeName);
            }
        }
        // With no description the list item starts with the separating space and goes straight to
        // the relation.
        return "";
    }

    /**
     * Describes the relation between the association's witness
     * and the main person from the viewpoint of the witness.
     * @param activity a value indicating the wanted output
     * @return a description
     */
    private static String describeRelation(
            final Association association,
            final Activity activity) {
        final Translatable string = AssociationFormatter.describeAssociation(
                association, OutputKind.REPORT);
        // A null description leaves out the parentheses altogether, so the item shows only the
        // link and quality tag.
        if (string != null) {
            if (activity == Activity.ACTIVE) {
                // The active view wraps the description in the "as relative" phrase; the passive
                // view shows it bare.
                return "(" + Texts.format("Text|AsRelative", string) + ")";
            } else {
                return "(" + string + ")";
            }
        }
        return "";
    }

    /**
     * Sorts associations by date.
     */
    private static final AssociationComparator ASSOCIATION_ORDER = new AssociationComparator();

    /**
     * Orders associations by date, except associations with no known date go first.
     */
    private static class AssociationComparator implements Comparator<Association> {

        @Override
        public int compare(final Association a, final Association b) {
            // Undated associations sort before dated ones, and two undated ones compare equal;
            // List.sort is stable, so those keep their input order. Example: dates null, 1850,
            // 1820 sort as null, 1820, 1850.
            if (a.getEvent().hasDate() && b.getEvent().hasDate()) {
                return a.getEvent().getDate().compareTo(b.getEvent().getDate());
            } else if (a.getEvent().getDate() == null && b.getEvent().getDate() == null) {
                return 0;
            } else if (a.getEvent().getDate() == null) {
                return -1;
            } else {
                return 1;
            }
        }
    }
}
