/*
 * Static helpers that open locations with the desktop and show the application's dialogs, each
 * reused for its owner window instead of being rebuilt on every call. Busy, image, text-search and
 * filter dialogs are cached in maps keyed by the owner window and created lazily on first use.
 * Message, question and replace-file dialogs share one list and are found again by exact class and
 * owner through findDialog. Because dialogs are reused, every show call first overwrites the
 * message, data, file or text component and only then makes the dialog visible.
 */
package nl.oblano.application.gui;

import java.awt.Container;
import java.awt.Desktop;
import java.awt.Window;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.UIManager;
import javax.swing.text.JTextComponent;

import nl.oblano.application.ApplicationWindow;
import nl.oblano.application.data.DataObject;
import nl.oblano.application.data.TextFilter;
import nl.oblano.application.dialog.AppDialog;
import nl.oblano.application.dialog.ButtonDialog;
import nl.oblano.application.dialog.ChoiceDialog;
import nl.oblano.application.dialog.FindDialog;
import nl.oblano.application.dialog.ImageDialog;
import nl.oblano.application.dialog.ProgressDialog;
import nl.oblano.application.dialog.QuestionDialog;
import nl.oblano.application.dialog.ReplaceFileDialog;
import nl.oblano.application.dialog.TextSearchDialog;
import nl.oblano.text.RawText;
import nl.oblano.text.TextItem;
import nl.oblano.text.TextKeys;
import nl.oblano.zip.Uris;

public class Dialogs {

    /**
     * Chooses which standard option-pane icon iconFor hands to a message dialog.
     */
    private enum MessageType {INFORMATION, WARNING, ERROR}

    /**
     * One progress dialog per owner; ApplicationWindow and AppDialog owners share this map because
     * both are stored under their Window key.
     */
    private static final Map<Window, ProgressDialog> busyDialogs = new HashMap<>();
    /**
     * One ImageDialog per owner, shared by all openFileChooser overloads, so a second call for the
     * same window reuses and refills the same dialog.
     */
    private static final Map<Window, ImageDialog> fileDialogs = new HashMap<>();
    /**
     * Keyed by the top-level window of the text component, so all text components in one window
     * share a single search dialog.
     */
    private static final Map<Window, TextSearchDialog> componentDialogs = new HashMap<>();
    /**
     * One FindDialog per owner window, created on the first selectFilter call for that window.
     */
    private static final Map<Window, FindDialog> filterDialogs = new HashMap<>();
    /**
     * Holds message, question and replace-file dialogs together; findDialog tells them apart by
     * exact runtime class and owner, never by subtype.
     */
    private static final List<ChoiceDialog> openDialogs = new ArrayList<>();

    /**
     * Picks how to open the object's location: web addresses go to the browser, locations with a
     * fragment go through a temporary redirect page, and anything else is opened as a local file.
     */
    public static void openLocation(final DataObject dataObject)
            throws IOException, URISyntaxException {

        final String location = dataObject.getLocation();

        // Any location starting with "http", which also covers "https", is browsed rather than
        // opened as a file.
        if (location.startsWith("http")) {
            browse(location);
        } else if (location.contains("#")) {
            // Opening new File(location) would take the "#fragment" as part of the file name, so a
            // temporary HTML page that navigates to the full location is opened instead; for
            // example "help/index.html#intro" keeps its anchor.
            final File page = writeRedirectPage(location);
            if (page == null) {
                // writeRedirectPage reports failure as null, which is turned into an IOException
                // here so callers see one error path.
                throw new IOException("Could not write redirect page for " + location);
            }
            openFile(page);
        } else {
            openFile(new File(location));
        }
    }

    public static void browse(final String location)
            throws IOException, URISyntaxException {
        // URISyntaxException from Uris.toUri and IOException from the desktop browse both
        // propagate to the caller.
        Desktop.getDesktop().browse(Uris.toUri(location));
    }

    public static void openFile(final File file)
            throws IOException {
        Desktop.getDesktop().open(file);
    }

    public static ProgressDialog busyDialog(final ApplicationWindow applicationWindow) {
        return busyDialog(applicationWindow, TextKeys.keyOf("Msg|Busy"));
    }

