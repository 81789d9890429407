/*
 * A node of the level tree that GedcomGrouper.addChildren builds from parsed GedcomLine objects:
 * each node wraps one line, and its children are the lines that follow it exactly one level
 * deeper. The root is created by the depth constructor, whose synthetic line sits one level above
 * the level-0 records, so those records become its children.
 */
package nl.oblano.atm.io.familytree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Class to hold a part of the tree structure of the GEDCOM file.
 */
public final class LineTreeNode {

    private final GedcomLine line;
    /**
     * Created on the first addChild; until then getChildren returns an empty list.
     */
    private List<LineTreeNode> children;

    /**
     * With depth -1, this parses "-1 _DUMMY_" with line number -1. Only level-0 lines get a
     * RecordType, so this line has none.
     */
    public LineTreeNode(final int depth) {
        this(new GedcomLine(depth + " _DUMMY_", -1));
    }

    public LineTreeNode(final GedcomLine line) {
        this.line = line;
    }

    public GedcomLine getLine() {
        return line;
    }

    public int getDepth() {
        return line.getLevel();
    }

    public void addChild(final LineTreeNode node) {

        if ( children == null ) {
            children = new ArrayList<>();
        }

        children.add(node);
    }

    public List<LineTreeNode> getChildren() {

        if ( children == null ) {
            return Collections.emptyList();
        }

        return children;
    }

    @Override
    public String toString() {

        String indentation = "";
        for ( int i = 0; i < getDepth(); i++ ) {
            indentation += "   ";
        }

        String text = indentation + line + " -> " + getChildren().size() + " members";

        for ( final LineTreeNode node : getChildren() ) {
            text += "\n" + node;
        }

        return text;
    }

}
