package nl.oblano.atm.kinship;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.general.Diagram;
import nl.oblano.atm.data.general.LayoutEdge;
import nl.oblano.atm.data.general.LayoutNode;
import nl.oblano.atm.data.general.OrientationType;
import nl.oblano.atm.data.general.PlaceholderPerson;
import nl.oblano.atm.data.general.RouteType;
import nl.oblano.atm.html.AncestorTree;

/**
 * Static helpers that find relationship paths between persons and turn paths and ancestor trees
 * into Diagram layouts.
 */
public final class RelationshipPaths {

    // Stands in for a missing father or mother in the ancestor trees.
    private static final Person placeholder;

    static {
        // One shared instance; every missing parent in every tree refers to it.
        placeholder = new PlaceholderPerson();
    }

    /**
     * Finds a path of direct relationships between two persons,
     * constrained by the specified route type.
     * Returns an empty list if no path exists.
     */
    public static List<Person> findPath(final Person p1,
                                        final Person p2,
                                        final RouteType r) {
        // A switch expression over an enum must cover every constant, so a new RouteType fails to
        // compile until it is handled here.
        return switch (r) {
            case VIA_SHARED_ANCESTOR -> findPathViaSharedAncestor(p1, p2);
            case VIA_BLOOD_RELATIVES -> findPath(p1, p2, true);
            case UNRESTRICTED -> findPath(p1, p2, false);
        };
    }

    /**
     * Finds a path from p1 to p2 using a breadth-first search that starts at p1
     * and stops as soon as p2 is reached.
     * Returns an empty list if p1 and p2 are not connected.
     */
    public static List<Person> findPath(final Person p1,
                                        final Person p2,
                                        final boolean bloodOnly) {
        // Persons still to be expanded.
        final List<Person> frontier = new ArrayList<>();
        // Persons already expanded.
        final Set<Person> visited = new HashSet<>();
        // Every step taken during the search, most recent first.
        final List<Step> steps = new ArrayList<>();

        // p1 starts in the frontier, so it never becomes the target of a queued step and the
        // walk-back stops there.
        frontier.add(p1);

        boolean found = false;
        while (!frontier.isEmpty() && !found) {
            found = expandFrontier(p2, frontier, visited, steps, bloodOnly);
        }

        // The search fails only after the frontier is empty, meaning every person reachable from
        // p1 has been expanded.
        if (!found) {
            // No connection found
            return Collections.emptyList();
        }

        final List<Person> path = new ArrayList<>();
        Person current = p2;
        path.add(current);

        // Walk back from p2 to p1 along the recorded steps.
        for (final Step step : steps) {
            // Steps are stored newest first, and the step that reached a person is always newer
            // than the step that reached its predecessor, so one front-to-back pass collects the
            // whole chain. Each person is the target of at most one step, because a neighbour is
            // queued only when it is neither visited nor already queued.
            if (step.to == current) {
                path.add(0, step.from);
                current = step.from;
            }
        }

        // The first element is p1 and the last is p2.
        return path;
    }

    /**
     * Finds a path from p1 to p2 via the first common ancestor found in their
     * ancestor trees. Uses {@link #findPath(Person, Person, boolean)} for the
     * path from p1 up to the common ancestor, then appends the path down
     * to p2. Returns an empty list if p1 and p2 have no common ancestor.
     */
    public static List<Person> findPathViaSharedAncestor(final Person p1,
                                                         final Person p2) {

        // Common ancestor as found by the algorithm.
        Person common = null;

        // Make an ancestor tree for p1
        final AncestorTree tree1 = new AncestorTree(p1, false);
        // and make an ancestor tree for p2.
        final AncestorTree tree2 = new AncestorTree(p2, false);
        // The last generation reported by each tree is never compared. Generations of p1 are tried
        // nearest first, and for each of them the generations of p2 are tried nearest first, so
        // the match found is the one nearest to p1. Persons are matched by identity.
        for (int generation1 = 0; generation1 < tree1.getGenerationCount() - 1; generation1++) {
            // Look for a person of this generation that also occurs in the tree of p2.
            for (final AncestorTree.TreeNode node1 : tree1.getGeneration(generation1)) {
                for (int generation2 = 0;
                     generation2 < tree2.getGenerationCount() - 1; generation2++) {
                    for (final AncestorTree.TreeNode node2 : tree2.getGeneration(generation2)) {
                        if (node1.getPerson() == node2.getPerson()) {
                            common = node1.getPerson();
                            break;
                        }
                    }
                    // Leave the enclosing loops as well.
                    if (common != null) {
                        break;
                    }
                }
                if (common != null) {
                    break;
                }
            }
            if (common != null) {
                break;
            }
        }
        if (common == null) {
            // There is no common ancestor.
            return Collections.emptyList();
        }

        // Have the path from p1 upwards to common
        final List<Person> path1 = findPath(p1, common, true);

        // When the two parts are joined, common ends path1 and begins path2, so the first element
        // of path2 is dropped to keep common listed once.
        final List<Person> path;

        // When p1 or p2 is the common ancestor itself, the direct blood path between them is used
        if (p1 == common || p2 == common) {
            path = findPath(p1, p2, true);
        }
        else {
            // Path from common down to p2
            final List<Person> path2 = findPath(common, p2, true);
            // Drop the common ancestor
            path2.remove(0);
            // Join both lists
            path1.addAll(path2);
            path = path1;
        }

        return path;

    }

