package nl.oblano.atm.dialog;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.miginfocom.swing.MigLayout;

import nl.oblano.application.widgets.BorderedPanel;
import nl.oblano.application.swing.components.ButtonPanel;
import nl.oblano.application.widgets.FilePathTextField;
import nl.oblano.application.widgets.LightToolButton;
import nl.oblano.application.widgets.PopupTextField;
import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.filechooser.FamilyTreeDirectoryChooser;
import nl.oblano.atm.data.genealogy.DatabaseInfo;
import nl.oblano.atm.data.general.ActionType;
import nl.oblano.atm.filter.GenealogyUtil;
import nl.oblano.atm.helpers.AppEnvironment;
import nl.oblano.atm.ui.ButtonIcons;
import nl.oblano.util.AppException;
import nl.oblano.messages.Literals;
import nl.oblano.messages.MessageKey;

/**
 * Dialog for the creation of a new family tree.
 */
public final class NewTreeDialog extends AtmDialog {

    /* Valid characters for a tree name. All characters that are alphabetic or digits are allowed. */
    private static final List<Character> allowedNameCharacters = new ArrayList<>();

    /* The panel that manages the tree name. */
    private final TreeNamePanel namePanel;

    /* The new family tree. */
    private DatabaseInfo familyTree;

    /* Initializes the variables. */
    static {
        // Beyond letters and digits, only space, hyphen and ampersand are accepted by isValidName;
        // any other character, such as a dot, slash or underscore, makes the name invalid.
        allowedNameCharacters.add(' ');
        allowedNameCharacters.add('-');
        allowedNameCharacters.add('&');
    }

    /**
     * Creates a new dialog for the creation of a new family tree.
     *
     * @param application the application
     */
    @SuppressWarnings("ThisEscapedInObjectConstruction")
    public NewTreeDialog(final MainWindow application) {
        super(application);
        setDialogTitle(Literals.literal("Title|FamilyTree"));

        namePanel = new TreeNamePanel(application);

        final ButtonPanel buttonBar = new ButtonPanel(getOkButton(), getCancelButton());

        add(namePanel, BorderLayout.CENTER);
        add(buttonBar, BorderLayout.SOUTH);

        setManualItem(ActionType.NEW_TREE.getManualItem());
    }

    /**
     * After the dialog is closed, a new {@link DatabaseInfo} is available through {@link NewTreeDialog#getFamilyTree()}.
     *
     * @param mode {@code true} for visible mode, {@code false} for invisible mode
     */
    @Override
    public void setVisible(final boolean mode) {
        if (mode) {
            // Cleared on every opening, so getFamilyTree returns null after a cancel. Only a
            // successful saveData sets it again.
            familyTree = null;
            setResizable(true);
            // updateLayout clears both fields on every call, but returns true only when the layout
            // mode changed. Only then is the dialog repacked and its minimum size reset to the new
            // preferred size.
            if (namePanel.updateLayout()) {
                pack();
                setMinimumSize(getPreferredSize());
                setSize(getPreferredSize());
            }
            // With UseRootDirectory the small layout holds only the name field and the size stays
            // fixed. The large layout with the directory field can be resized.
            setResizable(!getApp().getSettings().getBoolean("UseRootDirectory"));
        }
        super.setVisible(mode);
    }

    /**
     * Returns the new family tree.
     *
     * @return the new family tree
     */
    public DatabaseInfo getFamilyTree() {
        // Null until the dialog has been closed through a successful save.
        return familyTree;
    }

    /* Focuses the name field. */
    @Override
    protected void onFocusGained() {
        namePanel.focusNameField();
    }

    /* Creates the new FamilyTree. */
    @Override
    protected void saveData() {
        try {
            final String name = namePanel.getTreeName();
            // Validation runs before the directory is resolved, so getTreeDirectory never receives
            // an empty name, a reserved name, or a name with characters outside the allowed set.
            validateTreeName(name);
            final File directory;
            // With UseRootDirectory the directory is derived from the name and the directory field
            // is ignored. Otherwise a directory chosen by the user is required.
            if (getApp().getSettings().getBoolean("UseRootDirectory")) {
                directory = AppEnvironment.getAppFile(name);
            } else {
                directory = namePanel.getDirectory();
                checkDirectory(directory);
            }
            familyTree = new DatabaseInfo(name);
            familyTree.setDirectory(directory);
            // The dialog closes only on success. Any AppException above leaves it open with a
            // warning, and familyTree stays null.
            setVisible(false);
        } catch (final AppException e) {
            MessageDialogs.showWarning(this, e.getError());
        }
    }

    /* Checks if the tree name is valid. */
    private static void validateTreeName(final String treeName) throws AppException {
        // An empty name is reported as a missing field before the other checks run. isValidName
        // would accept an empty string.
        if (treeName.isEmpty()) {
            throw new AppException(new MessageKey("Msg|NotSpecified", Literals.literal("Field|Name")));
        }
        // The reserved names are refused in any letter case, for example "DATA" or "gedcom".
        if (treeName.equalsIgnoreCase("Data")
                || treeName.equalsIgnoreCase("Gedcom")) {
            throw new AppException(new MessageKey("Msg|FamilyTreeNameNotAllowed", treeName));
        }
        if (!isValidName(treeName)) {
            throw new AppException(Literals.literal("Msg|NameContainsInvalidCharacter"));
        }
    }

