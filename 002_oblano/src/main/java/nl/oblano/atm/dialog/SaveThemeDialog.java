/*
 * Asks for the name of a new theme and checks it before accepting it. Showing the dialog clears
 * both the field and any earlier result. saveData normalizes the entered text and validates it:
 * the name must be non-empty, use only letters, digits or the listed separators, and not match a
 * standard ColorFlavor. It then asks for confirmation if an AtmTheme.css already exists in the
 * matching folder beside the open document. Only when every step passes is the name stored for
 * getThemeName and the dialog hidden.
 */
package nl.oblano.atm.dialog;

import java.awt.BorderLayout;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.miginfocom.swing.MigLayout;

import nl.oblano.application.widgets.BorderedPanel;
import nl.oblano.application.swing.components.ButtonPanel;
import nl.oblano.application.swing.components.ValueLabel;
import nl.oblano.application.widgets.PopupTextField;
import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.general.ActionType;
import nl.oblano.atm.filter.GenealogyUtil;
import nl.oblano.atm.reporting.ColorFlavor;
import nl.oblano.messages.Literals;
import nl.oblano.messages.MessageKey;
import nl.oblano.messages.Messages;
import nl.oblano.util.AppException;

public final class SaveThemeDialog extends AtmDialog {

    // Characters allowed in a theme name besides letters and digits
    private static final List<Character> separators = new ArrayList<>();

    static {
        separators.add(' ');
        separators.add('-');
        separators.add('&');
    }

    private final SaveThemePanel namePanel;

    /**
     * Null until saveData accepts a name after the dialog was last shown.
     */
    private String name;

    public SaveThemeDialog(final AtmDialog owner) {

        super(owner);
        this.setDialogTitle(Literals.literal("Title|SaveStyle"));

        this.namePanel = new SaveThemePanel(owner.getApp());

        final ButtonPanel buttonBar = new ButtonPanel(this.getOkButton(), this.getCancelButton());

        this.add(this.namePanel, BorderLayout.CENTER);
        this.add(buttonBar, BorderLayout.SOUTH);

        this.pack();
        this.setResizable(false);

        this.setManualItem(ActionType.REPORTING_STYLE_COLORS.getManualItem());

    }

    @Override
    public void setVisible(final boolean visible) {
        // Resetting before display prevents a cancelled dialog from reporting the previously
        // accepted name.
        if (visible) {
            this.name = null;
            this.namePanel.clear();
        }
        super.setVisible(visible);
    }

    public String getThemeName() {
        return this.name;
    }

    /**
     * Puts the cursor in the name field each time the dialog gains focus.
     */
    @Override
    protected void onFocusGained() {
        this.namePanel.focusName();
    }

    @Override
    protected void saveData() {

        try {
            final String newName = this.namePanel.getEnteredName();
            validateName(newName);
            // The theme folder sits next to the open document. For example, a document in folder D
            // and the name "Autumn" give D/Autumn, and the stylesheet checked is
            // D/Autumn/AtmTheme.css.
            final File themeFolder = new File(
                    this.getApp().getDocument().getFile().getParentFile(), newName);
            if (themeFolder.isDirectory()) {
                final File stylesheet = new File(themeFolder, "AtmTheme.css");
                if (stylesheet.exists()) {
                    // Declining the overwrite returns before the name is stored, so the dialog
                    // stays open for another name.
                    if (!MessageDialogs.confirmFile(this, stylesheet)) {
                        return;
                    }
                }
            }
            this.name = newName;
        } catch (final AppException ex) {
            MessageDialogs.showWarning(this, ex.getError());
            return;
        }

        this.setVisible(false);

    }

    /**
     * Checks run in a fixed order (empty, characters, standard names), and the first failure
     * determines the message shown.
     */
    private static void validateName(final String name) throws AppException {

        if (name.isEmpty()) {
            throw new AppException(new MessageKey("Msg|NotSpecified", Literals.literal("Field|Name")));
        }

        if (!hasValidCharacters(name)) {
            throw new AppException(Literals.literal("Msg|NameContainsInvalidCharacter"));
        }

        // A name clashes if it equals a flavor's indicator or its translated display text,
        // ignoring case.
        for (final ColorFlavor flavor : ColorFlavor.class.getEnumConstants()) {
            if (name.equalsIgnoreCase(flavor.getIndicator()) ||
                    name.equalsIgnoreCase(Messages.getText(flavor))) {
                throw new AppException(Literals.literal("Msg|NameEqualsStandardTheme"));
            }
        }

    }

    /**
     * For example, "Dark-Blue 2" passes and "Dark_Blue" fails on the underscore. Letters from any
     * script count as alphabetic.
     */
    private static boolean hasValidCharacters(final String name) {

        for (final char ch : name.toCharArray()) {
            if (!Character.isAlphabetic(ch) && !Character.isDigit(ch)) {
                if (!separators.contains(ch)) {
                    return false;
                }
            }
        }

        return true;

    }

    private static class SaveThemePanel extends BorderedPanel {

        private final PopupTextField nameField;

        SaveThemePanel(final MainWindow mainWindow) {

            this.nameField = new PopupTextField(mainWindow, 20);

            this.setLayout(new MigLayout("insets 0 10 0 10, gapx 10!", "[pref][pref]"));

            this.add(new ValueLabel(Literals.literal("Field|Name")));
            this.add(this.nameField);

        }

        public void clear() {
            this.nameField.setText(null);
        }

        public void focusName() {
            this.nameField.requestFocusInWindow();
        }

        /**
         * Whitespace is normalized here, so validation and the folder name both use the normalized
         * text.
         */
        public String getEnteredName() {
            return GenealogyUtil.normalizeWhitespace(this.nameField.getTrimmedText());
        }

    }

}
