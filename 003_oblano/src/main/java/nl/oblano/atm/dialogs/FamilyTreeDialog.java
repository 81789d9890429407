/*
 * Asks for the name and location of a new family tree. Each time the dialog is shown, the panel is
 * rebuilt with or without a directory row, depending on the UseRootDirectory option, and its
 * fields are emptied. accept validates the name and, under that option, derives the directory from
 * the application paths; otherwise it requires a chosen directory. It then creates the FamilyTree
 * and hides the dialog. Validation failures come back as AppException and are shown as warnings
 * while the dialog stays open.
 */
package nl.oblano.atm.dialogs;

import static nl.oblano.text.TextKeys.keyOf;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import net.miginfocom.swing.MigLayout;

import nl.oblano.application.gui.Dialogs;
import nl.oblano.application.view.components.ArrowButton;
import nl.oblano.application.view.components.ButtonBar;
import nl.oblano.application.view.components.ChooserPanelBase;
import nl.oblano.application.view.components.FileField;
import nl.oblano.application.view.components.Label;
import nl.oblano.application.view.components.TextField;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.chooser.FamilyTreeDirectoryChooser;
import nl.oblano.atm.data.genealogy.FamilyTree;
import nl.oblano.atm.data.general.CheckKind;
import nl.oblano.atm.gui.support.DialogSizes;
import nl.oblano.atm.kinship.AppPaths;
import nl.oblano.errors.AppException;
import nl.oblano.text.KeyedMessage;

public final class FamilyTreeDialog extends BaseDialog
{

    private final FamilyTreePanel familyTreePanel;
    private FamilyTree familyTree;


    public FamilyTreeDialog(final MainWindow mainWindow)
    {
        super(mainWindow);
        setTitleSource(keyOf("Title|FamilyTree"));
        setResizable(true);
        this.familyTreePanel = new FamilyTreePanel(mainWindow);
        final ButtonBar buttonBar = new ButtonBar(getOkButton(), getCancelButton());
        add(this.familyTreePanel, BorderLayout.CENTER);
        add(buttonBar, BorderLayout.SOUTH);
        setPlacement(CheckKind.NEW_TREE.getKey());
    }


    @Override
    public void setVisible(final boolean visible)
    {
        // the dialog is only resizable while the directory field is shown
        setResizable(false);
        if(visible) {
            this.familyTree = null;
            // updateLayout also empties both fields, so each showing starts blank and must be laid
            // out before packing.
            this.familyTreePanel.updateLayout();
            pack();
            // Minimum and current size are both fixed at the preferred size of the freshly built
            // layout.
            setMinimumSize(getPreferredSize());
            setSize(getPreferredSize());
            final MainWindow mainWindow = getAtmWindow();
            final var options = mainWindow.getOptions();
            setResizable(!options.getBoolean("UseRootDirectory"));
        }
        super.setVisible(visible);
    }

    public FamilyTree getFamilyTree()
    {
        return this.familyTree;
    }


    @Override
    protected void onFirstFocus()
    {
        this.familyTreePanel.focusName();
    }

    @Override
    protected void accept()
    {
        try {
            final String familyTreeName = this.familyTreePanel.getTreeName();
            validateName(familyTreeName);
            final File directory;
            final MainWindow mainWindow = getAtmWindow();
            final var options = mainWindow.getOptions();
            // Under UseRootDirectory the directory is the application file named after the tree,
            // and the directory field is not read.
            if(options.getBoolean("UseRootDirectory")) {
                directory = AppPaths.getAppFile(familyTreeName);
            }
            else {
                directory = this.familyTreePanel.getDirectory();
                validateDirectory(directory);
            }
            this.familyTree = new FamilyTree(familyTreeName);
            this.familyTree.setDirectory(directory);
            setVisible(false);
        }
        catch(final AppException e) {
            Dialogs.showWarning(this, e.getText());
        }
    }

