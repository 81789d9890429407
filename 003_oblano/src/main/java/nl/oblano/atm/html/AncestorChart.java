/*
 * Writes one HTML ancestor chart page for each given person who has a grandparent, placing boxes
 * and connector lines at absolute rem positions. createChartPages reads the chart style and the
 * privacy option into fields and renders the page template once. For each qualifying person,
 * writePage builds a depth-limited AncestorTree, buildChart lays out its boxes, and the result
 * fills the template's placeholders. The layout and label methods read those per-run fields, so
 * they depend on createChartPages having set them first. A volatile cancel flag is checked before
 * each person.
 */
package nl.oblano.atm.html;

import java.io.File;
import java.math.BigInteger;
import java.util.List;

import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.PersonName;
import nl.oblano.atm.data.general.ChartStyle;
import nl.oblano.atm.data.general.EventUsage;
import nl.oblano.atm.data.general.PageType;
import nl.oblano.atm.data.general.PersonEvent;
import nl.oblano.atm.kinship.ExportFolders;
import nl.oblano.atm.kinship.HtmlTags;
import nl.oblano.atm.text.TextManager;
import nl.oblano.task.ProgressTask;
import nl.oblano.task.Task;
import nl.oblano.text.Messages;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class represents an ancestor chart report generator.
 *
 */
public final class AncestorChart extends ProgressTask implements Task {

    // -----------------------------------------------------------------------------------------------------------------
    // Private class variables
    // -----------------------------------------------------------------------------------------------------------------

    private static final Logger logger = LoggerFactory.getLogger(AncestorChart.class);

    private static final BigInteger ONE = BigInteger.ONE;

    private static final FixedTwoDecimalFormat formatter = new FixedTwoDecimalFormat();
    private static final String newline = HtmlTags.NL;

    /**
     * String.indent prefixes every line with three spaces and ends the text with a line
     * terminator. The same holds for the other snippets below.
     */
    private static final String emptyNodeHtml =
            "<div class=\"empty-node\" {STYLE}></div>"
                    .indent(3);

    /**
     * The four placeholders are filled in personNode.
     */
    private static final String personNodeHtml =
            """
            <a href="../{HTML}">
            <div class="pedigree-node simple-tooltip" {STYLE}>
            <div class="node-text">{DATA}</div>
            <span class="tooltip-text">{TOOL_TIP}</span>
            </div>
            </a>"""
                    .indent(3);

    private static final String sidewaysHtml =
            "<div class=\"sideways\" {STYLE}></div>"
                    .indent(3);

    private static final String bracketHtml =
            "<div class=\"bracket\" {STYLE}></div>"
                    .indent(3);

    private static final String arrowHtml =
            "<div class=\"arrow-right\" {STYLE}></div>"
                    .indent(3);

    // -----------------------------------------------------------------------------------------------------------------
    // Private fields
    // -----------------------------------------------------------------------------------------------------------------

    private final MainWindow app;
    private final PersonTooltip tooltips;
    private final ExportFolders folders;
    /**
     * This field and the four below it are set by createChartPages and read by the layout and
     * label code.
     */
    private ChartStyle style;
    private int generations;
    private double columnWidth;
    private double rowHeight;
    private boolean showPrivate;
    private volatile boolean cancelled;

    // -----------------------------------------------------------------------------------------------------------------
    // Constructors
    // -----------------------------------------------------------------------------------------------------------------

    /**
     * Constructs an ancestor chart.
     * @param theApp    the main application
     */
    public AncestorChart(final MainWindow theApp) {
        app = theApp;
        tooltips = theApp.getFamilyTreeController().getPersonTooltip();
        folders = theApp.getFamilyTreeController().getExportFolders();
    }

    // -----------------------------------------------------------------------------------------------------------------
    // Public methods
    // -----------------------------------------------------------------------------------------------------------------

    /**
     * Cancels the generation of the chart.
     */
    @Override
    public void cancel() {
        cancelled = true;
    }

