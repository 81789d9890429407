/*
 * Edits the family tree settings of the current edit session: a tree title and a storage directory
 * that is either a path typed or browsed into a file field or, in relative mode, the folder
 * holding the session's file. load copies the stored settings into the controls and enables them
 * only for a loaded, editable session; reset just checks that an absolute directory has been
 * filled in; apply builds a fresh settings object from the controls and installs it between
 * startEdit and commit. Two inner listeners keep the browse button tied to the absolute radio and
 * fill the directory field from a chooser.
 */
package nl.oblano.atm.options;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.ButtonGroup;

import net.miginfocom.swing.MigLayout;

import nl.oblano.application.gui.components.ArrowButton;
import nl.oblano.application.gui.components.FileField;
import nl.oblano.application.gui.components.Label;
import nl.oblano.application.gui.components.RadioButton;
import nl.oblano.application.gui.components.TextField;
import nl.oblano.application.settings.SettingsPanel;
import nl.oblano.atm.EditSession;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.chooser.FamilyTreeDirectoryChooser;
import nl.oblano.atm.data.genealogy.FamilyTreeSettings;
import nl.oblano.atm.gui.util.DialogSizes;
import nl.oblano.atm.kinship.AppPaths;
import nl.oblano.util.AppException;
import nl.oblano.text.KeyedMessage;
import nl.oblano.text.TextItem;
import nl.oblano.text.TextKeys;

/**
 * Panel with the family tree settings.
 */

public final class FamilyTreePanel extends SettingsPanel {

    private final MainWindow application;
    private final RadioButton absoluteRadio;
    private final RadioButton relativeRadio;
    private final FileField directoryField;
    private final ArrowButton browseButton;
    private final TextField titleField;

    public FamilyTreePanel(MainWindow application) {
        this.application = application;
        final DirectoryBrowser browser = new DirectoryBrowser();
        titleField = new TextField(application, 40);
        DirectoryToggleListener toggleListener = new DirectoryToggleListener();
        absoluteRadio = new RadioButton();
        absoluteRadio.addActionListener(toggleListener);
        relativeRadio = new RadioButton(TextKeys.keyOf("Field|Directory|Relative"));
        relativeRadio.addActionListener(toggleListener);
        ButtonGroup group = new ButtonGroup();
        group.add(absoluteRadio);
        group.add(relativeRadio);
        directoryField = new FileField(40);
        browseButton = new ArrowButton(DialogSizes.BROWSE_BUTTON);
        browseButton.addActionListener(browser);
        // Three columns: labels, a growing field column and a preferred-size column for the browse
        // button; the relative radio uses skip 1 so it lands in the middle column, directly under
        // the absolute radio and its field.
        setLayout(new MigLayout("insets 0, gapx 10!, gapy 2!", "[label][grow][pref]"));
        add(new Label(TextKeys.keyOf("Field|Title")));
        add(titleField, "growx, pushx, wrap, gapbottom 20");
        add(new Label(TextKeys.keyOf("Field|FamilyTreeDirectory")));
        add(absoluteRadio, "split 2");
        add(directoryField, "growx, pushx");
        add(browseButton, "wrap");
        add(relativeRadio, "skip 1");
    }

    @Override
    public TextItem getTitle() {
        return TextKeys.keyOf("Title|FamilyTree");
    }

    @Override
    public void load() {
        EditSession editSession = application.getEditSession();
        final boolean enable;
        // A missing or unloaded session blanks every control and forces enable to false.
        if (editSession != null && editSession.isLoaded()) {
            FamilyTreeSettings familyTreeSettings = editSession.getFamilyTree().getFamilyTreeSettings();
            setTreeName(familyTreeSettings.getTreeName());
            setDirectory(familyTreeSettings.getDirectory());
            setRelativeDirectory(familyTreeSettings.isRelativeDirectory());
            enable = editSession.isEditable();
        } else {
            setTreeName( (String) null);
            setDirectory( (File) null);
            setRelativeDirectory(false);
            enable = false;
        }
        titleField.setEnabled(enable);
        directoryField.setEnabled(enable);
        // Browse only makes sense for an absolute path; DirectoryToggleListener applies the same
        // rule later, when the user switches radio.
        browseButton.setEnabled(enable && absoluteRadio.isSelected());
        absoluteRadio.setEnabled(enable);
        // Relative mode needs the session's file, and is refused when that file lies directly in
        // the application data directory. When editSession is null, enable is false, so the &&
        // short-circuits before editSession.getFile() is reached.
        relativeRadio.setEnabled(
                enable && editSession.getFile() != null && !editSession.getFile().getParentFile().equals(AppPaths.getDataDirectory()));
    }

