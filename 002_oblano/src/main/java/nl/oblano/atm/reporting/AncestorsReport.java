/*
 * Builds the HTML for a pedigree chart of four or five generations as boxes placed at fixed
 * positions measured in rem. renderChart sets the per-call generations and showPrivate fields and
 * walks an AncestorTree column by column. For each slot it moves one shared Box there and passes
 * it to renderNode, which emits a person, private or empty box followed by its connector lines.
 * Name labels and the private placeholder read the generations field, so they are only correct
 * when reached through renderChart. The finished markup is wrapped in a div whose CSS class comes
 * from ChartBlock.
 */
package nl.oblano.atm.reporting;

import java.math.BigInteger;

import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.general.DateFormatKind;
import nl.oblano.atm.data.general.PersonLifespan;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.PersonName;
import nl.oblano.atm.helpers.Formatter;
import nl.oblano.atm.text.Texts;

/**
 * This class renders an ancestor pedigree chart.
 */
public final class AncestorsReport {

    private static final BigInteger ONE = BigInteger.ONE;
    /**
     * Shared by all instances; formats every coordinate and size written in front of "rem" in the
     * inline styles.
     */
    private static final TwoDecimalFormat remFormatter = new TwoDecimalFormat();

    private final MainWindow context;
    private final PersonLinks personLinks;

    /**
     * Set by renderChart from the style (4 or 5) and read by nameLabel and personNode to choose
     * the label layout; it stays 0 until a chart has been rendered.
     */
    private int generations;
    /**
     * Read from the report settings at the start of each renderChart call; when true, non-public
     * people get names, tooltips and links just like public ones.
     */
    private boolean showPrivate;

    public AncestorsReport(final MainWindow context) {

        this.context = context;
        personLinks = context.getFileHandler().getPersonLinks();

    }

    /**
     * Returns an empty string for ChartStyle.NONE. Otherwise the root sits alone in column 0 and
     * column c holds 2^c slots, filled in pairs from consecutive ancestor numbers that follow the
     * root's own number.
     */
    public String renderChart(final Person person, final ChartStyle style) {

        double boxWidth = 0.0, boxHeight = 0.0;
        switch ( style ) {
            case NONE-> {
                return "";
            }
            case FOUR_GENERATIONS-> {
                generations = 4;
                boxWidth = 28.4;
                boxHeight = 4.6;
            }
            case FIVE_GENERATIONS-> {
                generations = 5;
                boxWidth = 22.3;
                boxHeight = 6.2;
            }
        }

        showPrivate = context.getSettings().getBoolean("Report.General.Show.PrivatePeople");

        final AncestorTree tree = new AncestorTree(person, generations);
        // The column count comes from the tree rather than from the style, and rows and cols are
        // the same value; it is also the number that ends the CSS class.
        final int rows = tree.generationCount();
        final int cols = rows;

        final double horizontalSpacing = 1.6;
        final double verticalSpacing = 2.0;

        // Height of the whole chart: the last column's 2^(cols-1) slots, each one box height plus
        // 1.6 rem. With four columns that is 8 × (1.6 + 4.6) = 49.6 rem; with five, 16 × (1.6 +
        // 6.2) = 124.8 rem.
        final double maxHeight = (int)Math.pow(2, cols - 1) * (horizontalSpacing + boxHeight);
        final StringBuilder sb = new StringBuilder();

        // Internal variables for loops
        final Box total = new Box(boxWidth, boxHeight);
        // Running ancestor number, advanced once per slot so that findNode receives consecutive
        // numbers in top-to-bottom order across all columns.
        BigInteger number = tree.getRoot().getNumber();
        double bracketHeight;
        AncestorTree.AncestorNode node0, node1;
        int slotCount;
        boolean smartLines;
        for ( int c = 0; c < cols; c++ ) {
            slotCount = (int)Math.pow(2, c);
            // Half a slot height of this column, which equals the distance between the centres of
            // the two boxes this one connects to in the next column, so the bracket reaches both;
            // four generations, column 0: 0.5 × 49.6 / 1 = 24.8 rem.
            bracketHeight = 0.5 * maxHeight / slotCount;
            // Every column except the last draws a bracket toward the next column, even for empty
            // slots; the last column only gets an arrow, and only when the person has a parent.
            smartLines = c < cols - 1;
            // Columns step right by box width plus 2.0 rem; with four generations column 2 starts
            // at 2 × 30.4 = 60.8 rem.
            total.setLeft(0.0 + c * (verticalSpacing + boxWidth));
            if ( c == 0 ) {
                node0 = tree.getRoot();
                number = number.add(ONE);
                // The root is centred vertically and lifted 0.8 rem, the same shift used in the
                // other columns; with four generations its top is 0.5 × (49.6 − 4.6) − 0.8 = 21.7
                // rem.
                total.setTop(0.0 + 0.5 * (maxHeight - boxHeight) - 0.8);
                sb.append(renderNode(node0, total, bracketHeight, smartLines));
            }
            else {
                for ( int r = 0; r < slotCount / 2; r++ ) {
                    // A null node is drawn by renderNode as an empty box, so every slot keeps its
                    // position.
                    node0 = tree.findNode(c, number);
                    number = number.add(ONE);
                    node1 = tree.findNode(c, number);
                    number = number.add(ONE);
                    // Each pair occupies slots 2r and 2r+1, and each box is centred in its slot
                    // and lifted 0.8 rem. Four generations, column 1, r = 0: 0.5 × 24.8 − 2.3 −
                    // 0.8 = 9.3 rem, and the second box lands one slot (24.8 rem) lower at 34.1
                    // rem.
                    total.setTop(0.0 + (2 * r + 0.5) * maxHeight / slotCount - 0.5 * boxHeight - 0.8);
                    // The shared Box is rendered right after each setTop, because the next setTop
                    // overwrites its position.
                    sb.append(renderNode(node0, total, bracketHeight, smartLines));
                    total.setTop(0.0 + (2 * r + 0.5) * maxHeight / slotCount - 0.5 * boxHeight - 0.8
                        + maxHeight / slotCount);
                    sb.append(renderNode(node1, total, bracketHeight, smartLines));
                }
            }
        }
        // rows is passed as the generation count that ends the CSS class name, such as chart-A-4.
        final ChartBlock result = new ChartBlock(style, rows, sb.toString());
        return "<div class=\"{NAME}\">\n{DATA}\n</div>"
            .replace("{NAME}", result.getCssClass())
            .replace("{DATA}", result.getHtml());

    }

