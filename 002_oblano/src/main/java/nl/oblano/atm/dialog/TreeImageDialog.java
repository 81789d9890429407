/*
 * Shows a tree of person boxes and the links between them in a resizable, non-modal dialog, and
 * saves the same drawing as a PNG file. setTree gives the TreeData to an on-screen panel, which
 * works out line segments for each link and its own preferred size from font-based box measures,
 * then shows the dialog. Saving builds a second panel for the same tree that has no mouse
 * handling, paints it into a BufferedImage and draws a frame on top. Box width, box height and
 * character gap are static, so every panel shares them and each metrics update overwrites them.
 * Moving the mouse highlights the box under it, and releasing the button over a box asks the main
 * window to show that box's person.
 */
package nl.oblano.atm.dialog;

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

import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.general.TreeBox;
import nl.oblano.atm.data.general.TreeData;
import nl.oblano.atm.data.general.TreeLink;
import nl.oblano.atm.filechooser.PngSaveChooser;
import nl.oblano.application.ui.Borders;
import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.application.widgets.BorderedPanel;
import nl.oblano.application.swing.components.ButtonPanel;
import nl.oblano.application.widgets.ScrollablePanel;
import nl.oblano.messages.Literals;
import nl.oblano.util.ImageUtils;

/**
 * Dialog for displaying a family tree image.
 */
@SuppressWarnings("LawOfDemeter")
public final class TreeImageDialog extends AtmDialog {

    /** RenderingHints for the tree image. */
    private static final RenderingHints qualityHints;

    /** Tree panel. */
    private final TreePanel treePanel;

    /** File chooser for image files. */
    private PngSaveChooser imageFileChooser;

    /** Tree for which an image will be generated. */
    private TreeData tree;


    static {
        // Built once and applied on every paintComponent call: quality is preferred for rendering,
        // colour and alpha interpolation, while antialiasing stays off.
        qualityHints = new RenderingHints(
                RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
        qualityHints.add(new RenderingHints(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY));
        qualityHints.add(new RenderingHints(
                RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY));
        qualityHints.add(new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF));
    }


    /**
     * Constructs a new dialog.
     * @param window the parent window
     */
    public TreeImageDialog(final MainWindow window) {
        super(window);
        setResizable(true);
        // Non-modal, so the main window stays usable while the tree is open, and box clicks routed
        // to app.showPerson take effect there.
        setModal(false);

        // create interface components
        treePanel = new TreePanel(window);
        // The tree panel sits in a scroll pane, so a tree larger than the dialog can be scrolled;
        // its extent comes from the preferred size set in rebuildLayout.
        final BorderedPanel content = new BorderedPanel();
        content.add(Borders.wrapInScrollPane(treePanel));
        setOkText(Literals.literal("Button|Save"));
        setCancelText(Literals.literal("Button|Close"));
        final ButtonPanel buttonBar = new ButtonPanel(getOkButton(), getCancelButton());

        // layout components
        add(content, BorderLayout.CENTER);
        add(buttonBar, BorderLayout.SOUTH);

        // Fixed floor for resizing; the dialog is never packed, so this also governs its size at
        // first display.
        setMinimumSize(new Dimension(510, 420));
    }

    /**
     * Sets the tree for which an image will be generated.
     * @param tree the tree
     */
    public void setTree(final TreeData tree) {
        this.tree = tree;
        // Setting the tree rebuilds the link segments and the preferred size before the repaint
        // and resize that follow.
        treePanel.setTree(tree);
        treePanel.repaint();
        // The size is forced to the new preferred size so the scroll pane sees the new extent at
        // once, not only after the next layout pass.
        treePanel.setSize(treePanel.getPreferredSize());
        // Showing the dialog is part of this call, so callers only need setTree.
        setVisible(true);
    }

    /**
     * Saves the image.
     */
    @Override
    protected void saveData() {
        // Created on the first save and reused on later saves.
        if (imageFileChooser == null) {
            imageFileChooser = new PngSaveChooser(getApp());
        }
        final File imageFile = imageFileChooser.chooseFile();
        // No file chosen ends the save with nothing written and no message.
        if (imageFile == null) {
            return;
        }
        try {
            // Renders a fresh image from the stored tree, not from the visible panel, so the
            // yellow hover fill never appears in the file.
            ImageUtils.write(renderImage(tree), "png", imageFile);
            // Records the folder of the saved file under the key "ImageFile".
            getApp().getRecentFiles().setFolder("ImageFile", imageFile);
            MessageDialogs.showInformation(this, Literals.literal("Msg|ImageSaved"));
        } catch (final Exception e) {
            // Any failure shows only a generic error message; the exception detail is not shown.
            MessageDialogs.showError(this, Literals.literal("Msg|FailedToSaveImage"));
        }
    }