    @Override
    public void reset() throws AppException {
        final EditSession editSession = application.getEditSession();
        // Validation only matters when apply would write, and relative mode needs no directory, so
        // getDirectory is called just for its exception.
        if (editSession != null && editSession.isLoaded() && editSession.isEditable()) {
            if (!isRelativeDirectory()) {
                // Throws when no directory is specified
                getDirectory();
            }
        }
    }

    @Override
    public void apply() throws AppException {
        final EditSession editSession = application.getEditSession();
        if (editSession != null && editSession.isLoaded() && editSession.isEditable()) {
            final FamilyTreeSettings settings = new FamilyTreeSettings();
            settings.setTreeName(getTreeName());
            // In relative mode the stored directory is the session file's parent folder, not the
            // field's content; the relative flag is saved alongside so the choice is known later.
            if (isRelativeDirectory()) {
                settings.setDirectory(editSession.getFile().getParentFile());
            } else {
                settings.setDirectory(getDirectory());
            }
            settings.setRelativeDirectory(isRelativeDirectory());
            // The new settings replace the old object in one step, between startEdit and commit,
            // labelled by the given text key.
            editSession.startEdit("Edit|FamilyTreeSettings");
            application.getFamilyTree().setFamilyTreeSettings(settings);
            editSession.commit();
        }

    }

    /**
     * A blank title is stored as null rather than as an empty string.
     */
    private String getTreeName() {
        String title = titleField.getTextValue();
        if (title.isEmpty()) {
            return null;
        } else {
            return title;
        }
    }

    private void setTreeName(String title) {
        titleField.setText(title);
    }

    /**
     * Callers get either a file or an AppException naming the family tree directory field as not
     * specified; null is never returned.
     */
    public File getDirectory() throws AppException {
        File file = directoryField.getFile();
        if (file == null) {
            throw new AppException(new KeyedMessage("Msg|NotSpecified", TextKeys.keyOf("Field|FamilyTreeDirectory")));
        }
        return file;
    }

    public void setDirectory(File directory) {
        directoryField.setFile(directory);
    }

    public boolean isRelativeDirectory() {
        return relativeRadio.isSelected();
    }

    /**
     * Both radios are set explicitly, so exactly one of them ends up selected for either value.
     */
    public void setRelativeDirectory(boolean relative) {
        absoluteRadio.setSelected(!relative);
        relativeRadio.setSelected(relative);
    }

    /**
     * Opens a directory chooser from the browse button; the chooser is created on the first click
     * and reused afterwards.
     */
    private class DirectoryBrowser implements ActionListener {

        private FamilyTreeDirectoryChooser chooser;

        @Override
        public void actionPerformed(final ActionEvent actionEvent) {
            if (chooser == null) {
                chooser = new FamilyTreeDirectoryChooser(application);
            }
            File defaultDirectory = null;
            try {
                // Starts the chooser at the field's current value only if that is an existing
                // directory; an empty field throws from getDirectory, and that exception, like any
                // other here, just leaves the start at null.
                defaultDirectory = getDirectory();
                if (!defaultDirectory.isDirectory()) {
                    defaultDirectory = null;
                }
            } catch (Exception e) {
                // Do nothing
            }
            File file = chooser.chooseFamilyTreeDirectory(defaultDirectory);
            // A null result (nothing chosen) leaves the field as it was.
            if (file != null) {
                directoryField.setFile(file);
            }
        }

    }

    /**
     * Enables the browse button whenever the absolute radio is selected and disables it for
     * relative mode.
     */
    private class DirectoryToggleListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent actionEvent) {
            browseButton.setEnabled(absoluteRadio.isSelected());
        }

    }

}
