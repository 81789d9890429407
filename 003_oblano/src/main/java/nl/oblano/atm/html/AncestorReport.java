/*
 * Writes an HTML ancestor report for one person that lists the ancestors by generation, each with
 * a numbered anchor and arrow links up to the child and down to the parents. generate builds the
 * tree, converts it to HTML and passes it to writeOutput from ReportBase. buildReportHtml prints
 * the root first. After that, the loop prints each expandable node's father and mother under the
 * following generation heading. Repeated ancestors become links to their first occurrence unless
 * repeats are enabled. When a tree with repeats exceeds 5000 nodes, it is rebuilt without them.
 */
package nl.oblano.atm.html;

import java.io.File;

import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.Family;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.general.ReportType;
import nl.oblano.atm.text.EventTexts;
import nl.oblano.atm.text.TextManager;
import nl.oblano.text.Messages;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class represents an ancestor report.
 *
 */
public final class AncestorReport extends ReportBase {

    // -----------------------------------------------------------------------------------------------------------------
    // Private class variables
    // -----------------------------------------------------------------------------------------------------------------

    private static final Logger logger = LoggerFactory.getLogger(AncestorReport.class);

    /**
     * The anchor id N plus the number is the target of every #N link in this report.
     */
    private static final String nodeTemplate =
            "<target id=\"N{NODE}\">{ARROWS} <b>{NODE}. </b></target>" + ReportBase.LINE_SEPARATOR;

    // -----------------------------------------------------------------------------------------------------------------
    // Private fields
    // -----------------------------------------------------------------------------------------------------------------

    private final Person person;

    // -----------------------------------------------------------------------------------------------------------------
    // Constructors
    // -----------------------------------------------------------------------------------------------------------------

    /**
     * Constructs a ahnentafel report.
     * @param theApp    the main application
     * @param p         the root person of the tree
     */
    public AncestorReport(final MainWindow theApp, final Person p) {
        super(theApp, p, ReportType.ANCESTOR_TREE);
        person = p;
    }

    // -----------------------------------------------------------------------------------------------------------------
    // Public methods
    // -----------------------------------------------------------------------------------------------------------------

    /**
     * Generates the ancestor report.
     * @throws nl.oblano.task.AppException   when creating the report file was not successful
     */
    public void generate() throws nl.oblano.task.AppException {
        final File reportFile = writeOutput(buildReportHtml(person));
        logger.info(Messages.translate("Info|AncestorReportCreatedFor", person, reportFile));
    }

    // -----------------------------------------------------------------------------------------------------------------
    // Private methods
    // -----------------------------------------------------------------------------------------------------------------

    private String buildReportHtml(final Person root) {
        boolean showRepeat = isSettingEnabled("Report.Tree.Show.Repeats");
        AncestorTree tree = new AncestorTree(root, showRepeat);
        if (logger.isDebugEnabled()) {
            logger.debug("Number of nodes for " + EventTexts.describeEntity(root) + " is: " + tree.countNodes());
        }
        // A tree of 5001 nodes with repeats is rebuilt without them. Shared ancestors are then
        // expanded only once, so the tree can become much smaller.
        if (showRepeat && tree.countNodes() > 5_000) {
            logger.warn(Messages.translate("Msg|ShowRepeatsIgnored", EventTexts.describeEntity(root)));
            showRepeat = false;
            tree = new AncestorTree(root, showRepeat);
            if (logger.isDebugEnabled()) {
                logger.debug("Number of nodes for " + EventTexts.describeEntity(root) + " is: " + tree.countNodes());
            }
        }
        final StringBuilder html = new StringBuilder();
        html.append(LINE_SEPARATOR)
                .append("   ").append(generationLabel(1))
                .append(LINE_SEPARATOR);
        html.append(nodeLink(tree.getRoot(), null));
        // Each pass writes the parents of the nodes in generation index g, which sit in index g +
        // 1. The headings are one-based, so that index is labelled g + 2.
        for (int generation = 0; generation < tree.getGenerationCount() - 1; generation++) {
            html.append(LINE_SEPARATOR)
                    .append("   ").append(generationLabel(generation + 2))
                    .append(LINE_SEPARATOR);
            boolean firstInGeneration = true;
            for (final AncestorTree.TreeNode node: tree.getGeneration(generation)) {
                // Nodes without a parent family, and repeats linked to an earlier node, list no
                // parents.
                if (!node.isExpandable()) {
                    continue;
                }
                // Families after the first in a generation are separated by SPACE.
                if (!firstInGeneration) {
                    html.append("   ").append(SPACE);
                }
                firstInGeneration = false;
                final Family family = node.getPerson().getParentFamily();
                // findNode returns null for an absent parent, because a missing parent yields
                // NO_NUMBER, which no node carries.
                final AncestorTree.TreeNode father = tree.findNode(generation + 1, node.getFatherNumber());
                final AncestorTree.TreeNode mother = tree.findNode(generation + 1, node.getMotherNumber());
                if (father != null) {
                    html.append(nodeLink(father, node));
                }
                // family is not null here, because an expandable node always has a parent family.
                // Its description is shown only when it has more than one partner.
                if (family.getPartners().size() > 1) {
                    html.append("   ").append(familyDescription(family));
                }
                if (mother != null) {
                    html.append(nodeLink(mother, node));
                }
            }
        }
        return html.toString();
    }