    /**
     * Returns the number of pages written. The NONE style writes nothing and returns 0.
     */
    public int createChartPages(final List<Person> persons) throws nl.oblano.task.AppException {
        cancelled = false;
        // common settings
        style = app.getOptions().getChartStyle();
        // set chart dependent settings
        switch (style) {

            case NONE:
                return 0;
            // Four generations use wider columns and shorter rows (28.4 by 4.6 rem) than five
            // (22.3 by 6.2 rem).
            case FOUR_GENERATIONS:
                generations = 4;
                columnWidth = 28.4;
                rowHeight = 4.6;
                break;
            case FIVE_GENERATIONS:
                generations = 5;
                columnWidth = 22.3;
                rowHeight = 6.2;
                break;
        }
        showPrivate = app.getOptions().getBoolean("Report.General.Show.PrivatePeople");
        // Create dummy file and create template
        final File dummyFile = new File(folders.getAncestorsFolder(), "Dummy.html");
        // The template is rendered once, for a dummy file in the folder the pages are written to,
        // and reused for every page. Each page only substitutes placeholders into it.
        final String template = app.getFamilyTreeController().getPageRenderer().renderPage(PageType.CHART, dummyFile);

        // build html
        startProgress(0, 100);
        int created = 0;
        int index = 0;
        int progress = -1;
        for (final Person person: persons) {
            if (cancelled) {
                break;
            }
            // Persons without a grandparent still advance the progress bar but get no page.
            if (ReportHelper.hasGrandparent(person)) {
                writePage(person, template);
                created++;
            }
            index++;
            // index is incremented first, so the last person reaches 100. With 3 persons the steps
            // are 33, 66, 100. An empty list never enters the loop, so there is no division by
            // zero.
            final int p = index * 100 / persons.size();
            if (progress != p) {
                progress = p;
                updateProgress(p, Messages.translate("Progress|AncestorChartPages", p));
            }
        }
        // Runs on cancel as well, so the progress display is always closed.
        finishProgress();
        // log
        if (cancelled) {
            logger.info(Messages.translate("Info|CreatingAncestorChartPagesCancelled"));
        }
        if (created > 0) {
            logger.info(Messages.translate("Info|NumberOfAncestorChartPagesCreated", created));
        }
        return created;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }

    // -----------------------------------------------------------------------------------------------------------------
    // Private methods
    // -----------------------------------------------------------------------------------------------------------------

    private void writePage(final Person person, final String template) throws nl.oblano.task.AppException {
        final ChartPage page = buildChart(person, generations);
        final File reportFile = new File(folders.getAncestorsFolder(), ReportHelper.personFileName(person));
        // {CHART} receives the CSS class and the content placeholder receives the node markup.
        final String html = template
                .replace("{TITLE}", TextManager.format("Title|AncestorsOf", person.getName().getFullName()))
                .replace("{CHART}", page.cssClass())
                .replace(PageBuilder.contentPlaceholder, page.getHtml());
        ReportHelper.writeText(reportFile, html);
    }

