/*
 * Builds a throwaway preview site in a "Preview" folder under the family tree folder, from pages
 * already generated for the site or from freshly rendered main pages and navigation bars. Each
 * public write method calls preparePreviewFolder, which empties or creates that folder and fills
 * it with style files, so only the latest preview is kept. writePreview picks one index page, one
 * person page and one ancestor tree page from the site folders, copies them in, writes a preview
 * theme and rewrites their nav blocks so they link only to each other. Each method returns the
 * page to open.
 */
package nl.oblano.atm.reporting;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import nl.oblano.atm.MainWindow;
import nl.oblano.atm.AtmConstants;
import nl.oblano.atm.data.genealogy.NavigationItem;
import nl.oblano.atm.filechooser.HtmlFileFilter;
import nl.oblano.atm.helpers.AppEnvironment;
import nl.oblano.atm.filter.FamilyTreeFolders;
import nl.oblano.io.FileUtils;
import nl.oblano.messages.Literals;
import nl.oblano.messages.Messages;
import nl.oblano.util.AppException;

/**
 * Generator for the preview pages.
 */
public final class PreviewGenerator {

    /**
     * Filter used to list HTML pages in the site folders; static, so all instances share one
     * filter.
     */
    private static final HtmlFileFilter directoryFilter = new HtmlFileFilter();

    private final MainWindow app;
    /**
     * Folder layout of the current family tree, taken from the file handler when the generator is
     * constructed.
     */
    private final FamilyTreeFolders sitePaths;

    /**
     * Creates a new preview generator.
     *
     * @param app Application
     */
    public PreviewGenerator(final MainWindow app) {
        this.app = app;
        sitePaths = app.getFileHandler().getFolders();
    }

    /**
     * Writes a navigation page for the given navigation items.
     *
     * @param items Navigation items
     * @return File File with the navigation page
     * @throws IOException on exceptions
     * @throws AppException on exceptions
     */
    public File writeNavigationPage(final List<NavigationItem> items) throws IOException, AppException {
        // The navigation HTML is built before the preview folder is wiped, so if building it
        // throws, the previous preview stays on disk.
        final String navigation = app.getFileHandler().getNavigationReport().createNavigationBarPreview(items);
        final File previewFolder = preparePreviewFolder();
        final File navigationPage = new File(previewFolder, "Miscellaneous/Navigation.html");
        // The Miscellaneous subfolder is created here because preparePreviewFolder only creates
        // the Preview folder itself.
        FileUtils.createDirectory(navigationPage.getParentFile());
        PageWriter.writeFile(navigationPage, navigation);
        return navigationPage;
    }

