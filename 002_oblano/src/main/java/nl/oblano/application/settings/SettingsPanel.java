/*
 * Base for each tab of the settings dialog: subclasses supply a title and implement load,
 * validateInput and save, which SettingsDialog calls on all panels. They also inherit a default
 * border and a preferred size for their content.
 */
package nl.oblano.application.settings;

import java.awt.Dimension;

import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

import nl.oblano.application.dialog.AppDialog;
import nl.oblano.application.swing.components.TooltipPanel;
import nl.oblano.messages.Translatable;
import nl.oblano.util.AppException;

public abstract class SettingsPanel extends TooltipPanel {

    private static final Border border = new EmptyBorder(20, 7, 5, 7);

    protected static final Dimension defaultSize = new Dimension(450, 300);

    public SettingsPanel() {
        setBorder(border);
    }

    /**
     * Returns null while the panel is not inside an AppDialog window, for example before it has
     * been added to one.
     */
    public AppDialog getParentDialog() {
        if (getTopLevelAncestor() instanceof AppDialog) {
            return (AppDialog)getTopLevelAncestor();
        } else {
            return null;
        }
    }

    public abstract Translatable getTitle();

    public abstract void load();

    public abstract void validateInput() throws AppException;

    public abstract void save() throws AppException;

}
