/*
 * Computes how one Person is related to another as KinshipRelation values, using only the parent,
 * child, sibling, half-sibling, partner and partner-family links of Person. findRelationships runs
 * a fixed set of checks: direct ties, step ties, a bounded climb through the parents' ancestry,
 * and the relatives of siblings, half-siblings, children and spouses. It merges the matches in a
 * set and sorts them by natural order, and findRelationship takes the first one. Spouses are
 * partners from families whose relationship type is MARRIAGE, while step ties come from any
 * partner, married or not. DegreeRelative turns a kinship found some generations up into its great
 * or great-great form.
 */
package nl.oblano.atm.filter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import nl.oblano.atm.data.genealogy.Family;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.Relationship;
import nl.oblano.atm.data.general.KinshipRelation;
import nl.oblano.atm.data.general.Kinship;
import nl.oblano.atm.data.general.Side;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper class to determine relations between two persons.
 */
public final class RelationshipFinder {

    private static final Logger logger = LoggerFactory.getLogger(RelationshipFinder.class);

    private RelationshipFinder() {
    }

    /**
     * Returns the lowest connection in KinshipRelation's natural order, or null when no check
     * matched.
     */
    public static KinshipRelation findRelationship(final Person main, final Person relative) {

        if (logger.isDebugEnabled()) {
            logger.debug("Checking family connection of relative " +
                    relative.getDescription() + " to " + main.getDescription());
        }

        List<KinshipRelation> connections = findRelationships(main, relative);
        if (connections.isEmpty())
            return null;
        else
            return connections.get(0);
    }

    public static List<KinshipRelation> findRelationships(final Person main, final Person relative) {

        // The same object passed twice, or a null on either side, gives an empty list without
        // running any check.
        if (main != relative && main != null && relative != null) {
            // A set, so that a connection reached by more than one route is kept once, as judged
            // by KinshipRelation's equals and hashCode. SIBLING_IN_LAW, for example, comes from both a
            // sibling's spouse and a spouse's sibling.
            Set<KinshipRelation> connections = new HashSet<>();
            KinshipRelation connection;
            // The direct check and the step check each give at most one relation; the
            // list-returning finders below may give several.
            connection = findDirectRelation(main, relative);
            if (connection != null)
                connections.add(connection);
            connection = findStepRelation(main, relative);
            if (connection != null)
                connections.add(connection);
            connections.addAll(findParentRelations(main, relative));
            connections.addAll(findSiblingRelations(main, relative));
            connections.addAll(findHalfSiblingRelations(main, relative));
            connections.addAll(findChildRelations(main, relative));
            connections.addAll(findInLawRelations(main, relative));

            List<KinshipRelation> pConnections = new ArrayList<>(connections);
            // A null comparator sorts by the natural ordering of KinshipRelation. That ordering decides
            // which connection findRelationship returns.
            pConnections.sort(null);

            return pConnections;

        } else {
            return Collections.emptyList();
        }
    }

    /**
     * The first match wins, tested in this order: parent, child, sibling, half-sibling, spouse,
     * partner. A sibling who is also a spouse therefore yields SIBLING only.
     */
    private static KinshipRelation findDirectRelation(final Person main, final Person relative) {

        if (isParent(main, relative))
            return new KinshipRelation(Kinship.PARENT, relative.getSex());

        if (isChild(main, relative))
            return new KinshipRelation(Kinship.CHILD, relative.getSex());

        if (isSibling(main, relative))
            return new KinshipRelation(Kinship.SIBLING, relative.getSex());

        if (isHalfSibling(main, relative))
            return new KinshipRelation(Kinship.HALF_SIBLING, relative.getSex());

        if (isSpouse(main, relative))
            return new KinshipRelation(Kinship.SPOUSE, relative.getSex());

        if (isPartner(main, relative))
            return new KinshipRelation(Kinship.PARTNER, relative.getSex());

        return null;
    }

