/*
 * Preferences page for the open family tree's title and directory. load copies the tree's settings
 * into the fields and enables them only for a writable document. validateInput and save read the
 * fields back, and save stores a new settings object inside one document edit. The directory is
 * either the typed path or, in relative mode, the folder that holds the tree file. An inner
 * watcher registers the shown directory with the file monitor and colours the path field as a
 * warning whenever that path is not an existing directory.
 */
package nl.oblano.atm.view.preferences;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Collections;
import java.util.EventObject;

import javax.swing.ButtonGroup;

import net.miginfocom.swing.MigLayout;

import nl.oblano.application.swing.components.LabelledRadioButton;
import nl.oblano.application.widgets.FilePathTextField;
import nl.oblano.application.widgets.LightToolButton;
import nl.oblano.application.widgets.PopupTextField;
import nl.oblano.application.swing.components.ValueLabel;
import nl.oblano.application.settings.SettingsPanel;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.FamilyTreeDocument;
import nl.oblano.atm.data.genealogy.DatabaseInfo;
import nl.oblano.atm.filechooser.FamilyTreeDirectoryChooser;
import nl.oblano.atm.helpers.AppEnvironment;
import nl.oblano.atm.ui.ButtonIcons;
import nl.oblano.event.EventListener;
import nl.oblano.io.FileMonitor;
import nl.oblano.messages.MessageKey;
import nl.oblano.messages.Translatable;
import nl.oblano.messages.Literals;
import nl.oblano.util.InvalidInputException;

/**
 * This class implements the panel for the family tree directory preferences.
 */
public final class FamilyTreeDirectoryPanel extends SettingsPanel {

    private final PopupTextField titleField;
    private final LabelledRadioButton absoluteButton;
    private final LabelledRadioButton relativeButton;
    private final FilePathTextField fileField;
    private final LightToolButton browseButton;

    private final MainWindow application;

    /**
     * Created last in the constructor because it recolours fileField; it registers itself on the
     * event bus as soon as it is built.
     */
    private final DirectoryWarningHighlighter directoryWatcher;


    /**
     * Creates a family tree directory panel.
     *
     * @param application the application
     */
    public FamilyTreeDirectoryPanel(final MainWindow application) {
        this.application = application;
        final BrowseAction browseAction = new BrowseAction();
        titleField = new PopupTextField(application, 40);
        final DirectoryToggleListener directoryToggleListener = new DirectoryToggleListener();
        // Has no label of its own; the absolute choice is the path field beside it, captioned by
        // the directory label in the first column.
        absoluteButton = new LabelledRadioButton();
        absoluteButton.addActionListener(directoryToggleListener);
        relativeButton = new LabelledRadioButton(Literals.literal("Field|Directory|Relative"));
        relativeButton.addActionListener(directoryToggleListener);
        // The group keeps the two choices exclusive, and the shared toggle listener keeps the
        // browse button in step with them.
        final ButtonGroup directoryButtonGroup = new ButtonGroup();
        directoryButtonGroup.add(absoluteButton);
        directoryButtonGroup.add(relativeButton);
        fileField = new FilePathTextField(40);
        browseButton = new LightToolButton(ButtonIcons.fileChooserIcon);
        browseButton.addActionListener(browseAction);
        // Defines three columns: labels, a growing field column, and a preferred-width column that
        // holds the browse button.
        setLayout(new MigLayout("insets 0, gapx 10!, gapy 2!", "[pref][grow][pref]"));
        add(new ValueLabel(Literals.literal("Field|Title")));
        add(titleField, "growx, pushx, wrap, gapbottom 20");
        add(new ValueLabel(Literals.literal("Field|FamilyTreeDirectory")));
        // split 2 puts the absolute radio button and the path field in one cell. The relative
        // button then lands below them by skipping the label column.
        add(absoluteButton, "split 2");
        add(fileField, "growx, pushx");
        add(browseButton, "wrap");
        add(relativeButton, "skip 1");
        // Must come after fileField exists, since setDirectory and file events change that field's
        // colour.
        directoryWatcher = new DirectoryWarningHighlighter(application);
    }

