/*
 * Builds the HTML bullet lists that show a person's associations with events. The passive list
 * names each associated person, and the active list describes the event each association belongs
 * to, which the event's owner determines. Both lists sort the given list in place by event date
 * with the shared comparator. Each list item then gets the person or event text, the relation role
 * in parentheses from describeRole and a quality label. An empty list yields an empty string, not
 * an empty list element.
 */
package nl.oblano.atm.html;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import nl.oblano.atm.data.genealogy.Association;
import nl.oblano.atm.data.genealogy.Baptism;
import nl.oblano.atm.data.genealogy.Birth;
import nl.oblano.atm.data.genealogy.Burial;
import nl.oblano.atm.data.genealogy.Death;
import nl.oblano.atm.data.genealogy.Family;
import nl.oblano.atm.data.genealogy.MarriageLicense;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.Relationship;
import nl.oblano.atm.data.general.AssociationRole;
import nl.oblano.atm.data.general.ReportContext;
import nl.oblano.atm.kinship.HtmlTags;
import nl.oblano.atm.kinship.RelationTerms;
import nl.oblano.atm.text.TextManager;
import nl.oblano.text.TextItem;

/**
 * Help class for creating text for associations.
 */
public final class AssociationText {

    /**
     * Stateless, so one instance serves every sort call.
     */
    private static final AssociationComparator COMPARATOR = new AssociationComparator();

    /**
     * Each item shows the associated person as a tooltip link, followed by the plain relation
     * term. The list must be modifiable, because it is sorted in place before rendering.
     */
    public static String buildPassiveList(final List<Association> associations, final PersonTooltip toolTipBuilder) {
        if (associations.isEmpty()) {
            return "";
        }
        // Sorting mutates the caller's list, so after this call the caller sees it in date order.
        Collections.sort(associations, COMPARATOR);
        String html = "   " + HtmlTags.UL_OPEN;
        for (final Association a : associations) {
            html += "   <li>" + toolTipBuilder.toTooltip(a.getPerson()) + " "
                    + describeRole(a, AssociationRole.PASSIVE) + " " + ReportHelper.qualityLabel(a.getQuality()) + HtmlTags.LI_CLOSE;
        }
        html += "   " + HtmlTags.UL_CLOSE;
        return html;
    }

    /**
     * Same layout as the passive list, but each item starts with the event description from
     * describeEvent. The role term is wrapped in the "Text|AsRelative" format.
     */
    public static String buildActiveList(final List<Association> associations, final PersonTooltip toolTipBuilder) {
        if (associations.isEmpty()) {
            return "";
        }
        Collections.sort(associations, COMPARATOR);
        String html = "   " + HtmlTags.UL_OPEN;
        for (final Association a : associations) {
            html += "   <li>" + describeEvent(a, toolTipBuilder) + " "
                    + describeRole(a, AssociationRole.ACTIVE) + " " + ReportHelper.qualityLabel(a.getQuality()) + HtmlTags.LI_CLOSE;
        }
        html += "   " + HtmlTags.UL_CLOSE;
        return html;
    }

    /**
     * The term comes from RelationTerms for report output. When no term exists the result is
     * empty, so the item keeps its surrounding spaces but shows no parentheses.
     */
    private static String describeRole(final Association association, final AssociationRole direction) {
        final TextItem role = RelationTerms.getTerm(association, ReportContext.REPORT);
        if (role != null) {
            if (direction == AssociationRole.ACTIVE) {
                return "(" + TextManager.format("Text|AsRelative", role) + ")";
            }
            else {
                return "(" + role + ")";
            }
        }
        else {
            return "";
        }
    }

    /**
     * A person owner is matched against birth, baptism, death and burial events, and a family
     * owner against relationship and marriage-license events. Any other owner or event combination
     * falls through to an empty string. A missing husband or wife renders as an empty string,
     * because toTooltip returns "" for null.
     */
    private static String describeEvent(final Association association, final PersonTooltip toolTipBuilder) {
        if (association.getOwner() instanceof Person person) {
            final String personS = toolTipBuilder.toTooltip(person);
            if (association.getEvent() instanceof Birth) {
                return TextManager.format("Event|BirthRegistrationOf", personS);
            }
            else if (association.getEvent() instanceof Baptism) {
                return TextManager.format("Event|BaptismOf", personS);
            }
            else if (association.getEvent() instanceof Death) {
                return TextManager.format("Event|DeathRegistrationOf", personS);
            }
            else if (association.getEvent() instanceof Burial) {
                return TextManager.format("Event|BurialOf", personS);
            }
        }
        else if (association.getOwner() instanceof Family family) {
            final String husbandS = toolTipBuilder.toTooltip(family.getHusband());
            final String wifeS = toolTipBuilder.toTooltip(family.getWife());
            if (association.getEvent() instanceof Relationship) {
                return TextManager.format("Event|MarriageOf", husbandS, wifeS);
            }
            else if (association.getEvent() instanceof MarriageLicense) {
                return TextManager.format("Event|MarriageLicenseOf", husbandS, wifeS);
            }
        }
        return "";
    }


    /**
     * Raw Comparator, so compare casts its arguments and throws ClassCastException for any element
     * that is not an Association.
     */
    private static class AssociationComparator implements Comparator {

        @Override
        public int compare(final Object o1, final Object o2) {
            return compareAssociations((Association)o1, (Association)o2);
        }

        public int compareAssociations(final Association a1, final Association a2) {
            // Events are compared by date only when both have one. Otherwise a null date sorts
            // first, two nulls tie, a non-null date that has no usable date sorts after a null
            // one and before a usable one, and two such unusable dates tie.
            if (a1.getEvent().hasDate() && a2.getEvent().hasDate()) {
                // The result sign follows compareWith, so dated events run from earlier to later
                // if compareWith orders that way.
                return a1.getEvent().getDate().compareWith(a2.getEvent().getDate());
            }
            else {
                if ((a1.getEvent().getDate() == null) && (a2.getEvent().getDate() == null)) {
                    return 0;
                }
                else if (a1.getEvent().getDate() == null) {
                    return -1;
                }
                else if (a2.getEvent().getDate() == null) {
                    return 1;
                }
                else {
                    // Boolean.compare orders false before true, so the event whose date hasDate
                    // rejects comes first.
                    return Boolean.compare(a1.getEvent().hasDate(), a2.getEvent().hasDate());
                }
            }
        }

    }

}