    /**
     * Returns the cached progress dialog for this window, creating it on first use, with its
     * message replaced by the given text; the dialog is returned without being shown.
     */
    public static ProgressDialog busyDialog(
            final ApplicationWindow applicationWindow, final TextItem message) {
        ProgressDialog dialog = busyDialogs.get(applicationWindow);
        if (dialog == null) {
            dialog = new ProgressDialog(applicationWindow);
            busyDialogs.put(applicationWindow, dialog);
        }
        // Set on every call, also on reuse, so a dialog cached with an earlier message shows the
        // current one.
        dialog.setMessage(message);
        return dialog;
    }

    public static ProgressDialog busyDialog(final AppDialog appDialog) {
        return busyDialog(appDialog, TextKeys.keyOf("Msg|Busy"));
    }

    /**
     * Same as the ApplicationWindow variant; both put into busyDialogs, so a window has one busy
     * dialog whichever overload created it.
     */
    public static ProgressDialog busyDialog(
            final AppDialog appDialog, final TextItem message) {
        ProgressDialog dialog = busyDialogs.get(appDialog);
        if (dialog == null) {
            dialog = new ProgressDialog(appDialog);
            busyDialogs.put(appDialog, dialog);
        }
        dialog.setMessage(message);
        return dialog;
    }

    public static void openFileChooser(final ApplicationWindow applicationWindow,
                                       final File file) {
        // The dialog is cached per owner, so a later call with a different file reuses the same
        // ImageDialog.
        ImageDialog dialog = fileDialogs.get(applicationWindow);
        if (dialog == null) {
            dialog = new ImageDialog(applicationWindow);
            fileDialogs.put(applicationWindow, dialog);
        }
        dialog.showFile(file);
    }

    public static void openFileChooser(
            final ApplicationWindow applicationWindow, final List<File> files, final int index) {
        ImageDialog dialog = fileDialogs.get(applicationWindow);
        if (dialog == null) {
            dialog = new ImageDialog(applicationWindow);
            fileDialogs.put(applicationWindow, dialog);
        }
        // Shows the list of files starting at position index.
        dialog.showImages(files, index);
    }

    /**
     * The ButtonDialog is used as the map key, so it gets its own ImageDialog separate from any
     * application window.
     */
    public static void openFileChooser(final ButtonDialog buttonDialog, final File file) {
        ImageDialog dialog = fileDialogs.get(buttonDialog);
        if (dialog == null) {
            dialog = new ImageDialog(buttonDialog);
            fileDialogs.put(buttonDialog, dialog);
        }
        dialog.showFile(file);
    }

    public static void showTextSearch(final JTextComponent textComponent) {
        TextSearchDialog dialog = null;
        Window parentDialog;
        // getTopLevelAncestor is null for a component not yet placed in a window, in which case no
        // dialog is found or created and nothing is shown.
        final Container parentWindow = textComponent.getTopLevelAncestor();
        if (parentWindow instanceof Window) {
            parentDialog = (Window) parentWindow;
            dialog = componentDialogs.get(parentDialog);
            if (dialog == null) {
                // A new search dialog is only built for an ApplicationWindow or ButtonDialog
                // owner; for any other window dialog stays null and the call does nothing.
                if (parentWindow instanceof ApplicationWindow applicationWindow) {
                    dialog = new TextSearchDialog(applicationWindow);
                    componentDialogs.put(applicationWindow, dialog);
                } else if (parentWindow instanceof ButtonDialog buttonDialog) {
                    dialog = new TextSearchDialog(buttonDialog);
                    componentDialogs.put(buttonDialog, dialog);
                }
            }
        }
        if (dialog != null) {
            // Rebound on every call, so a dialog shared by one window always searches the
            // component the request came from.
            dialog.setTextComponent(textComponent);
            dialog.setVisible(true);
        }
    }

    /**
     * Shows the filter dialog cached for this window and returns the chosen filter; returns null
     * when the user cancels or when the window is neither an ApplicationWindow nor a ButtonDialog.
     */
    public static TextFilter selectFilter(final Window parentWindow) {
        FindDialog dialog = filterDialogs.get(parentWindow);
        if (dialog == null) {
            if (parentWindow instanceof ApplicationWindow applicationWindow) {
                dialog = new FindDialog(applicationWindow);
                filterDialogs.put(applicationWindow, dialog);
            } else if (parentWindow instanceof ButtonDialog buttonDialog) {
                dialog = new FindDialog(buttonDialog);
                filterDialogs.put(buttonDialog, dialog);
            }
        }
        if (dialog != null) {
            dialog.setVisible(true);
            // The result is read only after setVisible(true) has returned.
            if (!dialog.isCancelled()) {
                return dialog.getFilter();
            }
        }
        return null;
    }

