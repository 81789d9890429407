/*
 * Writes an HTML report of a person's descendants. write numbers the root as generation one and
 * then uses one of two layouts: buildBranch recurses depth-first, so each person's descendants
 * follow that person's block, and buildGenerations goes breadth-first with one headed section per
 * generation. Both fill one shared map from each reported person to that person's node number; it
 * serves to link to a partner's children that were already listed and, in the Roman style of
 * buildBranch, to find the next free number suffix. TreeNode links each node to its parent so that
 * a parents link can point back.
 */
package nl.oblano.atm.html;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.oblano.atm.MainWindow;
import nl.oblano.atm.format.RepublicanYearFormat;
import nl.oblano.atm.data.genealogy.Family;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.Record;
import nl.oblano.atm.data.genealogy.Sex;
import nl.oblano.atm.data.general.NumberStyle;
import nl.oblano.atm.data.general.ReportType;
import nl.oblano.atm.data.general.TreeStyle;
import nl.oblano.atm.kinship.HtmlTags;
import nl.oblano.atm.text.TextManager;
import nl.oblano.util.AppException;
import nl.oblano.text.Messages;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class for creating a report with details about the descendants of a person.
 */
public final class DescendantReport extends ReportBase {

    private static final Logger logger = LoggerFactory.getLogger(DescendantReport.class);

    /**
     * Opens a person's block; buildGenerations uses the plain paragraph for its first person and
     * this one for the others.
     */
    private static final String startParagraph = "<p class=\"start-block\">" + LINE_SEPARATOR;

    private static final String paragraph = "<p>" + LINE_SEPARATOR;

    private static final String paragraphEnd = "</p>" + LINE_SEPARATOR;

    private final Person person;

    private final ReportType reportType;

    private final TreeStyle treeStyle;

    private final NumberStyle numberStyle;

    private final boolean showRepeats;

    /**
     * Tree style, number style and the repeat setting are read once here, so later option changes
     * do not affect a report that already exists.
     */
    public DescendantReport(final MainWindow mainWindow, final Person person, final ReportType reportType) {
        super(mainWindow, person, reportType);
        this.person = person;
        this.reportType = reportType;
        this.treeStyle = mainWindow.getOptions().getTreeStyle();
        this.numberStyle = mainWindow.getOptions().getNumberStyle();
        this.showRepeats = isSettingEnabled("Report.Tree.Show.Repeats");
    }

    /**
     * Writes the report to a file.
     *
     * @throws AppException when writing fails
     */
    @Override
    public void write() throws AppException {

        // The root is always generation 1; in Arabic style its node number is 1, so its children
        // become 1.1, 1.2 and so on.
        final int generation = 1;
        final String rootGen;

        if (numberStyle == NumberStyle.ARABIC) {
            rootGen = String.valueOf(generation);
        } else {
            rootGen = RepublicanYearFormat.format(generation);
        }

        final TreeNode rootNode = new TreeNode(person, rootGen, null);

        final String content;
        // Any style other than BRANCH uses the generation layout, which starts from a one-element
        // list holding the root node.
        if (treeStyle == TreeStyle.BRANCH) {
            content = buildBranch(rootNode, new HashMap<>());
        } else {
            content = buildGenerations(Collections.singletonList(rootNode), new HashMap<>(), generation);
        }

        final File outputFile = writeOutput(content);
        logger.info(Messages.translate("Info|DescendantReportCreatedFor", this.person, outputFile));
    }