    // создание изображения дерева
    private static BufferedImage renderImage(final TreeData tree) {
        // The no-argument panel has no mouse listeners and no application reference, and its
        // constructor recomputes the shared static box measures from its own font.
        final TreePanel treePanel = new TreePanel();
        treePanel.setTree(tree);
        // The panel is never placed in a window, so it is sized by hand before painting.
        treePanel.setSize(treePanel.getPreferredSize());
        final Dimension imageSize = treePanel.getPreferredSize();
        // TYPE_INT_RGB has no alpha channel, so the image is opaque.
        final BufferedImage image = new BufferedImage(
                imageSize.width, imageSize.height, BufferedImage.TYPE_INT_RGB);
        final Graphics2D g2 = image.createGraphics();
        // Text width is measured with the panel's FontMetrics but drawn with the Graphics2D font,
        // so both must be the same font for ellipsizing and centring to match.
        g2.setFont(treePanel.getFont());
        // Painted directly, with no component hierarchy; the frame is drawn afterwards so it lies
        // on top of the tree.
        treePanel.paintComponent(g2);
        treePanel.drawFrame(g2, imageSize);
        g2.dispose();
        return image;
    }



    /**
     * Lays boxes out on a grid of slots whose width and height depend on the tree's orientation,
     * with a 20 px margin round the grid.
     */
    private static class TreePanel extends ScrollablePanel {

        /** Color of the border of a selected box */
        private static final Color selectedBorderColor = new Color(102, 0, 255);
        /** Color of the border of a box or a link. */
        private static final Color borderColor = new Color(175, 192, 212);
        /** Background color of a box. */
        private static final Color boxFillColor = Color.white;
        /** Text color. */
        private static final Color textColor = Color.black;
        /** Highlight color of a box. */
        private static final Color hoverFillColor = new Color(255, 255, 175);
        /** Line color. */
        private static final Color lineColor = Color.black;
        /** Stroke for thick border. */
        private static final Stroke thickStroke = new BasicStroke(4.0f);
        /** Stroke for thin border. */
        private static final Stroke thinStroke = new BasicStroke(2.0f);

        /** Width of a character gap. */
        private static int charGap;
        /** Height of the box. */
        private static int boxHeight;
        /** Width of the box. */
        private static int boxWidth;

        /** The tree data. */
        private TreeData tree;

        // связи между окошками дерева
        private final Map<TreeLink, List<Segment>> segmentsByLink = new HashMap<>();

        /** The application. */
        private MainWindow app;
        /** The point over which the mouse hovers. */
        private Point hoverPoint;

        /**
         * Set by updateMetrics and used in paintComponent to ellipsize, centre and place each text
         * line.
         */
        private FontMetrics fontMetrics;


        /**
         * Off-screen variant used only by renderImage; without listeners, handleClick is never
         * reached, so the null app is not used.
         */
        TreePanel() {
            updateMetrics();
        }

        TreePanel(final MainWindow app) {
            // Metrics must be set before the tree is laid out, because slot and box sizes are read
            // from the static fields.
            updateMetrics();
            this.app = app;
            final TreeMouseHandler mouseHandler = new TreeMouseHandler();
            // The same handler is registered for button and motion events, so it gets both the
            // release and the move callbacks.
            addMouseListener(mouseHandler);
            addMouseMotionListener(mouseHandler);
        }

        /**
         * Updates the UI.
         */
        @Override
        public void updateUI() {
            super.updateUI();
            // segmentsByLink is final and set where it is declared, so it can only be null while a
            // superclass constructor runs before the field initializers. The layout work is
            // skipped in that case.
            if (segmentsByLink != null) {
                // Clears the hover point, because box positions may move once the new
                // look-and-feel font changes the box measures.
                hoverPoint = null;
                updateMetrics();
                // Segments hold absolute coordinates taken from box sizes, so they must be
                // recomputed after the metrics change.
                rebuildLayout();
                repaint();
            }
        }

