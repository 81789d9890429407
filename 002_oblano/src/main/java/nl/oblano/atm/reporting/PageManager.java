/*
 * Re-renders the home page and the user HTML pages from their current templates while keeping what
 * the user wrote in each page. parsePage pulls the title, the text between the start and end text
 * markers, and any customized head out of a page. writePage wraps that content in markers, fills
 * the template, and splices the head in. A page is written only when the result differs from the
 * file, and the old file is first rotated into a backup. updateAllPages drives this for the home
 * page and then each user page. ensureHomePage creates a default home page when none exists.
 */
package nl.oblano.atm.reporting;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import nl.oblano.atm.MainWindow;
import nl.oblano.atm.filter.FamilyTreeFolders;
import nl.oblano.atm.helpers.Formatter;
import nl.oblano.atm.text.Texts;
import nl.oblano.io.FileUtils;
import nl.oblano.messages.MessageKey;
import nl.oblano.messages.Messages;
import nl.oblano.util.AppException;
import nl.oblano.util.InvalidInputException;
import nl.oblano.util.TextUtils;

/**
 * This class updates the layout of the user pages.
 */

public final class PageManager extends LoggedReport {

    private final MainWindow app;
    private final FamilyTreeFolders paths;


    public PageManager(final MainWindow app) {
        this.app = app;
        // The folders are fetched once here and every method below reuses them.
        this.paths = app.getFileHandler().getFolders();
    }


    /**
     * Fails with InvalidInputException unless the file has both a start and an end text marker. Three start
     * spellings and two end spellings are accepted. Body lines are those strictly between the
     * markers, with the marker lines excluded. Head lines are kept only when the head carries the
     * customized-head marker.
     */
    public static PageContent parsePage(final File file) throws InvalidInputException {
        final String text = PageWriter.readFile(file);
        // These checks look for a marker anywhere in the text, but the loop below only recognizes
        // a marker at the start of a trimmed line.
        final boolean hasStartText = text.contains("<!-- Start text -->")
                || text.contains("<!---------- Start text ---------->")
                || text.contains("<!---------- Begin text ---------->");
        final boolean hasEndText = text.contains("<!-- End text -->")
                || text.contains("<!---------- End text ---------->");
        if(!hasStartText || !hasEndText) {
            throw new InvalidInputException(new MessageKey("Msg|NoStartEndTextIndicatorFound", file));
        }
        final PageContent pageContent = new PageContent();
        final List<String> headLines = new ArrayList<>();
        final List<String> bodyLines = new ArrayList<>();
        boolean readHeadSection = false;
        boolean readTextSection = false;
        // The head tracking and the text tracking are two separate if-chains, so one line can
        // count for both. The head runs from a line starting with <head> through the line starting
        // with </head>, and both of those lines are kept.
        for(final String line: TextUtils.splitLines(text)) {
            final String trimmed = line.trim();
            if(trimmed.startsWith("<head>")) {
                headLines.add(line);
                readHeadSection = true;
            }
            else if(trimmed.startsWith("</head>") && readHeadSection) {
                headLines.add(line);
                readHeadSection = false;
            }
            else if(readHeadSection) {
                headLines.add(line);
            }
            // For a trimmed line "<h2>Family</h2>" the title becomes "Family". An <h2> line with
            // no closing tag on the same line leaves the title as it was, and a later <h2> line
            // overwrites an earlier one. Because this branch comes first, an <h2> line never goes
            // into the body, even inside the text section.
            if(trimmed.startsWith("<h2>")) {
                final String title = trimmed.substring("<h2>".length());
                final int h2End = title.indexOf("</h2>");
                if(h2End != -1) {
                    pageContent.setTitle(title.substring(0, h2End));
                }
            }
            else if(trimmed.startsWith("<!-- Start text -->") || trimmed.startsWith("<!---------- Start text ---------->") || trimmed.startsWith("<!---------- Begin text ---------->")) {
                readTextSection = true;
            }
            else if((trimmed.startsWith("<!-- End text -->") || trimmed.startsWith("<!---------- End text ---------->")) && readTextSection) {
                readTextSection = false;
            }
            else if(readTextSection) {
                bodyLines.add(line);
            }
        }
        // Normalize the alternative head marker
        for(int i = 0; i < headLines.size(); i++) {
            final String headLine = headLines.get(i);
            if(headLine.contains("<!--- CUSTOMIZED HEAD --->")) {
                headLines.set(i, headLine.replace("<!--- CUSTOMIZED HEAD --->", "<!-- CUSTOMIZED HEAD -->"));
                break;
            }
        }
        // Discard head lines if not customized
        boolean customizedHead = false;
        for(final String headLine: headLines) {
            if(headLine.contains("<!-- CUSTOMIZED HEAD -->")) {
                customizedHead = true;
                break;
            }
        }
        // Without the customized marker, the head lines stay empty, and writePage then keeps the
        // template's own head.
        if(customizedHead) {
            pageContent.setHeadLines(headLines);
        }
        pageContent.setBodyLines(bodyLines);
        return pageContent;
    }