    /* Checks if the characters are valid characters of the tree name. */
    private static boolean isValidName(final String name) {
        // Each UTF-16 char is checked on its own. Characters outside the Basic Multilingual Plane
        // arrive as surrogate pairs, which Character.isAlphabetic(char) does not accept, so such
        // names are rejected.
        for (final char character : name.toCharArray()) {
            if (!Character.isAlphabetic(character) && !Character.isDigit(character) && !allowedNameCharacters.contains(character)) {
                return false;
            }
        }
        return true;
    }

    /* Checks if the directory selection is valid. */
    private static void checkDirectory(final File directory) throws AppException {
        // Only a missing selection is rejected; whether the directory exists is not checked here.
        if (directory == null) {
            throw new AppException(new MessageKey(
                    "Msg|NotSpecified", Literals.literal("Field|FamilyTreeDirectory")));
        }
    }

    /**
     * The panel for managing the tree name. Depending on the application settings,
     * the panel hides the components for a custom directory.
     */
    private static class TreeNamePanel extends BorderedPanel {

        /* Field for entering the tree name. */
        private final PopupTextField nameField;

        /* Field for selecting the directory. */
        private final FilePathTextField directoryField;

        /* Button for showing the directory chooser. */
        private final LightToolButton browseButton;

        /* The application. */
        private final MainWindow application;

        /* The current layout mode. */
        private LayoutMode layoutMode;


        /**
         * Creates a new panel for managing the tree name.
         * Depending on the application settings, the panel hides the components for a custom directory.
         *
         * @param application the application
         */
        TreeNamePanel(final MainWindow application) {
            this.application = application;
            nameField = new PopupTextField(application, 20);
            directoryField = new FilePathTextField(40);
            browseButton = new LightToolButton(ButtonIcons.fileChooserIcon);
            browseButton.addActionListener(new DirectoryBrowseListener());
        }

        /* Focuses the name field. */
        public void focusNameField() {
            nameField.requestFocusInWindow();
        }

        /**
         * Updates the panel depending on the application settings.
         * Depending on the application settings, the panel hides the components for a custom directory.
         *
         * @return true if the layout was updated, false otherwise
         */
        public boolean updateLayout() {
            // The fields are reset on every call, even when the layout is unchanged, so each
            // opening starts empty.
            nameField.setText(null);
            directoryField.setFile((File)null);
            final LayoutMode newMode;
            if (application.getSettings().getBoolean("UseRootDirectory")) {
                newMode = LayoutMode.SMALL;
            } else {
                newMode = LayoutMode.LARGE;
            }
            // layoutMode starts as null, so the first call always builds the layout.
            if (layoutMode == newMode) {
                return false;
            }
            this.layoutMode = newMode;
            // The same field and button instances are reused across rebuilds; only the labels are
            // created anew.
            removeAll();
            if (layoutMode == LayoutMode.SMALL) {
                setLayout(new MigLayout("insets 0 10 0 10, gapx 10!", "[pref][pref]"));
                add(new nl.oblano.application.swing.components.ValueLabel(Literals.literal("Field|Name")));
                add(nameField);
            } else {
                setLayout(new MigLayout("insets 0, gapx 10!, gapy 2!", "[pref][grow][pref]"));
                add(new nl.oblano.application.swing.components.ValueLabel(Literals.literal("Field|Name")));
                add(nameField, "growx, pushx, wrap");
                add(new nl.oblano.application.swing.components.ValueLabel(Literals.literal("Field|FamilyTreeDirectory")));
                add(directoryField, "growx, pushx");
                add(browseButton);
            }
            repaint();
            return true;
        }

        /**
         * Returns the name that was entered in the text field.
         *
         * @return the name that was entered in the text field
         */
        public String getTreeName() {
            return GenealogyUtil.normalizeWhitespace(nameField.getTrimmedText());
        }

        /**
         * Returns the directory that was selected in the file chooser.
         *
         * @return the directory that was selected in the file chooser
         */
        public File getDirectory() {
            return directoryField.getFile();
        }


        /**
         * The layout modes.
         */
        private enum LayoutMode {

            /** Small layout mode without the components for a custom directory. */
            SMALL,

            /** Large layout mode with the components for a custom directory. */
            LARGE
        }


        /**
         * Listener for the browse button.
         */
        private class DirectoryBrowseListener implements ActionListener {

            /* The directory chooser. */
            private FamilyTreeDirectoryChooser chooser;


            /**
             * Creates a new listener for the browse button.
             */
            private DirectoryBrowseListener() {
            }

            /**
             * Shows the directory chooser and puts the selected directory into the field in the tree name panel.
             *
             * @param event the action event
             */
            @Override
            public void actionPerformed(final ActionEvent event) {
                // The chooser is created on the first click and reused afterwards.
                if (chooser == null) {
                    chooser = new FamilyTreeDirectoryChooser(application);
                }
                final File directory = chooser.showDialog(null);
                // A cancelled chooser returns null, and the directory already in the field is
                // kept.
                if (directory != null) {
                    directoryField.setFile(directory);
                }
            }

        }

    }

}
