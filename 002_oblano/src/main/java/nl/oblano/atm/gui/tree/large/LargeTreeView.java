package nl.oblano.atm.gui.tree.large;

import java.awt.BorderLayout;

import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.general.SubjectKind;
import nl.oblano.atm.gui.tree.TreeView;
import nl.oblano.atm.ui.detail.person.PersonTabs;

/**
 * Tree view for large screens: the person tab shows the person's events beside the partner,
 * child and relationship panels; the miscellaneous panels are on a second tab.
 */
public final class LargeTreeView extends TreeView {

    private final PersonTabs tabbedPane;

    public LargeTreeView(final MainWindow mainWindow) {
        super(mainWindow);
        tabbedPane = new PersonTabs(mainWindow);
        add(tabbedPane, BorderLayout.CENTER);
    }

    /**
     * The person tab also holds the family panels; the miscellaneous kind selects the second tab.
     */
    @Override
    public void setKind(final SubjectKind kind) {
        tabbedPane.setSelectedIndex(kind == SubjectKind.MISCELLANEOUS ? 1 : 0);
    }

}
