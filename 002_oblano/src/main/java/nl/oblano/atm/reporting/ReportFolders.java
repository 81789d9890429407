/*
 * Reads page templates, checks them and fills in the parts common to every generated page. A
 * static table lists, for each PageTemplate, the tags it must contain and the markers of an
 * outdated layout it must not contain. validateTemplate applies both after stripping HTML
 * comments, and readTemplate runs that check on every read. renderReport and renderRequest locate
 * the output file and go through renderPage to renderPageWithNavigation, which fills the title,
 * versioned stylesheet links, language, footer and both header and navigation blocks.
 * validateTemplates checks only templates outside the program's own folder and reports problems
 * through the logger.
 */
package nl.oblano.atm.reporting;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.NavigationItem;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.helpers.AppEnvironment;
import nl.oblano.atm.filter.FamilyTreeFolders;
import nl.oblano.atm.helpers.Formatter;
import nl.oblano.atm.helpers.WebLinks;
import nl.oblano.atm.text.Texts;
import nl.oblano.html.FileFingerprint;
import nl.oblano.io.FileUtils;
import nl.oblano.messages.MessageKey;
import nl.oblano.util.InvalidInputException;

/**
 * Reads, validates and fills in the page templates.
 */
public final class ReportFolders extends LoggedReport {

    /**
     * Placeholder person passed to ReportType.getPath when a report's output path is needed
     * without a real person.
     */
    private static final Person emptyPerson;

    /**
     * Snippet that replaces each of the two header tags: a header line and a navigation block,
     * filled separately for small and large screens by replaceHeaders.
     */
    private static final String pageTemplate;
    /**
     * Tags each template must contain. Several templates share the same list instance, so changing
     * one list affects every key that points to it.
     */
    private static final Map<PageTemplate, List<TemplateTag>> requiredVariables;
    /**
     * Strings that mark an old-style template; finding any one of them outside comments rejects
     * the template.
     */
    private static final Map<PageTemplate, List<String>> forbiddenMarkers;

    static {

        emptyPerson = new Person(0);

        pageTemplate =
            Formatter.NEWLINE +
                "   <!-- Header -->" + Formatter.NEWLINE +
                "{HEADER}" + Formatter.NEWLINE +
                Formatter.NEWLINE +
                "   <!-- Navigation -->" + Formatter.NEWLINE +
                "   {NAVIGATION}";

        requiredVariables = new TreeMap<>();
        List<TemplateTag> variables;
        // The four tags shared by the full-page templates; each group below copies this list
        // before adding its own tags.
        List<TemplateTag> baseVariables = new ArrayList<>();
        baseVariables.add(TemplateTag.LANGUAGE);
        baseVariables.add(TemplateTag.HEADER_SMALL_SCREEN);
        baseVariables.add(TemplateTag.HEADER_LARGE_SCREEN);
        baseVariables.add(TemplateTag.FOOTER);
        variables = new ArrayList<>(baseVariables);
        variables.add(TemplateTag.CONTENT);
        requiredVariables.put(PageTemplate.PERSON_PAGE, variables);
        requiredVariables.put(PageTemplate.ANCESTORS, variables);
        requiredVariables.put(PageTemplate.INDEX, variables);
        variables = new ArrayList<>(baseVariables);
        variables.add(TemplateTag.TITLE);
        variables.add(TemplateTag.CONTENT);
        requiredVariables.put(PageTemplate.DESCENDANTS, variables);
        requiredVariables.put(PageTemplate.STORIES, variables);
        requiredVariables.put(PageTemplate.CONTENT, variables);
        requiredVariables.put(PageTemplate.HOME_PAGE, variables);
        requiredVariables.put(PageTemplate.USER_PAGE, variables);
        requiredVariables.put(PageTemplate.PORTRAITS, variables);
        variables = new ArrayList<>(baseVariables);
        variables.add(TemplateTag.TITLE);
        variables.add(TemplateTag.SLIDES);
        variables.add(TemplateTag.FORM);
        requiredVariables.put(PageTemplate.SLIDESHOW, variables);
        // SCAN_INDEX, SCAN_PAGE and REDIRECT start from empty lists, so they need none of the
        // common header and footer tags.
        variables = new ArrayList<>();
        variables.add(TemplateTag.CONTENT);
        requiredVariables.put(PageTemplate.SCAN_INDEX, variables);
        variables = new ArrayList<>();
        variables.add(TemplateTag.LANGUAGE);
        variables.add(TemplateTag.CONTENT);
        requiredVariables.put(PageTemplate.SCAN_PAGE, variables);
        variables = new ArrayList<>();
        variables.add(TemplateTag.FILE_NAME);
        requiredVariables.put(PageTemplate.REDIRECT, variables);

        forbiddenMarkers = new TreeMap<>();
        List<String> markers;
        markers = new ArrayList<>();
        markers.add("{SELECTOR}");
        forbiddenMarkers.put(PageTemplate.INDEX, markers);
        markers = new ArrayList<>();
        markers.add("{TITLE}");
        markers.add("{ICON}");
        markers.add("{BUTTON_CHART}");
        forbiddenMarkers.put(PageTemplate.PERSON_PAGE, markers);
        markers = new ArrayList<>();
        markers.add("{BUTTON_SLIDE_SHOW}");
        forbiddenMarkers.put(PageTemplate.PORTRAITS, markers);
        markers = new ArrayList<>();
        markers.add("{BUTTON_START}");
        markers.add("{BUTTON_PAUSE}");
        markers.add("{BUTTON_PREVIOUS}");
        markers.add("{BUTTON_NEXT}");
        markers.add("{DISPLAY_TIME}");
        markers.add("{STARTING_POINT}");
        forbiddenMarkers.put(PageTemplate.SLIDESHOW, markers);
        markers = new ArrayList<>();
        markers.add("{TITLE}");
        // A plain word, not a tag: its presence anywhere outside comments rejects a scan page
        // template.
        markers.add("SimpleViewer");
        forbiddenMarkers.put(PageTemplate.SCAN_PAGE, markers);

    }

