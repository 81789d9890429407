/*
 * Displays a DiagramTree as a scrollable diagram of boxes and connecting lines, and saves it as a
 * PNG image. setTree passes the tree to an interactive panel, sizes the panel and shows the dialog
 * without blocking. Hovering highlights the box under the mouse, and releasing the mouse over a
 * box selects that box's person in the main window. Saving builds a separate panel that only
 * paints, renders it into a BufferedImage and adds a frame. Box sizes are held in static fields
 * that both panels share, and connector segments are computed per chain before painting.
 */
package nl.oblano.atm.dialogs;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.oblano.application.gui.Dialogs;
import nl.oblano.application.gui.ScrollPaneHelper;
import nl.oblano.application.swing.components.ButtonBar;
import nl.oblano.application.swing.components.CanvasPanel;
import nl.oblano.application.swing.components.ChooserPanelBase;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.chooser.PngChooser;
import nl.oblano.atm.data.general.DiagramBox;
import nl.oblano.atm.data.general.DiagramChain;
import nl.oblano.atm.data.general.DiagramTree;
import nl.oblano.text.TextKeys;
import nl.oblano.util.FileTypes;

/**
 * This class implements the Family Tree dialog.
 *
 */

public final class TreeDiagramDialog extends BaseDialog {

    /**
     * Hints shared by every paint: quality alpha interpolation, rendering and colour rendering,
     * with antialiasing turned off.
     */
    private static final RenderingHints renderHints =
            new RenderingHints(
                    RenderingHints.KEY_ALPHA_INTERPOLATION,
                    RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
    static {
        renderHints.add(
                new RenderingHints(
                        RenderingHints.KEY_RENDERING,
                        RenderingHints.VALUE_RENDER_QUALITY));
        renderHints.add(
                new RenderingHints(
                        RenderingHints.KEY_COLOR_RENDERING,
                        RenderingHints.VALUE_COLOR_RENDER_QUALITY));
        renderHints.add(
                new RenderingHints(
                        RenderingHints.KEY_ANTIALIASING,
                        RenderingHints.VALUE_ANTIALIAS_OFF));
    }


    private final TreeDiagramPanel panel;
    /**
     * Created on the first save and reused for later saves.
     */
    private PngChooser fileChooser;

    /**
     * The tree last passed to setTree; saving renders from this tree.
     */
    private DiagramTree tree;


    public TreeDiagramDialog(final MainWindow owner) {

        super(owner);

        this.setResizable(true);
        // Non-modal, so setTree returns while the dialog is open and the main window, whose person
        // selection clicks change, stays usable.
        this.setModal(false);

        this.panel = new TreeDiagramPanel(owner);

        final ChooserPanelBase treePanel = new ChooserPanelBase();
        treePanel.add(ScrollPaneHelper.createScrollPane(this.panel));

        this.setApplyText(TextKeys.keyOf("Button|Save"));
        this.setCancelText(TextKeys.keyOf("Button|Close"));
        final ButtonBar buttonBar = new ButtonBar(this.getOkButton(), this.getCancelButton());

        this.add(treePanel, BorderLayout.CENTER);
        this.add(buttonBar, BorderLayout.SOUTH);

        this.setMinimumSize(new Dimension(510, 420));
    }


    public void setTree(final DiagramTree tree) {
        this.tree = tree;
        // The panel rebuilds its connectors and preferred size here; setSize then applies the
        // newly computed preferred size at once.
        this.panel.setTree(tree);
        this.panel.repaint();
        this.panel.setSize(this.panel.getPreferredSize());
        this.setVisible(true);
    }


    @Override
    protected void accept() {

        if (this.fileChooser == null) {
            this.fileChooser = new PngChooser(this.getAtmWindow());
        }

        final File selectedFile = this.fileChooser.choosePngFile();
        // A null file means the chooser was cancelled, and nothing is written.
        if (selectedFile == null) {
            return;
        }

        try {
            // Rendered from a fresh panel whose hover point is null, so hover highlighting does
            // not appear in the image. Highlighted box borders do appear.
            final BufferedImage image = createTreeImage(this.tree);
            FileTypes.writeImage(image, "png", selectedFile);
            this.getAtmWindow().getFileStore().put("ImageFile", selectedFile);
            Dialogs.showInformation(this, TextKeys.keyOf("Msg|ImageSaved"));
        }
        catch (final Exception e) {
            // Any failure, including one while writing the file, is reported with one general
            // message; the exception itself is not shown.
            Dialogs.showError(this, TextKeys.keyOf("Msg|FailedToSaveImage"));
        }
    }


    private static BufferedImage createTreeImage(final DiagramTree tree) {

        // This constructor sets no owner and no mouse handling, so the panel is used only for
        // painting. Its updateMetrics call also rewrites the static box sizes from this panel's
        // font metrics.
        final TreeDiagramPanel panel = new TreeDiagramPanel();
        panel.setTree(tree);
        panel.setSize(panel.getPreferredSize());

        final Dimension size = panel.getPreferredSize();
        final BufferedImage image = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_RGB);
        final Graphics2D g = image.createGraphics();
        g.setFont(panel.getFont());
        // paintComponent is called directly on the image graphics. The panel's font is set on the
        // graphics first so the text is drawn in the font the metrics were measured with.
        panel.paintComponent(g);
        // The frame is drawn last so it lies over the edges of the painted tree.
        panel.paintFrame(g, size);
        g.dispose();

        return image;
    }