    /**
     * Collects all persons directly or indirectly related to the given person
     * by traversing the relationship graph.
     *
     * @param p the person whose relatives should be collected
     * @param bloodOnly {@code true} to include only blood relations,
     *                  {@code false} to include all kinship ties
     * @return the set of all connected persons, including {@code p} itself
     */
    public static Set<Person> getRelatives(final Person p, final boolean bloodOnly) {
        // The start person is always in the result, even when it has no relatives.
        final Set<Person> processed = new HashSet<>();
        collectRelatives(processed, p, bloodOnly);
        return processed;
    }

    /**
     * Adds the given person and all directly related persons to the set of
     * already processed persons, following the relationship graph iteratively.
     *
     * @param processed the set of persons already visited; updated in place
     * @param p the person to start the traversal from
     * @param bloodOnly {@code true} to follow only blood relations,
     *                  {@code false} to follow all kinship ties
     */
    private static void collectRelatives(final Set<Person> processed,
                                         final Person p,
                                         final boolean bloodOnly) {
        // Checking before adding stops revisits, which keeps the traversal finite when relations
        // point both ways. An explicit stack holds the persons still to be visited.
        final List<Person> stack = new ArrayList<>();
        stack.add(p);
        while (!stack.isEmpty()) {
            final Person current = stack.remove(stack.size() - 1);
            if (processed.contains(current)) {
                continue;
            }
            processed.add(current);
            for (final Person p1 : current.getDirectRelatives(bloodOnly)) {
                stack.add(p1);
            }
        }
    }

    /**
     * Builds a path layout from an ordered list of persons. The row changes
     * when the next person is a parent or child of the previous one; a partner
     * is placed in the next column. Nodes that would otherwise overlap are
     * moved to a free column, and coordinates are normalized to start from zero.
     * Returns {@code null} when the person list is empty.
     */
    public static Diagram buildPathLayout(final List<Person> personList) {
        // Empty input gives null rather than an empty diagram.
        if (personList.isEmpty()) {
            return null;
        }

        // Layout node of each person in the path
        final Map<Person, LayoutNode> nodeMap = new HashMap<>();

        // Make edges list
        final List<LayoutEdge> edgeList = new ArrayList<>();

        LayoutNode lastNode = null;
        final LayoutEdge.Style edgeType = LayoutEdge.Style.VERTICAL_HORIZONTAL_VERTICAL;
        for (final Person person : personList) {
            final LayoutNode node = new LayoutNode(person);
            if (lastNode == null) {
                // First item in the path is put on row zero
                node.setRow(0);
            }
            else {
                // Let parentship or childship determine direction.
                node.setRow(lastNode.getRow() + parentDirection(lastNode.getPerson(), person));
                // Each consecutive pair gets one edge, so n persons give n - 1 edges.
                final LayoutEdge newEdge =
                        new LayoutEdge(lastNode, node, edgeType);
                edgeList.add(newEdge);
            }
            // A person listed twice keeps only its last node in the map, while edges already made
            // still refer to the earlier node.
            nodeMap.put(person, node);
            lastNode = node; // For the next iteration
        }

        // First and last item are highlighted.
        nodeMap.get(personList.get(0)).setHighlighted(true);
        nodeMap.get(personList.get(personList.size() - 1)).setHighlighted(true);

        // Columns are set in a second pass, after every row is known. findFreePosition only looks
        // at nodes whose column has already been assigned.
        final Map<Person, LayoutNode> placedMap = new HashMap<>();
        for (int i = 0; i < personList.size(); i++) {
            final Person person = personList.get(i);
            final LayoutNode node = nodeMap.get(person);
            if (i == 0) {
                // First item is put on column zero
                node.setColumn(0);
            }
            else {
                final Person parentPerson = personList.get(i - 1); // Previous person in the path
                final LayoutNode parentItem = nodeMap.get(parentPerson);
                if (person.getChildren().contains(parentPerson)) {
                    // Item is a mother/father; column is same as previous if free
                    node.setColumn(findFreePosition(placedMap, node.getRow(),
                                            parentItem.getColumn()));
                }
                else if (parentPerson.getChildren().contains(person)) {
                    // Item is a child; column is same as previous if free
                    node.setColumn(findFreePosition(placedMap, node.getRow(),
                                            parentItem.getColumn()));
                }
                else {
                    // Item is a partner, column is the next one.
                    node.setColumn(findFreePosition(placedMap, node.getRow(),
                                            parentItem.getColumn() + 1));
                }
            }
            placedMap.put(person, node);
        }

        // Example: child, then mother, then her partner gives rows 0, -1, -1 and columns 0, 0, 1.
        // After normalizing, mother is at (0, 0), partner at (0, 1) and child at (1, 0).
        final List<LayoutNode> nodeList = new ArrayList<>(nodeMap.values());
        normalizeCoordinates(nodeList);
        return new Diagram(Diagram.Type.PATH, nodeList, edgeList);

    }

