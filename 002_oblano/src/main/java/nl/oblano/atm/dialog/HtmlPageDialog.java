package nl.oblano.atm.dialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.util.List;

import javax.swing.UIManager;

import net.miginfocom.swing.MigLayout;

import nl.oblano.atm.MainWindow;
import nl.oblano.atm.reporting.PageContent;
import nl.oblano.atm.reporting.PageKind;
import nl.oblano.atm.reporting.PreviewGenerator;
import nl.oblano.application.ui.Borders;
import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.application.swing.components.TooltipPanel;
import nl.oblano.application.swing.components.ButtonPanel;
import nl.oblano.application.swing.components.ValueLabel;
import nl.oblano.application.widgets.PopupTextField;
import nl.oblano.application.swing.components.ActionTextArea;
import nl.oblano.messages.Literals;
import nl.oblano.util.AppException;
import nl.oblano.util.TextUtils;

/**
 * Dialog for entering the source code of an HTML page.
 */
@SuppressWarnings("LawOfDemeter")
public final class HtmlPageDialog extends AtmDialog {

    /** The minimum size. */
    private static final Dimension DEFAULT_SIZE = new Dimension(500, 400);

    /** The page panel. */
    private final HtmlPageEditPanel editor;

    /** The application instance. */
    private final MainWindow app;

    /** The data. */
    private PageKind reportData;

    /** Generated page. */
    private PageContent generatedPage;


    /**
     * Constructs the dialog.
     * @param app the application instance
     */
    public HtmlPageDialog(final MainWindow app) {
        super(app);
        this.app = app;
        setDialogTitle(Literals.literal("Title|HtmlPage"));
        setResizable(true);
        // DEFAULT_SIZE serves as the minimum size of the dialog.
        setMinimumSize(DEFAULT_SIZE);
        editor = new HtmlPageEditPanel(app);
        setOkText(Literals.literal("Button|Save"));
        setApplyText(Literals.literal("Button|Preview"));
        final ButtonPanel buttonBar = new ButtonPanel(getOkButton(), getApplyButton(), getCancelButton());
        add(editor, BorderLayout.CENTER);
        add(buttonBar, BorderLayout.SOUTH);
    }

    @Override
    public String getStorageKey() {
        return "HtmlPageDialog";
    }

    @Override
    public void setVisible(final boolean visible) {
        // The result is cleared on each showing, so getPage returns null unless Save was pressed
        // during this showing.
        if (visible) {
            generatedPage = null;
        }
        super.setVisible(visible);
    }

    /**
     * Sets the data.
     * @param kind the data
     */
    public void setReportData(final PageKind kind) {
        this.reportData = kind;
    }

    /**
     * Gets the edited page.
     * @return the edited page or null if the dialog has been cancelled
     */
    public PageContent getPage() {
        // Null after the dialog was cancelled or before any save.
        return generatedPage;
    }

    /**
     * Sets the page.
     * @param page the page
     */
    public void setPage(final PageContent page) {
        editor.loadPage(page);
    }

    @Override
    protected void saveData() {
        // Built from the current field contents, then hidden so the caller can read it through
        // getPage.
        generatedPage = editor.buildPage();
        setVisible(false);
    }

    /**
     * Shows a preview of the page.
     */
    @Override
    protected void onApply() {
        try {
            // The preview uses the current fields without storing them as the result, and the
            // dialog stays open.
            MessageDialogs.openFile(new PreviewGenerator(app).writeMainPreview(reportData, editor.buildPage()));
        } catch (final AppException e) {
            // The message of an AppException is shown as a warning; any other exception is shown
            // in full.
            MessageDialogs.showWarning(this, e.getError());
        } catch (final Exception e) {
            MessageDialogs.showException(this, e);
        }
    }



    /**
     * The page editing panel.
     */
    private static class HtmlPageEditPanel extends TooltipPanel {

        /** Title of the page. */
        private final PopupTextField titleField;

        /** Source code for the body. */
        private final ActionTextArea contentArea;

        /** Source code for the head component. */
        private List<String> headLines;


        /**
         * Constructs the page panel.
         * @param app the application instance
         */
        HtmlPageEditPanel(final MainWindow app) {
            titleField = new PopupTextField(app, 60);
            contentArea = new MonospaceTextArea(app);
            setLayout(new MigLayout("insets 0 10 0 0, gapx 10!, gapy 2!", "[pref][pref]"));
            add(new ValueLabel(Literals.literal("Field|Title")), "wrap");
            add(titleField, "growx, pushx, wrap");
            add(new ValueLabel(Literals.literal("Field|Content")), "gaptop 15, wrap");
            add(Borders.wrapInScrollPane(contentArea, new Dimension(600, 400)), "grow, push");
        }

        /**
         * Reads the page from the fields.
         * @return the page
         */
        public PageContent buildPage() {
            final PageContent page = new PageContent();
            // The title is stored trimmed.
            page.setTitle(titleField.getTrimmedText());
            // Head lines cannot be edited here. They pass through unchanged from the last loadPage
            // and are null if no page was loaded.
            page.setHeadLines(headLines);
            page.setBodyLines(TextUtils.splitLines(contentArea.getText()));
            return page;
        }

        /**
         * Fill the fields with data from the page.
         * @param page the page
         */
        public void loadPage(final PageContent page) {
            headLines = page.getHeadLines();
            titleField.setText(page.getTitle());
            contentArea.setText(page.getBodyText());
            // The caret is put at the start so the text is shown from its first line.
            contentArea.setCaretPosition(0);
        }

    }



    /**
     * A text area with a monospace font.
     */
    private static class MonospaceTextArea extends ActionTextArea {

        /**
         * Constructs the text area.
         * @param app the application instance
         */
        MonospaceTextArea(final MainWindow app) {
            super(app);
        }

        /**
         * Sets a new font.
         * @param font the new font
         */
        @Override
        public void setFont(final Font font) {
            // font changes are ignored
        }

        /**
         * Updates the user interface.
         */
        @Override
        public void updateUI() {
            super.updateUI();
            // The size follows the look-and-feel text area font, but the family is fixed to the
            // Java logical monospaced font DialogInput. super.setFont bypasses the override above,
            // which discards all other font changes.
            final Font currentFont = (Font) UIManager.get("TextArea.font");
            final Font newFont = new Font("DialogInput", Font.PLAIN, currentFont.getSize());
            super.setFont(newFont);
        }

    }

}