    private static class TreeDiagramPanel extends CanvasPanel {

        private static final Color selectedBorderColor = new Color(102, 0, 255);
        private static final Color borderColor = new Color(175, 192, 212);
        private static final Color backgroundColor = Color.white;
        private static final Color textColor = Color.black;
        private static final Color highlightFill = new Color(255, 255, 175);
        private static final Color outlineColor = Color.black;

        /**
         * Boxes are outlined with the thick stroke and connectors with the thin one. A stroke is
         * centred on the box edge, and the fill painted afterwards covers its inner half.
         */
        private static final Stroke thickStroke = new BasicStroke(4f);
        private static final Stroke thinStroke = new BasicStroke(2f);


        /**
         * Static, so every panel shares one geometry, set by whichever instance last ran
         * updateMetrics. The static helpers below read these values for box bounds, columns and
         * rows.
         */
        private static int boxWidth;
        private static int boxHeight;
        private static int charWidth;

        /**
         * Connector segments per chain, filled by rebuildLayout. paintComponent looks up every
         * chain of the tree in this map.
         */
        private final Map<DiagramChain, List<Segment>> segmentsByChain = new HashMap<>();
        private DiagramTree tree;
        private MainWindow app;
        /**
         * Last mouse position over the panel, or null; the box that contains it is filled with the
         * highlight colour.
         */
        private Point hoverPoint;
        private FontMetrics metrics;


        /**
         * This panel computes its metrics here; its box sizes may later change through updateUI
         * or another instance.
         */
        TreeDiagramPanel(final MainWindow owner) {

            super();

            this.app = owner;
            this.updateMetrics();

            // One handler serves both listeners: a mouse release becomes a click, and mouse
            // movement sets the hover point.
            final MouseHandler mouseHandler = new MouseHandler();
            this.addMouseListener(mouseHandler);
            this.addMouseMotionListener(mouseHandler);
        }


        TreeDiagramPanel() {
            // Only painting is set up here; without listeners, no clicks or hover events reach
            // this instance.
            this.updateMetrics();
        }


        /**
         * After a look-and-feel change the font can differ, so metrics, connectors and preferred
         * size are rebuilt, in that order. If updateUI runs from the superclass constructor, field
         * initializers have not run yet and segmentsByChain is still null; the check skips the
         * rebuild in that case.
         */
        @Override
        public void updateUI() {
            super.updateUI();
            if (this.segmentsByChain != null) {
                // Cleared because box positions can move when the metrics change.
                this.hoverPoint = null;
                this.updateMetrics();
                this.rebuildLayout();
                this.repaint();
            }
        }


