/*
 * Small dialog asking for a site name, using SiteDialog's OK and Cancel buttons. setName fills the
 * text field. On save the trimmed text is checked, and a non-empty name hides the dialog, after
 * which getName returns the saved name.
 */
package nl.oblano.fth.connection;

import java.awt.BorderLayout;

import net.miginfocom.swing.MigLayout;

import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.application.widgets.BorderedPanel;
import nl.oblano.application.swing.components.ButtonPanel;
import nl.oblano.application.swing.components.ValueLabel;
import nl.oblano.application.widgets.PopupTextField;
import nl.oblano.fth.MainWindow;
import nl.oblano.messages.Literals;
import nl.oblano.messages.MessageKey;

/**
 * Dialog for entering the name of a site.
 */
public class SiteNameDialog extends SiteDialog {

    private final NamePanel namePanel;
    /**
     * Set only in saveData: null until the first save, and the empty string after a rejected one.
     */
    private String name;


    /**
     * Constructor.
     *
     * @param context the site context
     */
    public SiteNameDialog(final SiteDialog context) {
        super(context);

        this.setDialogTitle(Literals.literal("Title|Site"));

        this.namePanel = new NamePanel(context.getApp());
        final ButtonPanel buttonPanel = new ButtonPanel(this.getOkButton(), this.getCancelButton());

        this.add(namePanel, BorderLayout.CENTER);
        this.add(buttonPanel, BorderLayout.SOUTH);

    }

    /**
     * Returns the name captured by the last save, not the live field text.
     */
    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public void setName(final String name) {
        this.namePanel.setName(name);
    }

    /**
     * Focus moves straight to the name field whenever the dialog gains focus.
     */
    @Override
    protected void onFocusGained() {
        this.namePanel.focusField();
    }

    /**
     * An empty trimmed name shows a warning and keeps the dialog open; any other name closes it.
     */
    @Override
    protected void saveData() {
        this.name = this.namePanel.getName();
        if (this.name.isEmpty()) {
            MessageDialogs.showWarning(this,
                    new MessageKey("Msg|NotSpecified", Literals.literal("Field|Name")));
        } else {
            this.setVisible(false);
        }
    }


    /**
     * Here getName and setName read and write the text field's content. getName trims it, so
     * surrounding spaces never reach the dialog.
     */
    private static class NamePanel extends BorderedPanel {

        private final PopupTextField nameField;

        NamePanel(final MainWindow context) {

            this.nameField = new PopupTextField(context, 30);
            final MigLayout layout = new MigLayout("insets 15 0 15 0, gapx 10!");
            this.setLayout(layout);

            this.add(new ValueLabel(Literals.literal("Field|Name")));
            this.add(nameField);

        }

        public void focusField() {
            this.nameField.requestFocusInWindow();
        }

        @Override
        public String getName() {
            return this.nameField.getTrimmedText();
        }

        @Override
        public void setName(final String name) {
            this.nameField.setText(name);
        }

    }

}