    /**
     * Writes the preview files.
     *
     * @param settings Report settings
     * @return File First page of the preview
     * @throws IOException on exceptions
     * @throws AppException on exceptions
     */
    public File writePreview(final PreviewSettings settings) throws IOException, AppException {
        // Three candidate pages are searched for; each stays null when its folder holds no
        // matching page.
        File indexPage = null;
        File personPage = null;
        File pedigreeChart = null;
        final List<File> htmlFiles = FileUtils.listChildren(sitePaths.getIndexFolder(), directoryFilter);
        for (final File page: htmlFiles) {
            // For a file starting with "Index", the suffixes in AtmConstants.INDEX_SUFFIXES are
            // tried in order and the first that matches is used. If a file "Index" + suffix +
            // "0.html" exists beside it, that first page of the series is taken instead; e.g. with
            // suffix "X", finding IndexX3.html leads to IndexX0.html when that file exists.
            if (page.getName().startsWith("Index")) {
                for (final String index: AtmConstants.INDEX_SUFFIXES) {
                    if (page.getName().startsWith("Index" + index)) {
                        indexPage = page;
                        final File candidate = new File(indexPage.getParentFile(), "Index" + index + "0.html");
                        if (candidate.isFile()) {
                            indexPage = candidate;
                        }
                        break;
                    }
                }
            }
            // The outer loop stops at the first file that produced an index page, so the listing
            // order of the folder decides which index is previewed.
            if (indexPage != null) {
                break;
            }
        }
        // The first HTML file in the persons folder is used, whatever its name.
        for (final File page: FileUtils.listChildren(sitePaths.getPersonsFolder(), directoryFilter)) {
            personPage = page;
            break;
        }
        for (final File page: FileUtils.listChildren(sitePaths.getReportsFolder(), directoryFilter)) {
            // Only a file whose name starts with "AncestorTree-" counts as the pedigree chart;
            // other report pages are passed over.
            if (page.getName().startsWith("AncestorTree-")) {
                pedigreeChart = page;
                break;
            }
        }

        // The folder is wiped only after the source pages have been found, because the copies
        // below read from the site folders, not from the preview.
        final File previewFolder = preparePreviewFolder();

        final File cssFile = new File(new File(previewFolder, "Style"), "AtmTheme.css");
        // The theme built from the settings is written after preparePreviewFolder, so the style
        // copy made there cannot replace it.
        FlavorFiles.writeTheme(cssFile, "Preview", settings);

        final List<File> reportPages = new ArrayList<>();
        // All three subfolders are created even when they get no page. reportPages follows the
        // order Index, Persons, Reports, which decides the page that is returned.
        for (final String directory: new String[]{"Index", "Persons", "Reports"}) {
            final File reportFolder = new File(previewFolder, directory);
            FileUtils.createDirectory(reportFolder);
            switch (directory) {
                case "Index" -> {
                    if (indexPage != null) {
                        FileUtils.copyFileToDirectory(indexPage, reportFolder);
                        reportPages.add(new File(reportFolder, indexPage.getName()));
                    }
                }
                case "Persons" -> {
                    if (personPage != null) {
                        FileUtils.copyFileToDirectory(personPage, reportFolder);
                        reportPages.add(new File(reportFolder, personPage.getName()));
                    }
                }
                case "Reports" -> {
                    if (pedigreeChart != null) {
                        FileUtils.copyFileToDirectory(pedigreeChart, reportFolder);
                        reportPages.add(new File(reportFolder, pedigreeChart.getName()));
                    }
                }
            }
        }
        // If none of the three kinds of page was found, the method fails with a message rather
        // than returning an empty preview.
        if (reportPages.isEmpty()) {
            throw new AppException(Literals.literal("Msg|NoPreviewPagesAvailable"));
        }

        // Navigation items are numbered in the same order as reportPages, skipping missing kinds;
        // e.g. with no person page, the index page is Page 1 and the ancestor tree Page 2. Each
        // link is "../" plus the page's site-relative path, which leads to the copy from a page
        // one folder below the preview root.
        final List<NavigationItem> items = new ArrayList<>();
        int page = 1;
        if (indexPage != null) {
            items.add(new NavigationItem(
                    NavigationItem.Type.STANDARD_PAGE,
                    Messages.getText("Text|Page", page++),
                    "../" + sitePaths.toRelativePath(indexPage)));
        }
        if (personPage != null) {
            items.add(new NavigationItem(
                    NavigationItem.Type.STANDARD_PAGE,
                    Messages.getText("Text|Page", page++),
                    "../" + sitePaths.toRelativePath(personPage)));
        }
        if (pedigreeChart != null) {
            items.add(new NavigationItem(
                    NavigationItem.Type.STANDARD_PAGE,
                    Messages.getText("Text|Page", page++),
                    "../" + sitePaths.toRelativePath(pedigreeChart)));
        }
        // Two versions of the bar are made, a small one for the limited nav block and a large one
        // for the standard block. {BASE} is emptied so the links stay relative.
        final String limitedNavigation = NavigationReport
                .createNavigationHtml(items, NavigationReport.NavigationSize.SMALL)
                .replace("{BASE}", "").trim();
        final String standardNavigation = NavigationReport
                .createNavigationHtml(items, NavigationReport.NavigationSize.LARGE)
                .replace("{BASE}", "").trim();
        for (final File reportPage: reportPages) {
            replaceNavigation(reportPage, limitedNavigation, standardNavigation);
        }

        return reportPages.get(0);
    }

