/*
 * Writes a genealogical tree page for one person as HTML, either branch by branch or generation by
 * generation, depending on the tree style setting. Each person gets a numbered paragraph with an
 * anchor "N" plus its label, a link to the parent's node, the partners and a numbered list of
 * children. Visible children who have partner families of their own get a node further down.
 * writePage creates the root TreeNode and one persistedNodes map per page. buildBranch or
 * buildLevel fills that map with each person's label, so later nodes can link back instead of
 * repeating children.
 */
package nl.oblano.atm.reporting;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.oblano.atm.MainWindow;
import nl.oblano.atm.calendar.RomanNumerals;
import nl.oblano.atm.data.genealogy.Family;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.Sex;
import nl.oblano.atm.helpers.Formatter;
import nl.oblano.atm.text.Texts;
import nl.oblano.util.InvalidInputException;

/**
 * This class is responsible for writing genealogical tree reports to the HTML
 * files.
 */

public final class TreeReportWriter extends GenealogyTextReport {

    /**
     * These paragraph tags open a new paragraph for each later partner and close each family
     * paragraph.
     */
    private static final String paragraphOpen
            = "<p>" + htmlLineBreak;
    private static final String paragraphClose
            = "</p>" + htmlLineBreak;

    private final MainWindow app;
    private final ReportType reportType;
    private final TreeStyle treeStyle;
    private final NumberStyle numberStyle;
    private final boolean showRepeats;


    /**
     * Tree style, number style and the repeat option are read once here, so later changes to the
     * settings do not affect this writer.
     */
    public TreeReportWriter(final MainWindow app, final ReportType reportType) {
        super(app);
        this.app = app;
        this.reportType = reportType;
        treeStyle = app.getSettings().getTreeStyle();
        numberStyle = app.getSettings().getNumberStyle();
        showRepeats = isOptionEnabled("Report.Tree.Show.Repeats");
    }


    /**
     * Builds the tree with person as root and writes it into the report template at the path
     * reportType gives for that person. Each call starts with an empty map of placed persons, so
     * repeat links never point to another page.
     */
    public void writePage(final Person person)
            throws InvalidInputException {
        final int rootGeneration = 1;
        final String rootLabel;
        // The root label is generation 1 in the chosen number style. In the Arabic style, child
        // labels extend it, as in "1.2".
        if (numberStyle == NumberStyle.ARABIC) {
            rootLabel = String.valueOf(rootGeneration);
        } else {
            rootLabel = RomanNumerals.toRoman(rootGeneration);
        }
        final TreeNode rootNode = new TreeNode(person, rootLabel, null);
        final String tree;
        if (treeStyle == TreeStyle.BRANCH) {
            tree = buildBranch(rootNode, new HashMap<Person, String>());
        } else {
            tree = buildLevel(Collections.singletonList(rootNode),
                    new HashMap<Person, String>(), rootGeneration);
        }
        final Map<TemplateTag, String> tags = new HashMap<TemplateTag, String>();
        tags.put(TemplateTag.TITLE, reportType.getTitle(person));
        tags.put(TemplateTag.CONTENT, tree);
        PageWriter.writeTemplate(app.getFileHandler().getFolders().getFile(reportType.getPath(person)),
                app.getFileHandler().getReportFolders().renderReport(reportType), tags);
    }


