/*
 * Base for a settings tab: it gives content a fixed empty border and a shared preferred size. It
 * also defines the calls SettingsDialog makes: getTitle for the tab text, load each time the
 * dialog opens, then reset and apply on OK. reset and apply may throw AppException, which keeps
 * the dialog open.
 */
package nl.oblano.application.settings;

import java.awt.Dimension;

import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

import nl.oblano.application.view.components.BasePanel;
import nl.oblano.application.dialog.ButtonDialog;
import nl.oblano.util.AppException;
import nl.oblano.text.TextItem;

public abstract class SettingsPanel extends BasePanel {

    private static final Border BORDER = new EmptyBorder(20, 7, 5, 7);

    protected static final Dimension PREFERRED_SIZE = new Dimension(450, 300);

    public SettingsPanel() {
        super();
        setBorder(BORDER);
    }

    /**
     * Null until the panel is placed inside a ButtonDialog.
     */
    public ButtonDialog getDialog() {
        if(getTopLevelAncestor() instanceof ButtonDialog) {
            return (ButtonDialog)getTopLevelAncestor();
        } else {
            return null;
        }
    }

    public abstract TextItem getTitle();

    public abstract void load();

    public abstract void reset() throws AppException;

    public abstract void apply() throws AppException;

}