    /**
     * Generation gen has 2^gen slots sharing the total height h, and each box is centred in its
     * slot. Columns sit 2 rem apart for the connectors. Example with four full generations: br =
     * 8, dh = 6.2, h = 49.6. Generation 1 has q = 24.8, the father at y = 12.4 - 2.3 - 0.8 = 9.3,
     * the mother at 34.1, and x = 30.4.
     */
    private ChartPage buildChart(final Person person, final int maxGenerations) {
        // build the tree
        final AncestorTree tree = new AncestorTree(person, maxGenerations);

        // define some context variables
        final int n = tree.getGenerationCount();
        // n counts the generations actually present, which can be fewer than maxGenerations when
        // ancestors are missing.
        final int br = (int)Math.pow(2, n - 1);
        final double dh = rowHeight + 1.6;
        final double h = br * dh;

        // build all nodes
        final StringBuilder html = new StringBuilder();
        final ChartBox box = new ChartBox(columnWidth, rowHeight);
        // The root is number 1, so after the increment generation 1 looks up 2 and 3, and
        // generation 2 looks up 4 to 7. The numbers are visited in Ahnentafel order, and a missing
        // ancestor yields an empty box that keeps the slots aligned.
        BigInteger number = tree.getRoot().getNumber();
        for (int gen = 0; gen < n; gen++) {
            final int p = (int)Math.pow(2, gen);
            final double q = h / p;
            // Half the slot height equals the distance between the centres of the two parent boxes
            // in the next column. This is why it is used as the bracket length.
            final double l = 0.5 * q;
            final boolean isNotLast = (gen < n - 1);
            box.setX(0 + gen * (2 + columnWidth));
            if (gen == 0) {
                // add the root person
                final AncestorTree.TreeNode node = tree.getRoot();
                number = number.add(ONE);
                box.setY(0 + (0.5 * (h - rowHeight) - 0.8));
                html.append(buildNodeHtml(node, box, l, isNotLast));
            } else {
                // add other persons in each generation
                for (int a = 0; a < p / 2; a++) {
                    final AncestorTree.TreeNode father = tree.findNode(gen, number);
                    number = number.add(ONE);
                    final AncestorTree.TreeNode mother = tree.findNode(gen, number);
                    number = number.add(ONE);
                    final double y = (2 * a + 0.5) * q - 0.5 * rowHeight - 0.8;
                    box.setY(0 + y);
                    html.append(buildNodeHtml(father, box, l, isNotLast));
                    box.setY(0 + y + q);
                    html.append(buildNodeHtml(mother, box, l, isNotLast));
                }
            }
        }

        return new ChartPage(style, n, html.toString());
    }

    /**
     * Boxes in every column but the last get a connector, including empty boxes. A box in the last
     * column gets an arrow only when that person has a parent beyond the chart.
     */
    private String buildNodeHtml(final AncestorTree.TreeNode node, final ChartBox box, final double lineLength,
                                 final boolean isNotLast) {
        String html;
        if (node != null) {
            html = personNode(node.getPerson(), box);
        } else {
            html = emptyNode(box);
        }
        html += newline;
        // The connector starts at the right edge of the box, at its vertical centre.
        final double x = box.getX() + box.getWidth();
        final double y = box.getY() + 0.5 * box.getHeight();
        if (isNotLast) {
            html += connector(x, y, lineLength) + newline;
        } else if (node != null && node.getPerson().hasParent()) {
            html += arrowConnector(x, y) + newline;
        }
        return html;
    }

    /**
     * A non-public person gets the generic private label unless the option to show private people
     * is on.
     */
    private String personLabel(final Person person) {
        if (showPrivate || person.isPublic()) {
            String text = recordLabel(person.getName());
            final PersonEvent birthDeath = PersonEvent.create(person, EventUsage.REPORT);
            if (birthDeath != null) {
                text += "<br><span class=\"lifespan\">{DATA}</span>"
                        .replace("{DATA}", birthDeath.getText());
            }
            return text;
        }
        return privateLabel();
    }

    /**
     * Four-generation charts use one escaped line: the display name, or the full name when there
     * is no surname. Five-generation charts use two lines: given names plus patronymic, then the
     * surname.
     */
    private String recordLabel(final PersonName name) {
        String text;
        if (generations == 4) {
            if (!name.getSurname().isEmpty()) {
                text = HtmlTags.escapeHtml(name.getDisplayName());
            } else {
                text = HtmlTags.escapeHtml(name.getFullName());
            }
        } else {
            text = name.getGivenNames();
            if (!name.getPatronymic().isEmpty()) {
                text += " " + name.getPatronymic();
            }
            text = HtmlTags.escapeHtml(text) + "<br>";
            if (!name.getSurname().isEmpty()) {
                text += HtmlTags.escapeHtml(name.getSurname());
            }
        }
        return text;
    }

    private static String privateLabel() {
        return TextManager.format("Text|PrivatePerson");
    }