    private final MainWindow context;
    private final FamilyTreeFolders fileLocator;

    public ReportFolders(final MainWindow context) {

        super();

        this.context = context;
        // The folder lookup is taken once from the file handler when the object is built.
        fileLocator = context.getFileHandler().getFolders();

    }

    /**
     * Validates all templates that are not in the program's template folder.
     *
     * @return If errors are found.
     */
    public boolean validateTemplates() {

        // Set by any failed check. The loop continues after a failure, so each failing template
        // gets its first problem logged.
        boolean errorsFound = false;

        for ( final PageTemplate template : PageTemplate.values() ) {
            final File file = fileLocator.getPageTemplateFile(template);
            if ( !file.getParentFile().equals(AppEnvironment.getTemplatesDir()) ) {
                String text;
                try {
                    text = PageWriter.readFile(file);
                }
                catch ( final Exception ex ) {
                    // A file that cannot be read is not counted as an error; it is simply not
                    // validated.
                    text = null;
                }
                try {
                    if ( text != null ) {
                        validateTemplate(template, text, file);
                    }
                }
                catch ( final InvalidInputException ex ) {
                    errorsFound = true;
                    logger.warn(ex.getError().toString());
                }
            }
        }

        return errorsFound;

    }

    /**
     * Resolves the output file from the type's path for the placeholder person, then renders that
     * type's template relative to that file.
     */
    public String renderReport(final ReportType type) throws InvalidInputException {

        final File file = fileLocator.getFile(type.getPath(ReportFolders.emptyPerson));
        return renderPage(type.getTemplateType(), file);

    }

    public String renderRequest(final OutputFile request) throws InvalidInputException {

        final File file = fileLocator.getOutputFile(request);
        return renderPage(request.getType(), file);

    }

    /**
     * Uses the family tree's own navigation items.
     */
    public String renderPage(final PageTemplate template, final File file) throws InvalidInputException {

        return renderPageWithNavigation(template, context.getFamilyTree().getNavigationItems(), file);

    }

