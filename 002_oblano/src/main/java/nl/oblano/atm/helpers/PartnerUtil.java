package nl.oblano.atm.helpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.general.NullPerson;
import nl.oblano.atm.data.general.OrientationType;
import nl.oblano.atm.data.general.RouteType;
import nl.oblano.atm.data.general.TreeBox;
import nl.oblano.atm.data.general.TreeData;
import nl.oblano.atm.data.general.TreeLink;
import nl.oblano.atm.reporting.AncestorTree;

/**
 * This class provides some helper methods for relationships between two persons.
 */
public final class PartnerUtil {

    /**
     * One shared instance stands in for every missing father or mother in the tree layouts.
     */
    private static final Person PLACEHOLDER_PERSON = new NullPerson();

    //--- Computation of routes between two persons -----------------|

    /**
     * Returns a route between the given persons. The route contains all person objects of persons
     * on the route, in consecutive order, from the start person to the partner person.
     *
     * @param source    a person
     * @param target    the partner
     * @param routeType the requested route type
     * @return a route between the given persons
     */
    public static List<Person> findRoute(final Person source, final Person target,
                                         final RouteType routeType) {
        // The switch covers every route type without a default, so adding a type forces a new case
        // here.
        return switch ( routeType ) {
            case VIA_SHARED_ANCESTOR -> findPathViaSharedAncestor(source, target);
            case VIA_BLOOD_RELATIVES -> findPath(source, target, true);
            case UNRESTRICTED -> findPath(source, target, false);
        };
    }

    /**
     * Returns a path between the given persons. The route contains all person objects of persons
     * on the route, in consecutive order, from the start person to the partner person.
     *
     * @param source        a person
     * @param target        the partner
     * @param bloodRelation if <tt>true</tt>, only blood relations will be used
     * @return a path between the given persons
     */
    public static List<Person> findPath(final Person source, final Person target,
                                        final boolean bloodRelation) {
        // This is a breadth-first search. The frontier holds discovered but unexpanded persons,
        // and links record how each was discovered, newest first.
        final List<Person> frontier = new ArrayList<>();
        final Set<Person> visited = new HashSet<>();
        final List<PathLink> links = new ArrayList<>();

        frontier.add(source);
        boolean found = false;
        // Each call expands one whole level, so the first hit is a route with the fewest steps. An
        // empty frontier means no connection.
        while ( !frontier.isEmpty() && !found ) {
            found = expandFrontier(target, frontier, visited, links, bloodRelation);
        }

        if ( !found ) {
            return Collections.emptyList();
        }

        // The route is rebuilt backwards from the target. Links are prepended, so a predecessor's
        // link always lies later in the list than its successor's, and one pass reaches the
        // source. Each person is discovered only once, so at most one link has a given "to".
        final List<Person> route = new ArrayList<>();
        Person person = target;
        route.add(person);
        for ( final PathLink link : links ) {
            // Persons are compared by identity, not equals.
            if ( link.to == person ) {
                route.add(0, link.from);
                person = link.from;
            }
        }

        return route;
    }