    private String buildBranch(final TreeNode sourceNode, final Map<Person, String> reported) throws AppException {

        // Children are listed for everyone in a DESCENDANT_TREE report; in other report types only
        // a male person's children are listed.
        final boolean getReport =
                reportType == ReportType.DESCENDANT_TREE ||
                        sourceNode.person.getSex() == Sex.MALE;

        final StringBuilder builder = new StringBuilder();
        final StringBuilder branchBuilder = new StringBuilder();

        final Person person = sourceNode.person;
        final String gen = sourceNode.number;
        final String parentGen = sourceNode.getParentNumber();

        // Stored before the families are processed, so that the recursive calls and later families
        // of this person see this number.
        reported.put(person, gen);

        builder.append(LINE_SEPARATOR).append("   ").append(startParagraph);
        // The anchor id is N plus the node number, e.g. N1.2, and every reference link points to
        // #N plus that number.
        builder.append("   ").append("<target id=\"N{NODE}\"><b>{NODE}. </b></target>".replace("{NODE}", gen));
        builder.append(personLine(person));

        // Only the root has no parent node, so only the root gets no parents link.
        if (parentGen != null) {
            builder.append(", ").append(TextManager.format("Text|ParentsSee",
                    "<a href=\"#N{NODE}\">{NODE}</a>".replace("{NODE}", parentGen)));
        }

        // Children are numbered on across all families of the person
        int childIndex = 0;
        // The first family continues the person's paragraph; each later one opens a new paragraph.
        // The flag is also cleared for a family without a partner.
        boolean first = true;

        for (final Family family : person.getPartnerFamilies()) {

            final Person partner = family.getPartnerOf(person);

            if (partner != null) {
                if (first) {
                    builder.append(SPACE);
                } else {
                    builder.append(LINE_SEPARATOR).append("   ").append(paragraph);
                }
                builder.append("   ").append(familyDetails(person, family));
                builder.append("   ").append(personLine(partner));
            }

            first = false;

            // Each family's paragraph is closed here, whether or not a partner line was written.
            builder.append(LINE_SEPARATOR).append("   ").append(paragraphEnd);

            if (!getReport || !family.hasChildren()) {
                continue;
            }

            // When the partner was reported earlier and repeats are off, a link to the partner's
            // number replaces the child list, so shared children appear only once.
            if (reportType == ReportType.DESCENDANT_TREE &&
                    !showRepeats && reported.containsKey(partner)) {
                builder.append("   ")
                        .append(TextManager.format("Text|ForTheirChildrenSee"))
                        .append(" ");
                builder.append("<a href=\"#N{NODE}\">{NODE}</a>".replace("{NODE}", reported.get(partner)));
                builder.append(LINE_SEPARATOR);
                continue;
            }

            builder.append("   ").append(childListTitle(partner != null, family.getChildren().size())).append(LINE_SEPARATOR);

            String numberSuffixPrefix = null;
            int highestNumberSuffix = 0;
            // In Roman style the suffix counter starts from the highest suffix found among the
            // numbers reported so far under the prefix derived from this node, so new numbers do
            // not collide with existing ones.
            if (numberStyle == NumberStyle.ROMAN) {
                numberSuffixPrefix = PageNames.nextPageName(gen);
                highestNumberSuffix = PageNames.maxNumberSuffix(numberSuffixPrefix, reported.values());
            }

            // The list start continues childIndex, e.g. after two children in the first family the
            // second family's list starts at 3.
            builder.append("   ").append(HtmlTags.olStart(childIndex + 1));

            for (final Person child : family.getChildren()) {

                final String parentQualityString =
                        qualityPrefix(child.getParentQuality(person));

                builder.append("   ").append("<li>");
                builder.append(parentQualityString).append(personLine(child));

                // Only visible children who have partner families of their own get a node number
                // and a block; the others stay plain list items.
                if (isPersonVisible((Record) child) && !child.getPartnerFamilies().isEmpty()) {

                    final String childGen;

                    if (numberStyle == NumberStyle.ARABIC) {
                        // E.g. gen 1.2 with childIndex 2 gives 1.2.3, which matches the item's
                        // list position.
                        childGen = gen + "." + (childIndex + 1);
                    } else {
                        final int numberIndex = ++highestNumberSuffix;
                        childGen = numberSuffixPrefix + PageNames.encodeSuffix(numberIndex);
                    }

                    final String reference =
                            "<a href=\"#N{NODE}\">{NODE}</a>".replace("{NODE}", childGen);

                    builder.append(", ").append(TextManager.format("Text|Follows", reference));
                    // Descendant blocks are collected apart and appended at the end, so they
                    // follow all of this person's families; the recursion also adds to reported.
                    branchBuilder.append(buildBranch(new TreeNode(child, childGen, sourceNode), reported));
                }

                builder.append(HtmlTags.LI_CLOSE);
                // Counts every child, whether numbered or not, so Arabic numbers and list
                // positions stay in step across families.
                childIndex++;
            }
            builder.append("   ").append(HtmlTags.OL_CLOSE);
        }

        builder.append(branchBuilder);

        return builder.toString();
    }

