/*
 * Popup menu that records the Actions added to it in order and builds the matching menu item for
 * each one. addActions feeds add and turns each null entry into a separator. Before placing the
 * menu, showAt refreshes the action texts if the application locale changed since the last
 * showing, and shifts the menu so it stays on screen. A non-empty label puts a separator at the
 * top and wraps the default border around a titled border drawn on the menu selection colour.
 */
package nl.oblano.application.swing.components;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

import nl.oblano.application.actions.AppAction;
import nl.oblano.application.actions.CheckAction;
import nl.oblano.application.actions.ComboAction;
import nl.oblano.application.actions.ListAction;
import nl.oblano.application.actions.ToggleAction;
import nl.oblano.application.data.AppSettings;

public class ActionPopupMenu extends JPopupMenu {

    /**
     * Border given by the look and feel at construction. An empty label restores it, and a title
     * keeps it as the outer part of a compound border.
     */
    private final Border defaultBorder;
    /**
     * Holds only Actions passed through add; separators are not recorded. getActions hands out a
     * copy, so callers cannot change this list.
     */
    private final List<Action> actions;
    /**
     * Locale in use at the last showAt. It is null until the first showing, which forces the first
     * text refresh.
     */
    private Locale locale;

    public ActionPopupMenu() {
        actions = new ArrayList<>();
        defaultBorder = getBorder();
    }

    @Override
    public void setLabel(final String label) {
        super.setLabel(label);
        // Runs after super.setLabel because updateTitle reads the new label back through getLabel.
        updateTitle();
    }

    @Override
    public JMenuItem add(final Action action) {
        // The Action is recorded before its item type is chosen, so the list keeps the order of
        // the add calls for every kind of item.
        actions.add(action);
        if(action instanceof ToggleAction) {
            return add(new ToggleMenuItem((ToggleAction) action));
        }
        if(action instanceof ComboAction) {
            return add(new ActionMenu(action));
        }
        if(action instanceof CheckAction) {
            return add(new ActionCheckBoxMenuItem(action));
        }
        if(action instanceof ListAction) {
            return add(new ActionRadioButtonMenuItem(action));
        }
        return add(new ActionMenuItem(action));
    }

    public void addActions(final List<? extends Action> actions) {
        for(Action action: actions) {
            // A null entry marks where a separator goes. For example, [open, null, close] gives
            // two items with a separator between them.
            if(action != null) {
                add(action);
            }
            else {
                addSeparator();
            }
        }
    }

    public List<? extends Action> getActions() {
        return new ArrayList<>(actions);
    }

    public void showAt(final MouseEvent event) {
        // Refresh the action texts when the locale has changed
        if(locale == null || !locale.equals(AppSettings.getInstance().getLocale())) {
            locale = AppSettings.getInstance().getLocale();
            for(Action action: actions) {
                // Only AppAction instances have texts to refresh; other Actions keep their current
                // texts.
                if(action instanceof AppAction) {
                    ((AppAction) action).updateTexts();
                }
            }
        }
        // The event coordinates are relative to the source component, so the component's screen
        // position is added before comparing against the screen size.
        int x = event.getX();
        int y = event.getY();
        Point p = ((Component) event.getSource()).getLocationOnScreen();
        Dimension size = getPreferredSize();
        Dimension ss = Toolkit.getDefaultToolkit().getScreenSize();
        // Example: the source is at screen x 1800, the click is at x 50, the menu is 200 wide and
        // the screen is 1920 wide. 50+1800+200=2050 exceeds 1920, so x becomes -150 and the menu
        // opens to the left of the pointer. The y check does the same upward.
        if(x + p.x + size.width > ss.width) {
            x -= size.width;
        }
        if(y + p.y + size.height > ss.height) {
            y -= size.height;
        }
        show((Component) event.getSource(), x, y);
    }

    private void updateTitle() {
        final String title = getLabel();
        if(title == null || title.isEmpty()) {
            setBorder(defaultBorder);
        }
        else {
            // This separator at index 0 sits between the border title and the first item.
            insert(new Separator(), 0);
            TitledBorder titledBorder = new HighlightTitledBorder(
                    new NoInsetsTitledBorder(), title,
                    TitledBorder.LEADING, TitledBorder.ABOVE_TOP,
                    getFont(), getForeground());
            // The default border stays outermost and the title border sits inside it, above the
            // items.
            setBorder(BorderFactory.createCompoundBorder(defaultBorder, titledBorder));
        }
    }

    /**
     * Titled border that first fills a band behind the title with the look and feel's menu
     * selection colour. Its left, right and bottom insets are zero, so it only adds space above
     * the items.
     */
    private static class HighlightTitledBorder extends TitledBorder {

        private final Color selectionColor;

        public HighlightTitledBorder(
                final Border border, final String title,
                final int titleJustification, final int titlePosition,
                final Font font, final Color color
        ) {
            super(border, title, titleJustification, titlePosition, font, color);
            selectionColor = UIManager.getColor("Menu.selectionBackground");
        }

        @Override
        public void paintBorder(
                final Component component,
                final Graphics graphics,
                final int x,
                final int y,
                final int width,
                final int height
        ) {
            Insets borderInsets = getBorderInsets(component);
            Color currentColor = graphics.getColor();
            graphics.translate(x, y);
            graphics.setColor(selectionColor);
            // Translated to the border origin, the band starts one pixel in and one pixel above.
            // It is the width minus the right inset (zero here) minus 2 wide, and the top inset
            // plus one high.
            graphics.fillRect(1, -1, width - borderInsets.right - 2, borderInsets.top + 1);
            // Undoing the translation and the colour change before super.paintBorder leaves the
            // Graphics as it was given, so the title and later painting are unaffected.
            graphics.translate(-x, -y);
            graphics.setColor(currentColor);
            super.paintBorder(component, graphics, x, y, width, height);
        }

        @Override
        public Insets getBorderInsets(
                final Component component,
                final Insets insets
        ) {
            // Only the top inset, which holds the title, is kept from the superclass result.
            Insets returnedInsets = super.getBorderInsets(component, insets);
            returnedInsets.bottom = 0;
            returnedInsets.right = 0;
            returnedInsets.left = 0;
            return returnedInsets;
        }
    }

    /**
     * Inner border for the highlighted title: an empty border whose insets are all forced to zero,
     * so it adds no space of its own around the title.
     */
    private static class NoInsetsTitledBorder extends TitledBorder {

        public NoInsetsTitledBorder() {
            super(BorderFactory.createEmptyBorder());
        }

        @Override
        public Insets getBorderInsets(
                final Component component,
                final Insets insets
        ) {
            // The given Insets object is overwritten and returned rather than a new one being
            // allocated.
            insets.bottom = 0;
            insets.right = 0;
            insets.top = 0;
            insets.left = 0;
            return insets;
        }

    }

}