    /**
     * Returns the HTML for treeNode and, recursively, for every node below it, depth first. The
     * node's own block comes first, then the blocks of its children in child order, each followed
     * by its own descendants.
     */
    private String buildBranch(final TreeNode treeNode,
                               final Map<Person, String> persistedNodes)
            throws InvalidInputException {

        // Descendant trees list the children of every person; other report types list children
        // only for male persons.
        final boolean addChildren = reportType == ReportType.DESCENDANT_TREE
                || treeNode.person.getSex() == Sex.MALE;

        final StringBuilder output = new StringBuilder();
        final StringBuilder children = new StringBuilder();

        final Person person = treeNode.person;
        final String nodeNumber = treeNode.label;

        final String parentNodeNumber = treeNode.getParentLabel();

        // The label is recorded before any child is visited, so any node built later that has this
        // person as partner can link here.
        persistedNodes.put(person, nodeNumber);

        output.append(htmlLineBreak)
                .append(("<p class=\"start-block jump\" id=\"N{NODE}\">" +
                                "<b>{NODE}. </b>")
                                .replace("{NODE}", nodeNumber))
                .append(personLine(person));
        if (parentNodeNumber != null) {
            output.append(", ").append(Texts.format("Text|ParentsSee",
                    "<a href=\"#N{NODE}\">{NODE}</a>"
                            .replace("{NODE}", parentNodeNumber)));
        }

        // Children are numbered consecutively over all families of the person
        int childIndex = 0;
        // The first partner continues the person's paragraph, and each later family opens a new
        // one. The flag is cleared even for a family without a known partner.
        boolean isFirstPartner = true;

        for (Family family : person.getPartnerFamilies()) {
            final Person partner = family.getPartnerOf(person);
            if (partner != null) {
                if (isFirstPartner) {
                    output.append(htmlNewline);
                } else {
                    output.append(htmlLineBreak)
                            .append(paragraphOpen);
                }
                output.append(describeFamilyFor(person, family))
                        .append(personLine(partner));
            }
            isFirstPartner = false;
            output.append(htmlLineBreak)
                    .append(paragraphClose);

            if (addChildren && family.hasChildren()) {
                // In a descendant tree without repeats, a family whose partner already has a node
                // gets only a link to that node, where the family is already described.
                if (reportType == ReportType.DESCENDANT_TREE && !showRepeats && persistedNodes.containsKey(partner)) {
                    output.append(Texts.format("Text|ForTheirChildrenSee"))
                            .append(" ")
                            .append("<a href=\"#N{NODE}\">{NODE}</a>"
                                    .replace("{NODE}", persistedNodes.get(partner)))
                            .append(htmlLineBreak);
                } else {
                    output.append(childrenListLabel(partner != null, family.getChildren()))
                            .append(htmlLineBreak);
                    String firstPageName = null;
                    int maxPageNameIndex = 0;
                    // In the Roman style, the starting suffix comes from
                    // PageNameEncoder.getMaxSuffix over all labels placed so far, and each child
                    // that gets a node raises it by one.
                    if (numberStyle == NumberStyle.ROMAN) {
                        firstPageName = PageNameEncoder.nextPageName(nodeNumber);
                        maxPageNameIndex = PageNameEncoder.getMaxSuffix(firstPageName, persistedNodes.values());
                    }
                    // Passing childIndex + 1 makes each family's list continue the count; after a
                    // first family of three children, the next list starts at 4.
                    output.append(Formatter.orderedListOpen(childIndex + 1));
                    for (Person child : family.getChildren()) {
                        final String parentQuality = qualityPrefix(child.getParentQuality(person));
                        output.append("<li>")
                                .append(parentQuality)
                                .append(personLine(child));
                        // Only visible children who have partner families of their own get a node;
                        // the others appear only in the list.
                        if (isVisible(child) && !child.getPartnerFamilies().isEmpty()) {
                            final String childNodeNumber;
                            if (numberStyle == NumberStyle.ARABIC) {
                                // The Arabic label appends the child's position across all
                                // families, so the third child of node "1.2" becomes "1.2.3".
                                childNodeNumber = nodeNumber + "." + (childIndex + 1);
                            } else {
                                maxPageNameIndex++;
                                childNodeNumber = firstPageName + PageNameEncoder.encode(maxPageNameIndex);
                            }
                            final String childNodeNumberLink
                                    = "<a href=\"#N{NODE}\">{NODE}</a>"
                                    .replace("{NODE}", childNodeNumber);
                            output.append(", ").append(Texts.format("Text|Follows", childNodeNumberLink));
                            // The child's block goes into the children buffer rather than output,
                            // so it is added only after all of this person's families.
                            children.append(buildBranch(new TreeNode(child, childNodeNumber, treeNode), persistedNodes));
                        }
                        output.append(Formatter.LI_END);
                        childIndex++;
                    }
                    output.append(Formatter.OL_END);
                }
            }
        }

        output.append(children);

        return output.toString();

    }