        @Override
        public void paintComponent(final Graphics graphics) {

            final Graphics2D g = (Graphics2D)graphics;
            // The hints are set before the superclass paint, so that painting uses them too.
            g.setRenderingHints(renderHints);
            super.paintComponent(graphics);

            g.setPaint(borderColor);
            g.setStroke(thinStroke);
            for (final DiagramChain chain : this.tree.getChains()) {
                // Every chain of the tree needs an entry in segmentsByChain. rebuildLayout creates
                // them, even an empty list for chains that are not drawn.
                for (final Segment segment : this.segmentsByChain.get(chain)) {
                    g.draw(new Line2D.Double(segment.x1, segment.y1, segment.x2, segment.y2));
                    // Draw a cross above horizontal links.
                    if (chain.getType() == DiagramChain.Type.HORIZONTAL) {
                        // The cross sits at the segment's midpoint, 10 pixels above its start y,
                        // with arms reaching 3 pixels each way. For example, a segment from
                        // (100,80) to (300,80) gets a cross centred at (200,70).
                        final double x = (segment.x1 + segment.x2) / 2.0;
                        final double y = segment.y1 - 10;
                        final double c = 3.0;
                        g.setPaint(textColor);
                        g.draw(new Line2D.Double(x - c, y + c, x + c, y - c));
                        g.draw(new Line2D.Double(x - c, y - c, x + c, y + c));
                        // Restores the connector colour for the next segment.
                        g.setPaint(borderColor);
                    }
                }
            }

            for (final DiagramBox box : this.tree.getBoxes()) {
                // Recomputed on each paint from the box's row and column, the same way
                // buildConnectors and handleClick compute it, so drawing, connector lines and hit
                // tests agree.
                final Rectangle2D.Double boxBounds = boxBounds(box, this.tree.getOrientation());
                if (box.isHighlighted()) {
                    g.setPaint(selectedBorderColor);
                }
                else {
                    g.setPaint(borderColor);
                }
                g.setStroke(thickStroke);
                g.draw(boxBounds);
                if (this.hoverPoint != null && boxBounds.contains(this.hoverPoint)) {
                    g.setPaint(highlightFill);
                }
                else {
                    g.setPaint(backgroundColor);
                }
                g.fill(boxBounds);
                g.setPaint(textColor);
                int lineNumber = 1;
                // Text gets one character width of padding on each side. For example, with
                // charWidth 8 and a box width of 226, each line may take up to 210 pixels.
                final int maxWidth = (int)boxBounds.width - (2 * charWidth);
                for (final String line : box.getLines()) {
                    final String text = truncateText(line, this.metrics, maxWidth);
                    // The text is centred within the padded width and then shifted right by the
                    // left padding.
                    final int x = (int)boxBounds.x + centerOffset(text, this.metrics, maxWidth) + charWidth;
                    // y is a baseline: line n sits n font heights below the box top, so the first
                    // line's baseline is one height down.
                    final int y = (int)boxBounds.y + lineNumber++ * this.metrics.getHeight();
                    g.drawString(text, x, y);
                }
            }
        }


        /**
         * Draws a frame around the tree.
         */
        public void paintFrame(final Graphics graphics, final Dimension size) {
            final Graphics2D g = (Graphics2D)graphics;
            g.setPaint(outlineColor);
            g.setStroke(thinStroke);
            g.drawRect(0, 0, size.width, size.height);
        }

        /**
         * Sets the tree to be drawn and rebuilds its connectors.
         */
        public void setTree(final DiagramTree tree) {
            this.tree = tree;
            this.rebuildLayout();
        }


        private void updateMetrics() {
            // The width of 'X' sets the padding. The box width is thirty widths of 'x' plus
            // padding on both sides, and the box height is three line heights plus one 'X' width.
            // For example, with 'X' 8, 'x' 7 and line height 16, boxes are 226 by 56.
            this.metrics = this.getFontMetrics(this.getFont());
            charWidth = this.metrics.charWidth('X');
            boxWidth = (30 * this.metrics.charWidth('x')) + (2 * charWidth);
            boxHeight = (3 * this.metrics.getHeight()) + charWidth;
        }


        private void rebuildLayout() {
            // Cleared first so that chains of a previous tree do not remain.
            this.segmentsByChain.clear();
            // With no tree yet, the preferred size is left as it was.
            if (this.tree == null) {
                return;
            }
            for (final DiagramChain chain : this.tree.getChains()) {
                final List<Segment> connectors = buildConnectors(chain, this.tree.getOrientation());
                this.segmentsByChain.put(chain, connectors);
            }
            // The preferred size follows the tree's row and column counts; the callers in this
            // file then apply it with setSize.
            this.setPreferredSize(computeSize(this.tree));
        }


        private void setHoverPoint(final Point point) {
            this.hoverPoint = point;
            this.repaint();
        }


        private void handleClick(final Point point) {
            // Boxes are tested in tree order, and only the first box containing the point selects
            // its person. A release outside every box does nothing.
            for (final DiagramBox box : this.tree.getBoxes()) {
                final Rectangle2D.Double boxBounds = boxBounds(box, this.tree.getOrientation());
                if (boxBounds.contains(point)) {
                    this.app.selectPerson(box.getPerson());
                    break;
                }
            }
        }


        private static Rectangle2D.Double boxBounds(final DiagramBox box, final DiagramTree.Orientation orientation) {
            // A 20 pixel margin comes before the first row and column. For example, with a column
            // width of 256, a box in column 2 starts at x = 20 + 512 = 532.
            final int x = 20 + box.getColumn() * columnWidth(orientation);
            final int y = 20 + box.getRow() * rowHeight(orientation);
            return new Rectangle2D.Double(x, y, boxWidth, boxHeight);
        }


