/*
 * Collects, in file order, the top-level LineTreeNode records that GedcomGrouper.groupByType
 * assigns to one RecordType.
 */
package nl.oblano.atm.io.familytree;

import java.util.ArrayList;
import java.util.List;

/**
 * Class for holding all lines of a certain GEDCOM record type.
 */
public final class RecordGroup {

    private final RecordType type;
    private final List<LineTreeNode> members;


    public RecordGroup(final RecordType type) {
        this.type = type;
        members = new ArrayList<>();
    }

    public RecordType getType() {
        return type;
    }

    public void addMember(final LineTreeNode member) {
        members.add(member);
    }

    /**
     * Returns the stored list itself, so changes made by callers affect the group.
     */
    public List<LineTreeNode> getMembers() {
        return members;
    }

}
