package nl.oblano.atm.gui.tree;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.general.SubjectKind;
import nl.oblano.atm.ui.PanelType;

/**
 * Centre of the main window: lays out the person, family and miscellaneous panels of the fact
 * editor for a screen layout.
 */
public abstract class TreeView extends JPanel {

    private final MainWindow mainWindow;

    protected TreeView(final MainWindow mainWindow) {
        super(new BorderLayout());
        this.mainWindow = mainWindow;
    }

    /**
     * Brings the part of the view forward that shows the given kind of subject.
     */
    public abstract void setKind(SubjectKind kind);

    /**
     * Lays the view out again after the window has been shown.
     */
    public void refresh() {
        revalidate();
        repaint();
    }

    /**
     * Brings the given panel into view: the tabs holding it are selected and it is scrolled to.
     * Null leaves the view as it is.
     */
    public void selectTarget(final PanelType target) {
        if (target == null) {
            return;
        }
        final JComponent panel = mainWindow.getFactEditor().getPanel(target);
        if (panel == null) {
            return;
        }
        Component child = panel;
        Component parent = panel.getParent();
        while (parent != null && parent != this) {
            if (parent instanceof JTabbedPane tabbedPane) {
                tabbedPane.setSelectedComponent(child);
            }
            child = parent;
            parent = parent.getParent();
        }
        panel.scrollRectToVisible(panel.getBounds());
    }

}