    /**
     * Returns the box markup and a newline, then either a bracket connector or, in the last
     * column, an arrow when the person has a parent. Both kinds of line start at the box's right
     * edge and vertical centre.
     */
    private String renderNode(final AncestorTree.AncestorNode node, final Box box, final double bracketHeight, final boolean smartLines) {

        String result;

        if ( node != null ) {
            result = personNode(node.getPerson(), box);
        }
        else {
            result = emptyNode(box);
        }
        result += Formatter.NEWLINE;

        final double containerX = box.getLeft() + box.getWidth();
        final double containerY = box.getTop() + 0.5 * box.getHeight();
        if ( smartLines ) {
            result += connector(containerX, containerY, bracketHeight) + Formatter.NEWLINE;
        }
        else if ( node != null && node.getPerson().hasParent() ) {
            result += arrowConnector(containerX, containerY) + Formatter.NEWLINE;
        }

        return result;

    }

    /**
     * Name label, plus a second lifespan line when PersonLifespan yields one for the report date
     * format.
     */
    private String personLabel(final Person person) {

        final PersonName name = person.getName();
        String result = nameLabel(name);
        final PersonLifespan lifespan = PersonLifespan.fromPerson(person, DateFormatKind.REPORT);
        if ( lifespan != null ) {
            result +=
                "<br><span class=\"lifespan\">{DATA}</span>"
                    .replace("{DATA}", lifespan.getPeriod());
        }
        return result;

    }

    /**
     * Four-generation charts use one line: the initials form when a surname exists, otherwise the
     * full name. Five-generation charts use two lines: short name and patronymic, then a <br> and
     * the surname, which may be empty. Name text is HTML-escaped; the inserted <br> is not.
     */
    private String nameLabel(final PersonName name) {

        String result;

        if ( generations == 4 ) {
            if ( !name.getFullSurname().isEmpty() ) {
                result = Formatter.escapeHtml(name.getInitialsName());
            }
            else {
                result = Formatter.escapeHtml(name.getFullName());
            }
        }
        else {
            result = name.getShortName();
            if ( !name.getPatronymic().isEmpty() ) {
                result += " " + name.getPatronymic();
            }
            result = Formatter.escapeHtml(result) + "<br>";
            if ( !name.getFullSurname().isEmpty() ) {
                result += Formatter.escapeHtml(name.getFullSurname());
            }
        }

        return result;

    }

    /**
     * A person is shown with label, tooltip and a link to their person page when private people
     * are allowed or the person is public. Anyone else becomes an unlinked box with the translated
     * private-person text. In both cases {STYLE} is filled last with the box's position and size.
     */
    private String personNode(final Person person, final Box box) {

        String html;

        if ( showPrivate || person.isPublic() ) {
            final String node =
                "<a href=\"../{HTML}\">\n" +
                "<div class=\"pedigree-node atm-tooltip\" {STYLE}>\n" +
                "<div class=\"node-text\">{DATA}</div>\n" +
                "<span class=\"tooltip-text tip-long\">{TOOL_TIP}</span>\n" +
                "</div>\n" +
                "</a>";
            // The person page path, which ReportType builds under Persons/, is prefixed with ../
            // to step out of the chart page's own folder.
            html = node
                .replace("{HTML}", ReportType.PERSON_PAGE.getPath(person))
                .replace("{DATA}", personLabel(person))
                .replace("{TOOL_TIP}", personLinks.getTooltipText(person));
        }
        else {
            String label =
                "<a>\n" +
                    "<div class=\"pedigree-node atm-tooltip\" {STYLE}>\n" +
                    "<div class=\"node-text\">{DATA}</div>\n" +
                    "</div>\n" +
                    "</a>";
            if ( generations == 4 ) {
                label = label.replace("{DATA}", Texts.format("Text|PrivatePerson"));
            }
            else {
                // Compensate for name text not included.
                label = label.replace("{DATA}", "<br>" + Texts.format("Text|PrivatePerson"));
            }
            html = label;
        }
        return html.replace("{STYLE}", boxStyle(box));

    }