    /**
     * The file is the page being generated, and header image paths and navigation are made
     * relative to its folder. Tags other than language, footer and the two headers, such as the
     * content, stay in the returned text for the caller to fill. Throws when the template fails
     * validation.
     */
    public String renderPageWithNavigation(
        final PageTemplate template, final List<NavigationItem> items, final File file)
        throws InvalidInputException {

        String title = context.getFamilyTree().getFamilyTreeSettings().getTitle();
        String headers = "";
        // Without a title there are no header images either. An empty but non-null title still
        // gets both images, so the large-screen header is shown while the small-screen one is not.
        if ( title == null ) {
            title = "";
        }
        else {
            final File image1 = new File(fileLocator.getStyleFolder(), "HeaderLeft.png");
            final File image2 = new File(fileLocator.getStyleFolder(), "HeaderRight.png");
            final String src1 = FileUtils.relativePath(file.getParentFile(), image1);
            final String src2 = FileUtils.relativePath(file.getParentFile(), image2);
            headers = headerImage(src1) + title + headerImage(src2);
        }
        // Footer is the translated GeneratedWith message containing a link to the site for the
        // current locale, labelled with the application title.
        final String siteUrl = WebLinks.getSiteUrl(Texts.getLocale());
        final String link = link(siteUrl, context.getAppTitle());
        final String footer = Texts.format("Text|GeneratedWith", link);
        final NavigationBars navigation = context.getFileHandler().getNavigationReport().createNavigationParts(items, file);

        // readTemplate throws before any replacement is made if the template fails validation.
        String text = readTemplate(template);
        text = fillTitleAndStylesheets(text);
        text = replaceLanguage(text, context.getSettings().getReportLanguage().getLanguage());
        text = replaceFooter(text, footer);
        return replaceHeaders(text, navigation, title, headers);

    }

    /**
     * Reads a template and validates the file. Throws an exception if the file contains errors.
     */
    public String readTemplate(final PageTemplate type) throws InvalidInputException {

        final File file = fileLocator.getPageTemplateFile(type);
        final String text = PageWriter.readFile(file);
        validateTemplate(type, text, file);
        return text;

    }

    /**
     * Puts the family tree title between the first <title> and the first </title>, and adds a
     * fingerprint to the first link to each of the two stylesheets. Everything from the name up to
     * the next quote is replaced, so href="AtmTheme.css?version=old" becomes AtmTheme.css?version=
     * followed by the current fingerprint. Without a title tag pair, the title part leaves the
     * text unchanged.
     */
    public String fillTitleAndStylesheets(final String text) {

        String newText = text;
        final String startTag = "<title>";
        final String endTag = "</title>";
        final int start = text.indexOf(startTag);
        final int end = text.indexOf(endTag);
        if ( start != -1 && end != -1 ) {
            String title = context.getFamilyTree().getFamilyTreeSettings().getTitle();
            if ( title == null ) {
                title = "";
            }
            final StringBuilder newTextBuilder = new StringBuilder(text);
            newTextBuilder.replace(start + startTag.length(), end, title);
            newText = newTextBuilder.toString();
        }

        // Only the first occurrence of each name is updated, and only when a double quote follows
        // it.
        for ( final String fileName : new String[] {"AtmTheme.css",
            "Atm.css"} ) {
            final File file = new File(fileLocator.getStyleFolder(), fileName);
            final String version = FileFingerprint.getFingerprint(file);
            int start2, end2;
            if ( (start2 = newText.indexOf(fileName)) == -1 ) {
                start2 = -1;
            }
            end2 = -1;
            if ( start2 != -1 ) {
                end2 = newText.indexOf("\"", start2);
            }
            if ( start2 != -1 && end2 != -1 ) {
                newText =
                    newText.substring(0, start2)
                        + fileName
                        + "?version="
                        + version
                        + newText.substring(end2);
            }
        }

        return newText;

    }