    /**
     * An existing home page is never touched. A new one gets the example title and a single
     * paragraph of example text.
     */
    public void ensureHomePage() throws AppException {
        final File file = paths.getHomePageFile();
        if(!file.exists()) {
            final List<String> bodyLines = new ArrayList<>();
            bodyLines.add("<p>");
            bodyLines.add("   " + Texts.format("Text|ExampleHomePageText"));
            bodyLines.add("</p>");
            final PageContent pageContent = new PageContent();
            pageContent.setTitle(Texts.format("Text|ExampleHomePageTitle"));
            pageContent.setBodyLines(bodyLines);
            writePage(file, PageTemplate.HOME_PAGE, pageContent);
        }
    }


    /**
     * Returns how many pages were actually rewritten, and 0 when the output folder is missing. A
     * page that fails is logged by updatePage and is not counted.
     */
    public int updateAllPages() {
        if(!paths.getOutputFolder().exists()) {
            return 0;
        }
        int updated = 0;
        if(paths.getHomePageFile().exists() && updatePage(paths.getHomePageFile(), PageTemplate.HOME_PAGE)) {
            updated++;
        }
        for(final File userPage: findUserPages()) {
            if(updatePage(userPage, PageTemplate.USER_PAGE)) {
                updated++;
            }
        }
        return updated;
    }


    /**
     * Returns false when the rendered page equals the current file. Otherwise any existing file is
     * renamed to a rotated backup, keeping two, and the new contents are written. An AppException
     * is thrown if the rename fails.
     */
    public boolean writePage(final File file, final PageTemplate template, final PageContent pageContent) throws AppException {
        if(logger.isDebugEnabled()) {
            logger.debug("Create page: " + file + ", template: " + template);
        }
        String title = pageContent.getTitle();
        if(title == null) {
            // String.replace throws NullPointerException on a null replacement, so a missing title
            // becomes empty.
            title = "";
        }
        final StringBuilder content = new StringBuilder();
        // The body is always wrapped in the short marker forms, so a page that used the long
        // start, begin or end markers is rewritten with the short ones.
        content.append("   ").append("<!-- Start text -->").append(Formatter.NEWLINE);
        for(final String line: pageContent.getBodyLines()) {
            content.append(line).append(Formatter.NEWLINE);
        }
        content.append("   ").append("<!-- End text -->").append(Formatter.NEWLINE);
        String pageContents = app.getFileHandler().getReportFolders().renderPage(template, file);
        if(pageContent.hasHeadLines()) {
            // A theme link is added before each Atm.css link line that comes ahead of any
            // AtmTheme.css line. For example, the head [<head>, Atm.css link, </head>] becomes
            // four lines with the theme link placed just before the Atm.css link. The prefixes
            // leave out the closing quote, so query suffixes still match.
            if(template.requiresStylesheet()) {
                // Insert a link to AtmTheme.css before Atm.css when the head has no theme link yet
                final String stylesheetPrefix;
                final String themePrefix;
                final String themeStyle;
                if(template == PageTemplate.HOME_PAGE) {
                    stylesheetPrefix = "<link rel=\"stylesheet\" href=\"Style/Atm.css";
                    themePrefix = "<link rel=\"stylesheet\" href=\"Style/AtmTheme.css";
                    themeStyle = "<link rel=\"stylesheet\" href=\"Style/AtmTheme.css\">";
                }
                else {
                    stylesheetPrefix = "<link rel=\"stylesheet\" href=\"../Style/Atm.css";
                    themePrefix = "<link rel=\"stylesheet\" href=\"../Style/AtmTheme.css";
                    themeStyle = "<link rel=\"stylesheet\" href=\"../Style/AtmTheme.css\">";
                }
                boolean themeIsSpecified = false;
                final List<String> headLines = new ArrayList<>();
                for(final String headLine: pageContent.getHeadLines()) {
                    if(headLine.contains(themePrefix)) {
                        themeIsSpecified = true;
                    }
                    else if(headLine.contains(stylesheetPrefix) && !themeIsSpecified) {
                        headLines.add("   " + themeStyle);
                    }
                    headLines.add(headLine);
                }
                // A change in size means a theme link was inserted. Only then are the head lines
                // replaced, and this changes the caller's PageContent.
                if(pageContent.getHeadLines().size() != headLines.size()) {
                    pageContent.setHeadLines(headLines);
                }
            }
            pageContents = replaceHead(pageContents, pageContent.getHeadLines());
        }
        // replace changes every occurrence of each tag in the page, not just the first.
        pageContents = pageContents.replace(TemplateTag.TITLE.tag(), title);
        pageContents = pageContents.replace(TemplateTag.CONTENT.tag(), content.toString());
        if(file.exists()) {
            // Because of this comparison, a second run leaves unchanged pages alone and creates no
            // backups for them.
            if(pageContents.equals(PageWriter.readFile(file))) {
                return false;
            }
            if(!file.renameTo(FileUtils.rotateBackups(file, 2))) {
                throw new AppException(new MessageKey("Msg|FailedToUpdate", file));
            }
        }
        PageWriter.writeFile(file, pageContents);
        return true;
    }