    /**
     * Placeholder with the same position and size as a person box, used for null nodes.
     */
    private static String emptyNode(final Box box) {

        return "<div class=\"empty-node\" {STYLE}></div>"
            .replace("{STYLE}", boxStyle(box));

    }

    /**
     * A zero-height box lineWidth rem wide that starts at the given point; it is drawn through the
     * sideways class.
     */
    private static String sidewaysLine(
        final double containerX, final double containerY, final double lineWidth) {

        final Box box = new Box(containerX, containerY, lineWidth, 0.0);
        return "<div class=\"sideways\" {STYLE}></div>"
            .replace("{STYLE}", boxStyle(box));

    }

    /**
     * A 1 rem horizontal stub from the box edge, then a vertical bracket of bracketHeight centred
     * on the same y where the stub ends.
     */
    private static String connector(
        final double containerX, final double containerY, final double bracketHeight) {

        return sidewaysLine(containerX, containerY, 1.0)
            + bracket(containerX + 1.0, containerY, bracketHeight);

    }

    private static String bracket(
        final double containerX, final double containerY, final double bracketHeight) {

        // The top is raised by half the height so the bracket is centred on containerY. For the
        // four-generation root, centre 24.0 and height 24.8 span 11.6 to 36.4 rem, exactly the
        // centres of the two column-1 boxes.
        final Box box = new Box(
            containerX, containerY - 0.5 * bracketHeight, 1.0, bracketHeight);
        return "<div class=\"bracket\" {STYLE}></div>"
            .replace("{STYLE}", boxStyle(box));

    }

    /**
     * A 1 rem stub plus an arrow placed 0.5 rem right of the box edge and 0.9 rem above its centre
     * line.
     */
    private static String arrowConnector(
        final double containerX, final double containerY) {

        return sidewaysLine(containerX, containerY, 1.0)
            + arrow(containerX + 0.5, containerY - 0.9);

    }

    private static String arrow(final double offsetX, final double offsetY) {

        return "<div class=\"arrow-right\" {STYLE}></div>"
            .replace("{STYLE}", positionStyle(offsetX, offsetY));

    }

    /**
     * Builds the inline style attribute that replaces {STYLE}, with all four values in rem.
     */
    private static String boxStyle(final Box box) {

        return "style=\"left: {LEFT}rem; top: {TOP}rem; width: {WIDTH}rem; height: {HEIGHT}rem;\""
            .replace("{LEFT}", remFormatter.format(box.getLeft()))
            .replace("{TOP}", remFormatter.format(box.getTop()))
            .replace("{WIDTH}", remFormatter.format(box.getWidth()))
            .replace("{HEIGHT}", remFormatter.format(box.getHeight()));

    }

    /**
     * Like boxStyle but with position only, leaving the size to the CSS class.
     */
    private static String positionStyle(final double px1, final double px2) {

        return "style=\"left: {LEFT}rem; top: {TOP}rem;\""
            .replace("{LEFT}", remFormatter.format(px1))
            .replace("{TOP}", remFormatter.format(px2));

    }

    /**
     * Holds the finished markup together with the style and generation count that pick its CSS
     * class.
     */
    private static class ChartBlock {

        private final ChartStyle style;
        private final int generations;
        private final String html;

        ChartBlock(final ChartStyle style, final int generations, final String html) {
            this.style = style;
            this.generations = generations;
            this.html = html;
        }

        /**
         * FOUR_GENERATIONS maps to the chart-A- prefix and every other style to chart-B-, followed
         * by the generation count, e.g. hscroll chart-position chart-B-5.
         */
        public String getCssClass() {
            final String root;
            if ( style == ChartStyle.FOUR_GENERATIONS ) {
                root = "hscroll chart-position chart-A-";
            }
            else {
                root = "hscroll chart-position chart-B-";
            }
            return root + generations;
        }

        public String getHtml() {
            return html;
        }

    }

    /**
     * A mutable position with a fixed size; renderChart reuses one instance for all boxes, while
     * the line helpers create their own.
     */
    private static class Box {

        private double left, top;
        private final double width, height;

        Box(final double left, final double top, final double width, final double height) {
            this.left = left;
            this.top = top;
            this.width = width;
            this.height = height;
        }

        public Box(final double width, final double height) {
            this(0.0, 0.0, width, height);
        }

        public double getLeft() {
            return left;
        }

        public void setLeft(final double left) {
            this.left = left;
        }

        public double getTop() {
            return top;
        }

        public void setTop(final double top) {
            this.top = top;
        }

        public double getWidth() {
            return width;
        }

        public double getHeight() {
            return height;
        }

    }

}