        /**
         * Paints the tree.
         * @param graphics the graphics object
         */
        @Override
        public void paintComponent(final Graphics graphics) {
            final Graphics2D g2 = (Graphics2D) graphics;
            g2.setRenderingHints(qualityHints);

            // The background is cleared first; links are drawn next and boxes last, so links
            // running from centre to centre are hidden under the boxes and only show in the gaps.
            super.paintComponent(graphics);

            // draw links
            g2.setPaint(borderColor);
            g2.setStroke(thinStroke);
            for (final TreeLink link : tree.getLinks()) {
                // Relies on rebuildLayout having stored a list for every link of the current tree;
                // DIAGONAL and NONE links map to empty lists and draw nothing.
                for (final Segment segment : segmentsByLink.get(link)) {
                    // A HORIZONTAL link is drawn as a small X at the midpoint, not as a line: for
                    // centres at x 100 and 400 the cross is centred at 250 and spans 247 to 253 on
                    // each axis.
                    if (link.getType() == TreeLink.Type.HORIZONTAL) {
                        final double x = (segment.x1 + segment.x2) / 2D;
                        final double y = segment.y1;
                        final double q = 3D;
                        g2.setPaint(textColor);
                        g2.draw(new Line2D.Double(x - q, y + q, x + q, y - q));
                        g2.draw(new Line2D.Double(x - q, y - q, x + q, y + q));
                        // Restores the link colour for the segments that follow.
                        g2.setPaint(borderColor);
                    } else {
                        g2.draw(new Line2D.Double(segment.x1, segment.y1, segment.x2, segment.y2));
                    }
                }
            }

            // draw boxes
            for (final TreeBox box : tree.getBoxes()) {

                final Rectangle2D.Double bounds = boxBounds(box, tree.getOrientation());
                // draw box border
                if (box.isMainPerson()) {
                    // The main person's box gets the purple border; every other box uses the link
                    // colour.
                    g2.setPaint(selectedBorderColor);
                } else {
                    g2.setPaint(borderColor);
                }
                // The 4 px stroke is centred on the outline, and the fill that follows covers its
                // inner half, so about 2 px of border stays visible outside the box.
                g2.setStroke(thickStroke);
                g2.draw(bounds);

                // draw box
                if (hoverPoint != null && bounds.contains(hoverPoint)) {
                    g2.setPaint(hoverFillColor);
                } else {
                    g2.setPaint(boxFillColor);
                }
                g2.fill(bounds);

                // draw text
                g2.setPaint(textColor);
                // Row numbers start at 1 because drawString takes a baseline, so the first line's
                // baseline sits one font height below the box top; boxHeight leaves room for three
                // such lines.
                int rowNumber = 1;
                // Usable width is the box minus one character gap on each side, which equals the
                // width of 30 'x' characters because of how boxWidth is built.
                final int boxMaxTextWidth = (int)bounds.width - 2 * charGap;
                for (final String line : box.getLines()) {
                    final String tLine = ellipsize(line, fontMetrics, boxMaxTextWidth);
                    final int x = charGap + centerOffset(tLine, fontMetrics, boxMaxTextWidth);
                    final int y = rowNumber * fontMetrics.getHeight();
                    g2.drawString(tLine, (int)bounds.x + x, (int)bounds.y + y);
                    rowNumber++;
                }

            }
        }

        /**
         * Draws the frame of the image.
         * @param graphics the graphics object
         * @param imageSize the size of the image
         */
        public void drawFrame(final Graphics graphics, final Dimension imageSize) {
            final Graphics2D g2d = (Graphics2D) graphics;
            g2d.setPaint(lineColor);
            g2d.setStroke(thinStroke);
            // Outlines a rectangle of the full image size from the top-left corner.
            g2d.drawRect(0, 0, imageSize.width, imageSize.height);
        }

        /**
         * Sets the tree data for this tree panel.
         * @param tree the tree data
         */
        public void setTree(final TreeData tree) {
            this.tree = tree;
            rebuildLayout();
        }

        /**
         * Returns the preferred size for the given tree.
         * @param tree the current tree
         */
        public static Dimension computePreferredSize(final TreeData tree) {
            // Worked case for a horizontal tree with boxWidth 230 and boxHeight 60: slot width
            // 260, so 3 columns give 3*260-30 = 750; slot height (60+10)/2 = 35, so 4 rows give
            // 4*35-10 = 130, plus one extra slot = 165; with margins the result is 790 x 205,
            // which matches the far edges of the last boxes plus 20 px.
            int width = tree.getColumns() * slotWidth(tree.getOrientation()) - horizontalOffset(tree.getOrientation());
            // In the half-slot direction a box spans two slots, so one more slot is added to reach
            // the far edge of the last box.
            if (tree.getOrientation() == TreeData.Orientation.VERTICAL_TREE) {
                width += slotWidth(tree.getOrientation());
            }
            int height = tree.getRows() * slotHeight(tree.getOrientation()) - verticalOffset(tree.getOrientation());
            if (tree.getOrientation() == TreeData.Orientation.HORIZONTAL_TREE) {
                height += slotHeight(tree.getOrientation());
            }
            // Adds the 20 px margin that boxBounds leaves before the first box, plus the same
            // margin after the last.
            return new Dimension(width + 40, height + 40);
        }