    /**
     * Returns a route between the given persons via a shared ancestor. The route contains all
     * person objects of persons on the route, in consecutive order, from the start person to the
     * partner person.
     *
     * @param person a person
     * @param target the partner
     * @return a route between the given persons via a shared ancestor
     */
    public static List<Person> findPathViaSharedAncestor(final Person person, final Person target) {
        final AncestorTree ancestors = new AncestorTree(person, false);
        final AncestorTree partnerAncestors = new AncestorTree(target, false);
        // Find common ancestor for the target
        Person ancestorOfTarget = null;
        // The outer loops run over the person's generations, so the chosen ancestor is the nearest
        // one on the person's side that appears anywhere in the target's tree.
        for ( int generation = 0; generation < ancestors.generationCount(); generation++ ) {
            for ( final AncestorTree.AncestorNode ancestor : ancestors.getGeneration(generation) ) {
                for ( int partnerGeneration = 0;
                      partnerGeneration < partnerAncestors.generationCount();
                      partnerGeneration++ ) {
                    for ( final AncestorTree.AncestorNode partnerAncestor :
                        partnerAncestors.getGeneration(partnerGeneration) ) {
                        // Identity comparison: the same Person object must appear in both trees.
                        if ( ancestor.getPerson() == partnerAncestor.getPerson() ) {
                            ancestorOfTarget = ancestor.getPerson();
                            // This break leaves only the innermost loop. The checks that follow
                            // pass the exit outward through the other three loops.
                            break;
                        }
                    }
                    if ( ancestorOfTarget != null ) {
                        break;
                    }
                }
                if ( ancestorOfTarget != null ) {
                    break;
                }
            }
            if ( ancestorOfTarget != null ) {
                break;
            }
        }
        if ( ancestorOfTarget == null ) {
            return Collections.emptyList();
        }
        // Build the route. When the person is the shared ancestor, the route runs straight down
        // to the target.
        final List<Person> route = findPath(person, person == ancestorOfTarget ? target : ancestorOfTarget, true);
        // Only when the ancestor is neither endpoint is a second path, from the ancestor down to
        // the target, appended.
        if ( person != ancestorOfTarget && target != ancestorOfTarget ) {
            final List<Person> partnerPath = PartnerUtil.findPath(ancestorOfTarget, target, true);
            // The ancestor already ends the first path. For example, [A, P, G] plus [G, Q, B]
            // becomes [A, P, G, Q, B].
            partnerPath.remove(0);
            route.addAll(partnerPath);
        }
        return route;
    }

    /**
     * Returns a set of all ancestors and descendants of the given person and the ancestors and
     * descendants of these ancestors and descendants. This gives us the complete relationship
     * picture of the given person.
     *
     * @param person        the person for which to gather their relatives
     * @param bloodRelation if <tt>true</tt>, only blood relations will be used
     * @return a set of all relatives of the given person
     */
    public static Set<Person> collectRelatives(final Person person, final boolean bloodRelation) {
        // Builds the transitive closure over direct relatives, including the person itself.
        final Set<Person> result = new HashSet<>();
        collectRelativesInto(result, person, bloodRelation);
        return result;
    }

    private static void collectRelativesInto(final Set<Person> persons, final Person person,
                                             final boolean bloodRelation) {
        // The membership check stops the walk on cycles, which parent/child links always form. An
        // explicit stack holds the persons still to be visited.
        final List<Person> stack = new ArrayList<>();
        stack.add(person);
        while ( !stack.isEmpty() ) {
            final Person current = stack.remove(stack.size() - 1);
            if ( persons.add(current) ) {
                stack.addAll(current.getDirectRelatives(bloodRelation));
            }
        }
    }

    //--- Layout of relations ---------------------------------------|

