/*
 * Base panel for record panes. Its preferred size depends on the main window's screen layout at
 * the moment the panel becomes displayable.
 */
package nl.oblano.atm.ui.age;

import nl.oblano.application.swing.components.TooltipPanel;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.general.Size;
import nl.oblano.atm.ui.ButtonIcons;

/**
 * Panel for a record pane.
 */
public abstract class RecordPanel extends TooltipPanel {

    private final MainWindow mainWindow;

    /**
     * The constructor.
     * @param mainWindow the main window
     */
    public RecordPanel(final MainWindow mainWindow) {
        this.mainWindow = mainWindow;
    }

    @Override
    public void addNotify() {
        // The layout is read each time the panel is added to a displayable hierarchy, not once at
        // construction, and the size is set before super.addNotify runs.
        if(mainWindow.getScreenLayout() == Size.SMALL) {
            setPreferredSize(ButtonIcons.dialogSize);
        }
        else {
            setPreferredSize(ButtonIcons.wideDialogSize);
        }
        super.addNotify();
    }

}
