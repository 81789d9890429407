/*
 * Shows read-only text in a scroll pane sized 600 by 400, with only a Close button. showText loads
 * the text, scrolls back to its start and shows the dialog, or hides it when the text is null.
 */
package nl.oblano.application.dialog;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JScrollPane;

import nl.oblano.application.MainWindow;
import nl.oblano.application.ui.Borders;
import nl.oblano.application.swing.components.ButtonPanel;
import nl.oblano.application.swing.components.ActionTextArea;
import nl.oblano.messages.Literals;
import nl.oblano.messages.Translatable;

public class TextViewerDialog extends AppDialog {

    private ActionTextArea textArea;

    public TextViewerDialog(final MainWindow parent, final Translatable title) {
        super(parent);
        initLayout(title);
    }

    /**
     * Builds the same layout with another dialog as parent.
     */
    public TextViewerDialog(final AppDialog parent, final Translatable title) {
        super(parent);
        initLayout(title);
    }

    private void initLayout(final Translatable title) {
        setDialogTitle(title);
        setResizable(true);

        textArea = new ActionTextArea();
        textArea.setEditable(false);
        final JScrollPane scrollPane = Borders.wrapInScrollPane(textArea, new Dimension(600, 400));

        setCancelText(Literals.literal("Button|Close"));

        final ButtonPanel buttonBar = new ButtonPanel(getCancelButton());

        setLayout(new BorderLayout(0, 5));
        add(scrollPane, BorderLayout.CENTER);
        add(buttonBar, BorderLayout.SOUTH);
    }

    @Override
    public String getStorageKey() {
        // A fixed key, shared by every TextViewerDialog whatever its title.
        return "TextDialog";
    }

    public void showText(final String text) {
        textArea.setText(text);
        // Moving the caret to 0 after setText scrolls the area back to the first line.
        textArea.setCaretPosition(0);
        setVisible(text != null);
    }
}
