/*
 * Edits the title and content of an HTML page, and either returns the edited page or writes a
 * preview into the web directory and opens it. A caller sets the page category, loads a page with
 * setPage, shows the dialog and then reads getPage. getPage is null unless OK was pressed, because
 * showing the dialog resets it. The preview is wired to the help hook: it writes the editor's
 * current page to a temporary file, moves that file over a fixed index file in the web directory
 * and opens it. The inner editor carries the page's keywords through unchanged, since it has no
 * field for them.
 */
package nl.oblano.atm.dialogs;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.io.File;
import java.util.List;

import javax.swing.UIManager;

import net.miginfocom.swing.MigLayout;

import nl.oblano.application.gui.Dialogs;
import nl.oblano.application.gui.ScrollPaneHelper;
import nl.oblano.application.swing.components.BasePanel;
import nl.oblano.application.swing.components.ButtonBar;
import nl.oblano.application.swing.components.Label;
import nl.oblano.application.swing.components.TextAreaField;
import nl.oblano.application.swing.components.TextField;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.general.HtmlPage;
import nl.oblano.atm.data.general.PageCategory;
import nl.oblano.atm.data.general.PageType;
import nl.oblano.text.TextKeys;
import nl.oblano.util.AppException;
import nl.oblano.util.ListUtils;
import nl.oblano.zip.FileNames;

/**
 * This class implements the HTML page dialog.
 *
 */

public final class HtmlPageDialog extends BaseDialog {

    private static final Dimension defaultSize = new Dimension(500, 400);

    private final HtmlPageEditor contentPanel;

    private final MainWindow owner;

    /**
     * Selects the preview paths in showHelp. HOME_PAGE uses the home directory and HomePage.html;
     * any other value, including null, uses the user page directory and Preview/UserPage.html.
     */
    private PageCategory pageType;
    private HtmlPage page;


    public HtmlPageDialog(final MainWindow owner) {

        super(owner);

        this.owner = owner;

        this.setTitleSource(TextKeys.keyOf("Title|HtmlPage"));

        this.setResizable(true);
        this.setMinimumSize(defaultSize);

        this.contentPanel = new HtmlPageEditor(owner);

        this.setApplyText(TextKeys.keyOf("Button|Save"));
        this.setPreviewText(TextKeys.keyOf("Button|Preview"));
        final ButtonBar buttonBar = new ButtonBar(this.getOkButton(), this.getApplyButton(), this.getCancelButton());

        this.add(this.contentPanel, BorderLayout.CENTER);
        this.add(buttonBar, BorderLayout.SOUTH);
    }


    @Override
    public String getDialogName() {
        return "HtmlPageDialog";
    }


    @Override
    public void setVisible(final boolean visible) {
        if (visible) {
            // Cleared on each show. setPage fills only the editor, so getPage reflects only an
            // accepted edit.
            this.page = null;
        }
        super.setVisible(visible);
    }


    public void setPageType(final PageCategory pageType) {
        this.pageType = pageType;
    }


    public HtmlPage getPage() {
        return this.page;
    }


    public void setPage(final HtmlPage page) {
        // Loads the editor fields; call this before showing the dialog. setVisible does not touch
        // the editor, so the fields stay as loaded.
        this.contentPanel.fromPage(page);
    }


    @Override
    protected void accept() {
        this.page = this.contentPanel.toPage();
        this.setVisible(false);
    }


    @Override
    protected void showHelp() {

        final File previewFile;
        final PageType previewType;
        final String previewIndexFile;

        if (this.pageType == PageCategory.HOME_PAGE) {
            previewFile = new File(this.owner.getFamilyTreeController().getFileStore().getHomeDirectory(),
                    "HomePagePreview-123.html");
            previewType = PageType.HOME_PAGE;
            previewIndexFile = "HomePage.html";
        }
        else {
            previewFile = new File(this.owner.getFamilyTreeController().getFileStore().getUserPageDirectory(),
                    "UserPagePreview-123.html");
            previewType = PageType.USER_PAGE;
            previewIndexFile = "Preview/UserPage.html";
        }

        // The preview uses the editor's unsaved contents, not the page that was last accepted.
        final HtmlPage htmlPage = this.contentPanel.toPage();

        try {
            this.owner.getFamilyTreeController().getPageWriter().writePage(previewFile, previewType, htmlPage);
            final File targetDirectory = this.owner.getFamilyTreeController().getFileStore().getWebDirectory();
            final File indexFile = new File(targetDirectory, previewIndexFile);
            // An existing index file is deleted first so the rename can take its place. Otherwise
            // its parent directory is created, which the Preview subfolder used for user pages
            // needs.
            if (indexFile.exists()) {
                indexFile.delete();
            }
            else {
                FileNames.ensureDirectory(indexFile.getParentFile());
            }
            previewFile.renameTo(indexFile);
            Dialogs.openFile(indexFile);
        }
        catch (final AppException e) {
            Dialogs.showWarning(this, e.getText());
        }
        catch (final Exception e) {
            Dialogs.showException(this, e);
        }
    }


    private static class HtmlPageEditor extends BasePanel {

        private final TextField titleField;
        private final TextAreaField contentArea;

        /**
         * Passed from fromPage to toPage unchanged; it is null until fromPage runs.
         */
        private List<String> keywords;


        HtmlPageEditor(final MainWindow owner) {

            super();

            this.titleField = new TextField(owner, 60);
            this.contentArea = new HtmlTextArea(owner);

            this.setLayout(new MigLayout("insets 0 10 0 0, gapx 10!, gapy 2!",
                    "[label][pref]"));

            this.add(new Label(TextKeys.keyOf("Field|Title")), "wrap");
            this.add(this.titleField, "growx, pushx, wrap");
            this.add(new Label(TextKeys.keyOf("Field|Content")), "gaptop 15,wrap");
            this.add(ScrollPaneHelper.createScrollPane(
                    this.contentArea, new Dimension(600, 400)), "grow, push");
        }


        public HtmlPage toPage() {
            final HtmlPage result = new HtmlPage();
            result.setTitle(this.titleField.getValue());
            result.setKeywords(this.keywords);
            // The content text is normalized by ListUtils.normalize before it is stored; the title
            // is stored exactly as entered.
            result.setContent(ListUtils.normalize(this.contentArea.getText()));
            return result;
        }


        public void fromPage(final HtmlPage page) {
            this.keywords = page.getKeywords();
            this.titleField.setText(page.getTitle());
            this.contentArea.setText(page.getContent());
            // Moves the caret to the start so a long page opens scrolled to the top.
            this.contentArea.setCaretPosition(0);
        }
    }


    private static class HtmlTextArea extends TextAreaField {

        HtmlTextArea(final MainWindow application) {
            super(application);
        }


        @Override
        public void updateUI() {
            super.updateUI();
            // Keeps the look-and-feel's text area font size but switches to the DialogInput
            // logical font. super.setFont is called because this class's own setFont ignores every
            // call.
            final Font font = (Font)UIManager.get("TextArea.font");
            super.setFont(new Font("DialogInput", Font.PLAIN, font.getSize()));
        }


        // Ignored so that the monospaced font set in updateUI stays in place.
        @Override
        public void setFont(final Font font) {
        }
    }
}
