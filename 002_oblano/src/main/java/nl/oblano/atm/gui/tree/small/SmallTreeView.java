package nl.oblano.atm.gui.tree.small;

import java.awt.BorderLayout;

import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.general.SubjectKind;
import nl.oblano.atm.gui.tree.TreeView;
import nl.oblano.atm.view.family.PersonTabbedPane;

/**
 * Tree view for small screens: the person, family and miscellaneous panels each on a tab.
 */
public final class SmallTreeView extends TreeView {

    private final PersonTabbedPane tabbedPane;

    public SmallTreeView(final MainWindow mainWindow) {
        super(mainWindow);
        tabbedPane = new PersonTabbedPane(mainWindow);
        add(tabbedPane, BorderLayout.CENTER);
    }

    /**
     * The tabs are in the order of the subject kinds: person, family, miscellaneous.
     */
    @Override
    public void setKind(final SubjectKind kind) {
        tabbedPane.setSelectedIndex(kind.ordinal());
    }

}
