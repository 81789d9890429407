package nl.oblano.application.ui;

import java.awt.Container;
import java.awt.Desktop;
import java.awt.Window;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.UIManager;
import javax.swing.text.JTextComponent;

import nl.oblano.application.MainWindow;
import nl.oblano.application.data.ManualLocator;
import nl.oblano.application.data.TextFilter;
import nl.oblano.application.dialog.AppDialog;
import nl.oblano.application.dialog.BusyDialog;
import nl.oblano.application.dialog.FindDialog;
import nl.oblano.application.dialog.ImageDialog;
import nl.oblano.application.dialog.MessageDialog;
import nl.oblano.application.dialog.QuestionDialog;
import nl.oblano.application.dialog.ReplaceFileDialog;
import nl.oblano.application.dialog.SpecialCharsDialog;
import nl.oblano.io.UrlUtils;
import nl.oblano.messages.Literals;
import nl.oblano.messages.PlainText;
import nl.oblano.messages.Translatable;

/**
 * This class contains methods for showing messages to the user.
 */
public class MessageDialogs {

    /**
     * Chooses which option pane icon getIcon supplies for a message.
     */
    private enum MessageType {
        INFORMATION,
        WARNING,
        ERROR
    }

    /**
     * Helper dialogs are cached per owner window. Each one is created on first request and reused
     * after that. Nothing in this class removes an entry, so a cached dialog and its owner stay
     * referenced for as long as the class is loaded.
     */
    private static final Map<Window, BusyDialog> busyDialogs;
    private static final Map<Window, ImageDialog> fileDialogs;
    private static final Map<Window, SpecialCharsDialog> textHelpDialogs;
    private static final Map<Window, FindDialog> filterDialogs;

    /**
     * Holds message, question and replace-file dialogs. findDialog keeps at most one of each exact
     * class per owner.
     */
    private static final List<MessageDialog> openDialogs;

    static {
        busyDialogs = new HashMap<>();
        fileDialogs = new HashMap<>();
        textHelpDialogs = new HashMap<>();
        filterDialogs = new HashMap<>();
        openDialogs = new ArrayList<>();
    }

    /**
     * Opens a resource in the user's default web browser.
     * @param manualLocator the manual locator
     * @throws IOException if the resource cannot be opened
     * @throws URISyntaxException is the URI is not formatted correctly
     */
    public static void openResource(final ManualLocator manualLocator) throws IOException, URISyntaxException {
        openLocation(manualLocator.getManualPath());
    }

    /**
     * Opens a web page in the user's default web browser.
     * @param location the web page location
     * @throws IOException if the web page cannot be opened
     * @throws URISyntaxException is the address is not formatted correctly
     */
    @SuppressWarnings ("ResultOfMethodCallIgnored")
    public static void openLocation(final String location) throws IOException, URISyntaxException {
        // The "http" prefix also matches "https". A File cannot carry an anchor or query part, so
        // such locations go through a temporary HTML page that redirects the browser to the full
        // location.
        if(location.startsWith("http")) {
            Desktop.getDesktop().browse(UrlUtils.toURI(location));
        } else if(location.contains("#") || location.contains("?")) {
            File helpPage = createHelpPage(location);
            if(helpPage == null) {
                throw new IOException("Cannot create temporary page for " + location);
            }
            openFile(helpPage);
        } else {
            openFile(new File(location));
        }
    }

    /**
     * Opens a file with the application that is associated with it.
     * @param file the file
     * @throws IOException if the file cannot be opened
     */
    public static void openFile(File file) throws IOException {
        Desktop.getDesktop().open(file);
    }

    /**
     * Returns a busy dialog that is connected to the specified parent window.
     * Note; the busy dialog can be re-used in any subsequent calls.
     * @param owner the parent window that blocks the dialog
     * @return the busy dialog
     */
    public static BusyDialog getBusyDialog(final Window owner) {
        // Uses the generic busy text. The dialog is shared per owner, so this overwrites any
        // message set earlier.
        return getBusyDialog(owner, Literals.literal("Msg|Busy"));
    }

    /**
     * Returns a busy dialog that is connected to the specified parent window.
     * @param owner the parent window that blocks the dialog
     * @param message the message to be shown in the dialog
     * @return the busy dialog
     */
    public static BusyDialog getBusyDialog(final Window owner, final Translatable message) {
        // The message is replaced on every call, including when the dialog is already on screen.
        BusyDialog d = busyDialogs.get(owner);
        if(d == null) {
            d = new BusyDialog(owner);
            busyDialogs.put(owner, d);
        }
        d.setMessage(message);
        return d;
    }