    /**
     * Builds an ancestor tree for the given person, oriented either
     * horizontally or vertically depending on the specified orientation type.
     * For vertical orientation, parents appear above their child; for horizontal
     * orientation, the father is placed above and the mother below.
     * The number of generations is capped by the given limit.
     *
     * @param person      the person whose ancestors are drawn
     * @param orientation the desired orientation of the tree layout
     * @param generations the maximum number of generations to include
     * @return the tree layout
     */
    public static Diagram buildTree(final Person person,
                                    final OrientationType orientation,
                                    final int generations) {
        if (orientation == OrientationType.HORIZONTAL) {
            return buildHorizontalTree(person, generations);
        }
        else {
            return buildVerticalTree(person, generations);
        }
    }

    /**
     * Builds a vertical ancestor tree: parents appear above the child,
     * fathers to the left, mothers to the right.
     */
    private static Diagram buildVerticalTree(final Person person,
                                             final int generations) {
        // count generations == rows
        final int rows = countGenerations(person, generations);

        // edge style: vertical-horizontal-vertical
        final LayoutEdge.Style et = LayoutEdge.Style.VERTICAL_HORIZONTAL_VERTICAL;

        // Use a map to save the different rows of the tree.
        final Map<Integer, List<LayoutNode>> itemMap = new TreeMap<>();

        // Make edges list
        final List<LayoutEdge> edgeList = new ArrayList<>();

        // The first row is the person in the center
        int row = 0;
        List<LayoutNode> itemList = new ArrayList<>();
        final LayoutNode firstItem = new LayoutNode(person);
        firstItem.setRow(row); // Vertical is row
        firstItem.setColumn(0); // Horizontal is the column
        itemList.add(firstItem); // First row has only the root
        itemMap.put(row++, itemList);

        // We do the other rows
        while (row < rows) {
            // The horizontal offset to a parent halves with each generation so that sibling
            // subtrees never overlap. With rows = 3, the parents are at columns -2 and +2 and the
            // grandparents at -3, -1, +1 and +3. The int cast is exact while the exponent stays
            // below 31.
            int colCorrection = (int)Math.pow(2.0, (rows - row - 1));
            itemList = new ArrayList<>();
            for (final LayoutNode iSmall : itemMap.get(row - 1)) {
                // Only persons with at least one parent are expanded. A missing father or mother
                // becomes a placeholder node, so every expanded child gets two parent slots.
                if (iSmall.getPerson().hasParent()) {
                    // Father
                    LayoutNode fatherSmall;
                    if (iSmall.getPerson().getFather() != null) {
                        fatherSmall = new LayoutNode(iSmall.getPerson().getFather());
                    }
                    else {
                        // The same placeholder Person backs every missing parent; only the
                        // LayoutNode is new.
                        fatherSmall = new LayoutNode(placeholder);
                    }
                    // Row is changed
                    fatherSmall.setRow(row * -1);
                    // The column of the father is decreased
                    fatherSmall.setColumn(iSmall.getColumn() - colCorrection);
                    itemList.add(fatherSmall);
                    edgeList.add(new LayoutEdge(iSmall, fatherSmall, et));
                    // Mother
                    LayoutNode motherSmall;
                    if (iSmall.getPerson().getMother() != null) {
                        motherSmall = new LayoutNode(iSmall.getPerson().getMother());
                    }
                    else {
                        motherSmall = new LayoutNode(placeholder);
                    }
                    // Row is changed
                    motherSmall.setRow(row * -1);
                    // The column of the mother is increased
                    motherSmall.setColumn(iSmall.getColumn() + colCorrection);
                    itemList.add(motherSmall);
                    edgeList.add(new LayoutEdge(iSmall, motherSmall, et));
                }
            }
            itemMap.put(row++, itemList);
        }

        // Put all items in the map in one list
        final List<LayoutNode> nodeList = new ArrayList<>();
        // A TreeMap returns rows in ascending order, so the node list holds the root first and
        // then each generation in turn.
        for (final List<LayoutNode> rowList : itemMap.values()) {
            nodeList.addAll(rowList);
        }

        normalizeCoordinates(nodeList);

        return new Diagram(Diagram.Type.VERTICAL_TREE, nodeList, edgeList);

    }