    public static void showInformation(final ApplicationWindow applicationWindow,
                                       final TextItem message) {
        showMessage(applicationWindow, message, MessageType.INFORMATION, null);
    }

    public static void showInformation(final ApplicationWindow applicationWindow,
                                       final TextItem message,
                                       final DataObject data) {
        showMessage(applicationWindow, message, MessageType.INFORMATION, data);
    }

    public static void showInformation(final AppDialog appDialog, final TextItem message) {
        showMessage(appDialog, message, MessageType.INFORMATION, null);
    }

    public static void showWarning(final ApplicationWindow applicationWindow,
                                   final TextItem message) {
        showMessage(applicationWindow, message, MessageType.WARNING, null);
    }

    public static void showWarning(final ApplicationWindow applicationWindow,
                                   final TextItem message,
                                   final DataObject data) {
        showMessage(applicationWindow, message, MessageType.WARNING, data);
    }

    public static void showWarning(final AppDialog appDialog, final TextItem message) {
        showMessage(appDialog, message, MessageType.WARNING, null);
    }

    public static void showError(final ApplicationWindow applicationWindow,
                                 final TextItem message) {
        showMessage(applicationWindow, message, MessageType.ERROR, null);
    }

    public static void showError(final ApplicationWindow applicationWindow,
                                 final TextItem message,
                                 final DataObject data) {
        showMessage(applicationWindow, message, MessageType.ERROR, data);
    }

    public static void showError(final AppDialog appDialog, final TextItem message) {
        showMessage(appDialog, message, MessageType.ERROR, null);
    }

    /**
     * Asks a question with no extra data attached; see the three-argument overload for how the
     * answer is obtained.
     */
    public static boolean confirm(final ApplicationWindow applicationWindow,
                                  final TextItem message) {
        return confirm(applicationWindow, message, null);
    }

    public static boolean confirm(final ApplicationWindow applicationWindow,
                                  final TextItem message,
                                  final DataObject data) {
        // At most one QuestionDialog per owner is created and kept in openDialogs; later calls
        // reuse it and only change its message.
        QuestionDialog dialog = findDialog(QuestionDialog.class, applicationWindow);
        if (dialog == null) {
            dialog = new QuestionDialog(applicationWindow, message);
            openDialogs.add(dialog);
        } else {
            dialog.setMessage(message);
        }
        // Always set, also to null, so data from an earlier question does not linger in the reused
        // dialog.
        dialog.setData(data);
        dialog.setVisible(true);
        // The answer is the boolean refresh() returns after the dialog has been shown.
        return dialog.refresh();
    }

    public static boolean confirm(final AppDialog appDialog, final TextItem message) {
        return confirm(appDialog, message, null);
    }

    /**
     * Same flow as the ApplicationWindow overload, with an AppDialog as owner.
     */
    public static boolean confirm(final AppDialog appDialog,
                                  final TextItem message,
                                  final DataObject data) {
        QuestionDialog dialog = findDialog(QuestionDialog.class, appDialog);
        if (dialog == null) {
            dialog = new QuestionDialog(appDialog, message);
            openDialogs.add(dialog);
        } else {
            dialog.setMessage(message);
        }
        dialog.setData(data);
        dialog.setVisible(true);
        return dialog.refresh();
    }

    /**
     * Shows a throwable as an error message, using its text as raw, untranslated text.
     */
    public static void showException(final ApplicationWindow applicationWindow,
                                     final Throwable t) {
        showError(applicationWindow, new RawText(messageOf(t)));
    }

    public static void showException(final AppDialog appDialog, final Throwable t) {
        showError(appDialog, new RawText(messageOf(t)));
    }

    public static boolean confirmFile(
            final ApplicationWindow applicationWindow, final File file) {
        // Reuses this window's ReplaceFileDialog if one exists, swapping in the new file; the
        // boolean comes from refresh() after showing.
        ReplaceFileDialog dialog = findDialog(ReplaceFileDialog.class, applicationWindow);
        if (dialog == null) {
            dialog = new ReplaceFileDialog(applicationWindow, file);
            openDialogs.add(dialog);
        } else {
            dialog.setFile(file);
        }
        dialog.setVisible(true);
        return dialog.refresh();
    }