    /**
     * Shows a list of files in a file dialog.
     * @param parent     the parent window
     * @param files      the list of files to be shown
     * @param startIndex the index of the file to be shown first
     */
    public static void showFileList(final MainWindow parent, final List<File> files, final int startIndex) {
        // Both showFileList overloads share one ImageDialog per owner window, because MainWindow
        // and AppDialog owners use the same map.
        ImageDialog d = fileDialogs.get(parent);
        if(d == null) {
            d = new ImageDialog(parent);
            fileDialogs.put(parent, d);
        }
        d.showImages(files, startIndex);
    }

    /**
     * Shows a file in a file dialog.
     * @param parent the parent dialog
     * @param f      the file to be shown
     */
    public static void showFileList(final AppDialog parent, final File f) {
        ImageDialog d = fileDialogs.get(parent);
        if(d == null) {
            d = new ImageDialog(parent);
            fileDialogs.put(parent, d);
        }
        d.showImage(f);
    }

    /**
     * Shows a dialog for adding special characters to the specified text field.
     * @param target the target text component
     */
    public static void showTextHelp(final JTextComponent target) {
        // When the field is not in a window, the ancestor is null and nothing is shown.
        Container parent = target.getTopLevelAncestor();
        SpecialCharsDialog d = null;
        if(parent instanceof Window) {
            d = textHelpDialogs.get((Window) parent);
            if(d == null) {
                d = new SpecialCharsDialog((Window) parent);
                textHelpDialogs.put((Window) parent, d);
            }
        }
        if(d != null) {
            d.setTargetField(target);
            d.setVisible(true);
        }
    }

    /**
     * Shows the find dialog and returns the filter that was entered.
     * @param parent the parent window
     * @return the filter, or null if the dialog was cancelled or could not be shown
     */
    public static TextFilter getTextFilter(final Window parent) {
        // A dialog is only created for MainWindow or AppDialog owners. Any other window gets null
        // without a dialog being shown.
        FindDialog d = filterDialogs.get(parent);
        if(d == null) {
            if(parent instanceof MainWindow) {
                d = new FindDialog((MainWindow) parent);
                filterDialogs.put((MainWindow) parent, d);
            } else if(parent instanceof AppDialog) {
                d = new FindDialog((AppDialog) parent);
                filterDialogs.put((AppDialog) parent, d);
            }
        }
        if(d != null) {
            d.setVisible(true);
            // The cancel flag and the filter are read as soon as setVisible returns.
            if(!d.isCancelled()) {
                return d.getFilter();
            }
        }
        return null;
    }


    /**
     * Shows an information message to the user.
     * @param parent  the parent component
     * @param message the message to be shown
     */
    public static void showInformation(final Window parent, final Translatable message) {
        showMessage(parent, message, MessageType.INFORMATION, null);
    }

    /**
     * Shows an information message to the user.
     * @param parent  the parent component
     * @param message the message to be shown
     * @param action  the related manual action
     */
    public static void showInformation(final Window parent, final Translatable message, final ManualLocator action) {
        showMessage(parent, message, MessageType.INFORMATION, action);
    }

    /**
     * Shows a warning to the user.
     * @param parent  the parent component
     * @param message the message to be shown
     */
    public static void showWarning(final Window parent, final Translatable message) {
        showMessage(parent, message, MessageType.WARNING, null);
    }

    /**
     * Shows a warning to the user.
     * @param parent  the parent component
     * @param message the message to be shown
     * @param action  the related manual action
     */
    public static void showWarning(final Window parent, final Translatable message, final ManualLocator action) {
        showMessage(parent, message, MessageType.WARNING, action);
    }

    /**
     * Shows an error message to the user.
     * @param parent  the parent component
     * @param message the message to be shown
     */
    public static void showError(final Window parent, final Translatable message) {
        showMessage(parent, message, MessageType.ERROR, null);
    }

    /**
     * Shows an error message to the user.
     * @param parent  the parent component
     * @param message the message to be shown
     * @param action  the related manual action
     */
    public static void showError(final Window parent, final Translatable message, final ManualLocator action) {
        showMessage(parent, message, MessageType.ERROR, action);
    }

    /**
     * Ask for confirmation of an action.
     * @param parent  the parent component
     * @param message the message to be shown
     * @return true if the user agrees
     */
    public static boolean confirm(final Window parent, final Translatable message) {
        return confirm(parent, message, null);
    }

