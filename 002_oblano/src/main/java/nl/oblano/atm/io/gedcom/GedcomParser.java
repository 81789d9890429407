package nl.oblano.atm.io.gedcom;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import nl.oblano.messages.MessageKey;
import nl.oblano.util.InvalidInputException;

/**
 * This class turns the lines in a GEDCOM file into usable data.
 */
public final class GedcomParser extends GedcomBase {

    /**
     * Groups the top level records of a GEDCOM file by their record type.
     * @param contents Contents of the GEDCOM file
     * @return Sections by record type
     * @throws InvalidInputException If an unexpected error occurred
     */
    public static Map<GedcomRecordKind, Section> groupByType(final TreeMap<Integer, String> contents)
            throws InvalidInputException {

        final Map<GedcomRecordKind, Section> result = new HashMap<>();
        // Each top-level chunk goes to the section for the kind of its first line. Within a
        // section, chunks keep file order.
        for (final GedcomNode gn: buildTree(contents)) {
            Section s = result.get(gn.getLine().getTagType());
            if (s == null) {
                s = new Section(gn.getLine().getTagType());
                result.put(gn.getLine().getTagType(), s);
            }
            s.addChunk(gn);
        }
        if (logger.isDebugEnabled()) {
            logger.debug("Data groups created: " + result.size());
        }
        return result;
    }

    /**
     * Builds a tree structure from the lines in the GEDCOM file.
     * @param contents Contents of the GEDCOM file
     * @return Tree structure
     * @throws InvalidInputException If an unexpected error occurred
     */
    private static List<GedcomNode> buildTree(final TreeMap<Integer, String> contents)
            throws InvalidInputException {

        // The root sits at level -1, so level 0 lines become its direct members.
        GedcomNode root = new GedcomNode(-1);
        List<GedcomLine> lines = readLines(contents);

        parseChildren(lines, 0, root);
        if (logger.isDebugEnabled()) {
            logger.debug("Chunks created: " + root.getChildren().size());
        }
        return root.getChildren();
    }

    /**
     * Converts the lines from the GEDCOM file that contain GEDCOM data into a list
     * of instances of the GedcomLine class.
     * @param contents Contents of the GEDCOM file
     * @return A list with instances of the GedcomLine class
     * @throws InvalidInputException If an unexpected error occurred
     */
    private static List<GedcomLine> readLines(final TreeMap<Integer, String> contents)
            throws InvalidInputException {

        List<GedcomLine> result = new ArrayList<>();
        Set<Integer> keys = contents.keySet();
        // Holds the key of the line being read, so the error message can name it. The TreeMap keys
        // run in ascending order.
        int context = 0;        // For number of line in case of exceptions
        try {
            for (int key: keys) {
                context = key;
                String line = contents.get(context);
                // Blank lines are dropped and produce no GedcomLine.
                if (!line.isEmpty()) {
                    result.add(new GedcomLine(line, context));
                }
            }
        } catch (Exception ex) {
            throw new InvalidInputException(new MessageKey("Msg|UnexpectedErrorParsingFile", context), ex);
        }
        if (logger.isDebugEnabled()) {
            logger.debug("Line data created: " + result.size());
        }

        // IDs are generated only when GedcomLine's ID cache already holds entries.
        if (!GedcomLine.getIdCache().isEmpty()) {
            adjustLineIds(result);
        }
        return result;
    }

    /**
     * Give all records without a reference an ID.
     * @param lines List with lines
     */
    private static void adjustLineIds(final List<GedcomLine> lines) {

        if (logger.isDebugEnabled()) {
            logger.debug("Adjust line data");
        }

        // Build list of existing ids per type
        Map<GedcomRecordKind, List<Integer>> idsMap = new HashMap<>();
        for (GedcomLine line: lines) {
            // Lines with ID -10 are left out here; they get a generated ID below.
            if (line.getTagType() == null || line.getId() == -10) {
                continue;
            }
            List<Integer> ids = idsMap.get(line.getTagType());
            if (ids == null) {
                ids = new ArrayList<>();
                idsMap.put(line.getTagType(), ids);
            }
            ids.add(line.getId());
        }

        // Sort the ids and get the max id for each section
        Set<GedcomRecordKind> types = idsMap.keySet();
        for (GedcomRecordKind type: types) {
            List<Integer> ids = idsMap.get(type);
            // The list is sorted so that getLast is the highest ID. Each list has at least one
            // entry because it is only created when an ID is added.
            ids.sort(null);
            if (logger.isDebugEnabled()) {
                logger.debug("DataType " + type + " - maximum ID " + ids.getLast());
            }
        }

        // Generate ids
        for (GedcomLine line: lines) {
            if (line.getTagType() == null || line.getId() != -10) {
                continue;
            }
            List<Integer> ids = idsMap.get(line.getTagType());
            if (ids == null) {
                ids = new ArrayList<>();
                ids.add(0);
                idsMap.put(line.getTagType(), ids);
            }
            int id = ids.getLast() + 1;
            ids.add(id);
            // The generated ID is stored in the cache under the line's xref.
            GedcomLine.getIdCache().put(line.getXref(), id);
        }
    }

    /**
     * Add the child nodes to a node.
     * @param lines List with lines
     * @param startIndex Start index
     * @param parent The parent node to add the children to
     * @return Last position
     */
    private static int parseChildren(final List<GedcomLine> lines, final int startIndex, final GedcomNode parent) {

        // Lines one level below the parent become members, and deeper lines belong to the latest
        // member. A line at the parent's level or higher ends this call. The return value is the
        // index of the first line not consumed.
        int memberLevel = parent.getLevel() + 1;
        GedcomNode member = null;

        int i = startIndex;
        while (i < lines.size()) {
            GedcomLine line = lines.get(i);
            if (line.getLevel() == memberLevel) {
                member = new GedcomNode(line);
                parent.addChild(member);
                i++;
                continue;
            } else if (line.getLevel() <= memberLevel) {
                break;
            }
            // A deeper line came before any member. For example, with a level 0 parent, a level 2
            // line first gets a dummy level 1 node as its parent.
            if (member == null) {
                // A level was skipped: insert a dummy node
                member = new GedcomNode(memberLevel);
                parent.addChild(member);
                if (logger.isDebugEnabled()) {
                    logger.debug("Unexpected level found for " + line);
                }
            }
            i = parseChildren(lines, i, member);
        }
        return i;
    }

}