    /**
     * Returns the tree data for a tree with the path layout.
     *
     * @param route the route from the start person to the partner
     * @return the tree data for a tree with the path layout
     */
    public static TreeData layoutPath(final List<Person> route) {
        // An empty route gives null, not an empty tree.
        if ( route.isEmpty() ) {
            return null;
        }
        final Map<Person, TreeBox> boxes = new HashMap<>();
        final List<TreeLink> links = new ArrayList<>();
        TreeBox previousBox = null;
        // Initialize all boxes, column only
        final TreeLink.Type linkShape = TreeLink.Type.VERTICAL_HORIZONTAL_VERTICAL;
        for ( final Person person : route ) {
            final TreeBox box = new TreeBox(person);
            if ( previousBox == null ) {
                box.setColumn(0);
            }
            else {
                box.setColumn(previousBox.getColumn() +
                    relativeGenerationOrder(previousBox.getPerson(), person));
                links.add(new TreeLink(previousBox, box, linkShape));
            }
            // Boxes are keyed by person, so a person repeated in the route keeps only the last
            // box.
            boxes.put(person, box);
            previousBox = box;
        }
        // Mark the start and end boxes as selected
        // Determine the rows of the boxes
        boxes.get(route.get(0)).setMainPerson(true);
        boxes.get(route.get(route.size() - 1)).setMainPerson(true);
        // findFreeSlot only looks at boxes whose row has already been set.
        final Map<Person, TreeBox> placedBoxes = new HashMap<>();
        for ( int i = 0; i < route.size(); i++ ) {
            final Person person = route.get(i);
            final TreeBox box = boxes.get(person);
            if ( i == 0 ) {
                box.setRow(0);
            }
            else {
                final Person previousPerson = route.get(i - 1);
                final TreeBox previousDataBox = boxes.get(previousPerson);
                // Parent and child steps both try to keep the previous row. Any other step starts
                // one row lower. An occupied row pushes the box further down.
                if ( person.getChildren().contains(previousPerson) ) {
                    final int row = findFreeSlot(placedBoxes, box.getColumn(), previousDataBox.getRow());
                    box.setRow(row);
                }
                else if ( previousPerson.getChildren().contains(person) ) {
                    final int row = findFreeSlot(placedBoxes, box.getColumn(), previousDataBox.getRow());
                    box.setRow(row);
                }
                else {
                    box.setRow(findFreeSlot(placedBoxes, box.getColumn(), previousDataBox.getRow() + 1));
                }
            }
            placedBoxes.put(person, box);
        }
        final List<TreeBox> boxesList = new ArrayList<>(boxes.values());
        // Shifts coordinates so that none are negative, after all rows are known.
        normalizeCoordinates(boxesList);
        return new TreeData(TreeData.Orientation.PATH, boxesList, links);
    }

    /**
     * Returns the tree data for a tree with the given tree layout type.
     *
     * @param person           the person
     * @param orientationType  the requested orientation type
     * @param numberOfAncestor the number of ancestors to consider
     * @return the tree data for a tree with the given tree layout type
     */
    public static TreeData layoutTree(final Person person, final OrientationType orientationType,
                                      final int numberOfAncestor) {
        if ( orientationType == OrientationType.HORIZONTAL ) {
            return layoutHorizontalTree(person, numberOfAncestor);
        }
        return layoutVerticalTree(person, numberOfAncestor);
    }

    /**
     * Ancestors move one column left per generation. Rows spread by halving offsets, e.g. with 3
     * generations, parents get rows -2 and +2 and grandparents -3, -1, 1 and 3, before
     * normalizing.
     */
    private static TreeData layoutVerticalTree(final Person person, final int numberOfAncestors) {
        final int generation = countGenerations(person, numberOfAncestors);
        final TreeLink.Type linkShape = TreeLink.Type.VERTICAL_HORIZONTAL_VERTICAL;
        // Create all tree boxes, connected via tree links
        final SortedMap<Integer, List<TreeBox>> allBoxes = new TreeMap<>();
        final List<TreeLink> links = new ArrayList<>();
        // Add the start person
        int gen = 0;
        List<TreeBox> boxes = new ArrayList<>();
        final TreeBox startBox = new TreeBox(person);
        startBox.setColumn(gen);
        startBox.setRow(0);
        boxes.add(startBox);
        allBoxes.put(gen++, boxes);
        // Add all ancestor boxes generation by generation
        while ( gen < generation ) {
            // The offset halves each generation, so the last generation is spaced one row apart
            // and no two ancestors overlap.
            final int rowInc = (int)Math.pow(2, generation - gen - 1);
            final List<TreeBox> parentBoxes = new ArrayList<>();
            for ( final TreeBox box : boxes ) {
                // A person without any parent gets no parent boxes. With one known parent, the
                // placeholder fills the other slot so the spacing stays symmetric.
                if ( !box.getPerson().hasParent() ) {
                    continue;
                }
                // Add the father box (if any) and connect it to the person box
                final TreeBox fatherBox;
                if ( box.getPerson().getFather() != null ) {
                    fatherBox = new TreeBox(box.getPerson().getFather());
                }
                else {
                    fatherBox = new TreeBox(PLACEHOLDER_PERSON);
                }
                fatherBox.setColumn(gen * -1);
                fatherBox.setRow(box.getRow() - rowInc);
                parentBoxes.add(fatherBox);
                links.add(new TreeLink(box, fatherBox, linkShape));
                // Add the mother box (if any) and connect it to the person box
                final TreeBox motherBox;
                if ( box.getPerson().getMother() != null ) {
                    motherBox = new TreeBox(box.getPerson().getMother());
                }
                else {
                    motherBox = new TreeBox(PLACEHOLDER_PERSON);
                }
                motherBox.setColumn(gen * -1);
                motherBox.setRow(box.getRow() + rowInc);
                parentBoxes.add(motherBox);
                links.add(new TreeLink(box, motherBox, linkShape));
            }
            boxes = parentBoxes;
            allBoxes.put(gen++, boxes);
        }
        final List<TreeBox> result = new ArrayList<>();
        // The TreeMap iterates in ascending generation, so the start person comes first in the
        // result.
        for ( final List<TreeBox> genBoxes : allBoxes.values() ) {
            result.addAll(genBoxes);
        }
        normalizeCoordinates(result);
        return new TreeData(TreeData.Orientation.VERTICAL_TREE, result, links);
    }