    /**
     * Climbs separately from father and mother, starting at degree 2 because the person examined
     * there is a parent of main. A relative reached through both parents gives two relations that
     * differ only in side.
     */
    private static List<KinshipRelation> findParentRelations(
            final Person main, final Person relative) {

        List<KinshipRelation> relations = new ArrayList<>();
        Kinship relationship;
        DegreeRelative degreeRelative;
        if (main.getFather() != null) {
            Person father = main.getFather();
            degreeRelative = findAncestorRelation(father, relative, 2);
            if (degreeRelative != null) {
                relationship = degreeRelative.getRelative();
                // getRelative returns null when it has no kinship name for that degree, and the
                // match is then dropped.
                if (relationship != null) {
                    relations.add(new KinshipRelation(
                            degreeRelative.getRelative(), relative.getSex(), Side.FATHER));
                }
            }
        }
        if (main.getMother() != null) {
            Person mother = main.getMother();
            degreeRelative = findAncestorRelation(mother, relative, 2);
            if (degreeRelative != null) {
                relationship = degreeRelative.getRelative();
                if (relationship != null) {
                    relations.add(new KinshipRelation(
                            degreeRelative.getRelative(), relative.getSex(), Side.MOTHER));
                }
            }
        }

        return relations;
    }

    /**
     * main is the ancestor being examined and degree counts the generations from the original
     * person. Example: the relative is the father's father's parent. At the father (degree 2)
     * nothing matches, so the method recurses into his father at degree 3. There isParent matches,
     * giving GRANDPARENT at degree 3, which getRelative turns into GREAT_GRANDPARENT.
     */
    private static DegreeRelative findAncestorRelation(final Person main,
                                                       final Person relative, final int degree) {

        if (isParent(main, relative)) {

            return new DegreeRelative(Kinship.GRANDPARENT, degree);

        } else if (isSibling(main, relative)) {

            return new DegreeRelative(Kinship.UNCLE_OR_AUNT, degree);

        } else if (isHalfSibling(main, relative)) {

            return new DegreeRelative(Kinship.HALF_UNCLE_OR_AUNT, degree);

        } else if (isSiblingsSpouse(main, relative)) {

            return new DegreeRelative(Kinship.UNCLE_OR_AUNT_IN_LAW, degree);

        } else if (isHalfSiblingsSpouse(main, relative)) {

            return new DegreeRelative(Kinship.HALF_UNCLE_OR_AUNT_IN_LAW, degree);

        } else if (isChildOfSibling(main, relative)) {

            return new DegreeRelative(Kinship.CHILD_OF_UNCLE_AUNT, degree);

        } else if (isChildOfSiblingInLaw(main, relative)) {

            return new DegreeRelative(Kinship.CHILD_OF_UNCLE_AUNT_IN_LAW, degree);

        } else if (isGrandchildOfSibling(main, relative)) {

            return new DegreeRelative(Kinship.GRANDCHILD_OF_UNCLE_AUNT, degree);

        } else {

            // This bounds the climb even in a tree with loops. The checks above have already run
            // at this level, so a match at degree 5 is returned but getRelative maps it to null.
            if (degree > 4)
                return null;

            DegreeRelative degreeRelation;
            // The first non-null result ends the search, so the order of getParents decides which
            // branch is reported when the relative is reachable through several.
            for (Person parent : main.getParents()) {
                degreeRelation = findAncestorRelation(parent, relative, degree + 1);
                if (degreeRelation != null)
                    return degreeRelation;
            }

            return null;
        }
    }

    /**
     * Finds relatives through main's children: their children, spouses, grandchildren and
     * grandchildren's spouses. main's own children are matched by findDirectRelation instead.
     */
    private static List<KinshipRelation> findChildRelations(
            final Person main, final Person relative) {

        List<KinshipRelation> relations = new ArrayList<>();
        KinshipRelation connection;
        for (Person child : main.getChildren()) {
            connection = findGrandchildRelation(child, relative);
            if (connection != null)
                relations.add(connection);
        }

        return relations;
    }

    private static KinshipRelation findGrandchildRelation(
            final Person child, final Person relative) {

        if (isChild(child, relative))
            return new KinshipRelation(Kinship.GRANDCHILD, relative.getSex());

        if (isSpouse(child, relative))
            return new KinshipRelation(Kinship.CHILD_IN_LAW, relative.getSex());

        // One generation further down: a grandchild's child is a great-grandchild, and a
        // grandchild's spouse is a grandchild-in-law.
        for (Person grandchild : child.getChildren()) {
            if (isChild(grandchild, relative))
                return new KinshipRelation(Kinship.GREAT_GRANDCHILD, relative.getSex());
            if (isSpouse(grandchild, relative))
                return new KinshipRelation(Kinship.GRANDCHILD_IN_LAW, relative.getSex());
        }

        return null;
    }

    /**
     * Finds relatives through each full sibling: a nephew or niece, the sibling's spouse, a
     * grand-nephew or grand-niece, and the spouse of a nephew or niece.
     */
    private static List<KinshipRelation> findSiblingRelations(
            final Person main, final Person relative) {
        List<KinshipRelation> relations = new ArrayList<>();
        KinshipRelation connection;
        for (Person sibling : main.getSiblings()) {
            connection = findSiblingRelation(sibling, relative);
            if (connection != null)
                relations.add(connection);
        }

        return relations;
    }

