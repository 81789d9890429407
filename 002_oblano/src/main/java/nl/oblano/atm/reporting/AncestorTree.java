package nl.oblano.atm.reporting;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import nl.oblano.atm.data.genealogy.Person;

/**
 * Builder for an ancestor tree data.
 */
public final class AncestorTree {

  private static final BigInteger ONE = BigInteger.ONE;
  private static final BigInteger TWO = BigInteger.TWO;

  /**
   * Generation number (0 = root) to its nodes. The TreeMap keeps generations in ascending order.
   */
  private final Map<Integer, List<AncestorNode>> generations = new TreeMap<>();

  /**
   * Builds up to 100 generations breadth-first. When fillIdenticalTo is false, a person met again
   * (same id) is linked to the first node for that person. That node then stops expanding, so
   * repeated ancestors are listed only once.
   */
  public AncestorTree(final Person root, final boolean fillIdenticalTo) {
    int generation = 0;

    // Map to store all nodes
    final Map<Number, AncestorTree.AncestorNode> nodes = new TreeMap<>();

    final List<AncestorNode> nodeList = Collections.singletonList(new AncestorNode(root, generation, ONE));
    List<AncestorNode> children = nodeList;
    while (generation < 100 && !children.isEmpty()) {
      if (!fillIdenticalTo) {
        for (final AncestorNode node : children) {
          // Breadth-first order means the linked node is always in the same or an earlier
          // generation.
          if (nodes.containsKey(node.getPerson().getId())) {
            final AncestorNode identicalTo = nodes.get(node.getPerson().getId());
            node.setIdenticalTo(identicalTo);
          } else {
            nodes.put(node.getPerson().getId(), node);
          }
        }
      }
      // The generation is stored before the counter is incremented, so nextGeneration receives the
      // number of the generation it builds.
      generations.put(generation++, children);
      children = nextGeneration(generation, children);
    }
    nodes.clear();
  }

  /**
   * Builds this tree based on the generation limit for the given root person.
   *
   * @param root The root person of this ancestor tree.
   */
  public AncestorTree(final Person root,
                      final int generationLimit) {

    int generation = 0;
    final List<AncestorNode> nodeList = Collections.singletonList(new AncestorNode(root, generation, ONE));
    List<AncestorNode> children = nodeList;
    while (generation < generationLimit && !children.isEmpty()) {
      generations.put(generation++, children);
      children = nextGeneration(generation, children);
    }
  }

  /**
   * Returns the number of generations in this tree.
   */
  public int generationCount() {
    return generations.size();
  }

  /**
   * Returns the total number of nodes in this tree.
   */
  public int nodeCount() {
    int count = 0;
    for (final List<AncestorNode> list : generations.values()) {
      count += list.size();
    }
    return count;
  }

  /**
   * Returns the list of all ancestor nodes in the given generation.
   *
   * @param number The generation number.
   */
  public List<AncestorTree.AncestorNode> getGeneration(final int number) {
    // Returns null for a generation number outside the tree.
    return generations.get(number);
  }

  /**
   * Returns the root node of this tree.
   */
  public AncestorNode getRoot() {
    return generations.get(0).get(0);
  }

  /**
   * Returns the node in generation {@code generation} with the number {@code number}.
   *
   * <p>
   *   If a node with the specified properties cannot be found, the return value is null.
   *
   * @param generation The generation number.
   * @param number     The node number.
   */
  public AncestorTree.AncestorNode findNode(final int generation, final BigInteger number) {
    // Linear scan of one generation. NO_NUMBER never matches, because stored numbers are always 1
    // or higher.
    final List<AncestorNode> list = generations.get(generation);
    if (list != null) {
      for (final AncestorTree.AncestorNode node : list) {
        if (node.getNumber().equals(number)) {
          return node;
        }
      }
    }
    return null;
  }

  private List<AncestorNode> nextGeneration(final int nextGeneration,
                                            final List<AncestorNode> parents) {
    // For each parent node, the father comes before the mother, so nodes stay in ascending number
    // order within a generation.
    final List<AncestorNode> children = new ArrayList<>();
    for (final AncestorNode parent : parents) {
      if (parent.isExpandable()) {
        if (parent.getPerson().getFather() != null) {
          children.add(new AncestorNode(parent.getPerson().getFather(), nextGeneration, parent.fatherNumber()));
        }
        if (parent.getPerson().getMother() != null) {
          children.add(new AncestorNode(parent.getPerson().getMother(), nextGeneration, parent.motherNumber()));
        }
      }
    }
    return children;
  }

  /**
   * An ancestor node.
   */
  public static class AncestorNode {

    /** Node number used when no parent was found. */
    public static final BigInteger NO_NUMBER = new BigInteger("-1");

    private final Person person;
    private final int generation;
    /**
     * BigInteger because the number doubles each generation; a 100-generation tree goes far past
     * the range of long.
     */
    private final BigInteger number;
    private AncestorNode identicalTo;

    AncestorNode(final Person person,
                 final int generation,
                 final BigInteger number) {
      this.person = person;
      this.generation = generation;
      this.number = number;
    }

    /**
     * Returns the person for this node.
     */
    public Person getPerson() {
      return person;
    }

    /**
     * Returns the generation of this node.
     */
    public int getGeneration() {
      return generation;
    }

    /**
     * Returns the number of the node.
     *
     * <p>
     * Number 1 for the first person, 2 and 3 for the parents, 4, 5, 6 and 7 for grandparents etc.
     */
    public BigInteger getNumber() {
      return number;
    }

    /**
     * Returns the node number of the father of this node.
     *
     * <p>
     *   If the current node is an identity or if it has no father, NO_NUMBER is returned.
     */
    public BigInteger fatherNumber() {
      if (identicalTo != null || person.getFather() == null) {
        return NO_NUMBER;
      }
      // Father of node n is 2n and mother is 2n + 1; for example, node 5 has parents 10 and 11.
      return number.multiply(TWO);
    }

    /**
     * Returns the node number of the mother of this node.
     *
     * <p>
     * If the current node is an identity or if it has no mother, NO_NUMBER is returned.
     */
    public BigInteger motherNumber() {
      if (identicalTo != null || person.getMother() == null) {
        return NO_NUMBER;
      }
      return number.multiply(TWO).add(ONE);
    }

    /**
     * Sets a reference to an ancestor node.
     *
     * <p>
     *   Used when the current node is an identity, i.e., when this person appeared
     *   earlier someplace else in the tree.
     *
     * @param identicalTo The reference to set.
     */
    public void setIdenticalTo(final AncestorNode identicalTo) {
      this.identicalTo = identicalTo;
    }

    public AncestorNode getIdenticalTo() {
      return identicalTo;
    }

    /**
     * Returns true if this node is not an identity and the person has a known parent family.
     */
    public boolean isExpandable() {
      // A parent family may exist even when neither parent is set.
      return identicalTo == null && person.getParentFamily() != null;
    }

  }

}