    /**
     * Returns the HTML for one generation of nodes and then, recursively, for the next, so the
     * page is laid out breadth first under a header for each generation. The recursion stops at
     * the first generation in which no child gets a node.
     */
    private String buildLevel(final List<TreeNode> treeNodes,
                              final Map<Person, String> persistedNodes,
                              final int generation) {

        // In the Roman style, every node of the next generation shares this prefix. pageNameIndex
        // numbers these nodes across all persons of the current generation and starts again at 1
        // in each call.
        final String nextGeneration = RomanNumerals.toRoman(generation + 1);
        int pageNameIndex = 0;

        final StringBuilder output = new StringBuilder();
        final List<TreeNode> newTreeNodes = new ArrayList<TreeNode>();

        output.append(htmlLineBreak)
                .append(generationHeader(generation));

        String firstParagraphOpen = null;

        for (TreeNode treeNode : treeNodes) {

            final boolean addChildren = reportType == ReportType.DESCENDANT_TREE
                    || treeNode.person.getSex() == Sex.MALE;

            final Person person = treeNode.person;
            final String nodeNumber = treeNode.label;
            final String parentNodeNumber = treeNode.getParentLabel();
            persistedNodes.put(person, nodeNumber);

            // Only the first person of a generation is written without the "start-block" class.
            if (firstParagraphOpen == null) {
                firstParagraphOpen = "<p class=\"jump\" id=\"N{NODE}\">"
                        + "<b>{NODE}. </b>";
            } else {
                firstParagraphOpen = "<p class=\"start-block jump\" " +
                        "id=\"N{NODE}\"><b>{NODE}. </b>";
            }

            output.append(htmlLineBreak)
                    .append(firstParagraphOpen.replace("{NODE}", nodeNumber))
                    .append(personLine(person));
            if (parentNodeNumber != null) {
                output.append(", ").append(Texts.format("Text|ParentsSee",
                        "<a href=\"#N{NODE}\">{NODE}</a>"
                                .replace("{NODE}", parentNodeNumber)));
            }

            // Children are numbered consecutively over all families of the person
            int childIndex = 0;
            boolean isFirstPartner = true;

            for (Family family : person.getPartnerFamilies()) {
                final Person partner = family.getPartnerOf(person);
                if (partner != null) {
                    if (isFirstPartner) {
                        output.append(htmlNewline);
                    } else {
                        output.append(htmlLineBreak)
                                .append(paragraphOpen);
                    }
                    output.append(describeFamilyFor(person, family))
                            .append(personLine(partner));
                }
                isFirstPartner = false;
                output.append(htmlLineBreak)
                        .append(paragraphClose);

                if (addChildren && family.hasChildren()) {
                    if (reportType == ReportType.DESCENDANT_TREE && !showRepeats && persistedNodes.containsKey(partner)) {
                        output.append(Texts.format("Text|ForTheirChildrenSee"))
                                .append(" ")
                                .append("<a href=\"#N{NODE}\">{NODE}</a>"
                                        .replace("{NODE}", persistedNodes.get(partner)))
                                .append(htmlLineBreak);
                    } else {
                        output.append(childrenListLabel(partner != null, family.getChildren()))
                                .append(htmlLineBreak);
                        output.append(Formatter.orderedListOpen(childIndex + 1));
                        for (Person child : family.getChildren()) {
                            final String parentQuality = qualityPrefix(child.getParentQuality(person));
                            output.append("<li>")
                                    .append(parentQuality)
                                    .append(personLine(child));
                            // Unlike in buildBranch, the child's node is queued in newTreeNodes
                            // and written by the next buildLevel call, after the whole current
                            // generation.
                            if (isVisible(child) && !child.getPartnerFamilies().isEmpty()) {
                                final String childNodeNumber;
                                if (numberStyle == NumberStyle.ARABIC) {
                                    childNodeNumber = nodeNumber + "." + (childIndex + 1);
                                } else {
                                    pageNameIndex++;
                                    childNodeNumber = nextGeneration + PageNameEncoder.encode(pageNameIndex);
                                }
                                final String childNodeNumberLink
                                        = "<a href=\"#N{NODE}\">{NODE}</a>"
                                        .replace("{NODE}", childNodeNumber);
                                output.append(", ").append(Texts.format("Text|Follows", childNodeNumberLink));
                                newTreeNodes.add(new TreeNode(child, childNodeNumber, treeNode));
                            }
                            output.append(Formatter.LI_END);
                            childIndex++;
                        }
                        output.append(Formatter.OL_END);
                    }
                }
            }
        }
        if (!newTreeNodes.isEmpty()) {
            output.append(buildLevel(newTreeNodes, persistedNodes, generation + 1));
        }

        return output.toString();

    }


    /**
     * Returns the heading text for a generation, numbered in the chosen style; for example,
     * generation 3 is "3" in the Arabic style.
     */
    private String generationHeader(final int generation) {
        final String generationNumber;
        if (numberStyle == NumberStyle.ARABIC) {
            generationNumber = String.valueOf(generation);
        } else {
            generationNumber = RomanNumerals.toRoman(generation);
        }
        return wrapHeader(Texts.format("Generation|Number", generationNumber));
    }


    private String personLine(final Person person) {
        return linkToPerson(person) + lifeEvents(person);
    }


    /**
     * Chooses the label of a family's children list by whether the partner is known and by the
     * number of children. For a single child, the sex-specific form of the text is used.
     */
    private static String childrenListLabel(final boolean partnerIsKnown,
                                            final List<Person> children) {
        if (partnerIsKnown) {
            if (children.size() == 1) {
                return Texts.formatForSex(children.get(0).getSex(), "Text|ChildList");
            } else {
                return Texts.format("Text|ChildrenList");
            }
        } else {
            if (children.size() == 1) {
                return Texts.formatForSex(children.get(0).getSex(),
                        "Text|ChildListFromUnknownRelationship");
            } else {
                return Texts.format("Text|ChildrenListFromUnknownRelationship");
            }
        }
    }


    /**
     * An immutable tree position of a person, holding its label, which is used for anchors and
     * links, and its parent node. The root has no parent, so getParentLabel returns null and no
     * parents link is written for it.
     */
    private static class TreeNode {

        final Person person;
        final String label;
        final TreeNode parent;


        TreeNode(final Person person, final String label, final TreeNode parent) {
            this.person = person;
            this.label = label;
            this.parent = parent;
        }


        String getParentLabel() {
            if (parent != null) {
                return parent.label;
            } else {
                return null;
            }
        }

    }

}
