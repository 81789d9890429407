/*
 * Turns an HTML page template from the export folders into a page with header, navigation, footer,
 * language and stylesheet filled in. renderPage takes the family tree's navigation items and hands
 * them to renderPageWithNavigation. That method loads the template through loadPage, where
 * checkVariables insists on the placeholders required for the page type. It then applies the title
 * and stylesheet version, the language, the footer, and finally both header blocks. Placeholders
 * such as {TITLE}, {CONTENT}, {ICON} or {CHART} are checked but not replaced here, so callers must
 * fill them into the returned string.
 */
package nl.oblano.atm.html;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.NavigationItem;
import nl.oblano.atm.data.general.NavigationPair;
import nl.oblano.atm.data.general.PageType;
import nl.oblano.atm.kinship.ExportFolders;
import nl.oblano.atm.kinship.HtmlTags;
import nl.oblano.atm.kinship.WebUrls;
import nl.oblano.atm.text.TextManager;
import nl.oblano.core.AppException;
import nl.oblano.text.KeyedMessage;
import nl.oblano.util.io.FileTools;

/**
 * This class serves to build pages based on the page templates.
 */

public final class PageBuilder {

    /**
     * Both placeholders include the trailing HtmlTags.NL. A template must therefore have them at a
     * line end for checkVariables to find them.
     */
    public static final String selectorPlaceholder = "{SELECTOR}" + HtmlTags.NL;
    public static final String contentPlaceholder = "{CONTENT}" + HtmlTags.NL;

    /**
     * Shared wrapper for the small-screen and large-screen header blocks; insertHeaders fills
     * {HEADER} and {NAVIGATION} separately for each.
     */
    private static final String headerTemplate =
            HtmlTags.NL +
                    "   <!---------- Header ---------->" + HtmlTags.NL +
                    "{HEADER}" + HtmlTags.NL +
                    HtmlTags.NL +
                    "   <!---------- Navigation ---------->" + HtmlTags.NL +
                    "   {NAVIGATION}";

    /**
     * Maps a template file name, as given by PageType.getFileName, to the placeholders
     * checkVariables requires in it. Every list builds on the three base entries ({LANGUAGE} and
     * the two header placeholders) except the viewer list, which needs only {TITLE} and {CONTENT}.
     */
    private static final Map<String, List<String>> requiredVariables = new TreeMap<>();
    static {
        final List<String> base = new ArrayList<>();
        base.add("{LANGUAGE}");
        base.add("{HEADER_SMALL_SCREEN}");
        base.add("{HEADER_LARGE_SCREEN}");
        final List<String> standard = new ArrayList<>(base);
        standard.add("{TITLE}");
        standard.add(contentPlaceholder);
        standard.add("{FOOTER}");
        requiredVariables.put(PageType.CHART.getFileName(), standard);
        requiredVariables.put(PageType.PORTRAIT.getFileName(), standard);
        requiredVariables.put(PageType.STORY.getFileName(), standard);
        requiredVariables.put(PageType.CONTENT.getFileName(), standard);
        requiredVariables.put(PageType.REPORT.getFileName(), standard);
        requiredVariables.put(PageType.HOME_PAGE.getFileName(), standard);
        requiredVariables.put(PageType.USER_PAGE.getFileName(), standard);
        final List<String> personVariables = new ArrayList<>(base);
        personVariables.add("{TITLE}");
        personVariables.add("{ICON}");
        personVariables.add("{CHART}");
        personVariables.add(contentPlaceholder);
        personVariables.add("{FOOTER}");
        requiredVariables.put(PageType.PERSON.getFileName(), personVariables);
        final List<String> indexVariables = new ArrayList<>(base);
        indexVariables.add(selectorPlaceholder);
        indexVariables.add(contentPlaceholder);
        indexVariables.add("{FOOTER}");
        requiredVariables.put(PageType.INDEX.getFileName(), indexVariables);
        final List<String> slideshowVariables  = new ArrayList<>(base);
        slideshowVariables.add("{TITLE}");
        slideshowVariables.add("{START}");
        slideshowVariables.add("{PAUSE}");
        slideshowVariables.add("{PREVIOUS}");
        slideshowVariables.add("{NEXT}");
        slideshowVariables.add("{DISPLAY TIME}");
        slideshowVariables.add("{STARTING POINT}");
        slideshowVariables.add("{FOOTER}");
        requiredVariables.put(PageType.SLIDESHOW.getFileName(), slideshowVariables);
        final List<String> viewerVariables = new ArrayList<>();
        viewerVariables.add("{TITLE}");
        viewerVariables.add(contentPlaceholder);
        requiredVariables.put(PageType.VIEWER.getFileName(), viewerVariables);
    }

