package nl.oblano.atm.gui.tree.large;

import java.awt.BorderLayout;

import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;

import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.general.SubjectKind;
import nl.oblano.atm.gui.tree.TreeView;
import nl.oblano.atm.view.family.FamilyPanel;
import nl.oblano.atm.view.family.MiscPanel;
import nl.oblano.atm.view.family.PersonPanel;

/**
 * Tree view for large screens: the person panel stays in view on the left, the family and
 * miscellaneous panels share tabs on the right.
 */
public final class LargeTreeView extends TreeView {

    private final JTabbedPane tabbedPane;
    private final FamilyPanel familyPanel;
    private final MiscPanel miscPanel;

    public LargeTreeView(final MainWindow mainWindow) {
        super(mainWindow);
        final PersonPanel personPanel = new PersonPanel(mainWindow);
        familyPanel = new FamilyPanel(mainWindow);
        miscPanel = new MiscPanel(mainWindow);
        tabbedPane = new JTabbedPane();
        tabbedPane.addTab(familyPanel.getHeader().toString(), familyPanel);
        tabbedPane.addTab(miscPanel.getHeader().toString(), miscPanel);
        final JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, personPanel, tabbedPane);
        splitPane.setResizeWeight(0.5);
        add(splitPane, BorderLayout.CENTER);
    }

    /**
     * The person panel is always in view; the other kinds select their tab.
     */
    @Override
    public void setKind(final SubjectKind kind) {
        if (kind == SubjectKind.FAMILY) {
            tabbedPane.setSelectedComponent(familyPanel);
        } else if (kind == SubjectKind.MISCELLANEOUS) {
            tabbedPane.setSelectedComponent(miscPanel);
        }
    }

}
