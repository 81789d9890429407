package nl.oblano.atm.io.familytree;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import nl.oblano.messages.MessageKey;
import nl.oblano.util.AppException;

/**
 * This class is used for separating the entities in the file into
 * several groups of entities. These groups are determined through
 * the level 0 tag of the entities. The result is a map with a list
 * for each entity tag, in which the lines of the entity are stored.
 */
public final class GedcomGrouper {

    private static final Logger log = LoggerFactory.getLogger(GedcomGrouper.class);

    private GedcomGrouper() {
    }

    /**
     * Groups the lines of the GEDCOM file by type of record.
     * @param data    all lines of the GEDCOM file
     * @return        a map containing for each type of record a group of records
     * @throws AppException if the GEDCOM cannot be parsed
     */
    public static Map<RecordType, RecordGroup> groupByType(final List<String> data) throws AppException {

        // A HashMap, so the order of the groups is unspecified; within a group the members keep
        // file order.
        final Map<RecordType, RecordGroup> groups = new HashMap<>();

        // buildTree returns only level 0 nodes, so getType() is never null here. All records of
        // one type land in the same group.
        for ( final LineTreeNode member : buildTree(data) ) {

            RecordGroup group = groups.get(member.getLine().getType());
            if ( group == null ) {
                group = new RecordGroup(member.getLine().getType());
                groups.put(member.getLine().getType(), group);
            }
            group.addMember(member);
        }

        if ( log.isDebugEnabled() ) {
            log.debug("Data groups created: " + groups.size());
        }

        return groups;
    }

    /**
     * Constructs the node tree of the GEDCOM lines.
     * @param data    the lines of the GEDCOM
     * @return        the node tree
     * @throws AppException if the file cannot be parsed
     */
    private static List<LineTreeNode> buildTree(final List<String> data) throws AppException {

        // The root has depth -1, so lines of level 0 become its children, one per record.
        final LineTreeNode rootNode = new LineTreeNode(-1);
        addChildren(parseLines(data), 0, rootNode);

        if ( log.isDebugEnabled() ) {
            log.debug("Chunks created: " + rootNode.getChildren().size());
        }

        return rootNode.getChildren();
    }

    /**
     * Converts all data lines to <code>GedcomLine</code> objects.
     * @param data    lines of the GEDCOM
     * @return        a list of all data lines as <code>GedcomLine</code> objects
     * @throws AppException        if any line cannot be parsed
     */
    private static List<GedcomLine> parseLines(final List<String> data) throws AppException {

        final List<GedcomLine> lines = new ArrayList<>();

        int lineNumber = 1;
        int previousLevel = -1;
        try {
            for ( final String text : data ) {
                // Empty lines are skipped but still counted, so lineNumber stays the 1-based line
                // in the file. This includes the blank lines GedcomWriter puts after each record.
                if ( !text.isEmpty() ) {
                    final GedcomLine line = new GedcomLine(text, lineNumber);
                    if ( line.getLevel() > previousLevel + 1 ) {
                        throw new IllegalArgumentException("Level more than one deeper than the previous line");
                    }
                    previousLevel = line.getLevel();
                    lines.add(line);
                }
                lineNumber++;
            }
        } catch ( Exception e ) {
            // Any failure is reported with the number of the failing line, because lineNumber is
            // only incremented after a line has parsed. Failures include a non-numeric level, a
            // line without a tag, a level 0 tag that is no RecordType, or a level more than one
            // deeper than the line before.
            throw new AppException(new MessageKey("Msg|UnexpectedErrorParsingFile", lineNumber), e);
        }

        if ( log.isDebugEnabled() ) {
            log.debug("LineData created: " + lines.size());
        }

        return lines;
    }

    /**
     * Adds the children of the given parent node.
     * @param lines       all lines
     * @param offset      offset of lines that belong to the parent node
     * @param parentNode  parent node
     * @return            offset of next member
     */
    private static int addChildren(final List<GedcomLine> lines, final int offset, final LineTreeNode parentNode) {

        final int depth = parentNode.getDepth() + 1;
        LineTreeNode lastChild = null;

        int i = offset;
        // Consumes lines until one is shallower than the children of parentNode, and returns that
        // index so the caller resumes there. For example, levels 0,1,2,1,0 give the root two
        // children; the first owns the lines at indexes 1 and 3, and the line at index 1 owns the
        // line at index 2.
        while ( i < lines.size() ) {

            final GedcomLine line = lines.get(i);

            if ( line.getLevel() == depth ) {
                // Line is child
                lastChild = new LineTreeNode(line);
                parentNode.addChild(lastChild);
                i++;
            } else if ( line.getLevel() > depth ) {
                // Line is grandchild or lower, add to last child
                i = addChildren(lines, i, lastChild);
            } else {
                // Last line of parent members
                break;
            }
        }

        return i;

    }

}