    /**
     * Reads the whole page, swaps each nav block for the new HTML and writes the page back to the
     * same file. A block is replaced only when both its opening tag and a later closing tag are
     * found; otherwise the page keeps that block unchanged.
     */
    private static void replaceNavigation(
            final File reportPage,
            final String limitedNavigation,
            final String standardNavigation) throws IOException {

        String reportContent = Files.readString(reportPage.toPath());

        final int startLimitedIndex = reportContent.indexOf("<nav class=\"limited\">");
        final int endLimitedIndex = reportContent.indexOf("</nav>", startLimitedIndex);
        if (startLimitedIndex != -1 && endLimitedIndex != -1) {
            final String toBeReplaced = reportContent.substring(startLimitedIndex, endLimitedIndex + "</nav>".length());
            // String.replace substitutes every occurrence of the cut-out block text, not only the
            // first one.
            reportContent = reportContent.replace(toBeReplaced, limitedNavigation);
        }

        final int startStandardIndex = reportContent.indexOf("<nav class=\"standard\">");
        final int endStandardIndex = reportContent.indexOf("</nav>", startStandardIndex);
        if (startStandardIndex != -1 && endStandardIndex != -1) {
            final String toBeReplaced = reportContent.substring(startStandardIndex, endStandardIndex + "</nav>".length());
            reportContent = reportContent.replace(toBeReplaced, standardNavigation);
        }

        Files.writeString(reportPage.toPath(), reportContent);
    }

    /**
     * Writes a preview for the main page.
     *
     * @param pageKind Kind of main page
     * @param pageContent Content of the main page
     * @return File File with the preview page
     * @throws IOException on exceptions
     * @throws AppException on exceptions
     */
    public File writeMainPreview(final PageKind pageKind, final PageContent pageContent) throws IOException, AppException {
        final File pageInRepository;
        final PageTemplate pageTemplate;
        final String targetFileName;
        // Any kind other than HOME_PAGE is treated as the user page.
        if (pageKind == PageKind.HOME_PAGE) {
            pageInRepository = new File(sitePaths.getOutputFolder(), "HomePagePreview-123.html");
            pageTemplate = PageTemplate.HOME_PAGE;
            targetFileName = "HomePage.html";
        } else {
            pageInRepository = new File(sitePaths.getMiscellaneousFolder(), "UserPagePreview-123.html");
            pageTemplate = PageTemplate.USER_PAGE;
            targetFileName = "Miscellaneous/UserPage.html";
        }

        // Write template to the repository
        app.getFileHandler().getPageManager().writePage(pageInRepository, pageTemplate, pageContent);

        // Move result to the preview folder
        final File previewFolder = preparePreviewFolder();
        final File targetFile = new File(previewFolder, targetFileName);
        FileUtils.createDirectory(targetFile.getParentFile());
        // The move removes the temporary file from the site folders, and REPLACE_EXISTING lets it
        // overwrite a file of the same name already in the preview.
        Files.move(pageInRepository.toPath(), targetFile.toPath(), StandardCopyOption.REPLACE_EXISTING);

        return targetFile;
    }

    /**
     * If the site has its own style folder, that folder is copied. Otherwise the application's
     * style folder is copied, and the default color, layout and header image files are put into
     * the copied theme folder under fixed names.
     */
    private File preparePreviewFolder() throws AppException, IOException {
        File previewFolder = new File(sitePaths.getFamilyTreeFolder(), "Preview");
        if (previewFolder.isDirectory()) {
            FileUtils.cleanDirectory(previewFolder);
        } else {
            FileUtils.createDirectory(previewFolder);
        }
        if (sitePaths.getStyleFolder().exists()) {
            FileUtils.copyDirectory(sitePaths.getStyleFolder(), previewFolder);
        } else {
            // Copy the theme to the preview folder
            FileUtils.copyDirectory(AppEnvironment.getStyleDir(), previewFolder);
            final File themeFolder = new File(previewFolder, AppEnvironment.getStyleDir().getName());
            FileUtils.copyFile(
                    AppEnvironment.getColorCssFile(ColorFlavor.getDefault()),
                    new File(themeFolder, "AtmTheme.css"));
            FileUtils.copyFile(
                    AppEnvironment.getLayoutCssFile(LayoutFlavor.getDefault()),
                    new File(themeFolder, "Atm.css"));
            FileUtils.copyFile(
                    new File(AppEnvironment.getImagesDir(), ImageFlavor.getDefault().getImageLeft()),
                    new File(themeFolder, "HeaderLeft.png"));
            FileUtils.copyFile(
                    new File(AppEnvironment.getImagesDir(), ImageFlavor.getDefault().getImageRight()),
                    new File(themeFolder, "HeaderRight.png"));
        }
        return previewFolder;
    }

}