    private final MainWindow application;
    private final ExportFolders locations;


    public PageBuilder(final MainWindow application) {

        this.application = application;

        this.locations = application.getFamilyTreeController().getExportFolders();

    }


    public String renderPage(final PageType pageType, final File target)
            throws AppException {

        return renderPageWithNavigation(
                pageType, application.getFamilyTree().getNavigationItems(), target);

    }


    public String renderPageWithNavigation(
            final PageType pageType, final List<NavigationItem> navigationItems, final File target)
            throws AppException {

        // With no title the large header is empty. Otherwise the title sits between the two
        // style-folder images, each linked by ExportFolders.relativeLink from the target's parent
        // folder so the path resolves from where the page is written.
        final String title = application.getFamilyTree().getFamilyTreeSettings().getTitle();
        final String header;
        if (title == null) {
            header = "";
        } else {
            final File headerLeft = new File(locations.getStyleFolder(), "HeaderLeft.png");
            final File headerRight = new File(locations.getStyleFolder(), "HeaderRight.png");
            header =
                    imageTag(ExportFolders.relativeLink(target.getParentFile(), headerLeft)) +
                            title +
                            imageTag(ExportFolders.relativeLink(target.getParentFile(), headerRight));
        }

        // The footer is the localized "Text|GeneratedWith" message, with a link to the locale's
        // website address that uses the window title as link text.
        final String website = WebUrls.getWebsiteUrl(TextManager.getLocale());
        final String footer = TextManager.format(
                "Text|GeneratedWith", link(website, application.getWindowTitle()));

        // The navigation builder receives the target file as well as the items, and returns both
        // the small-screen and the large-screen navigation.
        final NavigationPair navigation =
                application.getFamilyTreeController().getNavigationBuilder().build(navigationItems, target);

        // Read inside out: the title and stylesheet are applied to the raw template first, then
        // {LANGUAGE} from the options locale, then {FOOTER}, and last the two header placeholders.
        return insertHeaders(
                replaceFooter(
                        replaceLanguage(
                                applyTitleAndStylesheet(loadPage(pageType)),
                                application.getOptions().getLocale().getLanguage()),
                        footer),
                navigation, title, header);

    }


    public String loadPage(final PageType pageType)
            throws AppException {

        // ReportHelper.readText loads the template text. checkVariables then throws AppException
        // naming the first missing placeholder and the template.
        final File template = locations.getTemplateFile(pageType);
        final String page = ReportHelper.readText(template);

        checkVariables(page, template);

        return page;

    }