    /**
     * This mirrors the vertical layout with axes swapped. The row is the generation and columns
     * spread by halving offsets, e.g. -2 and +2, then -3, -1, 1 and 3.
     */
    private static TreeData layoutHorizontalTree(final Person person, final int numberOfAncestors) {
        final int generation = countGenerations(person, numberOfAncestors);
        final TreeLink.Type linkShape = TreeLink.Type.HORIZONTAL_VERTICAL_HORIZONTAL;
        // Create all tree boxes, connected via tree links
        final SortedMap<Integer, List<TreeBox>> allBoxes = new TreeMap<>();
        final List<TreeLink> links = new ArrayList<>();
        // Add the start person
        int gen = 0;
        List<TreeBox> boxes = new ArrayList<>();
        final TreeBox startBox = new TreeBox(person);
        startBox.setColumn(0);
        startBox.setRow(gen);
        boxes.add(startBox);
        allBoxes.put(gen++, boxes);
        // Add all ancestor boxes generation by generation
        while ( gen < generation ) {
            final int colInc = (int)Math.pow(2, generation - gen - 1);
            final List<TreeBox> parentBoxes = new ArrayList<>();
            for ( final TreeBox box : boxes ) {
                if ( !box.getPerson().hasParent() ) {
                    continue;
                }
                // Add the father box (if any) and connect it to the person box
                final TreeBox fatherBox;
                if ( box.getPerson().getFather() != null ) {
                    fatherBox = new TreeBox(box.getPerson().getFather());
                }
                else {
                    fatherBox = new TreeBox(PLACEHOLDER_PERSON);
                }
                fatherBox.setColumn(box.getColumn() - colInc);
                fatherBox.setRow(gen);
                parentBoxes.add(fatherBox);
                links.add(new TreeLink(box, fatherBox, linkShape));
                // Add the mother box (if any) and connect it to the person box
                final TreeBox motherBox;
                if ( box.getPerson().getMother() != null ) {
                    motherBox = new TreeBox(box.getPerson().getMother());
                }
                else {
                    motherBox = new TreeBox(PLACEHOLDER_PERSON);
                }
                motherBox.setColumn(box.getColumn() + colInc);
                motherBox.setRow(gen);
                parentBoxes.add(motherBox);
                links.add(new TreeLink(box, motherBox, linkShape));
            }
            boxes = parentBoxes;
            allBoxes.put(gen++, boxes);
        }
        final List<TreeBox> result = new ArrayList<>();
        for ( final List<TreeBox> genBoxes : allBoxes.values() ) {
            result.addAll(genBoxes);
        }
        normalizeCoordinates(result);
        return new TreeData(TreeData.Orientation.HORIZONTAL_TREE, result, links);
    }

    /**
     * Counts generations that have at least one parent, capped at the maximum and never below 1.
     * For example, parents but no grandparents with a maximum of 5 gives 2.
     */
    private static int countGenerations(final Person person, final int maxNumberOfGenerations) {
        List<Person> ancestors = new ArrayList<>();
        ancestors.add(person);
        int generations = 1;
        while ( generations < maxNumberOfGenerations ) {
            final List<Person> parents = new ArrayList<>();
            for ( final Person ancestor : ancestors ) {
                parents.addAll(ancestor.getParents());
            }
            if ( parents.isEmpty() ) {
                break;
            }
            ancestors = parents;
            generations++;
        }
        return generations;
    }

