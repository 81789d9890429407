package nl.oblano.atm.io.gedcom;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This class represents a GEDCOM data node that stores a single GEDCOM record and references to child records.
 * A node is thus not a class that represents all lines in a GEDCOM data file.
 */
public final class GedcomNode {

    private final GedcomLine line;
    private List<GedcomNode> children;
    /**
     * Set only by the level constructor. Dummy lines are left out of getRecords.
     */
    private boolean dummy;

    /**
     * Constructor.
     * @param level Level of the line
     */
    public GedcomNode(final int level) {
        // A dummy node fills a skipped level so that deeper lines still get a parent. Its line
        // number is -1, and the parser's root uses level -1.
        this(new GedcomLine(level + " _DUMMY_", -1));
        dummy = true;
    }

    /**
     * Constructor.
     * @param line Instance of the Line class
     */
    public GedcomNode(final GedcomLine line) {
        this.line = line;
    }

    /**
     * Returns if this node is a dummy node.
     * @return {@code true} if this node is a dummy node, otherwise {@code false}
     */
    public boolean isDummy() {
        return dummy;
    }

    /**
     * Returns the Line instance, associated with this node.
     * @return The Line instance, associated with this node
     */
    public GedcomLine getLine() {
        return line;
    }

    /**
     * Returns the level of the associated GEDCOM record line.
     * @return Level of the associated GEDCOM record line
     */
    public int getLevel() {
        return line.getLevel();
    }

    /**
     * Adds a child node to this node.
     * @param node Child node
     */
    public void addChild(final GedcomNode node) {
        // The list is created on first use, so leaf nodes never allocate one.
        if (children == null) {
            children = new ArrayList<>();
        }
        children.add(node);
    }

    /**
     * Returns the list with all child nodes of this node.
     * @return The list with all child nodes of this node
     */
    public List<GedcomNode> getChildren() {
        // Leaves get an immutable empty list. Other nodes return the live list, so a caller's
        // changes affect this node.
        if (children == null) {
            return Collections.emptyList();
        } else {
            return children;
        }
    }

    /**
     * Returns if this node has child nodes.
     * @return {@code true} if this node has child nodes, otherwise {@code false}
     */
    public boolean hasChildren() {
        return !getChildren().isEmpty();
    }

    /**
     * Returns a list with the lines of all member nodes.
     * @return A list with the lines of all member nodes
     */
    public List<GedcomLine> getRecords() {
        return collectRecords(this);
    }

    @Override
    public String toString() {
        String str = "";
        // Indents three spaces per level. The level -1 root gets no indent.
        for (int i = 0; i < getLevel(); i++) {
            str+= "   ";
        }
        str+= line + " -> " + getChildren().size() + " members";
        for (GedcomNode child: getChildren()) {
            str+= "\n" + child;
        }
        return str;
    }

    /**
     * Collects all records from a given node and its children.
     * @param node GEDCOM node to collect records from
     * @return List with records
     */
    private static List<GedcomLine> collectRecords(final GedcomNode node) {
        List<GedcomLine> result = new ArrayList<>();
        // A dummy node's own line is skipped, but its children are still collected. The order is
        // depth-first, which follows file order.
        if (!node.isDummy()) {
            result.add(node.getLine());
        }
        for (GedcomNode childNode: node.getChildren()) {
            result.addAll(collectRecords(childNode));
        }
        return result;
    }

}
