/*
 * Shows a throwable and each of its causes as plain text in a read-only scrolling area, under a
 * bold centered title, with one Close button. When no owner frame is given, the dialog creates a
 * hidden frame of its own and keeps it in ownedFrame, so the Close button can dispose of that
 * frame. The text is built once in the constructor, so the dialog does not follow later changes to
 * the throwable.
 */
package nl.oblano.application.dialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

import nl.oblano.application.ui.component.ActionButton;
import nl.oblano.application.ui.component.ButtonBar;
import nl.oblano.application.gui.ScrollPaneHelper;
import nl.oblano.text.KeyedMessage;

/**
 * A dialog for displaying exceptions
 */
public class ExceptionDialog extends AppDialog {
    
    /**
     * Set only by the title-and-throwable constructor. It stays null when the caller supplies the
     * owner, so a frame the dialog does not own is never disposed.
     */
    private JFrame ownedFrame;
    
    public ExceptionDialog(String title, Throwable throwable) {
        // The new frame is never shown, so AppDialog's centerOnOwner falls back to centering on
        // the screen.
        this(new JFrame(), title, throwable);
        ownedFrame = (JFrame) getOwner();
    }
    
    public ExceptionDialog(JFrame owner, String title, Throwable throwable) {
        super(owner);
        JLabel titleLabel = new JLabel(title);
        titleLabel.setHorizontalAlignment(SwingConstants.CENTER);
        titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD));
        JTextArea exceptionField = new JTextArea(formatCauses(throwable));
        exceptionField.setEditable(false);
        // Moves the caret back to the first character, so the view opens on the outermost
        // exception rather than scrolled to the end.
        exceptionField.setCaretPosition(0);
        JScrollPane scrollPane = ScrollPaneHelper.createScrollPane(exceptionField, new Dimension(600, 400));
        ActionButton closeButton = new ActionButton(new KeyedMessage("Button|Close"));
        closeButton.addActionListener(new CloseListener());
        ButtonBar buttonBar = new ButtonBar(closeButton);
        setLayout(new BorderLayout(0, 15));
        add(titleLabel, BorderLayout.NORTH);
        add(scrollPane, BorderLayout.CENTER);
        add(buttonBar, BorderLayout.SOUTH);
        pack();
    }
    
    private String formatCauses(Throwable throwable) {
        StringBuilder builder = new StringBuilder();
        // Walks the cause chain. The separator goes only between entries: for A caused by B the
        // text is A's header and frames, then "Caused by:", then B's header and frames.
        while(throwable != null) {
            builder.append(formatStackTrace(throwable));
            throwable = throwable.getCause();
            if(throwable != null) {
                builder.append("\nCaused by:\n\n");
            }
        }
        return builder.toString();
    }
    
    private String formatStackTrace(Throwable throwable) {
        StringBuilder builder = new StringBuilder(throwable.toString() + "\n\n");
        for(StackTraceElement element : throwable.getStackTrace()) {
            builder.append(element.toString()).append("\n");
        }
        return builder.toString();
    }
    
    private class CloseListener implements ActionListener {
        
        @Override
        public void actionPerformed(ActionEvent actionEvent) {
            // This hides the dialog, and releases the frame it created along with the dialog. Unlike
            // Escape or closing the window, it does not set the cancelled flag.
            setVisible(false);
            if(ownedFrame != null) {
                ownedFrame.dispose();
            }
        }
    }
    
}
