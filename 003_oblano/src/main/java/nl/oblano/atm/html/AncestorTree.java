/*
 * Gathers the ancestors of a person generation by generation, numbering each node Ahnentafel style
 * starting from 1 for the root. Both constructors repeatedly expand the newest generation through
 * nextGeneration until no parents remain or a limit is reached. The first constructor stops at 120
 * generations and, unless repeats are wanted, links each repeated person to its first node. Such a
 * node is not expanded further and reports no parent numbers. findNode looks a node up by
 * generation and number.
 */
package nl.oblano.atm.html;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import nl.oblano.atm.data.genealogy.Person;

public final class AncestorTree {

    private static final BigInteger ONE = BigInteger.ONE;
    private static final BigInteger TWO = BigInteger.TWO;

    /**
     * Zero-based generation index to its nodes, in creation order: for each child, the father
     * before the mother.
     */
    private final Map<Integer, List<TreeNode>> generations;

    // Without repeats, a person seen before is linked to its first node and not expanded again.
    public AncestorTree(final Person person, final boolean showRepeats) {
        generations = new TreeMap<>();
        // The first node seen for each person id. Generations are checked in order, so the
        // earliest generation, and within it the earliest position, becomes the original.
        final Map<Integer, TreeNode> found = new TreeMap<>();
        int generation = 0;
        List<TreeNode> generationNodes = Collections.singletonList(new TreeNode(person, generation, ONE));
        // The limit of 120 also bounds the loop when repeats are expanded.
        while (generation < 120 && !generationNodes.isEmpty()) {
            if (!showRepeats) {
                for (final TreeNode node: generationNodes) {
                    if (found.containsKey(node.getPerson().getId())) {
                        node.setOriginal(found.get(node.getPerson().getId()));
                    } else {
                        found.put(node.getPerson().getId(), node);
                    }
                }
            }
            generations.put(generation++, generationNodes);
            // generation has already been incremented, so the new nodes get the next index.
            generationNodes = nextGeneration(generation, generationNodes);
        }
        found.clear();
    }

    /**
     * No repeat detection here. numberOfGenerations counts the levels including the root, so 4
     * gives indices 0 to 3.
     */
    public AncestorTree(final Person person, final int numberOfGenerations) {
        generations = new TreeMap<>();
        int generation = 0;
        List<TreeNode> generationNodes = Collections.singletonList(new TreeNode(person, generation, ONE));
        while (generation < numberOfGenerations && !generationNodes.isEmpty()) {
            generations.put(generation++, generationNodes);
            generationNodes = nextGeneration(generation, generationNodes);
        }
    }

    public int getGenerationCount() {
        return generations.size();
    }

    public int countNodes() {
        int count = 0;
        for (final Map.Entry<Integer, List<TreeNode>> entry: generations.entrySet()) {
            count += entry.getValue().size();
        }
        return count;
    }

    public List<TreeNode> getGeneration(final int index) {
        return generations.get(index);
    }

    public TreeNode getRoot() {
        // Relies on generation 0 holding the single root node.
        return generations.get(0).get(0);
    }

    /**
     * A linear scan of one generation. It returns null when the generation or the number is
     * absent.
     */
    public TreeNode findNode(final int generation, final BigInteger number) {
        final List<TreeNode> nodes = generations.get(generation);
        if (nodes != null) {
            for (final TreeNode node: nodes) {
                if (node.getNumber().equals(number)) {
                    return node;
                }
            }
        }
        return null;
    }

    /**
     * Only expandable nodes contribute. A person with a parent family but only one known parent
     * adds a single node.
     */
    private List<TreeNode> nextGeneration(final int generation, final List<TreeNode> previous) {
        final List<TreeNode> list = new ArrayList<>();
        for (final TreeNode node: previous) {
            if (!node.isExpandable()) {
                continue;
            }
            if (node.getPerson().getFather() != null) {
                list.add(new TreeNode(node.getPerson().getFather(), generation, node.getFatherNumber()));
            }
            if (node.getPerson().getMother() != null) {
                list.add(new TreeNode(node.getPerson().getMother(), generation, node.getMotherNumber()));
            }
        }
        return list;
    }

    public static class TreeNode {

        /**
         * Never a real number, since real numbers start at 1 and only grow. The same instance is
         * always returned, so the reference comparison in AncestorReport works.
         */
        public static final BigInteger NO_NUMBER = new BigInteger("-1");

        private final Person person;
        private final int generation;
        private final BigInteger number;
        private TreeNode original;

        TreeNode(final Person thePerson, final int theGeneration, final BigInteger theNumber) {
            person = thePerson;
            generation = theGeneration;
            number = theNumber;
        }

        public Person getPerson() {
            return person;
        }

        public int getGeneration() {
            return generation;
        }

        public BigInteger getNumber() {
            return number;
        }

        // Ahnentafel numbering: the father of node n is 2n, the mother 2n + 1.
        public BigInteger getFatherNumber() {
            // Node 3 has father 6 and mother 7. A repeat with an original reports NO_NUMBER.
            if (original == null && person.getFather() != null) {
                return number.multiply(TWO);
            }
            return NO_NUMBER;
        }

        public BigInteger getMotherNumber() {
            if (original == null && person.getMother() != null) {
                return number.multiply(TWO).add(ONE);
            }
            return NO_NUMBER;
        }

        public void setOriginal(final TreeNode node) {
            original = node;
        }

        public TreeNode getOriginal() {
            return original;
        }

        /**
         * False for repeats and for persons without a parent family. It gates both nextGeneration
         * and the report's parent listing.
         */
        public boolean isExpandable() {
            return original == null && person.getParentFamily() != null;
        }

    }

}