    /**
     * Builds a horizontal ancestor tree: parents appear in the column next to
     * the child, fathers above, mothers below.
     */
    private static Diagram buildHorizontalTree(final Person person,
                                               final int generations) {
        // count generations == columns
        final int columns = countGenerations(person, generations);

        // edge style: horizontal-vertical-horizontal
        final LayoutEdge.Style et = LayoutEdge.Style.HORIZONTAL_VERTICAL_HORIZONTAL;

        // Use a map to save the different columns of the tree.
        final Map<Integer, List<LayoutNode>> itemMap = new TreeMap<>();

        // Make edges list
        final List<LayoutEdge> edgeList = new ArrayList<>();

        int col = 0;

        // First column.
        List<LayoutNode> itemList = new ArrayList<>();
        final LayoutNode firstItem = new LayoutNode(person);
        firstItem.setRow(0); // Vertical is the row
        firstItem.setColumn(col); // Column
        itemList.add(firstItem); // First column has only the root
        itemMap.put(col++, itemList);

        while (col < columns) {
            // The same halving as in the vertical tree, applied to rows: with columns = 3, the
            // parents are at rows -2 and +2 and the grandparents at -3, -1, +1 and +3.
            int rowCorrection = (int)Math.pow(2.0, (columns - col - 1));
            itemList = new ArrayList<>();
            for (final LayoutNode iSmall : itemMap.get(col - 1)) {
                if (iSmall.getPerson().hasParent()) {

                    // Father
                    LayoutNode fatherSmall;
                    if (iSmall.getPerson().getFather() != null) {
                        fatherSmall = new LayoutNode(iSmall.getPerson().getFather());
                    }
                    else {
                        fatherSmall = new LayoutNode(placeholder);
                    }
                    // The row of the father is decreased
                    fatherSmall.setRow(iSmall.getRow() - rowCorrection);
                    // Column is changed
                    fatherSmall.setColumn(col);
                    itemList.add(fatherSmall);
                    edgeList.add(new LayoutEdge(iSmall, fatherSmall, et));

                    // Mother
                    LayoutNode motherSmall;
                    if (iSmall.getPerson().getMother() != null) {
                        motherSmall = new LayoutNode(iSmall.getPerson().getMother());
                    }
                    else {
                        motherSmall = new LayoutNode(placeholder);
                    }
                    // The row of the mother is increased
                    motherSmall.setRow(iSmall.getRow() + rowCorrection);
                    // Column is changed
                    motherSmall.setColumn(col);
                    itemList.add(motherSmall);
                    edgeList.add(new LayoutEdge(iSmall, motherSmall, et));

                }
            }
            itemMap.put(col++, itemList);
        }

        // Put all items in one list
        final List<LayoutNode> nodeList = new ArrayList<>();
        for (final List<LayoutNode> colList : itemMap.values()) {
            nodeList.addAll(colList);
        }

        normalizeCoordinates(nodeList);

        return new Diagram(Diagram.Type.HORIZONTAL_TREE, nodeList, edgeList);

    }

    /**
     * Counts the number of generations reachable from the given person,
     * the person itself included, stopping early if no further ancestors can be found.
     *
     * @param person the person to count generations from
     * @param maxGenerations the maximum number of generations to traverse
     * @return the number of generations actually found, at least 1
     */
    private static int countGenerations(final Person person, final int maxGenerations) {
        // Only the count is returned. Persons reached along several branches are listed again,
        // which grows the list but not the count. A maxGenerations of 1 or less returns 1.
        List<Person> lastGen = new ArrayList<>();
        // We start with the person in the center
        lastGen.add(person);
        // Count the generations.
        int generationCount = 1;
        // Stop if generations reach maximum number.
        while (generationCount < maxGenerations) {
            // New list of parents
            final List<Person> parentList = new ArrayList<>();
            for (final Person person1 : lastGen) {
                parentList.addAll(person1.getParents());
            }
            // If there are no parents found
            if (parentList.isEmpty()) {
                // Stops at the first generation in which nobody has parents, so the count is the
                // depth of the deepest known ancestor, capped by maxGenerations.
                break;
            }
            // Save generation and repeat
            lastGen = parentList;
            generationCount++;
        }
        return generationCount;
    }