    private static KinshipRelation findSiblingRelation(
            final Person sibling, final Person relative) {

        if (isChild(sibling, relative))
            return new KinshipRelation(Kinship.NEPHEW_OR_NIECE, relative.getSex());

        if (isSpouse(sibling, relative))
            return new KinshipRelation(Kinship.SIBLING_IN_LAW, relative.getSex());

        for (Person child : sibling.getChildren()) {
            if (isChild(child, relative))
                return new KinshipRelation(Kinship.GRAND_NEPHEW_OR_NIECE, relative.getSex());
            if (isSpouse(child, relative))
                return new KinshipRelation(Kinship.NEPHEW_OR_NIECE_IN_LAW, relative.getSex());
        }

        return null;
    }

    /**
     * Unlike the full-sibling case, half-siblings are only followed one step, to their children
     * and spouses.
     */
    private static List<KinshipRelation> findHalfSiblingRelations(
            final Person main, final Person relative) {

        List<KinshipRelation> relations = new ArrayList<>();
        KinshipRelation connection;
        for (Person sibling : main.getHalfSiblings()) {
            connection = findHalfSiblingRelation(sibling, relative);
            if (connection != null)
                relations.add(connection);
        }

        return relations;
    }

    private static KinshipRelation findHalfSiblingRelation(
            final Person sibling, final Person relative) {

        if (isChild(sibling, relative))
            return new KinshipRelation(Kinship.HALF_NEPHEW_OR_NIECE, relative.getSex());

        if (isSpouse(sibling, relative))
            return new KinshipRelation(Kinship.HALF_SIBLING_IN_LAW, relative.getSex());

        return null;
    }

    /**
     * Each spouse is examined in turn, so the relatives of several spouses can all match.
     */
    private static List<KinshipRelation> findInLawRelations(final Person main, final Person relative) {

        List<KinshipRelation> relations = new ArrayList<>();
        KinshipRelation connection;
        for (Person person : getSpouses(main)) {
            connection = findInLawRelation(person, relative);
            if (connection != null)
                relations.add(connection);
        }

        return relations;
    }

    private static KinshipRelation findInLawRelation(final Person spouse, final Person relative) {

        if (isParent(spouse, relative))
            return new KinshipRelation(Kinship.PARENT_IN_LAW, relative.getSex());

        if (isSibling(spouse, relative))
            return new KinshipRelation(Kinship.SIBLING_IN_LAW, relative.getSex());

        if (isHalfSibling(spouse, relative))
            return new KinshipRelation(Kinship.HALF_SIBLING_IN_LAW, relative.getSex());

        if (isNephewOrNiece(spouse, relative))
            return new KinshipRelation(Kinship.NEPHEW_OR_NIECE_IN_LAW, relative.getSex());

        // Through the spouse's parents: their parents are grandparents-in-law, their siblings are
        // uncles or aunts-in-law, and their siblings' children, the spouse's first cousins, are
        // children of uncles or aunts-in-law.
        for (Person parent : spouse.getParents()) {
            if (isParent(parent, relative))
                return new KinshipRelation(Kinship.GRANDPARENT_IN_LAW, relative.getSex());
            if (isSibling(parent, relative))
                return new KinshipRelation(Kinship.UNCLE_OR_AUNT_IN_LAW, relative.getSex());
            if (isChildOfSibling(parent, relative))
                return new KinshipRelation(Kinship.CHILD_OF_UNCLE_AUNT_IN_LAW, relative.getSex());
        }

        return null;
    }

    /**
     * Tested in this order: stepparent, stepchild, stepsibling, a parent's stepparent, a
     * stepparent's parent, then stepgrandchild. Only the first match is returned.
     */
    private static KinshipRelation findStepRelation(final Person main, final Person relative) {

        if (isStepparent(main, relative))
            return new KinshipRelation(Kinship.STEPPARENT, relative.getSex());

        if (isStepchild(main, relative))
            return new KinshipRelation(Kinship.STEPCHILD, relative.getSex());

        if (isStepsibling(main, relative))
            return new KinshipRelation(Kinship.STEPSIBLING, relative.getSex());


        for (Person parent : main.getParents()) {
            if (isStepparent(parent, relative)) {
                // The side is chosen by identity with main's father; any other parent counts as
                // the mother's side.
                if (parent == main.getFather()) {
                    return new KinshipRelation(Kinship.STEPGRANDPARENT, relative.getSex(), Side.FATHER);
                } else {
                    return new KinshipRelation(Kinship.STEPGRANDPARENT, relative.getSex(), Side.MOTHER);
                }
            }
        }

        // A stepparent's parent also counts as a step-grandparent, but with no side, because no
        // blood parent of main lies on that path.
        for (Person parent : getStepparents(main)) {
            if (isParent(parent, relative))
                return new KinshipRelation(Kinship.STEPGRANDPARENT, relative.getSex());
        }

        if (isStepgrandchild(main, relative))
            return new KinshipRelation(Kinship.STEPGRANDCHILD, relative.getSex());

        return null;
    }