    /**
     * A result equal to the key means no specific text exists for that generation. "Generation|12"
     * then falls back to the numbered label with 12.
     */
    private static String generationLabel(final int generation) {
        final String key = "Generation|" + generation;
        String label = TextManager.format(key);
        if (label.equals(key)) {
            label = TextManager.format("Generation|Number", generation);
        }
        return wrapHeader(label);
    }

    /**
     * Arrows go up to the child and down to the parents, followed by the person's text.
     */
    private String nodeLink(final AncestorTree.TreeNode node, final AncestorTree.TreeNode child) {
        return "   " +
                nodeTemplate
                        .replace("{NODE}", node.getNumber().toString())
                        .replace("{ARROWS}", upArrow(child) + " " + downArrow(node)) +
                "   " +
                nodeText(node, child) + ReportBase.SPACE;
    }

    /**
     * The root has no child, so it gets a placeholder image that keeps the layout aligned.
     */
    private String upArrow(final AncestorTree.TreeNode toNode) {
        if (toNode == null) {
            return "<img src=\"../Style/Images/Dummy.png\">";
        }
        final String num = toNode.getNumber().toString();
        return
                "<a href=\"#N{NODE}\" title=\"{TO_NODE}\"><img src=\"../Style/Images/ArrowUp.png\"></a>"
                        .replace("{NODE}", num)
                        .replace("{TO_NODE}", TextManager.format("Text|ToNode", num));
    }

    /**
     * Links to the father's anchor, or to the mother's when there is no father. Non-expandable
     * nodes get a placeholder image.
     */
    private String downArrow(final AncestorTree.TreeNode fromNode) {
        if (!fromNode.isExpandable()) {
            return "<img src=\"../Style/Images/Dummy.png\">";
        }
        final String toNode;
        if (fromNode.getFatherNumber() != AncestorTree.TreeNode.NO_NUMBER) {
            toNode = fromNode.getFatherNumber().toString();
        } else {
            toNode = fromNode.getMotherNumber().toString();
        }
        return
                "<a href=\"#N{NODE}\" title=\"{TO_NODE}\"><img src=\"../Style/Images/ArrowDown.png\"></a>"
                        .replace("{NODE}", toNode)
                        .replace("{TO_NODE}", TextManager.format("Text|ToNode", toNode));
    }

    /**
     * The quality prefix describes the child's link to this parent. A repeat shows the first
     * occurrence's number and its one-based generation: an original at index 3 is shown as 4.
     */
    private String nodeText(final AncestorTree.TreeNode node, final AncestorTree.TreeNode child) {
        String s = "";
        if (child != null) {
            s = qualityPrefix(child.getPerson().getParentQuality(node.getPerson()));
        }
        s += personLink(node.getPerson());
        if (node.getOriginal() == null) {
            s += lifeEvents(node.getPerson());
        } else {
            final int o = node.getOriginal().getGeneration() + 1;
            final String link = "<a href=\"#N{NODE}\">{NODE}</a>".replace("{NODE}", node.getOriginal().getNumber().toString());
            s += " (" + TextManager.format("Text|IdenticalTo", link, o) + ")";
        }
        return s;
    }

}
