/*
 * Writes the ancestor tree report page for one person. It builds an AncestorTree, renders it as a
 * numbered text tree, and places it beside a sunburst chart block from SunburstData. Each block
 * sits in its own div (block1, block2) under a header row with a button. The combined markup
 * becomes the CONTENT value that PageWriter merges into the report template. Every node number
 * also serves as an in-page anchor id "N" plus the number, so up arrows, down arrows and repeat
 * references all jump within the same page.
 */
package nl.oblano.atm.reporting;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.Family;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.reporting.AncestorTree.AncestorNode;
import nl.oblano.atm.text.Texts;
import nl.oblano.messages.Messages;
import nl.oblano.util.AppException;

/**
 * Class for constructing ancestor tree reports.
 *
 * @see ReportType#ANCESTOR_TREE
 */
public final class AncestorTreeReport extends GenealogyTextReport {

  private static final ReportType reportType = ReportType.ANCESTOR_TREE;

  /**
   * {NODE} occurs twice here, in the anchor id and in the bold label, and String.replace fills
   * both occurrences.
   */
  private static final String nodeTemplate =
      "<span class=\"jump\" id=\"N{NODE}\">{ARROWS} <b>{NODE}. </b></span>"
      + htmlLineBreak;

  private final MainWindow app;

  public AncestorTreeReport(final MainWindow app) {
    super(app);
    this.app = app;
  }

  public void generate(final Person person) throws AppException {

    // The AncestorTree constructor records identicalTo links only when this flag is false. With
    // repeats shown, a person who appears twice is expanded again in full each time.
    final boolean fillIdenticalTo = isOptionEnabled("Report.Tree.Show.Repeats");
    AncestorTree ancestorTree = new AncestorTree(person, fillIdenticalTo);
    if (logger.isDebugEnabled()) {
      logger.debug("Number of nodes for " + person.getDescription() + " is: " + ancestorTree.nodeCount());
    }
    // Expanding repeats can multiply the node count, so a tree of more than 5000 nodes is rebuilt
    // with the flag off, which links repeats instead of expanding them.
    final boolean tooLarge = fillIdenticalTo && ancestorTree.nodeCount() > 5000;
    if (tooLarge) {
      logger.warn(Messages.getText("Msg|ShowRepeatsIgnored", person.getDescription()));
      ancestorTree = new AncestorTree(person, false);
      if (logger.isDebugEnabled()) {
        logger.debug("Number of nodes for " + person.getDescription() + " is: " + ancestorTree.nodeCount());
      }
    }

    final String text1 = buildTree(person, ancestorTree, fillIdenticalTo);
    // The sunburst block is built from the person directly, with its own generation limit, not
    // from ancestorTree.
    final String text2 = new SunburstData(app).toJson(person);

    // First block of the report
    String block1;
    {
      final String title = reportType.getTitle(person);
      // The button in block1 gets id show2 and the one in block2 gets id show1.
      String button = "<button class=\"atm-button\" id=\"{ACTION}\" type=\"submit\">{BUTTON_TEXT}</button>";
      button = button.replace("{ACTION}", "show2").replace("{BUTTON_TEXT}", Texts.format("Button|CircleChart"));
      String record = "<td><h2>{TITLE}</h2></td><td class=\"button-right restricted\">{BUTTON}</td>";
      record = record.replace("{TITLE}", title).replace("{BUTTON}", button);
      block1 = "<table class=\"full-width\">\n<tr>\n{TABLE_RECORD}\n</tr>\n</table>\n\n{DATA}\n";
      block1 = block1.replace("{TABLE_RECORD}", record).replace("{DATA}", text1);
    }

    // Second block of the report
    String block2;
    {
      final String title = Texts.format("Title|AncestorsOf", person);
      String button = "<button class=\"atm-button\" id=\"{ACTION}\" type=\"submit\">{BUTTON_TEXT}</button>";
      button = button.replace("{ACTION}", "show1").replace("{BUTTON_TEXT}", Texts.format("Button|Text"));
      String record = "<td><h2>{TITLE}</h2></td>\n"
          + "<td>\n"
          + "<a class=\"atm-button atm-tooltip\" href=\"javascript:gotoRoot()\">{BUTTON_OUTSET}<span class=\"tooltip-text\">{TIP_OUTSET}</span></a>\n"
          + "<a class=\"atm-button atm-tooltip\" href=\"javascript:reset()\">{BUTTON_RESET_ZOOM}<span class=\"tooltip-text\">{TIP_RESET_ZOOM}</span></a>\n"
          + "</td>\n"
          + "<td class=\"button-right\">{BUTTON}</td>";
      record = record
          .replace("{TITLE}", title)
          .replace("{BUTTON}", button)
          .replace("{BUTTON_OUTSET}", Texts.format("Button|Outset"))
          .replace("{BUTTON_RESET_ZOOM}", Texts.format("Button|ResetZoom"))
          .replace("{TIP_OUTSET}", Texts.format("Tip|Outset"))
          .replace("{TIP_RESET_ZOOM}", Texts.format("Tip|ResetZoom"));
      block2 = "<table class=\"full-width\">\n<tr>\n{TABLE_RECORD}\n</tr>\n</table>\n\n{DATA}\n";
      block2 = block2.replace("{TABLE_RECORD}", record).replace("{DATA}", text2);
    }

    String part = """
        <div id="block1">

        {BLOCK_1}
        </div>

        <div id="block2">

        {BLOCK_2}
        </div>
        """;
    part = part.replace("{BLOCK_1}", block1).replace("{BLOCK_2}", block2);

    final Map<TemplateTag, String> templateValues = new HashMap<>();
    templateValues.put(TemplateTag.CONTENT, part);

    // The output file comes from the report type's path for this person, and the template is
    // rendered from the report folders for this report type.
    final var page = app.getFileHandler().getFolders().getFile(reportType.getPath(person));
    final var template = app.getFileHandler().getReportFolders().renderReport(reportType);
    PageWriter.writeTemplate(page, template, templateValues);

  }

