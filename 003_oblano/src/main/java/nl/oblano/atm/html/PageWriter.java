package nl.oblano.atm.html;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.general.HtmlPage;
import nl.oblano.atm.data.general.PageType;
import nl.oblano.atm.kinship.ExportFolders;
import nl.oblano.atm.kinship.HtmlTags;
import nl.oblano.atm.text.TextManager;
import nl.oblano.util.AppException;
import nl.oblano.util.ListUtils;
import nl.oblano.text.KeyedMessage;
import nl.oblano.text.Messages;
import nl.oblano.zip.FileNames;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper class for creating and updating user pages.
 */
public final class PageWriter {

    private static final Logger logger = LoggerFactory.getLogger(PageWriter.class);

    private final MainWindow project;

    private final ExportFolders pageStore;

    public PageWriter(final MainWindow project) {
        super();
        this.project = project;
        this.pageStore = project.getFamilyTreeController().getExportFolders();
    }

    /**
     * Reads a web page from file.
     *
     * @param siteFile the file to read
     * @return the requested page
     * @throws AppException when reading fails
     */
    public static HtmlPage readPage(final File siteFile) throws AppException {

        // Both markers are required. The start marker may be spelled "Start" or "Begin".
        final String allText = ReportHelper.readText(siteFile);
        final boolean beginTextFound = allText.contains("<!---------- Start text ---------->")
                || allText.contains("<!---------- Begin text ---------->");
        final boolean endTextFound = allText.contains("<!---------- End text ---------->");

        if (!beginTextFound || !endTextFound) {
            final KeyedMessage keyedMessage = new KeyedMessage("Msg|NoStartEndTextIndicatorFound", siteFile);
            throw new AppException(keyedMessage);
        }

        final HtmlPage htmlPage = new HtmlPage();
        final List<String> headLines = new ArrayList<>();
        final List<String> htmlLines = new ArrayList<>();

        boolean isHead = false;
        boolean isText = false;

        for (final String htmlLine : ListUtils.splitLines(allText)) {

            // Head lines are collected from <head> through </head>, both lines included.
            if (htmlLine.trim().startsWith("<head>")) {
                headLines.add(htmlLine);
                isHead = true;
            } else if (htmlLine.trim().startsWith("</head>") && isHead) {
                headLines.add(htmlLine);
                isHead = false;
            } else if (isHead) {
                headLines.add(htmlLine);
            }

            // An <h2> line only sets the title and is never copied into the text, even between the
            // markers. The title is set only if </h2> is on the same line.
            if (htmlLine.trim().startsWith("<h2>")) {
                final String sub1 = htmlLine.trim().substring("<h2>".length());
                final int pos = sub1.indexOf("</h2>");
                if (pos != -1) {
                    htmlPage.setTitle(sub1.substring(0, pos));
                }
                continue;
            }

            // Marker lines themselves are not part of the text.
            if (htmlLine.trim().startsWith("<!---------- Start text ---------->") ||
                    htmlLine.trim().startsWith("<!---------- Begin text ---------->")) {
                isText = true;
                continue;
            }

            if (htmlLine.trim().startsWith("<!---------- End text ---------->") &&
                    isText) {
                isText = false;
                continue;
            }

            if (isText) {
                htmlLines.add(htmlLine);
            }
        }

        // The read head is kept only when it carries the customized-head marker. Otherwise the
        // template's own head is used.
        for (final String hl : headLines) {
            if (hl.contains("<!--- CUSTOMIZED HEAD --->")) {
                htmlPage.setHead(headLines);
                break;
            }
        }

        htmlPage.setText(htmlLines);

        return htmlPage;
    }

    /**
     * Creates an example frontpage, if such a page does not exist already.
     *
     * @throws AppException when creation of page fails
     */
    public void createExampleHomePage() throws AppException {

        final File homePage = pageStore.getIndexPage();

        // An existing home page is never overwritten.
        if (homePage.exists()) {
            return;
        }

        final List<String> pageLines = new ArrayList<>();

        pageLines.add("<p>");
        pageLines.add("   " + TextManager.format("Text|ExampleHomePageText"));
        pageLines.add("</p>");

        final HtmlPage htmlPage = new HtmlPage();
        htmlPage.setTitle(TextManager.format("Text|ExampleHomePageTitle"));
        htmlPage.setText(pageLines);

        writePage(homePage, PageType.HOME_PAGE, htmlPage);
    }