        // подсчёт габаритов
        private void updateMetrics() {
            // With an 'X' 8 px wide, an 'x' 7 px wide and a line height of 16, this gives charGap
            // 8, boxWidth 30*7+16 = 226 and boxHeight 3*16+8 = 56.
            fontMetrics = getFontMetrics(getFont());
            charGap = fontMetrics.charWidth('X');
            boxWidth = 30 * fontMetrics.charWidth('x') + 2 * charGap;
            boxHeight = 3 * fontMetrics.getHeight() + charGap;
        }

        // пересчёт позиций
        private void rebuildLayout() {
            // Cleared first so links from an earlier tree cannot remain; with no tree the map
            // stays empty and the preferred size is left as it was.
            segmentsByLink.clear();
            if (tree == null) {
                return;
            }
            // recompute the links
            for (final TreeLink link : tree.getLinks()) {
                segmentsByLink.put(link, linkSegments(link, tree.getOrientation()));
            }
            setPreferredSize(computePreferredSize(tree));
        }

        // установка позиции для мыши
        private void setHoverPoint(final Point point) {
            hoverPoint = point;
            // Repaints on every mouse move so the highlight follows the pointer.
            repaint();
        }

        // реагируем на щелчок
        private void handleClick(final Point point) {
            // The first box containing the point is opened and the search stops; a click outside
            // every box does nothing.
            for (final TreeBox box : tree.getBoxes()) {
                if (boxBounds(box, tree.getOrientation()).contains(point)) {
                    app.showPerson(box.getPerson());
                    break;
                }
            }
        }

        // расчёт позиции окошка
        private static Rectangle2D.Double boxBounds(final TreeBox box, final TreeData.Orientation orientation) {
            // Position is the 20 px margin plus the grid index times the slot size; each box has
            // the same size.
            final int x = 20 + box.getColumn() * slotWidth(orientation);
            final int y = 20 + box.getRow() * slotHeight(orientation);
            return new Rectangle2D.Double(x, y, boxWidth, boxHeight);
        }

        // расчёт позиции линка
        private static List<Segment> linkSegments(final TreeLink link, final TreeData.Orientation orientation) {

            // These two link types produce no segments, so nothing is drawn for them.
            if (link.getType() == TreeLink.Type.DIAGONAL || link.getType() == TreeLink.Type.NONE) {
                return Collections.emptyList();
            }

            final Rectangle2D.Double sourceBounds = boxBounds(link.getFrom(), orientation);
            final Rectangle2D.Double targetBounds = boxBounds(link.getTo(), orientation);

            // Straight links run from centre to centre and are mostly hidden by the boxes drawn
            // over their ends.
            if (link.getType() == TreeLink.Type.HORIZONTAL || link.getType() == TreeLink.Type.VERTICAL) {
                return Collections.singletonList(
                        new Segment(
                                sourceBounds.getCenterX(), sourceBounds.getCenterY(),
                                targetBounds.getCenterX(), targetBounds.getCenterY()
                        ));
            }

            final List<Segment> segments = new ArrayList<>();

            if (link.getType() == TreeLink.Type.HORIZONTAL_VERTICAL_HORIZONTAL
                    || link.getType() == TreeLink.Type.VERTICAL_HORIZONTAL_VERTICAL) {
                // After the ordering and swap below, (x1, y1) is always the centre of the box
                // further left and (x2, y2) the centre of the other box, for each of the four
                // relative positions.
                int x1, x2, y1, y2;
                boolean swapX = false;
                boolean swapY = false;
                if (sourceBounds.getCenterX() < targetBounds.getCenterX()) {
                    x1 = (int)sourceBounds.getCenterX();
                    x2 = (int)targetBounds.getCenterX();
                } else {
                    x1 = (int)targetBounds.getCenterX();
                    x2 = (int)sourceBounds.getCenterX();
                    swapX = true;
                }
                if (sourceBounds.getCenterY() < targetBounds.getCenterY()) {
                    y1 = (int)sourceBounds.getCenterY();
                    y2 = (int)targetBounds.getCenterY();
                    swapY = !swapX;
                } else {
                    y1 = (int)targetBounds.getCenterY();
                    y2 = (int)sourceBounds.getCenterY();
                    swapY = swapX;
                }
                // swap x/y
                if (!swapY) {
                    final int t = y1;
                    y1 = y2;
                    y2 = t;
                }


                if (link.getType() == TreeLink.Type.HORIZONTAL_VERTICAL_HORIZONTAL) {

                    // Bends at the midpoint between the two centres: centres (135, 48) and (655,
                    // 118) give xQ 395 and the segments (135,48)-(395,48), (395,48)-(395,118),
                    // (395,118)-(655,118).
                    final int xQ = (int) ((sourceBounds.getCenterX() + targetBounds.getCenterX()) / 2);
                    segments.add(new Segment(x1, y1, xQ, y1));
                    segments.add(new Segment(xQ, y1, xQ, y2));
                    segments.add(new Segment(xQ, y2, x2, y2));

                } else if (link.getType() == TreeLink.Type.VERTICAL_HORIZONTAL_VERTICAL) {

                    // Same shape turned a quarter: vertical to the mid height yQ, horizontal
                    // across, then vertical to the other centre.
                    final int yQ = (int) ((sourceBounds.getCenterY() + targetBounds.getCenterY()) / 2);
                    segments.add(new Segment(x1, y1, x1, yQ));
                    segments.add(new Segment(x1, yQ, x2, yQ));
                    segments.add(new Segment(x2, yQ, x2, y2));

                }
            }

            // Link types not handled above return an empty list.
            return segments;
        }