    private String personNode(final Person person, final ChartBox box) {
        return personNodeHtml
                .replace("{HTML}", ReportHelper.personPath(person))
                .replace("{STYLE}", boxStyle(box))
                .replace("{DATA}", personLabel(person))
                .replace("{TOOL_TIP}", tooltips.buildDetails(person));
    }

    private static String emptyNode(final ChartBox box) {
        return emptyNodeHtml
                .replace("{STYLE}", boxStyle(box));
    }

    /**
     * A box of the given width and zero height, starting at the given point.
     */
    private static String sideways(final double x, final double y, final double width) {
        return sidewaysHtml
                .replace("{STYLE}", boxStyle(new ChartBox(x, y, width, 0)));
    }

    /**
     * A 1 rem stub from the box edge, then a 1 rem wide bracket centred on y whose height is the
     * given length. Together they fill the 2 rem gap between columns.
     */
    private static String connector(final double x, final double y, final double width) {
        return sideways(x, y, 1) + bracket(x + 1, y, width);
    }

    private static String bracket(final double x, final double y, final double size) {
        return bracketHtml
                .replace("{STYLE}", boxStyle(new ChartBox(x, y - 0.5 * size, 1, size)));
    }

    /**
     * The arrow is offset by 0.5 rem right and 0.9 rem up from the end of the stub.
     */
    private static String arrowConnector(final double x, final double y) {
        return sideways(x, y, 1) + arrow(x + 0.5, y - 0.9);
    }

    private static String arrow(final double x, final double y) {
        return arrowHtml
                .replace("{STYLE}", positionStyle(x, y));
    }

    private static String boxStyle(final ChartBox box) {
        return "style=\"left: {LEFT}rem; top: {TOP}rem; width: {WIDTH}rem; height: {HEIGHT}rem;\""
                .replace("{LEFT}", formatter.format(box.getX()))
                .replace("{TOP}", formatter.format(box.getY()))
                .replace("{WIDTH}", formatter.format(box.getWidth()))
                .replace("{HEIGHT}", formatter.format(box.getHeight()));
    }

    private static String positionStyle(final double x, final double y) {
        return "style=\"left: {LEFT}rem; top: {TOP}rem;\""
                .replace("{LEFT}", formatter.format(x))
                .replace("{TOP}", formatter.format(y));
    }

    // -----------------------------------------------------------------------------------------------------------------
    // Nested types
    // -----------------------------------------------------------------------------------------------------------------

    private static class ChartPage {

        private final ChartStyle style;
        private final int generations;
        private final String html;

        ChartPage(final ChartStyle theStyle, final int theGenerations, final String theHtml) {
            style = theStyle;
            generations = theGenerations;
            html = theHtml;
        }

        /**
         * A for the four-generation style and B otherwise, followed by the generations actually
         * present. A four-generation chart with only three generations gives chart-A-3.
         */
        public String cssClass() {
            if (style == ChartStyle.FOUR_GENERATIONS) {
                return "hscroll chart-position chart-A-" + generations;
            }
            return "hscroll chart-position chart-B-" + generations;
        }

        public String getHtml() {
            return html;
        }

    }

    /**
     * buildChart reuses one instance for all nodes by moving x and y. Width and height stay fixed.
     */
    private static class ChartBox {

        private double x;
        private double y;
        private final double width;
        private final double height;

        ChartBox(final double theX, final double theY, final double theWidth, final double theHeight) {
            x = theX;
            y = theY;
            width = theWidth;
            height = theHeight;
        }

        public ChartBox(final double theWidth, final double theHeight) {
            this(0, 0, theWidth, theHeight);
        }

        public double getX() {
            return x;
        }

        public void setX(final double x) {
            this.x = x;
        }

        public double getY() {
            return y;
        }

        public void setY(final double y) {
            this.y = y;
        }

        public double getWidth() {
            return width;
        }

        public double getHeight() {
            return height;
        }

    }

}
