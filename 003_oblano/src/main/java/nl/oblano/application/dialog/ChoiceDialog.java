package nl.oblano.application.dialog;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

import nl.oblano.application.ApplicationWindow;
import nl.oblano.application.ui.component.ActionButton;
import nl.oblano.application.ui.component.BasePanel;
import nl.oblano.application.ui.component.ButtonBar;
import nl.oblano.application.ui.component.MessageLabel;
import nl.oblano.text.TextItem;
import nl.oblano.text.TextKeys;

/**
 * This class implements a dialog for making a choice. The dialog shows a
 * message and a button for each option; one of the options can be the default.
 */
public class ChoiceDialog extends AppDialog {

    private static final TextItem OK_OPTION = TextKeys.get("Button|Ok");

    private ChoicePanel messagePanel;
    private List<TextItem> options;
    /**
     * -1 means no option was chosen. It is reset on every showing and on cancel.
     */
    private int selectedIndex = -1;


    /**
     * Constructor.
     *
     * @param window the parent frame
     */
    public ChoiceDialog(final ApplicationWindow window) {
        // Without arguments, the dialog has no message and a single OK option, which is also the
        // default button.
        this(window, null, Collections.singletonList(OK_OPTION), OK_OPTION, null);
    }

    /**
     * Constructor.
     *
     * @param window     the parent frame
     * @param message    the initial message
     * @param options    the options
     * @param defaultVal the default option
     * @param icon       the icon for this choice
     */
    public ChoiceDialog(final ApplicationWindow window,
                        final TextItem message,
                        final List<TextItem> options,
                        final TextItem defaultVal,
                        final Icon icon) {
        super(window);
        initPanel(message, options, defaultVal, icon);
    }

    /**
     * Constructor.
     *
     * @param parentDialog the parent dialog
     */
    public ChoiceDialog(final AppDialog parentDialog) {
        this(parentDialog, null, Collections.singletonList(OK_OPTION), OK_OPTION, null);
    }

    /**
     * Constructor.
     *
     * @param parentDialog the parent dialog
     * @param message      the initial message
     * @param options      the options
     * @param defaultVal   the default option
     * @param icon         the icon for this choice
     */
    public ChoiceDialog(final AppDialog parentDialog,
                        final TextItem message,
                        final List<TextItem> options,
                        final TextItem defaultVal,
                        final Icon icon) {
        super(parentDialog);
        initPanel(message, options, defaultVal, icon);
    }

    @Override
    public void setVisible(final boolean b) {
        if (b) {
            // Reset on every showing, so a choice from an earlier showing is never returned.
            selectedIndex = -1;
            packToContent();
            Dimension size = getSize();
            // The packed width is raised to at least 200 pixels, and the height is kept. For
            // example, a packed size of 150x80 becomes 200x80.
            if (size.width < 200) {
                size.width = 200;
                setSize(size);
            }
            // A default button exists only when defaultVal equals one of the options. Otherwise
            // the root pane's default button is left untouched.
            if (messagePanel.getDefaultButton() != null) {
                getRootPane().setDefaultButton(messagePanel.getDefaultButton());
            }
        }
        super.setVisible(b);
    }

    /**
     * Sets the message of the message pane. In this message you can also state
     * the reason why the dialog appears.
     *
     * @param message the message of this pane.
     */
    public void setMessage(final TextItem message) {
        messagePanel.setMessage(message);
        // Repacked only while visible; a hidden dialog is sized on its next showing anyway.
        if (isVisible()) {
            packToContent();
            Dimension size = getSize();
            if (size.width < 200) {
                size.width = 200;
                setSize(size);
            }
        }
    }

    /**
     * Sets the icon showed in the message panel.
     *
     * @param icon the icon.
     */
    public void setIcon(Icon icon) {
        messagePanel.setIcon(icon);
    }

    /**
     * Returns the chosen option, or null when no option was chosen.
     *
     * @return the choice text
     */
    public TextItem getChoice() {
        if (selectedIndex == -1) {
            return null;
        } else {
            // selectedIndex is a position in the same list the buttons were built from, so that
            // list must not change after construction.
            return options.get(selectedIndex);
        }
    }

    @Override
    protected void cancel() {
        // Clears the choice before the superclass handles the cancel, so getChoice returns null
        // afterwards.
        selectedIndex = -1;
        super.cancel();
    }

    private void initPanel(final TextItem message,
                           final List<TextItem> options,
                           final TextItem defaultVal,
                           final Icon icon) {
        setResizable(false);
        // Kept by reference for getChoice, which indexes into this list.
        this.options = options;
        messagePanel = new ChoicePanel(message, options, defaultVal, icon);
        add(messagePanel);
    }


    /**
     * Each button gets its own listener holding its position in the option list. Pressing it
     * records that position and hides the dialog.
     */
    private class ButtonListener implements ActionListener {

        private final int buttonIndex;

        ButtonListener(int buttonIndex) {
            this.buttonIndex = buttonIndex;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            ChoiceDialog.this.selectedIndex = buttonIndex;
            ChoiceDialog.this.setVisible(false);
        }
    }

    private class ChoicePanel extends BasePanel {

        private final MessageLabel message;
        private final JLabel iconLabel;
        private ActionButton defaultButton;

        ChoicePanel(final TextItem message,
                    final List<TextItem> buttonTexts,
                    final TextItem defaultTxt,
                    final Icon icon) {

            // Create components
            this.message = new MessageLabel(message);
            this.message.setBorder(new EmptyBorder(0, 10, 0, 10));
            // An empty label keeps the icon cell in the layout, so setIcon can still add an icon
            // later.
            if (icon == null) {
                iconLabel = new JLabel();
            } else {
                iconLabel = new JLabel(icon);
            }
            final ActionButton[] buttons = new ActionButton[buttonTexts.size()];
            for (int i = 0; i < buttonTexts.size(); i++) {
                buttons[i] = new ActionButton(buttonTexts.get(i));
                buttons[i].addActionListener(new ButtonListener(i));
                // If several options equal the default, the last of them becomes the default
                // button.
                if (buttonTexts.get(i).equals(defaultTxt)) {
                    defaultButton = buttons[i];
                }
            }
            final ButtonBar buttonBar = new ButtonBar(buttons);

            // Create panel
            setLayout(new MigLayout("insets 0, gapy 8!"));
            add(iconLabel, "aligny top");
            add(this.message, "growx, pushx, wrap");
            add(buttonBar, "spanx, growx, align right");

        }

        public void setMessage(final TextItem message) {
            this.message.setMessage(message);
        }

        public void setIcon(final Icon icon) {
            iconLabel.setIcon(icon);
        }

        public ActionButton getDefaultButton() {
            return defaultButton;
        }

    }

}
