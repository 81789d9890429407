package nl.oblano.application.dialog;

import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

import nl.oblano.application.swing.components.LocalizedButton;
import nl.oblano.application.swing.components.TooltipPanel;
import nl.oblano.application.swing.components.ButtonPanel;
import nl.oblano.application.widgets.MessageLabel;
import nl.oblano.messages.Literals;
import nl.oblano.messages.Translatable;

/**
 * Dialog to show a message and to provide a number of options.
 *
 */
public class MessageDialog extends BaseDialog {

    private static final Translatable OK_TEXT = Literals.literal("Button|Ok");
    private static final Dimension MIN_SIZE = new Dimension(250, 100);

    private MessagePanel panel;
    /**
     * Labels in button order; selectedIndex indexes into this list.
     */
    private final List<Translatable> buttons;

    /**
     * -1 means no option was chosen, e.g. the dialog was closed or cancelled.
     */
    private int selectedIndex = -1;


    /**
     * Creates new message dialog.
     * @param owner the parent window
     */
    public MessageDialog(final Window owner) {

        // Default variant: no message, a single OK button that is also the default button, and no
        // icon.
        this(owner, null, Collections.singletonList(OK_TEXT), OK_TEXT, null);

    }


    /**
     * Creates a new message dialog.
     * @param owner         the parent window
     * @param message       the message
     * @param buttons       the list of button labels
     * @param defaultOption the default button
     * @param icon          the icon to display
     */
    public MessageDialog(
            final Window owner,
            final Translatable message,
            final List<Translatable> buttons,
            final Translatable defaultOption,
            final Icon icon) {

        super(owner);

        this.buttons = buttons;

        setMinimumSize(MIN_SIZE);

        panel = new MessagePanel(message, buttons, defaultOption, icon);

        add(panel);

        setResizable(false);

    }


    @Override
    public void setVisible(final boolean visible) {
        if(visible) {
            // resize components
            pack();
            // Reset on each show so a choice from an earlier showing is not reported again.
            selectedIndex = -1;
            // Without a matching default option no default button is set, and any earlier root
            // pane default is left as it is.
            if(panel.getDefaultButton() != null) {
                getRootPane().setDefaultButton(panel.getDefaultButton());
            }
        }
        super.setVisible(visible);
    }


    /**
     * Sets the message.
     * @param message the message to be shown
     */
    public void setMessage(final Translatable message) {
        panel.setMessage(message);
    }


    /**
     * Sets the icon.
     * @param icon the icon
     */
    public void setIcon(final Icon icon) {
        panel.setIcon(icon);
    }


    /**
     * Returns the option that was selected by the user.
     * @return the option that was selected by the user
     */
    public Translatable getSelectedOption() {
        // Returns the label of the pressed button, or null when none was pressed.
        if(selectedIndex == -1) {
            return null;
        } else {
            return buttons.get(selectedIndex);
        }
    }


    @Override
    protected void cancel() {
        // A cancel is always reported as no selection.
        selectedIndex = -1;
        super.cancel();
    }


    /**
     * Workpanel to display the message and the question.
     */
    private class MessagePanel extends TooltipPanel {

        private final MessageLabel messageText;
        private final JLabel iconLabel;

        private LocalizedButton defaultButton;


        /**
         * Creates new message panel.
         * @param message       the message
         * @param buttons       the list of button labels
         * @param defaultOption the default button
         * @param icon          the icon to display
         */
        MessagePanel(
                final Translatable message,
                final List<Translatable> buttons,
                final Translatable defaultOption,
                final Icon icon) {

            super();

            messageText = new MessageLabel(message);
            messageText.setBorder(new EmptyBorder(0, 10, 0, 10));

            if(icon == null) {
                iconLabel = new JLabel();
            } else {
                iconLabel = new JLabel(icon);
            }

            // Each button's listener carries its list index, which becomes selectedIndex when that
            // button is pressed.
            final LocalizedButton[] buttonArray = new LocalizedButton[buttons.size()];
            for(int i = 0; i < buttons.size(); i++) {
                buttonArray[i] = new LocalizedButton(buttons.get(i));
                buttonArray[i].addActionListener(new OptionListener(i));
                // Compared with equals; if several labels equal the default option, the last one
                // becomes the default button.
                if(buttons.get(i).equals(defaultOption)) {
                    defaultButton = buttonArray[i];
                }
            }

            final ButtonPanel buttonBar = new ButtonPanel(buttonArray);

            setLayout(new MigLayout("insets 0, gapy 8!"));
            add(iconLabel, "aligny top");
            add(messageText, "growx, pushx, wrap");
            add(buttonBar, "spanx, growx, align right");

        }


        public void setMessage(final Translatable message) {
            messageText.setMessage(message);
        }


        public void setIcon(final Icon icon) {
            iconLabel.setIcon(icon);
        }


        public LocalizedButton getDefaultButton() {
            return defaultButton;
        }

    }


    /**
     * Listens for button actions.
     */
    private class OptionListener implements ActionListener {

        private final int index;


        /**
         * Creates new option listener.
         * @param index the index of this listener's button in the options list
         */
        OptionListener(final int index) {
            this.index = index;
        }


        @Override
        public void actionPerformed(final ActionEvent e) {
            selectedIndex = index;
            // Pressing any option closes the dialog.
            setVisible(false);
        }

    }

}