    /**
     * Returns the row direction implied by the relationship between two
     * persons in the path: {@code 1} if {@code p2} is a child of {@code p1},
     * {@code -1} if {@code p2} is a parent of {@code p1}, or {@code 0} otherwise.
     */
    private static int parentDirection(final Person p1, final Person p2) {
        // The child test comes first, so 1 wins if both relations hold. 0 means neither, which
        // buildPathLayout treats as a partner.
        if (p1.getChildren().contains(p2)) {
            return 1;
        }
        else if (p2.getChildren().contains(p1)) {
            return -1;
        }
        else {
            return 0;
        }
    }

    /**
     * Finds the first column at or after {@code preferred} that is not already
     * occupied by an existing node in the given row, to avoid overlapping
     * nodes in the path layout.
     *
     * @param nodeMap the map of persons to their layout nodes
     * @param rectangle the row to check for occupied columns
     * @param preferred the preferred column if it is unoccupied
     * @return the lowest free column at or after {@code preferred}
     */
    private static int findFreePosition(final Map<Person, LayoutNode> nodeMap,
                                        final int rectangle,
                                        final int preferred) {
        // The search only moves right: with columns 0 and 1 taken in the row and preferred 0, the
        // result is 2.
        final List<Integer> yList = new ArrayList<>();
        for (final LayoutNode iSmall : nodeMap.values().toArray(new LayoutNode[0])) {
            if (iSmall.getRow() == rectangle) {
                yList.add(iSmall.getColumn());
            }
        }
        int pos = preferred;
        while (yList.contains(pos)) {
            pos++;
        }
        return pos;
    }

    /**
     * Shifts all node coordinates so the minimum row and column values are zero,
     * preventing any negative coordinates in the layout.
     *
     * @param nodeList the nodes whose coordinates are normalized in place
     */
    private static void normalizeCoordinates(final List<LayoutNode> nodeList) {
        // min starts at zero, so coordinates that are already non-negative stay put; only a
        // negative minimum shifts every node. Example: rows -2 to 0 become 0 to 2. An empty list
        // is left unchanged.
        int min = 0;
        // Find the minimum row
        for (final LayoutNode node : nodeList) {
            if (min > node.getRow()) {
                min = node.getRow();
            }
        }
        if (min < 0) {
            min = -1 * min;
            for (final LayoutNode node : nodeList) {
                node.setRow(node.getRow() + min);
            }
        }
        // Find the minimum column
        min = 0;
        for (final LayoutNode node : nodeList) {
            if (min > node.getColumn()) {
                min = node.getColumn();
            }
        }
        if (min < 0) {
            min = -1 * min;
            for (final LayoutNode node : nodeList) {
                node.setColumn(node.getColumn() + min);
            }
        }
    }

    /**
     * Expands the current frontier of the search one person at a time, adding
     * unvisited neighbours to the frontier and recording each step taken at
     * the front of {@code path}. Returns {@code true} as soon as
     * {@code target} is reached.
     */
    private static boolean expandFrontier(final Person target,
                                          final List<Person> frontier,
                                          final Set<Person> visited,
                                          final List<Step> path,
                                          final boolean bloodOnly) {
        // Iterates over a copy because the frontier gains and loses persons inside the loop.
        // Persons queued here are expanded only on the next call, so each call handles one breadth
        // level and the path found has the fewest steps.
        for (final Person p : frontier.toArray(new Person[0])) {
            for (final Person neighbor : p.getDirectRelatives(bloodOnly)) {
                // The target is matched by identity and never enters the frontier; its step is
                // recorded only in the call that returns true.
                if (neighbor == target) {
                    path.add(0, new Step(p, neighbor));
                    return true;
                }
                else if (!visited.contains(neighbor) && !frontier.contains(neighbor)) {
                    path.add(0, new Step(p, neighbor));
                    frontier.add(neighbor);
                }
            }
            visited.add(p);
            frontier.remove(p);
        }
        return false;
    }

    /**
     * One edge of the breadth-first search tree: the person expanded and the relative reached from
     * it.
     */
    private static class Step {

        final Person from;
        final Person to;

        Step(final Person from, final Person to) {

            this.from = from;
            this.to = to;
        }

        @Override
        public String toString() {
            return "[" + from + ", " + to + "]";
        }

    }

}