    /**
     * Joins the head lines with newlines and trims them, then passes them through
     * fillTitleAndStylesheets. The result replaces the span from the first <head> through the
     * first </head>, including both tags. A template with either tag missing is returned
     * unchanged.
     */
    private String replaceHead(final String pageContents, final List<String> headLines) {
        String headValue = "";
        for(final String headLine: headLines) {
            headValue += headLine + Formatter.NEWLINE;
        }
        headValue = app.getFileHandler().getReportFolders().fillTitleAndStylesheets(headValue.trim());
        final int headStart = pageContents.indexOf("<head>");
        final int headEnd = pageContents.indexOf("</head>");
        if(headStart == -1 || headEnd == -1) {
            return pageContents;
        }
        // For "A<head>x</head>B" and a head value H, the result is "AHB". The parsed head lines
        // already carry their own <head> and </head> lines.
        return pageContents.substring(0, headStart) + headValue + pageContents.substring(headEnd + "</head>".length());
    }


    /**
     * Every exception, including a page with no markers, is logged and reported as false, so one
     * bad page does not stop updateAllPages.
     */
    private boolean updatePage(final File file, final PageTemplate template) {
        if(logger.isDebugEnabled()) {
            logger.debug("Update user page: " + file + ", template: " + template);
        }
        try {
            final PageContent pageContent = parsePage(file);
            if(!writePage(file, template, pageContent)) {
                return false;
            }
            logger.info(Messages.getText("Info|PageUpdated", file));
            return true;
        }
        catch(final Exception e) {
            logger.error(Messages.getText("Msg|FailedToUpdate", file), e);
            return false;
        }
    }


    /**
     * Keeps each file from FileUtils.listChildren whose name ends in ".html" and that has both
     * kinds of marker. A missing folder, or a path that is not a folder, gives an empty list.
     */
    private List<File> findUserPages() {
        final File userPagesFolder = paths.getMiscellaneousFolder();
        if(!userPagesFolder.isDirectory()) {
            return Collections.emptyList();
        }
        final List<File> result = new ArrayList<>();
        for(final File file: FileUtils.listChildren(userPagesFolder)) {
            if(file.getName().endsWith(".html") && hasTextMarkers(file)) {
                result.add(file);
            }
        }
        return result;
    }


    /**
     * This applies the same marker test as parsePage, so the files picked here pass that check.
     * Any read failure counts as having no markers.
     */
    private static boolean hasTextMarkers(final File file) {
        try {
            final String pageContents = PageWriter.readFile(file);
            final boolean hasStart = pageContents.contains("<!-- Start text -->")
                    || pageContents.contains("<!---------- Start text ---------->")
                    || pageContents.contains("<!---------- Begin text ---------->");
            final boolean hasEnd = pageContents.contains("<!-- End text -->")
                    || pageContents.contains("<!---------- End text ---------->");
            return hasStart & hasEnd;
        }
        catch(final Exception e) {
            return false;
        }
    }

}