  /**
   * Renders the root under the heading for generation 1. Then, for each generation g, it writes
   * heading g+2 and, for every expandable node in g, the father, an optional family line and the
   * mother, all looked up in generation g+1. The loop stops before the last generation because its
   * parents are not in the tree. With three generations, the headings are 1, 2 and 3, and g runs
   * over 0 and 1.
   */
  private String buildTree(final Person person,
                           final AncestorTree ancestorTree,
                           final boolean fillIdenticalTo) {

    final StringBuilder builder = new StringBuilder();
    builder.append(htmlLineBreak).append(generationTitle(1)).append(htmlLineBreak);

    builder.append(nodeHtml(ancestorTree.getRoot(), null));

    // For all generations add father node and mother node, and a family description
    for (int generation = 0; generation < ancestorTree.generationCount() - 1; generation++) {

      builder.append(htmlLineBreak).append(generationTitle(generation + 2)).append(htmlLineBreak);

      // htmlNewline separates successive couples within a generation but is not written before the
      // first one.
      boolean firstNode = true;
      final List<AncestorNode> nodes = ancestorTree.getGeneration(generation);
      for (final AncestorNode node : nodes) {
        if (node.isExpandable()) {
          if (!firstNode) {
            builder.append(htmlNewline);
          }
          firstNode = false;
          final Family parentFamily = node.getPerson().getParentFamily();
          // A missing parent gives NO_NUMBER (-1), which matches no node, so findNode returns null
          // and that parent is skipped.
          final AncestorNode fatherNode = ancestorTree.findNode(generation + 1, node.fatherNumber());
          final AncestorNode motherNode = ancestorTree.findNode(generation + 1, node.motherNumber());
          if (fatherNode != null) {
            builder.append(nodeHtml(fatherNode, node));
          }
          // The family description is written between the two parents only when the parent family
          // has more than one partner.
          if (parentFamily.getPartners().size() > 1) {
            builder.append(describeFamily(parentFamily));
          }
          if (motherNode != null) {
            builder.append(nodeHtml(motherNode, node));
          }
        }
      }

    }

    return builder.toString();
  }