    //--- Private methods -------------------------------------------|

    private static int relativeGenerationOrder(final Person person, final Person relative) {
        // +1 means the relative is a child, i.e. one column further right in layoutPath.
        if ( person.getChildren().contains(relative) ) return 1;
        if ( relative.getChildren().contains(person) ) return -1;
        return 0;
    }

    /**
     * Probes downward from the requested row to the first row not used in that column. The row set
     * is finite, so the loop always ends.
     */
    private static int findFreeSlot(final Map<Person, TreeBox> boxes, final int column, int row) {
        final List<Integer> rowsInUse = new ArrayList<>();
        for ( final TreeBox box : boxes.values().toArray(new TreeBox[0]) ) {
            if ( box.getColumn() == column ) {
                rowsInUse.add(box.getRow());
            }
        }
        while ( true ) {
            if ( rowsInUse.contains(row) ) {
                row++;
            }
            else {
                return row;
            }
        }
    }

    private static void normalizeCoordinates(final List<TreeBox> boxes) {
        // Normalize column coordinates
        int smallestColumn = 0;
        for ( final TreeBox box : boxes ) {
            if ( smallestColumn > box.getColumn() ) {
                smallestColumn = box.getColumn();
            }
        }
        // Coordinates are shifted only when the minimum is negative; a positive minimum is left as
        // is. For example, a minimum column of -3 adds 3 to every column.
        if ( smallestColumn < 0 ) {
            final int offset = -1 * smallestColumn;
            for ( final TreeBox box : boxes ) {
                box.setColumn(box.getColumn() + offset);
            }
        }
        // Normalize row coordinates
        int smallestRow = 0;
        for ( final TreeBox box : boxes ) {
            if ( smallestRow > box.getRow() ) {
                smallestRow = box.getRow();
            }
        }
        if ( smallestRow < 0 ) {
            final int offset = -1 * smallestRow;
            for ( final TreeBox box : boxes ) {
                box.setRow(box.getRow() + offset);
            }
        }
    }

    /**
     * Expands the frontier; checks if the target is in the frontier.
     *
     * @param target        the target
     * @param frontier      the frontier
     * @param visited       the set of visited persons
     * @param links         the links contained so far
     * @param bloodRelation if <tt>true</tt>, only blood relations will be used
     * @return <tt>true</tt> if the target is found; otherwise <tt>false</tt>
     */
    private static boolean expandFrontier(final Person target, final List<Person> frontier,
                                          final Set<Person> visited, final List<PathLink> links,
                                          final boolean bloodRelation) {
        // Iterates over a snapshot because the frontier changes in the loop. Persons added now are
        // expanded in the next call, which keeps the search level by level.
        for ( final Person person : frontier.toArray(new Person[0]) ) {
            for ( final Person relative : person.getDirectRelatives(bloodRelation) ) {
                // The target is tested before the visited check. It never enters the frontier and
                // is returned the first time it is reached.
                if ( relative == target ) {
                    links.add(0, new PathLink(person, relative));
                    return true;
                }
                else if ( !visited.contains(relative) && !frontier.contains(relative) ) {
                    links.add(0, new PathLink(person, relative));
                    frontier.add(relative);
                }
            }
            // An expanded person moves from the frontier to visited and is never expanded again.
            visited.add(person);
            frontier.remove(person);
        }
        return false;
    }

    //--- Inner Classes ---------------------------------------------|

    /**
     * This class contains the connection between two adjacent persons in a found path.
     */
    private static class PathLink {
        // Person on the path found from the start person
        final Person from;
        // Person on the path found, the link to this person start from the "from" person
        final Person to;

        PathLink(final Person from, final Person to) {
            this.from = from;
            this.to = to;
        }

        @Override
        public String toString() {
            return "[" + from + ", " + to + "]";
        }

    }

}