    private static boolean isParent(final Person main, final Person relative) {
        return main.getParents().contains(relative);
    }

    private static boolean isChild(final Person main, final Person relative) {
        return main.getChildren().contains(relative);
    }

    private static boolean isSibling(final Person main, final Person relative) {
        return main.getSiblings().contains(relative);
    }

    private static boolean isHalfSibling(final Person main, final Person relative) {
        return main.getHalfSiblings().contains(relative);
    }

    private static boolean isSpouse(final Person main, final Person relative) {
        return getSpouses(main).contains(relative);
    }

    private static boolean isPartner(final Person main, final Person relative) {
        // Married partners are excluded, so a spouse matches isSpouse but never isPartner.
        return main.getPartners().contains(relative) && !isSpouse(main, relative);
    }

    private static boolean isChildOfSibling(final Person main, final Person relative) {

        for (Person sibling : main.getSiblings()) {
            if (sibling.getChildren().contains(relative)) {
                return true;
            }
        }

        return false;
    }

    private static boolean isGrandchildOfSibling(final Person main, final Person relative) {

        for (Person sibling : main.getSiblings()) {
            for (Person child : sibling.getChildren()) {
                if (child.getChildren().contains(relative)) {
                    return true;
                }
            }
        }

        return false;
    }

    private static boolean isChildOfSiblingInLaw(final Person main, final Person relative) {

        for (Person sibling : main.getSiblings()) {
            for (Person child : sibling.getChildren()) {
                if (isSpouse(child, relative)) {
                    return true;
                }
            }
        }

        return false;
    }

    private static boolean isStepparent(final Person main, final Person relative) {
        return getStepparents(main).contains(relative);
    }

    private static boolean isStepchild(final Person main, final Person relative) {
        return getStepchildren(main).contains(relative);
    }

