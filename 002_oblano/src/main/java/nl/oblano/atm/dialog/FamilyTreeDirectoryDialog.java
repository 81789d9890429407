package nl.oblano.atm.dialog;

import static nl.oblano.messages.Literals.literal;

import java.awt.BorderLayout;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import nl.oblano.application.swing.components.ButtonPanel;
import nl.oblano.application.widgets.MessageLabel;
import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.atm.AtmConstants;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.general.ActionType;
import nl.oblano.atm.filter.FamilyTreeFolders;
import nl.oblano.io.FileUtils;
import nl.oblano.messages.MessageKey;
import nl.oblano.messages.Messages;

/**
 * Dialog to create a family tree directory.
 *
 */
public final class FamilyTreeDirectoryDialog extends AtmDialog {


    // CONSTANTS --------------------------------------------------

    /**
     * Folders that may be present in the family tree directory.
     */
    private static final List<String> RESERVED_FOLDERS = new ArrayList<>();

    /**
     * Folders that belong in the output directory.
     */
    private static final List<String> FAMILY_TREE_FOLDERS = new ArrayList<>();

    static {
        // Names skipped when deciding whether an existing directory is empty.
        RESERVED_FOLDERS.add("Output");
        RESERVED_FOLDERS.add("Templates");
        RESERVED_FOLDERS.add("Inbox");
        RESERVED_FOLDERS.add("Unused");
        // Names marked in the confirmation as belonging in the output directory. One "Sources-"
        // folder is added per source code, so a code A gives "Sources-A".
        FAMILY_TREE_FOLDERS.add("Persons");
        FAMILY_TREE_FOLDERS.add("Index");
        FAMILY_TREE_FOLDERS.add("Reports");
        FAMILY_TREE_FOLDERS.add("Pictures");
        FAMILY_TREE_FOLDERS.add("Miscellaneous");
        FAMILY_TREE_FOLDERS.add("Style");
        for(final String sourceCode: AtmConstants.sourceCodes) {
            FAMILY_TREE_FOLDERS.add("Sources-" + sourceCode);
        }
    }


    // INSTANCE VARIABLES -----------------------------------------

    /**
     * The message label.
     */
    private final MessageLabel messageLabel;

    /**
     * The application.
     */
    private final MainWindow application;

    /**
     * The path provider.
     */
    private final FamilyTreeFolders pathProvider;

    /**
     * If true, the family tree directory has been confirmed.
     */
    private boolean confirmed;

    /**
     * If true, the target directory exists after the directory was changed.
     */
    private boolean createRequested;


    // CONSTRUCTORS -----------------------------------------------

    /**
     * Constructor.
     * @param application the parent window
     */
    public FamilyTreeDirectoryDialog(final MainWindow application) {

        super(application);

        this.application = application;
        this.pathProvider = application.getFileHandler().getFolders();

        setDialogTitle(literal("Title|FamilyTreeDirectory"));

        messageLabel = new MessageLabel();
        messageLabel.setBorder(new EmptyBorder(10, 15, 10, 15));
        messageLabel.setAlignment(SwingConstants.CENTER);

        setApplyText(literal("Button|ChangeDirectory"));

        final ButtonPanel buttonBar = new ButtonPanel(getOkButton(), getApplyButton(), getCancelButton());

        add(messageLabel, BorderLayout.CENTER);
        add(buttonBar, BorderLayout.SOUTH);

        pack();
        setResizable(false);

        setManualItem(ActionType.FOLDERS.getManualItem());

    }


    // PUBLIC METHODS ---------------------------------------------

    /**
     * Shows or hides the dialog.
     * @param visible  if true the dialog is shown;
     *                 otherwise it is hidden
     */
    @Override
    public void setVisible(final boolean visible) {
        if(visible) {
            // Both flags are reset on each show. The message is set and the dialog packed before
            // it appears.
            confirmed = false;
            createRequested = false;
            showCreateConfirmation(pathProvider.getFamilyTreeFolder());
        }
        super.setVisible(visible);
    }

    /**
     * Returns whether the directory is confirmed by the user.
     * @return true if the directory is confirmed
     */
    public boolean isConfirmed() {
        return confirmed;
    }

    /**
     * Tells whether the target directory existed after the directory
     * was changed.
     * @return  true if the target directory existed
     */
    public boolean isCreateRequested() {
        return createRequested;
    }


    // PROTECTED METHODS ------------------------------------------

    /**
     * Saves the data.
     */
    @Override
    protected void saveData() {
        // The dialog stays open when the user declines the confirmation, and confirmed stays
        // false.
        if(isDirectoryAvailable(pathProvider.getFamilyTreeFolder())) {
            confirmed = true;
            setVisible(false);
        }
    }

    /**
     * Refreshes the navigator and closes the dialog if the target
     * directory exists.
     */
    @Override
    protected void onApply() {
        // The navigator is refreshed first. If the target directory exists afterwards, the dialog
        // closes with createRequested set. Otherwise the confirmation is shown again for the
        // current directory.
        application.getNavigator().reset();
        if(pathProvider.getFamilyTreeFolder().isDirectory()) {
            createRequested = true;
            setVisible(false);
        } else {
            showCreateConfirmation(pathProvider.getFamilyTreeFolder());
        }
    }


    // PRIVATE METHODS --------------------------------------------

    /**
     * Shows a message asking the user whether the family tree
     * directory should be created.
     * @param directory  the directory that is to be created
     */
    private void showCreateConfirmation(final File directory) {
        messageLabel.setMessage(new MessageKey("Confirm|CreateFamilyTreeDirectory", directory));
        // Packed again because the message length depends on the directory path.
        pack();
    }

    /**
     * Checks if the given directory is available for use by ATM.
     * @param directory  the directory
     * @return true if the directory is available
     */
    private boolean isDirectoryAvailable(final File directory) {
        // A directory that does not exist yet is accepted.
        if(!directory.exists()) {
            return true;
        } else if(directory.isDirectory()) {
            final List<String> files = new ArrayList<>();
            for(final File file: FileUtils.listChildren(directory)) {
                // Reserved names are ignored, so a directory holding only those counts as empty.
                // Names compare exactly, case included.
                if(!RESERVED_FOLDERS.contains(file.getName())) {
                    files.add(file.getName());
                }
            }
            if(files.isEmpty()) {
                return true;
            } else {
                // Names are joined by newlines. A family tree folder gets a note, as in "Persons -
                // " followed by the BelongsInOutput text.
                final StringBuilder filesList = new StringBuilder();
                for(final String file: files) {
                    if(filesList.length() > 0) {
                        filesList.append("\n");
                    }
                    filesList.append(file);
                    if(FAMILY_TREE_FOLDERS.contains(file)) {
                        filesList.append(" - ").append(Messages.getText("Text|BelongsInOutput"));
                    }
                }
                // The user decides whether a directory that is not empty may still be used.
                return MessageDialogs.confirm(application, new MessageKey("Confirm|FamilyTreeDirectory", directory, filesList));
            }
        } else {
            return true;
        }
    }

}