        private static List<Segment> buildConnectors(final DiagramChain chain, final DiagramTree.Orientation orientation) {

            // Nothing is drawn for unlinked or diagonal chains.
            if (chain.getType() == DiagramChain.Type.NONE || chain.getType() == DiagramChain.Type.DIAGONAL) {
                return Collections.emptyList();
            }

            // Determine the bounds of the boxes that are linked.
            final Rectangle2D.Double fromBounds = boxBounds(chain.getFromBox(), orientation);
            final Rectangle2D.Double toBounds = boxBounds(chain.getToBox(), orientation);
            // A straight chain becomes one segment from centre to centre; the boxes, drawn
            // afterwards, cover the parts of the line inside them.
            if (chain.getType() == DiagramChain.Type.HORIZONTAL || chain.getType() == DiagramChain.Type.VERTICAL) {
                return Collections.singletonList(new Segment(
                        fromBounds.getCenterX(), fromBounds.getCenterY(),
                        toBounds.getCenterX(), toBounds.getCenterY()));
            }

            // Any chain type not handled below also returns this empty list.
            final List<Segment> result = new ArrayList<>();
            if (chain.getType() == DiagramChain.Type.HORIZONTAL_VERTICAL_HORIZONTAL
                    || chain.getType() == DiagramChain.Type.VERTICAL_HORIZONTAL_VERTICAL) {
                // Determine the sorted and actual lines and middle.
                final int minimumCoordinate;
                final int maximumCoordinate;
                boolean reversed = false;
                // The x centres are sorted into a minimum and a maximum, and reversed records
                // whether the from box is the one on the right.
                if (fromBounds.getCenterX() < toBounds.getCenterX()) {
                    minimumCoordinate = (int) fromBounds.getCenterX();
                    maximumCoordinate = (int) toBounds.getCenterX();
                }
                else {
                    reversed = true;
                    minimumCoordinate = (int) toBounds.getCenterX();
                    maximumCoordinate = (int) fromBounds.getCenterX();
                }
                // horizontalReversed is true when the left box also has the smaller y. Across all
                // four cases, the first y ends up as the left box's centre y and the last y as the
                // right box's centre y.
                boolean horizontalReversed = false;
                final int minimumHorizontalCoordinate;
                final int maximumHorizontalCoordinate;
                if (fromBounds.getCenterY() < toBounds.getCenterY()) {
                    minimumHorizontalCoordinate = (int) fromBounds.getCenterY();
                    maximumHorizontalCoordinate = (int) toBounds.getCenterY();
                    if (!reversed) {
                        horizontalReversed = true;
                    }
                }
                else {
                    minimumHorizontalCoordinate = (int) toBounds.getCenterY();
                    maximumHorizontalCoordinate = (int) fromBounds.getCenterY();
                    if (reversed) {
                        horizontalReversed = true;
                    }
                }
                final int firstHorizontalCoordinate;
                final int lastHorizontalCoordinate;
                if (!horizontalReversed) {
                    firstHorizontalCoordinate = maximumHorizontalCoordinate;
                    lastHorizontalCoordinate = minimumHorizontalCoordinate;
                }
                else {
                    firstHorizontalCoordinate = minimumHorizontalCoordinate;
                    lastHorizontalCoordinate = maximumHorizontalCoordinate;
                }
                // The path runs from the left centre across to the middle x, then vertically to
                // the right box's y, then across to the right centre. For example, centres
                // (100,50) and (400,150) give segments (100,50)-(250,50), (250,50)-(250,150) and
                // (250,150)-(400,150).
                if (chain.getType() == DiagramChain.Type.HORIZONTAL_VERTICAL_HORIZONTAL) {
                    final int verticalMiddle = (int) ((fromBounds.getCenterX() + toBounds.getCenterX()) / 2.0);
                    result.add(new Segment(minimumCoordinate, firstHorizontalCoordinate, verticalMiddle, firstHorizontalCoordinate));
                    result.add(new Segment(verticalMiddle, firstHorizontalCoordinate, verticalMiddle, lastHorizontalCoordinate));
                    result.add(new Segment(verticalMiddle, lastHorizontalCoordinate, maximumCoordinate, lastHorizontalCoordinate));
                }
                else {
                    // The path runs down or up from the left centre to the middle y, across to the
                    // right box's x, then to the right centre. For example, centres (100,50) and
                    // (400,150) give (100,50)-(100,100), (100,100)-(400,100) and
                    // (400,100)-(400,150).
                    final int horizontalMiddle = (int) ((fromBounds.getCenterY() + toBounds.getCenterY()) / 2.0);
                    result.add(new Segment(minimumCoordinate, firstHorizontalCoordinate, minimumCoordinate, horizontalMiddle));
                    result.add(new Segment(minimumCoordinate, horizontalMiddle, maximumCoordinate, horizontalMiddle));
                    result.add(new Segment(maximumCoordinate, horizontalMiddle, maximumCoordinate, lastHorizontalCoordinate));
                }
            }

            return result;
        }


