package nl.oblano.fth.util;

import nl.oblano.application.dialog.BaseDialog;
import nl.oblano.application.dialog.ChoiceDialog;
import nl.oblano.application.dialog.QuestionDialog;
import nl.oblano.application.filechooser.FileNameDialog;
import nl.oblano.application.swing.components.TooltipPanel;
import nl.oblano.fth.MainWindow;
import nl.oblano.fth.gui.connection.InfoWindow;
import nl.oblano.messages.Translatable;

/**
 * Factory for creating different dialogs used throughout the application.
 */
public final class DialogFactory {

    /**
     * Parent window for every dialog this factory creates.
     */
    private final MainWindow owner;

    private FileNameDialog fileNameDialog;
    private QuestionDialog questionDialog;
    private ChoiceDialog choiceDialog;
    private InfoWindow infoWindow;


    public DialogFactory(final MainWindow owner) {
        super();
        this.owner = owner;
    }


    /**
     * Returns the file name dialog with the given title and location.
     *
     * @param parent the parent of the dialog
     * @param title  the title for the dialog
     */
    public FileNameDialog getFileNameDialog(final TooltipPanel parent, final Translatable title) {
        // Each dialog is created on first use and then reused, so all callers share one instance.
        // Any setting not reset here carries over from the previous caller.
        if (fileNameDialog == null) {
            fileNameDialog = new FileNameDialog(owner);
            fileNameDialog.setLocationMode(BaseDialog.LocationMode.MANUAL);
        }
        fileNameDialog.setDialogTitle(title);
        fileNameDialog.setLocationRelativeTo(parent);
        return fileNameDialog;
    }


    /**
     * Returns the question dialog with the given title and location.
     *
     * @param parent the parent of the dialog
     * @param title  the message
     */
    public QuestionDialog getQuestionDialog(final TooltipPanel parent, final Translatable title) {
        // On first use the message goes to the constructor; after that it is replaced through
        // setMessage.
        if (questionDialog == null) {
            questionDialog = new QuestionDialog(owner, title);
            questionDialog.setLocationMode(BaseDialog.LocationMode.MANUAL);
        } else {
            questionDialog.setMessage(title);
        }
        // The location is recalculated on every call, so the dialog opens next to the current
        // parent.
        questionDialog.setLocationRelativeTo(parent);
        return questionDialog;
    }


    /**
     * Returns the choice dialog with the given title and location.
     *
     * @param parent the parent of the dialog
     * @param title  the question
     */
    public ChoiceDialog getChoiceDialog(final TooltipPanel parent, final Translatable title) {
        if (choiceDialog == null) {
            choiceDialog = new ChoiceDialog(owner, title, ChoiceDialog.IconType.QUESTION);
            choiceDialog.setLocationMode(BaseDialog.LocationMode.MANUAL);
        } else {
            choiceDialog.setMessage(title);
        }
        choiceDialog.setLocationRelativeTo(parent);
        return choiceDialog;
    }


    /**
     * Gets the info window, creating it on first use.
     */
    public InfoWindow getInfoWindow() {
        if (infoWindow == null) {
            infoWindow = new InfoWindow(owner);
        }
        return infoWindow;
    }


    /**
     * Does not create the window when it has never been shown.
     */
    public void hideInfoWindow() {
        if (infoWindow != null) {
            infoWindow.setVisible(false);
        }
    }

}