    /**
     * Ask for confirmation of an action.
     * @param parent  the parent component
     * @param message the message to be shown
     * @param action  the related manual action
     * @return true if the user agrees
     */
    public static boolean confirm(final Window parent, final Translatable message, final ManualLocator action) {
        // An existing question dialog for this owner is reused with the new message. setManualItem runs
        // every time, so a null action clears the previous one.
        QuestionDialog d = findDialog(QuestionDialog.class, parent);
        if(d == null) {
            d = new QuestionDialog(parent, message);
            openDialogs.add(d);
        } else {
            d.setMessage(message);
        }
        d.setManualItem(action);
        d.setVisible(true);
        return d.isYes();
    }

    /**
     * Ask the user whether a new file should overwrite an existing file.
     * @param parent the parent component
     * @param file   the existing file
     * @return true if the file should be overwritten
     */
    public static boolean confirmFile(final Window parent, final File file) {
        // Reuses this owner's replace-file dialog and only swaps in the file to ask about.
        ReplaceFileDialog d = findDialog(ReplaceFileDialog.class, parent);
        if(d == null) {
            d = new ReplaceFileDialog(parent, file);
            openDialogs.add(d);
        } else {
            d.setFile(file);
        }
        d.setVisible(true);
        return d.isYes();
    }

    /**
     * Shows an exception to the user. Note that this method does not log the exception.
     * @param parent    the parent component
     * @param exception the exception to show
     */
    public static void showException(final Window parent, final Throwable exception) {
        // Only the message text is shown. The stack trace is neither shown nor logged.
        showError(parent, new PlainText(describeThrowable(exception)));
    }

    /**
     * Writes a temporary HTML page that redirects to the location by script, with a plain link as
     * fallback. The file is removed when the JVM exits. Returns null when the page cannot be
     * written.
     */
    private static File createHelpPage(final String location) {
        BufferedWriter writer = null;
        try {
            File tempFile = File.createTempFile("PopHelp-", ".html", null);
            tempFile.deleteOnExit();

            // Both {URL} placeholders get the same location, with its spaces encoded.
            final String html = "<!DOCTYPE HTML>\n<meta charset=\"UTF-8\">\n<script>window.location.assign(\"{URL}\")</script>\n<title>Page Redirection</title>\nIf you are not redirected automatically, follow the <a href=\"{URL}\">link</a>"
                .replace("{URL}", UrlUtils.encodeSpaces(location));
            writer = new BufferedWriter(new FileWriter(tempFile));
            writer.write(html);
            // Closed inside the try so that write errors are caught. The catch block only closes
            // again after a failure.
            writer.close();

            return tempFile;
        } catch(IOException e) {
            try {
                if(writer != null) {
                    writer.close();
                }
            } catch(IOException exception) {
                // do nothing
            }
        }
        return null;
    }

    /**
     * Returns a description of the throwable (is not logged).
     * The throwable could be an Error or an Exception.
     * @param throwable the throwable
     * @return the description
     */
    private static String describeThrowable(final Throwable throwable) {
        String message = throwable.getLocalizedMessage();
        // Falls back to toString when there is no usable text. That gives at least the class name,
        // e.g. for a NullPointerException without a message.
        if(message == null || message.isEmpty()) {
            message = throwable.toString();
        }
        return message;
    }

    private static void showMessage(final Window parent, final Translatable message,
                                    final MessageType type, final ManualLocator action) {
        // One MessageDialog per owner. Icon and action are reset on every call, so a null action
        // clears the one shown before.
        MessageDialog d = findDialog(MessageDialog.class, parent);
        if(d == null) {
            d = new MessageDialog(parent);
            openDialogs.add(d);
        }
        d.setMessage(message);
        d.setIcon(getIcon(type));
        d.setManualItem(action);
        d.setVisible(true);
    }

    /**
     * Matches the exact class, not subclasses, and compares the owner by identity. The unchecked
     * cast holds because the class equals c.
     */
    private static <T extends MessageDialog> T findDialog(final Class<T> c, final Window owner) {
        for(final MessageDialog d: openDialogs) {
            if(d.getClass() == c && d.getOwner() == owner) {
                return (T)d;
            }
        }
        return null;
    }

    private static Icon getIcon(final MessageType type) {
        // The icons come from the current look and feel and are null if it defines no such key.
        return switch (type) {
            case INFORMATION -> UIManager.getIcon("OptionPane.informationIcon");
            case WARNING -> UIManager.getIcon("OptionPane.warningIcon");
            case ERROR -> UIManager.getIcon("OptionPane.errorIcon");
        };
    }

}