    /**
     * Fails on the first problem found, checked in this order: a missing required tag, an
     * old-style marker, then a missing AtmTheme.css reference for templates that need a
     * stylesheet.
     */
    private static void validateTemplate(
        final PageTemplate type, final String html, final File file)
        throws InvalidInputException {

        final String commentTag = "<!--";
        final String commentEndTag = "-->";

        String text = html;

        //
        // Remove xml comments, so that commented-out parts of a template are not validated.
        //
        int start;
        int end;
        // An unterminated comment drops everything after its start, so tags inside it count as
        // missing.
        while ( (start = text.indexOf(commentTag)) != -1 ) {
            if ( (end = text.indexOf(commentEndTag, start)) != -1 ) {
                text = text.substring(0, start)
                    + text.substring(end + commentEndTag.length());
            }
            else {
                text = text.substring(0, start);
            }
        }

        if ( ReportFolders.requiredVariables.containsKey(type) ) {
            for ( final TemplateTag var : ReportFolders.requiredVariables.get(type) ) {
                final String tag = var.tag();
                if ( !text.contains(tag) ) {
                    throw new InvalidInputException(
                        new MessageKey("Msg|VariableMissingInTemplate", tag, file));
                }
            }
        }
        else {
            // A type with no entry skips the required-tag check and is only noted at debug level.
            if ( logger.isDebugEnabled() ) {
                logger.debug("Unexpected error in TemplateTool: missing template type " + type);
            }
        }

        if ( ReportFolders.forbiddenMarkers.containsKey(type) ) {
            for ( final String marker : ReportFolders.forbiddenMarkers.get(type) ) {
                if ( text.contains(marker) ) {
                    throw new InvalidInputException(new MessageKey("Msg|OldStyleTemplate", file));
                }
            }
        }

        // REDIRECT and SCAN_INDEX are exempt through PageTemplate.requiresStylesheet.
        if ( type.requiresStylesheet() && !text.contains("AtmTheme.css") ) {
            throw new InvalidInputException(
                new MessageKey("Msg|StylesheetMissingInTemplate", "AtmTheme.css", file));
        }

    }

    /**
     * Replaces every occurrence of the language tag, not just the first.
     */
    private static String replaceLanguage(final String template, final String language) {

        return template.replace(TemplateTag.LANGUAGE.tag(), language);

    }

    private static String replaceFooter(final String template, final String footer) {

        return template.replace(TemplateTag.FOOTER.tag(), footer);

    }

    /**
     * Fills the small-screen tag with the title as a header-ss heading and the large-screen tag
     * with the image-and-title markup as a header-ls heading, each followed by its own navigation
     * HTML. An empty or null title or photo leaves that header line empty, but the navigation is
     * still inserted.
     */
    private static String replaceHeaders(
        final String template, final NavigationBars navigation, final String title, final String photo) {

        String text;

        // Replace the small screen elements.
        String header = "";
        String navi;
        if ( title != null && !title.isEmpty() ) {
            header = "   " + ReportFolders.smallScreenHeader(title);
        }
        // Each block starts from the unchanged shared snippet, so small-screen values never carry
        // over into the large-screen block.
        navi = ReportFolders.pageTemplate
            .replace("{HEADER}", header)
            .replace("{NAVIGATION}", navigation.smallScreenHtml());
        text = template.replace(TemplateTag.HEADER_SMALL_SCREEN.tag(), navi);

        // Replace the large screen elements.
        header = "";
        if ( photo != null && !photo.isEmpty() ) {
            header = "   " + ReportFolders.largeScreenHeader(photo);
        }
        navi = ReportFolders.pageTemplate
            .replace("{HEADER}", header)
            .replace("{NAVIGATION}", navigation.largeScreenHtml());
        text = text.replace(TemplateTag.HEADER_LARGE_SCREEN.tag(), navi);

        return text;

    }

    private static String smallScreenHeader(final String data) {

        return "<h1 class=\"header-ss\">{DATA}</h1>"
            .replace("{DATA}", data);

    }

    private static String largeScreenHeader(final String data) {

        return "<h1 class=\"header-ls\">{DATA}</h1><hr>"
            .replace("{DATA}", data);

    }

    /**
     * Image with empty alt text; src is already relative to the page's folder.
     */
    private static String headerImage(final String data) {

        return "<img class=\"header\" src=\"{DATA}\" alt=\"\">"
            .replace("{DATA}", data);

    }

    /**
     * Link that opens in a new browsing context via target _blank.
     */
    private static String link(final String url, final String name) {

        return "<a href=\"{DATA}\" target=\"_blank\">{NAME}</a>"
            .replace("{DATA}", url)
            .replace("{NAME}", name);

    }

}