    /**
     * The checks run in order: empty, then reserved, then invalid characters. For example,
     * "My-Tree 2" passes, "data" is refused as reserved in any letter case, and "a/b" fails the
     * character check.
     */
    private static void validateName(final String name) throws AppException
    {
        if(name.isEmpty()) {
            throw new AppException(new KeyedMessage("Msg|NotSpecified", keyOf("Field|Name")));
        }
        if(name.equalsIgnoreCase("Data") || name.equalsIgnoreCase("Gedcom")) {
            throw new AppException(new KeyedMessage("Msg|FamilyTreeNameNotAllowed", name));
        }
        if(!isValidName(name)) {
            throw new AppException(keyOf("Msg|NameContainsInvalidCharacter"));
        }
    }

    /**
     * Letters, digits, spaces and hyphens are allowed. Character.isAlphabetic also accepts
     * non-Latin letters such as "é". An empty name passes here, but validateName rejects it
     * earlier.
     */
    private static boolean isValidName(final String name)
    {
        for(final char ch: name.toCharArray()) {
            if(!Character.isAlphabetic(ch) && !Character.isDigit(ch) && ch != ' ' && ch != '-') {
                return false;
            }
        }
        return true;
    }

    /**
     * Only rejects a missing directory; the chosen directory itself is not checked further.
     */
    private static void validateDirectory(final File directory) throws AppException
    {
        if(directory == null) {
            throw new AppException(
                new KeyedMessage("Msg|NotSpecified", keyOf("Field|FamilyTreeDirectory")));
        }
    }


    /**
     * The components are created once. updateLayout decides on each showing which of them are
     * added.
     */
    private static class FamilyTreePanel extends ChooserPanelBase
    {

        private final TextField nameField;
        private final FileField directoryField;
        private final ArrowButton browseButton;
        private final MainWindow app;


        FamilyTreePanel(final MainWindow anApp)
        {
            super();
            this.app = anApp;
            this.nameField = new TextField(anApp, 20);
            this.directoryField = new FileField(40);
            this.browseButton = new ArrowButton(DialogSizes.BROWSE);
            this.browseButton.addActionListener(new BrowseListener());
        }


        public void focusName()
        {
            this.nameField.requestFocusInWindow();
        }

        /**
         * The option is read on every call, so a change to UseRootDirectory takes effect the next
         * time the dialog is shown.
         */
        public void updateLayout()
        {
            removeAll();
            final var options = this.app.getOptions();
            if(options.getBoolean("UseRootDirectory")) {
                setLayout(new MigLayout("insets 0 10 0 0, gapx 10!",
                                        "[label][pref]",
                                        ""));
                add(new Label(keyOf("Field|Name")));
                add(this.nameField);
            }
            else {
                setLayout(new MigLayout("insets 0, gapx 10!, gapy 2!",
                                        "[label][grow][pref]",
                                        ""));
                add(new Label(keyOf("Field|Name")));
                add(this.nameField, "growx, pushx, wrap");
                add(new Label(keyOf("Field|FamilyTreeDirectory")));
                add(this.directoryField, "growx, pushx");
                add(this.browseButton);
            }
            this.nameField.setText(null);
            this.directoryField.setFile((File)null);
            repaint();
        }

        public String getTreeName()
        {
            return this.nameField.getInput();
        }

        public File getDirectory()
        {
            return this.directoryField.getFile();
        }


        /**
         * The chooser is created on the first click and reused afterwards. When the chooser
         * returns null, the directory field keeps its value.
         */
        private class BrowseListener implements ActionListener
        {

            private FamilyTreeDirectoryChooser fileChooser;


            @Override
            public void actionPerformed(final ActionEvent event)
            {
                if(this.fileChooser == null) {
                    this.fileChooser = new FamilyTreeDirectoryChooser(app);
                }
                final File directory = this.fileChooser.choose(null);
                if(directory != null) {
                    directoryField.setFile(directory);
                }
            }
        }
    }
}