    private String buildGenerations(final List<TreeNode> sourceTreeNodes, final Map<Person, String> reported,
                                    final int generation) {

        // Prefix for the next generation's numbers in non-Arabic style; memberIndex counts the
        // numbered children of all persons in this generation, so each suffix is unique within the
        // generation.
        final String rootGen = RepublicanYearFormat.format(generation + 1);
        int memberIndex = 0;

        final StringBuilder builder = new StringBuilder();
        final List<TreeNode> nextTreeNodes = new ArrayList<>();

        // Each call writes one generation, under a heading with its generation number.
        builder.append(LINE_SEPARATOR).append("   ").append(generationHeading(generation));

        String layoutStart = paragraph;

        for (final TreeNode sourceNode : sourceTreeNodes) {

            final boolean getReport =
                    reportType == ReportType.DESCENDANT_TREE || sourceNode.person.getSex() == Sex.MALE;

            final Person person = sourceNode.person;
            final String gen = sourceNode.number;
            final String parentGen = sourceNode.getParentNumber();

            // Filled in generation order, so the partner check below only finds partners from
            // earlier generations or from earlier persons in this one.
            reported.put(person, gen);

            builder.append(LINE_SEPARATOR).append("   ").append(layoutStart);
            builder.append("   ").append("<target id=\"N{NODE}\"><b>{NODE}. </b></target>".replace("{NODE}", gen));
            builder.append(personLine(person));

            if (parentGen != null) {
                builder.append(", ").append(TextManager.format("Text|ParentsSee",
                        "<a href=\"#N{NODE}\">{NODE}</a>".replace("{NODE}", parentGen)));
            }

            // Children are numbered on across all families of the person
            int childIndex = 0;
            boolean first = true;

            for (final Family family : person.getPartnerFamilies()) {

                final Person partner = family.getPartnerOf(person);

                if (partner != null) {
                    if (first) {
                        builder.append(SPACE);
                    } else {
                        builder.append(LINE_SEPARATOR).append("   ").append(paragraph);
                    }
                    builder.append("   ").append(familyDetails(person, family));
                    builder.append("   ").append(personLine(partner));
                }

                first = false;

                builder.append(LINE_SEPARATOR).append("   ").append(paragraphEnd);

                if (!getReport || !family.hasChildren()) {
                    continue;
                }

                if (reportType == ReportType.DESCENDANT_TREE &&
                        !showRepeats && reported.containsKey(partner)) {
                    builder.append("   ")
                            .append(TextManager.format("Text|ForTheirChildrenSee"))
                            .append(" ");
                    builder.append("<a href=\"#N{NODE}\">{NODE}</a>".replace("{NODE}", reported.get(partner)));
                    builder.append(LINE_SEPARATOR);
                    continue;
                }

                builder.append("   ").append(childListTitle(partner != null, family.getChildren().size())).append(LINE_SEPARATOR);

                builder.append("   ").append(HtmlTags.olStart(childIndex + 1));

                for (final Person child : family.getChildren()) {

                    final String parentQualityString =
                            qualityPrefix(child.getParentQuality(person));

                    builder.append("   ").append("<li>");
                    builder.append(parentQualityString).append(personLine(child));

                    if (isPersonVisible((Record) child) && !child.getPartnerFamilies().isEmpty()) {

                        final String childGen;

                        if (numberStyle == NumberStyle.ARABIC) {
                            childGen = gen + "." + (childIndex + 1);
                        } else {
                            memberIndex++;
                            childGen = rootGen + PageNames.encodeSuffix(memberIndex);
                        }

                        final String reference =
                                "<a href=\"#N{NODE}\">{NODE}</a>".replace("{NODE}", childGen);

                        builder.append(", ").append(TextManager.format("Text|Follows", reference));
                        // The child is not written now; it is gathered for the next generation's
                        // section.
                        nextTreeNodes.add(new TreeNode(child, childGen, sourceNode));
                    }

                    builder.append(HtmlTags.LI_CLOSE);
                    childIndex++;
                }
                builder.append("   ").append(HtmlTags.OL_CLOSE);
            }

            // From the second person on, each block opens with the start-block paragraph.
            layoutStart = startParagraph;
        }

        // The recursion ends at the first generation in which no child gets a number, so its depth
        // equals the number of generations.
        if (!nextTreeNodes.isEmpty()) {
            builder.append(buildGenerations(nextTreeNodes, reported, generation + 1));
        }

        return builder.toString();
    }

    /**
     * Arabic style writes the plain number, and other styles use RepublicanYearFormat, which
     * matches how write and buildGenerations number their nodes.
     */
    private String generationHeading(final int generation) {

        final String generationString;

        if (numberStyle == NumberStyle.ARABIC) {
            generationString = String.valueOf(generation);
        } else {
            generationString = RepublicanYearFormat.format(generation);
        }

        return wrapHeader(TextManager.format("Generation|Number", generationString));
    }

    private String personLine(final Person person) {
        return personLink(person) + lifeEvents(person);
    }

    /**
     * Picks one of four text keys, by whether the other parent is known and whether the family has
     * exactly one child.
     */
    private static String childListTitle(final boolean marriedParents, final int number) {
        if (marriedParents) {
            if (number == 1) {
                return TextManager.format("Text|ChildList");
            } else {
                return TextManager.format("Text|ChildrenList");
            }
        } else {
            if (number == 1) {
                return TextManager.format("Text|ChildFromUnknownRelationshipList");
            } else {
                return TextManager.format("Text|ChildrenFromUnknownRelationshipList");
            }
        }
    }

    /**
     * Immutable node; its parent is null only for the root, which is what getParentNumber reports.
     */
    private static class TreeNode {

        final Person person;
        final String number;
        final TreeNode parent;

        TreeNode(final Person person, final String number, final TreeNode parent) {
            this.person = person;
            this.number = number;
            this.parent = parent;
        }

        String getParentNumber() {
            if (this.parent != null) {
                return this.parent.number;
            }
            return null;
        }

    }
}