  private static String generationTitle(final int gen) {
    final String label = "Generation|" + gen;
    String result = Texts.format(label);
    // When the lookup returns the key unchanged, there is no dedicated text for this generation,
    // so the generic numbered text is used instead.
    if (result.equals(label)) {
      result = Texts.format("Generation|Number", gen);
    }
    return wrapHeader(result);
  }

  /**
   * child is the node whose parent this node is; it is null only for the root, which then gets no
   * up arrow.
   */
  private String nodeHtml(final AncestorNode node, final AncestorNode child) {
    String result = nodeTemplate;
    String arrows = upLink(child) + " " + downLink(node);
    result = result.replace("{NODE}", node.getNumber().toString());
    result = result.replace("{ARROWS}", arrows);
    return result + nodeLabel(node, child) + htmlNewline;
  }

  /**
   * The up arrow links back to the child's anchor in the previous generation. The root gets the
   * Dummy image in its place.
   */
  private String upLink(final AncestorNode child) {
    String href;
    if (child == null) {
      href = "<img class=\"no-print\" src=\"../Style/Images/Dummy.png\" alt=\"\">";
    } else {
      href = "<a href=\"#N{NODE}\" title=\"{TO_NODE}\">"
          + "<img class=\"no-print\" src=\"../Style/Images/ArrowUp.png\" alt=\"{TO_NODE}\">"
          + "</a>";
      final String number = child.getNumber().toString();
      href = href.replace("{NODE}", number)
          .replace("{TO_NODE}", Texts.format("Text|ToNode", number));
    }
    return href;
  }

  /**
   * The down arrow targets the father's anchor, or the mother's when there is no father. For
   * example, node 5 links to N10, or to N11 if only a mother is known.
   */
  private String downLink(final AncestorNode node) {
    String href;
    if (!node.isExpandable()) {
      href = "<img class=\"no-print\" src=\"../Style/Images/Dummy.png\" alt=\"\">";
    } else {
      final String number;
      // The reference comparison holds because fatherNumber returns the shared NO_NUMBER constant
      // itself.
      if (node.fatherNumber() != AncestorNode.NO_NUMBER) {
        number = node.fatherNumber().toString();
      } else {
        number = node.motherNumber().toString();
      }
      href = "<a href=\"#N{NODE}\" title=\"{TO_NODE}\">"
          + "<img class=\"no-print\" src=\"../Style/Images/ArrowDown.png\" alt=\"{TO_NODE}\">"
          + "</a>";
      href = href.replace("{NODE}", number)
          .replace("{TO_NODE}", Texts.format("Text|ToNode", number));
    }
    return href;

  }

  /**
   * The prefix comes from the parent quality the child records for this person.
   */
  private String nodeLabel(final AncestorNode node, final AncestorNode child) {

    String prefix = "";
    if (child != null) {
      prefix = qualityPrefix(child.getPerson().getParentQuality(node.getPerson()));
    }
    final String personText = prefix + linkToPerson(node.getPerson());

    final String text;
    // A repeated node links to the number of its first occurrence and shows that node's generation
    // plus one, because generations are stored from 0. A first occurrence as node 6 in stored
    // generation 2 is therefore cited as 6 in generation 3.
    if (node.getIdenticalTo() == null) {
      text = personText + lifeEvents(node.getPerson());
    } else {
      String href = "<a href=\"#N{NODE}\">{NODE}</a>";
      href = href.replace("{NODE}", node.getIdenticalTo().getNumber().toString());
      final String toNode = Texts.format("Text|IdenticalTo", href, node.getIdenticalTo().getGeneration() + 1);
      text = personText + " (" + toNode + ")";
    }
    return text;
  }

}