    @Override
    public Translatable getTitle() {
        return Literals.literal("Title|FamilyTree");
    }

    @Override
    public void load() {
        final FamilyTreeDocument familyTreeDocument = application.getDocument();
        final boolean editable;
        // Without an open document, every field is cleared, absolute mode is selected and nothing
        // can be edited.
        if(familyTreeDocument != null && familyTreeDocument.isOpened()) {
            final DatabaseInfo familyTreeSettings =
                    familyTreeDocument.getFamilyTree().getFamilyTreeSettings();
            setTreeTitle(familyTreeSettings.getTitle());
            setDirectory(familyTreeSettings.getDirectory());
            // The relative choice is stored in the settings' read-only flag, and save writes
            // isRelative() back into that same flag.
            setRelative(familyTreeSettings.isReadOnly());
            editable = familyTreeDocument.isWritable();
        } else {
            setTreeTitle(null);
            setDirectory(null);
            setRelative(false);
            editable = false;
        }
        titleField.setEnabled(editable);
        fileField.setEnabled(editable);
        // Browsing only applies to a typed path, so the button also needs absolute mode to be
        // selected.
        browseButton.setEnabled(editable && absoluteButton.isSelected());
        absoluteButton.setEnabled(editable);
        // Relative mode is offered only for an editable tree whose file is known and does not sit
        // directly in the application data directory. For example, a tree file in the data
        // directory leaves the relative button disabled. editable is tested first, so getFile is
        // never reached when the document is null.
        final boolean relative = editable && familyTreeDocument.getFile() != null &&
                !familyTreeDocument.getFile().getParentFile().equals(AppEnvironment.getDataDir());
        relativeButton.setEnabled(relative);
    }

    @Override
    public void validateInput() throws InvalidInputException {
        final FamilyTreeDocument familyTreeDocument = application.getDocument();
        if(familyTreeDocument != null && familyTreeDocument.isOpened() && familyTreeDocument.isWritable()) {
            if(!isRelative()) {
                getDirectory();
            }
        }
    }

    @Override
    public void save() throws InvalidInputException {
        final FamilyTreeDocument familyTreeDocument = application.getDocument();
        // Does nothing unless the tree is open and writable, which matches the rule load uses to
        // enable the fields.
        if(familyTreeDocument != null && familyTreeDocument.isOpened() && familyTreeDocument.isWritable()) {
            final DatabaseInfo familyTreeSettings = new DatabaseInfo();
            familyTreeSettings.setTitle(getTreeTitle());
            // Relative mode takes the directory from the tree file's parent. Absolute mode uses
            // the typed path and throws before beginEdit when the path is empty, so bad input
            // never opens an edit.
            if(isRelative()) {
                familyTreeSettings.setDirectory(familyTreeDocument.getFile().getParentFile());
            } else {
                familyTreeSettings.setDirectory(getDirectory());
            }
            familyTreeSettings.setReadOnly(isRelative());
            // The settings replacement is wrapped in beginEdit and endEdit as a single named
            // document edit.
            familyTreeDocument.beginEdit("Edit|FamilyTreeSettings");
            application.getFamilyTree().setFamilyTreeSettings(familyTreeSettings);
            familyTreeDocument.endEdit();
        }
    }

    /**
     * A blank or whitespace-only title becomes null. For example, "  " trims to an empty string
     * and is stored as no title.
     */
    private String getTreeTitle() {
        final String value = titleField.getTrimmedText();
        if(value.isEmpty()) {
            return null;
        } else {
            return value;
        }
    }

    private void setTreeTitle(final String title) {
        titleField.setText(title);
    }

