/*
 * Shows a throwable's full stack trace, including every cause in its chain, in a read-only text
 * area under a bold message, with a single Close button. The text is built once in the constructor
 * by walking the cause chain, and the dialog is then packed. Close hides the dialog, which
 * BaseDialog also disposes, while closing the window goes through cancel and so marks the dialog
 * cancelled.
 */
package nl.oblano.application.dialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

import nl.oblano.application.swing.components.LocalizedButton;
import nl.oblano.application.swing.components.ButtonPanel;
import nl.oblano.application.ui.Borders;
import nl.oblano.messages.Literals;

/**
 * Dialog for showing unexpected exceptions.
 */
public class ExceptionDialog extends BaseDialog {

    /**
     * Constructor.
     * @param message   error message
     * @param throwable throwable leading to this dialog
     */
    public ExceptionDialog(final String message, final Throwable throwable) {
        // The new JFrame is never shown. Because the owner is invisible, centering on first show
        // falls back to the usable bounds of the screen under the pointer.
        this(new JFrame(), message, throwable);
    }

    /**
     * Constructor.
     * @param owner     owner window
     * @param message   error message
     * @param throwable throwable leading to this dialog
     */
    public ExceptionDialog(
            final Window owner, final String message, final Throwable throwable) {
        super(owner);
        // Message.
        final JLabel messageLabel = new JLabel(message);
        messageLabel.setHorizontalAlignment(SwingConstants.CENTER);
        messageLabel.setFont(
                messageLabel.getFont().deriveFont(Font.BOLD));
        // Throwable.
        final JTextArea throwableArea = new JTextArea(formatThrowable(throwable));
        throwableArea.setEditable(false);
        // Puts the caret at the start so the visible part of the area begins at the first line of
        // the trace.
        throwableArea.setCaretPosition(0);
        final JScrollPane scrollPane = Borders.wrapInScrollPane(
                throwableArea, new Dimension(600, 400));
        // Button.
        final LocalizedButton closeButton = new LocalizedButton(Literals.literal("Button|Close"));
        closeButton.addActionListener(new CloseListener());
        final ButtonPanel buttonBar = new ButtonPanel(closeButton);
        // Dialog layout.
        setLayout(new BorderLayout(0, 15));
        add(messageLabel, BorderLayout.NORTH);
        add(scrollPane, BorderLayout.CENTER);
        add(buttonBar, BorderLayout.SOUTH);
        pack();
    }

    private String formatThrowable(final Throwable throwable) {
        final StringBuilder builder = new StringBuilder();
        Throwable currentThrowable = throwable;
        // Each throwable in the chain is followed through getCause until null. For A caused by B,
        // the text is A's trace, then "Caused by:", then B's trace.
        while (currentThrowable != null) {
            builder.append(formatStackTrace(currentThrowable));
            currentThrowable = currentThrowable.getCause();
            if (currentThrowable != null) {
                builder.append("\nCaused by:\n\n");
            }
        }
        return builder.toString();
    }

    private String formatStackTrace(final Throwable throwable) {
        final StringBuilder builder = new StringBuilder(
                throwable.toString() + "\n\n");
        final StackTraceElement[] stackTrace =
                throwable.getStackTrace();
        for (final StackTraceElement element : stackTrace) {
            builder.append(element.toString()).append("\n");
        }
        return builder.toString();
    }

    private class CloseListener implements ActionListener {

        @Override
        public void actionPerformed(final ActionEvent e) {
            setVisible(false);
        }

    }

}