    public String applyTitleAndStylesheet(final String page) {

        String result = page;

        // Only the first <title> and first </title> are used. The text between them is replaced by
        // the family tree title, or emptied when there is none; for example, <title>Old</title>
        // becomes <title>Family</title>.
        final int start = result.indexOf("<title>");
        final int stop = result.indexOf("</title>");
        if (start != -1 && stop != -1) {
            String title = application.getFamilyTree().getFamilyTreeSettings().getTitle();
            if (title == null) {
                title = "";
            }
            final StringBuilder builder = new StringBuilder(result);
            builder.replace(start + "<title>".length(), stop, title);
            result = builder.toString();
        }

        // The first "Atm.css" up to the next double quote is rewritten. For example,
        // href="Atm.css" becomes href="Atm.css?version=" followed by the FileTools.hashMd5 value
        // of the style folder's Atm.css, so the link changes whenever that value changes. A
        // reference with no later quote is left as it is.
        final String version = FileTools.hashMd5(new File(locations.getStyleFolder(), "Atm.css"));
        int i = result.indexOf("Atm.css");
        int j = -1;
        if (i != -1) {
            j = result.indexOf("\"", i);
        }
        if (i != -1 && j != -1) {
            result = result.substring(0, i) + "Atm.css?version=" + version +
                    result.substring(j);
        }

        return result;

    }

    private static void checkVariables(final String page, final File template)
            throws AppException {

        // HTML comments are cut out first, so a placeholder that appears only inside <!-- ... -->
        // does not count. An unclosed comment drops everything from its opening onward.
        String source = page;
        int i = source.indexOf("<!--");
        while (i != -1) {
            final int j = source.indexOf("-->", i);
            if (j != -1) {
                source = source.substring(0, i) + source.substring(j + "-->".length());
            } else {
                source = source.substring(0, i);
            }
            i = source.indexOf("<!--");
        }

        // The lookup uses the template's file name, which has to be one of the keys put in the
        // static block for a list to be found.
        final List<String> variables = requiredVariables.get(template.getName());
        for (final String variable: variables) {
            if (!source.contains(variable)) {
                throw new AppException(
                        new KeyedMessage("Msg|VariableMissingInTemplate", variable, template));
            }
        }

    }

    private static String replaceLanguage(final String page, final String language) {

        return page.replace("{LANGUAGE}", language);

    }


    private static String replaceFooter(final String page, final String footer) {

        return page.replace("{FOOTER}", footer);

    }


    /**
     * The small-screen block gets the plain title in an h1 of class header-ss. The large-screen
     * block gets the image-and-title header plus <hr> in an h1 of class header. Both are indented
     * three spaces. A null or empty value gives an empty header, but the navigation is inserted
     * either way; a null title still yields blocks holding their comment lines and navigation.
     */
    private static String insertHeaders(
            final String page, final NavigationPair navigation, final String title,
            final String header) {

        final String header1;
        if (title == null || title.isEmpty()) {
            header1 = "";
        } else {
            header1 = "   " + smallHeader(title);
        }

        String result =
                page.replace(
                        "{HEADER_SMALL_SCREEN}",
                        headerTemplate.replace("{HEADER}", header1).replace(
                                "{NAVIGATION}", navigation.getSmallScreenNavigation()));

        final String header2;
        if (header == null || header.isEmpty()) {
            header2 = "";
        } else {
            header2 = "   " + largeHeader(header + "<hr>");
        }

        result =
                result.replace(
                        "{HEADER_LARGE_SCREEN}",
                        headerTemplate.replace("{HEADER}", header2).replace(
                                "{NAVIGATION}", navigation.getLargeScreenNavigation()));

        return result;

    }


    private static String smallHeader(final String text) {

        return "<h1 class=\"header-ss\">" + text + "</h1>";

    }


    private static String largeHeader(final String text) {

        return "<h1 class=\"header\">" + text + "</h1>";

    }


    /**
     * Puts the given path into the src attribute of an img of class header, exactly as given.
     */
    private static String imageTag(final String data) {

        return "<img class=\"header\" src=\"{DATA}\">".replace("{DATA}", data);

    }


    /**
     * Builds an anchor that opens in a new browsing context, with data as the href and name as the
     * link text.
     */
    private static String link(final String data, final String name) {

        return
                "<a href=\"{DATA}\" target=\"_blank\">{NAME}</a>".replace("{DATA}", data).replace(
                        "{NAME}", name);

    }

}