    /**
     * Provides the default family tree directory.
     *
     * @return a file object with the directory name
     * @throws InvalidInputException if no directory name was provided
     */
    public File getDirectory() throws InvalidInputException {
        // When the field yields no file, this is reported as a missing value that names the
        // directory field. The directory's existence is not checked here; a missing directory is
        // only flagged by colour.
        final File file = fileField.getFile();
        if(file == null) {
            throw new InvalidInputException(new MessageKey("Msg|NotSpecified", Literals.literal(
                    "Field|FamilyTreeDirectory")));
        } else {
            return file;
        }
    }

    /**
     * Sets the default family tree directory.
     *
     * @param directory a file object with the directory
     */
    public void setDirectory(final File directory) {
        // Also moves the watcher to the new directory. BrowseAction sets fileField directly, so a
        // browsed directory is not registered with the watcher until setDirectory is called again.
        fileField.setFile(directory);
        directoryWatcher.setDirectory(directory);
    }

    /**
     * Returns if the family tree directory must be stored relative to the family tree file.
     *
     * @return {@code true}, if the directory is relative; otherwise {@code false}
     */
    public boolean isRelative() {
        return relativeButton.isSelected();
    }

    /**
     * Specifies if the family tree directory must be stored relative to the family tree file.
     *
     * @param relative {@code true}, if the directory should be relative
     */
    public void setRelative(final boolean relative) {
        // Both buttons are set explicitly, so the pair matches the argument whichever one was
        // selected before.
        absoluteButton.setSelected(!relative);
        relativeButton.setSelected(relative);
    }


    private class DirectoryToggleListener implements ActionListener {

        @Override
        public void actionPerformed(final ActionEvent e) {
            // Enables browsing exactly when absolute mode is selected. The editable state is not
            // checked again, because load enables the radio buttons only for an editable tree.
            browseButton.setEnabled(absoluteButton.isSelected());
        }

    }


    private class BrowseAction implements ActionListener {

        /**
         * Created on the first click and reused for later clicks.
         */
        private FamilyTreeDirectoryChooser chooser;

        @Override
        public void actionPerformed(final ActionEvent e) {
            if(chooser == null) {
                chooser = new FamilyTreeDirectoryChooser(application);
            }
            // The dialog starts from the typed path only if it names an existing directory. An
            // empty field, which throws, or any other path starts the dialog with null.
            File file = null;
            try {
                file = getDirectory();
                if(!file.isDirectory()) {
                    file = null;
                }
            } catch(Exception ignored) {}
            final File directory = chooser.showDialog(file);
            // A null result from the dialog leaves the field as it was.
            if(directory != null) {
                fileField.setFile(directory);
            }
        }

    }


    /**
     * Keeps at most one directory registered with the file monitor and recolours the path field
     * when files change.
     */
    private class DirectoryWarningHighlighter implements EventListener {

        private final MainWindow application;

        private File directory;


        DirectoryWarningHighlighter(final MainWindow application) {
            this.application = application;
            // Only FileChangedEvent is delivered here, and every such event checks the directory
            // again, whichever file the event concerns.
            application.getEventBus().registerForTypes(this, Collections.singletonList(FileMonitor.FileChangedEvent.class));
        }

        @Override
        public void handleEvent(final EventObject eventObject) {
            if(eventObject instanceof FileMonitor.FileChangedEvent) {
                updateWarning();
            }
        }

        public void setDirectory(final File directory) {
            // The previous directory is unregistered before the new one is registered, so this
            // watcher keeps only the current one registered. A null directory registers nothing.
            if(this.directory != null) {
                application.getFileHandler().getFileMonitor().unregister(this.directory);
            }
            this.directory = directory;
            if(directory != null) {
                application.getFileHandler().getFileMonitor().register(directory);
            }
            updateWarning();
        }

        private void updateWarning() {
            // Warns when a directory is set but is missing or is not a directory, such as a
            // regular file. A null foreground makes the field use the colour it inherits from its
            // parent.
            if(directory != null && !directory.isDirectory()) {
                fileField.setForeground(application.getFileHandler().getHighlighter().getColor("Color.Warning"));
            } else {
                fileField.setForeground(null);
            }
        }

    }

}