    /**
     * Writes a small HTML page whose script and fallback link both point to location, and returns
     * the file, or null if any write step fails.
     */
    private static File writeRedirectPage(final String location) {

        final String contents =
                "<!DOCTYPE HTML>\n" +
                        "<meta charset=\"UTF-8\">\n" +
                        "<script>window.location.assign(\"{URL}\")</script>\n" +
                        "<title>Page Redirection</title>\n" +
                        "If you are not redirected automatically, follow the <a href=\"{URL}\">link</a>";

        BufferedWriter writer = null;

        try {
            // A system temp file with prefix "PopHelp-" and suffix ".html", so the desktop opens
            // it as a web page.
            final File file = File.createTempFile("PopHelp-", ".html", null);
            // Marks the page for deletion when the JVM exits, so repeated calls do not leave files
            // behind after the program ends.
            file.deleteOnExit();
            // replace substitutes every occurrence, so both the script target and the link get the
            // location.
            final String html = contents.replace("{URL}", location);
            writer = new BufferedWriter(new FileWriter(file, StandardCharsets.UTF_8));
            writer.write(html);
            // Closed before returning so the content is flushed to disk before the desktop opens
            // the file.
            writer.close();
            return file;
        } catch (final IOException ex) {
            try {
                if (writer != null) {
                    writer.close();
                }
            } catch (final IOException exc) {
                // Ignore
            }
            // On failure the writer is closed if it was opened, and null tells openLocation to
            // raise an IOException.
            return null;
        }

    }

    /**
     * Returns the localized message, or the throwable's toString when that message is null or
     * empty.
     */
    private static String messageOf(final Throwable t) {
        String message = t.getLocalizedMessage();
        if (message == null || message.isEmpty()) {
            // For example a NullPointerException without a message yields
            // "java.lang.NullPointerException", so the error dialog never shows blank text.
            message = t.toString();
        }
        return message;
    }

    /**
     * Shared by all showInformation, showWarning and showError overloads: reuses or creates this
     * owner's ChoiceDialog, fills in message, icon and data, then shows it.
     */
    private static void showMessage(final Window parentWindow,
                                    final TextItem message,
                                    final MessageType type,
                                    final DataObject data) {
        // Exact-class lookup, so a QuestionDialog or other subclass owned by the same window is
        // not picked up here.
        ChoiceDialog dialog = findDialog(ChoiceDialog.class, parentWindow);
        if (dialog == null) {
            if (parentWindow instanceof ApplicationWindow applicationWindow) {
                dialog = new ChoiceDialog(applicationWindow);
            } else if (parentWindow instanceof AppDialog appDialog) {
                dialog = new ChoiceDialog(appDialog);
            } else {
                // Owners that are neither an ApplicationWindow nor an AppDialog get no dialog, and
                // the message is dropped silently.
                return;
            }
            openDialogs.add(dialog);
        }
        // All three properties are reset on each call, because a reused dialog still carries the
        // values of the previous message.
        dialog.setMessage(message);
        dialog.setIcon(iconFor(type));
        dialog.setData(data);
        dialog.setVisible(true);
    }

    @SuppressWarnings("unchecked")
    private static <T extends ChoiceDialog> T findDialog(final Class<T> c, final Window owner) {
        for (final ChoiceDialog dialog : openDialogs) {
            // getClass() == c rather than instanceof, so a subclass dialog never stands in for its
            // parent class.
            if (dialog.getClass() == c && dialog.getOwner() == owner) {
                return (T) dialog;
            }
        }
        return null;
    }

    /**
     * Maps each message type to the matching look-and-feel option-pane icon.
     */
    private static Icon iconFor(final MessageType type) {
        if (type == MessageType.INFORMATION) {
            return UIManager.getIcon("OptionPane.informationIcon");
        } else if (type == MessageType.WARNING) {
            return UIManager.getIcon("OptionPane.warningIcon");
        } else if (type == MessageType.ERROR) {
            return UIManager.getIcon("OptionPane.errorIcon");
        } else {
            // Only reached when type is null; the dialog then gets no icon.
            return null;
        }
    }

}