    /**
     * Updates all customizable web pages.
     *
     * @return the number of pages updated
     */
    public int updatePages() {

        if (!this.pageStore.getOutputFolder().exists()) {
            return 0;
        }

        int i = 0;

        // The index page uses the home template. Pages from the miscellaneous folder use the
        // user-page template.
        if (this.pageStore.getIndexPage().exists() &&
                updateUserPage(this.pageStore.getIndexPage(), PageType.HOME_PAGE)) {
            i++;
        }

        for (final File customPage : findUserPages()) {
            if (updateUserPage(customPage, PageType.USER_PAGE)) {
                i++;
            }
        }

        return i;
    }

    /**
     * Writes the HTML for a page to a file.
     *
     * @param file     the file to write
     * @param pageType the type of the template to use
     * @param htmlPage the page to write
     * @return true if a page was written, false if the page was already up-to-date
     * @throws AppException when writing fails
     */
    public boolean writePage(final File file, final PageType pageType, final HtmlPage htmlPage)
            throws AppException {

        /* Title, empty when not set */

        String title = htmlPage.getTitle();
        if (title == null) {
            title = "";
        }

        /* Generate the HTML-text between the start- and end-text indicators */

        final StringBuilder builder = new StringBuilder();

        // These markers are the ones readPage looks for, so the text can be recovered when the
        // page is updated later.
        builder.append("   ").append("<!---------- Start text ---------->").append(HtmlTags.NL);

        for (final String line : htmlPage.getText()) {
            builder.append(line).append(HtmlTags.NL);
        }

        builder.append("   ").append("<!---------- End text ---------->").append(HtmlTags.NL);

        /* Get the template */

        String customizedText =
                this.project.getFamilyTreeController().getTemplateManager().getPageTemplate(pageType, file);

        /* Insert the custom header */

        if (htmlPage.hasHead()) {
            // The head is injected before {TITLE} is replaced, so a title placeholder in the head
            // is filled in too.
            customizedText = injectHead(customizedText, htmlPage.getHead());
        }

        /* Apply title and text */

        customizedText = customizedText
                .replace("{TITLE}", title)
                .replace(PageBuilder.contentPlaceholder, builder.toString());

        /* Compare new and old page */

        if (file.exists()) {
            // An identical page is left untouched. A changed page is first moved to a backup name
            // before the new text is written.
            if (customizedText.equals(ReportHelper.readText(file))) {
                return false;
            } else {
                if (!file.renameTo(FileNames.getBackupFile(file, 2))) {
                    throw new AppException(new KeyedMessage("Msg|FailedToUpdate", file));
                }
            }
        }

        /* Write page */

        ReportHelper.writeText(file, customizedText);

        return true;
    }

    /**
     * Creates a new head section based on a template and inserts it into the given text. The old head section is
     * removed.
     *
     * @param htmlText the original text
     * @param head     the new head section
     * @return the updated text
     */
    private String injectHead(final String htmlText, final List<String> head) {

        String structuredHead = "";
        for (final String line : head) {
            structuredHead += line + HtmlTags.NL;
        }

        final String customizedHead =
                this.project.getFamilyTreeController().getTemplateManager().createHead(structuredHead.trim());

        // The first <head> and first </head> are used. If either is missing, the text is returned
        // with its head unchanged.
        final int start = htmlText.indexOf("<head>");
        final int end = htmlText.indexOf("</head>");

        if (start == -1 || end == -1) {
            return htmlText;
        }

        return htmlText.substring(0, start) + customizedHead +
                htmlText.substring(end + "</head>".length());
    }

    /**
     * Rewrites a page with the current template of the given type, keeping its title, its text and a customized
     * head section.
     *
     * @param page         the page to update
     * @param templateType the type of the template to use
     * @return true if the page was changed, false otherwise
     */
    private boolean updateUserPage(final File page, final PageType templateType) {
        if (logger.isDebugEnabled()) {
            logger.debug("Update user page: " + page + ", template: " + templateType);
        }
        // Any failure is logged and counted as not updated, so one bad page does not stop
        // updatePages.
        try {
            final HtmlPage htmlPage = readPage(page);

            if (writePage(page, templateType, htmlPage)) {
                logger.info(Messages.translate("Info|PageUpdated", page));
                return true;
            }
        } catch (final Exception e) {
            logger.error(Messages.translate("Msg|FailedToUpdate", page), e);
        }
        return false;
    }

    /**
     * Returns a list of HTML page files present in the page store of the current family tree.
     *
     * @return a list of HTML page files
     */
    private List<File> findUserPages() {
        final File pageFolder = this.pageStore.getMiscellaneousFolder();
        if (!pageFolder.isDirectory()) {
            return Collections.emptyList();
        }
        final List<File> pages = new ArrayList<>();
        for (final File file : FileNames.listFiles(pageFolder)) {
            // The suffix match is case-sensitive.
            if (file.getName().endsWith(".html")) {
                pages.add(file);
            }
        }
        return pages;
    }

}