        private static int columnWidth(final DiagramTree.Orientation orientation) {
            // A column is a box width plus margin, halved for vertical trees, where two column
            // steps make one box plus margin. For example, boxWidth 226 gives 236/2 = 118 for
            // vertical trees and 256 otherwise.
            final int result = boxWidth + horizontalMargin(orientation);
            if (orientation == DiagramTree.Orientation.VERTICAL_TREE) {
                return result / 2;
            }
            else {
                return result;
            }
        }


        private static int horizontalMargin(final DiagramTree.Orientation orientation) {
            if (orientation == DiagramTree.Orientation.VERTICAL_TREE) {
                return 10;
            }
            else {
                return 30;
            }
        }


        private static int rowHeight(final DiagramTree.Orientation orientation) {
            // Mirrors columnWidth, but halved for horizontal trees. For example, boxHeight 56
            // gives 66/2 = 33 for horizontal trees and 86 otherwise.
            final int result = boxHeight + verticalMargin(orientation);
            if (orientation == DiagramTree.Orientation.HORIZONTAL_TREE) {
                return result / 2;
            }
            else {
                return result;
            }
        }


        private static int verticalMargin(final DiagramTree.Orientation orientation) {
            if (orientation == DiagramTree.Orientation.HORIZONTAL_TREE) {
                return 10;
            }
            else {
                return 30;
            }
        }


        private static int centerOffset(final String text, final FontMetrics metrics, final int maxWidth) {
            // Half of the unused width; integer division drops an odd pixel.
            return (maxWidth - metrics.stringWidth(text)) / 2;
        }


        private static String truncateText(final String text, final FontMetrics metrics, final int maxWidth) {
            String result = text;
            // Text that fits is returned unchanged. Otherwise two characters at a time are removed
            // from the end until the text plus "..." fits or the text is used up, and then "..."
            // is appended.
            if (metrics.stringWidth(result) > maxWidth) {
                while ((metrics.stringWidth(result + "...") > maxWidth) && result.length() > 0) {
                    result = result.substring(0, result.length() - 2);
                }
                result += "...";
            }
            return result;
        }


        public static Dimension computeSize(final DiagramTree tree) {
            final DiagramTree.Orientation orientation = tree.getOrientation();
            // The width is all columns minus the trailing margin, plus 20 on each side. Vertical
            // trees add one more column step because a box spans two half-width steps. For
            // example, 4 columns of 256 give 1024 - 30 + 40 = 1034.
            int width = (tree.getColumnCount() * columnWidth(orientation)) - horizontalMargin(orientation) + 40;
            if (orientation == DiagramTree.Orientation.VERTICAL_TREE) {
                width += columnWidth(orientation);
            }
            // Height mirrors width: horizontal trees add one row step because a box there reaches
            // into the next half-height row.
            int height = (tree.getRowCount() * rowHeight(orientation) - verticalMargin(orientation)) + 40;
            if (orientation == DiagramTree.Orientation.HORIZONTAL_TREE) {
                height += rowHeight(orientation);
            }
            return new Dimension(width, height);
        }


        /**
         * A straight line from (x1,y1) to (x2,y2) in panel coordinates.
         */
        private static class Segment {

            final double x1;
            final double x2;
            final double y1;
            final double y2;

            Segment(final double x1, final double y1, final double x2, final double y2) {
                this.x1 = x1;
                this.y1 = y1;
                this.x2 = x2;
                this.y2 = y2;
            }
        }


        private class MouseHandler extends MouseAdapter {

            @Override
            public void mouseReleased(final MouseEvent event) {
                // Uses the release rather than mouseClicked, which Swing does not fire when the
                // mouse moves between press and release.
                handleClick(event.getPoint());
            }


            @Override
            public void mouseMoved(final MouseEvent event) {
                // Each mouse movement repaints the whole panel.
                setHoverPoint(event.getPoint());
            }
        }
    }
}