        /**
         * In a vertical tree a column is half of a box plus its 10 px gap: with boxWidth 230 the
         * slot is 120, so boxes at columns 0 and 2 start at 20 and 260 and are 10 px apart;
         * integer division drops a pixel when the sum is odd.
         */
        private static int slotWidth(final TreeData.Orientation orientation) {
            final int width = boxWidth + horizontalOffset(orientation);
            if (orientation == TreeData.Orientation.VERTICAL_TREE) {
                return width / 2;
            }
            return width;
        }

        private static int horizontalOffset(final TreeData.Orientation orientation) {
            if (orientation == TreeData.Orientation.VERTICAL_TREE) {
                return 10;
            }
            return 30;
        }

        private static int slotHeight(final TreeData.Orientation orientation) {
            final int height = boxHeight + verticalOffset(orientation);
            if (orientation == TreeData.Orientation.HORIZONTAL_TREE) {
                return height / 2;
            }
            return height;
        }

        /**
         * The horizontal-tree counterpart of horizontalOffset: a 10 px gap where rows are
         * half-slots, 30 px otherwise.
         */
        private static int verticalOffset(final TreeData.Orientation orientation) {
            if (orientation == TreeData.Orientation.HORIZONTAL_TREE) {
                return 10;
            }
            return 30;
        }

        /**
         * Text that fits is returned unchanged; otherwise two characters are dropped each pass
         * until the text plus "..." fits the width.
         */
        private static String ellipsize(final String line, final FontMetrics fontMetrics, final int maxSize) {
            String l = line;
            if (fontMetrics.stringWidth(l) > maxSize) {
                while(fontMetrics.stringWidth(l + "...") > maxSize && l.length() > 0) {
                    l = l.substring(0, l.length() - 2);
                }
                l = l + "...";
            }
            return l;
        }

        /**
         * Half of the space left over; the result is negative when the line is wider than the
         * given width.
         */
        private static int centerOffset(final String line, final FontMetrics fontMetrics, final int boxWidth) {
            return (boxWidth - fontMetrics.stringWidth(line)) / 2;
        }



        /**
         * The mouse handler for the tree panel. Responds to mouse movement and clicking on a tree component.
         */
        private class TreeMouseHandler extends MouseAdapter {

            /**
             * Clicks are acted on when the button is released, at the release position.
             */
            @Override
            public void mouseReleased(final MouseEvent e) {
                handleClick(e.getPoint());
            }

            /**
             * Sets the highlighted component according the mouse location.
             * @param e the mouse event
             */
            @Override
            public void mouseMoved(final MouseEvent e) {
                setHoverPoint(e.getPoint());
            }

        }



        /**
         * One straight line in panel coordinates; the constructor takes the start point and then
         * the end point.
         */
        private static class Segment {

            final double x1, x2, y1, y2;

            Segment(final double x1, final double y1, final double x2, final double y2) {
                this.x1 = x1;
                this.y1 = y1;
                this.x2 = x2;
                this.y2 = y2;
            }

        }

    }

}
