/*
 * Abstract refresh action whose default shortcut is F5 with no modifiers.
 */
package nl.oblano.application.actions;

import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

import nl.oblano.application.MainWindow;
import nl.oblano.application.ui.IconLibrary;
import nl.oblano.messages.Literals;

public abstract class RefreshAction extends AppAction {

    private static final KeyStroke refreshKey = KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0);

    /**
     * Constructor.
     *
     * @param application the application
     */
    public RefreshAction(final MainWindow application) {
        // The no-argument constructor sets F5 first; setAccelerators then keeps F5 when no user
        // value is stored, replaces it by the user shortcut, or clears it when the user value is
        // the NO_ACCELERATOR marker.
        this();
        setAccelerators(refreshKey, application.getApplicationSettings().getShortcut("ViewRefreshAction"));
    }

    public RefreshAction() {
        setName(Literals.literal("Action|View|Refresh"));
        setTooltip(Literals.literal("Action|View|Refresh"));
        setIcons(IconLibrary.IconName.REFRESH);
        setActionCommand("ViewRefreshAction");
        setAccelerator(refreshKey);
    }

}