    /**
     * Example: father F has a partner P, and P has child X with Q. X enters the candidates, and
     * X's parents {P, Q} share no one with main's {F, M}, so X is a stepsibling. Main and any full
     * siblings also enter the candidates through F's partner M, but they fail the disjoint test.
     */
    private static boolean isStepsibling(final Person main, final Person relative) {

        Set<Person> possibles = new HashSet<>();
        for (Person parent : main.getParents()) {
            for (Person partner : parent.getPartners()) {
                possibles.addAll(partner.getChildren());
            }
        }

        for (Person person : possibles) {
            // The disjoint test rejects every candidate sharing a parent with main, which removes
            // full siblings and half-siblings.
            if (person == relative && Collections.disjoint(main.getParents(), person.getParents())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Two routes count: a child's stepchild, or a stepchild's own child.
     */
    private static boolean isStepgrandchild(final Person main, final Person relative) {

        for (Person child : main.getChildren()) {
            if (isStepchild(child, relative)) {
                return true;
            }
        }

        for (Person stepChild : getStepchildren(main)) {
            if (isChild(stepChild, relative)) {
                return true;
            }
        }

        return false;
    }

    private static boolean isSiblingsSpouse(final Person main, final Person relative) {

        for (Person sibling : main.getSiblings()) {
            if (isSpouse(sibling, relative)) {
                return true;
            }
        }

        return false;
    }

    private static boolean isHalfSiblingsSpouse(final Person main, final Person relative) {

        for (Person halfSibling : main.getHalfSiblings()) {
            if (isSpouse(halfSibling, relative)) {
                return true;
            }
        }

        return false;
    }

    private static boolean isNephewOrNiece(final Person main, final Person relative) {

        for (Person sibling : main.getSiblings()) {
            if (sibling.getChildren().contains(relative)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns a list of all spouses of this person.
     *
     * @return the spouses, or an empty list if no spouses were found.
     */
    private static List<Person> getSpouses(final Person person) {

        List<Person> spouses = new ArrayList<>();
        // Families with no relationship record, or with any type other than MARRIAGE, add no
        // spouse. A partner who appears in two marriage families is listed twice.
        for (Family partnerFamily : person.getPartnerFamilies()) {
            if (partnerFamily.getRelationship() != null &&
                    partnerFamily.getRelationship().getType() == Relationship.Type.MARRIAGE) {
                spouses.add(partnerFamily.getPartnerOf(person));
            }
        }

        return spouses;
    }

    /**
     * Any child of any partner who is not main's own child counts, whether or not main and that
     * partner are married.
     */
    private static List<Person> getStepchildren(final Person person) {

        List<Person> stepChildren = new ArrayList<>();
        for (Person partner : person.getPartners()) {
            for (Person child : partner.getChildren()) {
                if (!isChild(person, child)) {
                    stepChildren.add(child);
                }
            }
        }

        return stepChildren;
    }

    /**
     * Each parent's partners include the other parent, and isParent filters that parent out,
     * leaving only the step ones.
     */
    private static List<Person> getStepparents(final Person person) {

        List<Person> stepParents = new ArrayList<>();
        for (Person parent : person.getParents()) {
            for (Person partner : parent.getPartners()) {
                if (!isParent(person, partner)) {
                    stepParents.add(partner);
                }
            }
        }

        return stepParents;
    }

    /**
     * Pairs a kinship found during the ancestor climb with the generation at which it was found.
     */
    private static class DegreeRelative {

        private final Kinship relative;
        /**
         * 2 when the match was made at a parent, 3 at a grandparent and 4 at a great-grandparent.
         */
        private final int degree;

        DegreeRelative(final Kinship relative, final int degree) {
            this.relative = relative;
            this.degree = degree;
        }

        public Kinship getRelative() {

            // Degree 2 keeps the kinship as it is, degree 3 gives the great form and degree 4 the
            // great-great form. For example, a grandparent's sibling is found as UNCLE_OR_AUNT at
            // degree 3 and returned as GREAT_UNCLE_OR_AUNT.
            if (this.degree == 2) {
                return this.relative;
            } else if (this.degree == 3) {
                if (this.relative == Kinship.GRANDPARENT) {
                    return Kinship.GREAT_GRANDPARENT;
                } else if (this.relative == Kinship.UNCLE_OR_AUNT) {
                    return Kinship.GREAT_UNCLE_OR_AUNT;
                } else if (this.relative == Kinship.UNCLE_OR_AUNT_IN_LAW) {
                    return Kinship.GREAT_UNCLE_OR_AUNT_IN_LAW;
                } else if (this.relative == Kinship.HALF_UNCLE_OR_AUNT) {
                    return Kinship.HALF_GREAT_UNCLE_OR_AUNT;
                } else if (this.relative == Kinship.HALF_UNCLE_OR_AUNT_IN_LAW) {
                    return Kinship.HALF_GREAT_UNCLE_OR_AUNT_IN_LAW;
                } else if (this.relative == Kinship.CHILD_OF_UNCLE_AUNT) {
                    return Kinship.CHILD_OF_GREAT_UNCLE_AUNT;
                } else if (this.relative == Kinship.CHILD_OF_UNCLE_AUNT_IN_LAW) {
                    return Kinship.CHILD_OF_GREAT_UNCLE_AUNT_IN_LAW;
                }
            } else if (this.degree == 4) {
                if (this.relative == Kinship.GRANDPARENT) {
                    return Kinship.GREAT_GREAT_GRANDPARENT;
                } else if (this.relative == Kinship.UNCLE_OR_AUNT) {
                    return Kinship.GREAT_GREAT_UNCLE_OR_AUNT;
                } else if (this.relative == Kinship.CHILD_OF_UNCLE_AUNT) {
                    return Kinship.CHILD_OF_GREAT_GREAT_UNCLE_AUNT;
                } else if (this.relative == Kinship.CHILD_OF_UNCLE_AUNT_IN_LAW) {
                    return Kinship.CHILD_OF_GREAT_GREAT_UNCLE_AUNT_IN_LAW;
                }
            }

            // Pairs with no mapping end here: GRANDCHILD_OF_UNCLE_AUNT at degree 3 or 4, the half
            // and uncle-or-aunt-in-law kinds at degree 4, and every kinship at degree 5 or above.
            if (logger.isDebugEnabled())
                logger.debug("Unexpected result: " + this.relative + ", degree " + this.degree);

            return null;
        }
    }

}
