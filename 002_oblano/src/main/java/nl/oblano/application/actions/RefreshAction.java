package nl.oblano.application.actions;

import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

import nl.oblano.application.MainWindow;
import nl.oblano.application.ui.IconFactory;
import nl.oblano.messages.Translator;

public abstract class RefreshAction extends AppAction {

    private static final KeyStroke refreshKey = KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0);

    /**
     * Constructor.
     *
     * @param application the application
     */
    public RefreshAction(final MainWindow application) {
        this();
        setAccelerators(refreshKey, application.getKeyBindings().getKeyStroke("ViewRefreshAction"));
    }

    public RefreshAction() {
        setName(Translator.literal("Action|View|Refresh"));
        setTooltip(Translator.literal("Action|View|Refresh"));
        setIcons(IconFactory.IconType.REFRESH);
        setActionCommand("ViewRefreshAction");
        setAccelerator(refreshKey);
    }

}
