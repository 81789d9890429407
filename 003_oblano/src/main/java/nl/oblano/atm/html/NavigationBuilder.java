/*
 * Builds the navigation bar of an exported family-tree site and checks it against the current
 * data. createNavigationItems assembles a default item tree from three sources: the genealogy
 * persons, the report person selector and the HTML files in the miscellaneous folder.
 * buildNavigationHtml turns a list of items into two HTML variants: a full nested nav, and a
 * compact hamburger nav in which each top-level menu becomes a link to a numbered menu page.
 * checkNavigation compares the family tree's stored items with the persons and files and fills a
 * reused CheckReport with warnings. Tree items hold only a person id, which getHref resolves to a
 * report URL through the genealogy data.
 */
package nl.oblano.atm.html;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.NavigationItem;
import nl.oblano.atm.data.genealogy.NavigationItem.Type;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.general.CheckKind;
import nl.oblano.atm.data.general.NavigationPair;
import nl.oblano.atm.data.general.PageType;
import nl.oblano.atm.data.general.ReportType;
import nl.oblano.atm.kinship.ExportFolders;
import nl.oblano.atm.kinship.HtmlTags;
import nl.oblano.atm.table.column.CheckMessage;
import nl.oblano.atm.table.column.report.CheckReport;
import nl.oblano.atm.text.EventTexts;
import nl.oblano.atm.text.ManagedMessage;
import nl.oblano.html.template.TemplateRenderer;
import nl.oblano.common.AppException;
import nl.oblano.common.ListUtils;
import nl.oblano.text.KeyedMessage;
import nl.oblano.text.Messages;
import nl.oblano.text.TextItem;
import nl.oblano.text.TextKeys;
import nl.oblano.zip.FileNames;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class NavigationBuilder {

    /**
     * Two rendering variants, and the label becomes the CSS class of the nav element. LARGE emits
     * the nested list directly, while SMALL wraps it in menuTemplate.
     */
    private enum NavigationStyle {

        SMALL("limited"),
        LARGE("standard");

        private final String label;

        NavigationStyle(final String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }

    }

    /**
     * Each problem maps to its own message key in createCheckItem.
     */
    private enum CheckProblem {

        MISSING,
        REDUNDANT,
        EMPTY_MENU

    }

    private static final Logger logger = LoggerFactory.getLogger(NavigationBuilder.class);

    /**
     * These labels are turned into text with toString when items are built, so an item keeps the
     * text that was current at creation time.
     */
    private static final TextItem homeLabel = new ManagedMessage("Navigation|Home");
    private static final TextItem indexLabel = new ManagedMessage("Navigation|Index");
    private static final TextItem picturesLabel = new ManagedMessage("Navigation|Pictures");
    private static final TextItem storiesLabel = new ManagedMessage("Navigation|Stories");
    private static final TextItem ancestorTreeLabel = new ManagedMessage("Navigation|AncestorTree");
    private static final TextItem ancestorTreesLabel = new ManagedMessage("Navigation|AncestorTrees");
    private static final TextItem descendantTreeLabel = new ManagedMessage("Navigation|DescendantTree");
    private static final TextItem descendantTreesLabel = new ManagedMessage("Navigation|DescendantTrees");
    private static final TextItem genealogyLabel = new ManagedMessage("Navigation|Genealogy");
    private static final TextItem genealogiesLabel = new ManagedMessage("Navigation|Genealogies");
    private static final TextItem miscellaneousLabel = new ManagedMessage("Navigation|Miscellaneous");

    /**
     * Compact-variant wrapper. buildNavigationSection puts the whole nested list in place of
     * {NAVIGATION_PART}, so the list sits inside a single li after the three hamburger divs.
     */
    private static final String menuTemplate =
            "   " + "<ul>" + HtmlTags.NL +
                    "   " + "<li>" + "<div class=\"hamburger\"></div>" + "<div class=\"hamburger\"></div>" + "<div class=\"hamburger\"></div>" + HtmlTags.NL +
                    "{NAVIGATION_PART}" +
                    "   " + "</li>" + HtmlTags.NL +
                    "   " + "</ul>" + HtmlTags.NL;

    /**
     * Source of the genealogy data, the stored family tree and the controller that provides export
     * folders, the page builder and the person selector.
     */
    private final MainWindow applicationContext;
    private final ExportFolders files;
    /**
     * Created on the first checkNavigation call and reset on later calls, so a caller still
     * holding an earlier result sees it cleared and refilled.
     */
    private CheckReport checkReport;

    public NavigationBuilder(final MainWindow applicationContext) {
        this.applicationContext = applicationContext;
        files = applicationContext.getFamilyTreeController().getExportFolders();
    }

    /**
     * The same two leading entries that createNavigationItems starts with, with label text
     * resolved at call time.
     */
    public static List<NavigationItem> createHomeAndIndexItems() {
        final List<NavigationItem> items = new ArrayList<>();
        items.add(new NavigationItem(Type.STANDARD_PAGE, homeLabel.toString(), "index.html"));
        items.add(new NavigationItem(Type.STANDARD_PAGE, indexLabel.toString(), "Index/index.html"));
        return items;
    }

    /**
     * The fixed pages that checkNavigation expects as STANDARD_PAGE items, in the order home,
     * index, pictures, stories.
     */
    public static List<String> getIndexPagePaths() {
        final List<String> paths = new ArrayList<>();
        paths.add("index.html");
        paths.add("Index/index.html");
        paths.add("Index/Pictures.html");
        paths.add("Index/Stories.html");
        return paths;
    }

    /**
     * Returns a new list and leaves the input untouched. Non-menu items are kept as they are. A
     * menu is rebuilt as a new item with its name, own-page flag and filtered children, and it is
     * dropped when it ends up with no children. Example: menu A containing only an empty menu B
     * loses B, so its list is empty and A is dropped too.
     */
    public static List<NavigationItem> removeEmptyMenus(final List<NavigationItem> items) {
        final List<NavigationItem> checkedItems = new ArrayList<>();
        for (final NavigationItem item : items) {
            if (item.getType() == Type.MENU) {
                if (item.hasChildren()) {
                    final List<NavigationItem> list = removeEmptyMenus(item.getChildren());
                    if (!list.isEmpty()) {
                        checkedItems.add(new NavigationItem(item.getName(), item.hasOwnPage(), list));
                    }
                }
            } else {
                checkedItems.add(item);
            }
        }
        return checkedItems;
    }

    /**
     * Finds tree items at any depth, because filterItemsByType also descends into menus.
     */
    public static List<NavigationItem> getPersonTreeItems(final List<NavigationItem> navigationItems) {
        return filterItemsByType(
                navigationItems,
                NavigationItem.Type.ANCESTOR_TREE,
                NavigationItem.Type.DESCENDANT_TREE,
                NavigationItem.Type.GENEALOGY);
    }

    /**
     * The ".html" test is case-sensitive. Paths are made relative through getRelativePath, which
     * is the form stored in USER_PAGE items and compared with in checkNavigation.
     */
    public List<String> getHtmlPagePaths() {
        final List<String> fileNames = new ArrayList<>();
        for (final File f : FileNames.listFiles(files.getMiscellaneousFolder())) {
            if (f.getName().endsWith(".html")) {
                fileNames.add(files.getRelativePath(f));
            }
        }
        return fileNames;
    }

    public List<NavigationItem> createNavigationItems() {
        // One pass over the persons decides whether the pictures and stories index pages are
        // offered at all.
        boolean hasPictures = false;
        boolean hasStories = false;
        for (final Person person : applicationContext.getGenealogyData().getPersons()) {
            if (!person.getPortraits().isEmpty()) {
                hasPictures = true;
            }
            if (person.isOptionEnabled(Person.Option.STORY)) {
                hasStories = true;
            }
            // Stops scanning as soon as both flags are set, because neither can go back to false.
            if (hasPictures & hasStories) {
                break;
            }
        }

        // Resulting order: home, index, ancestor tree(s), descendant tree(s), genealogy(ies),
        // pictures, stories, then the user pages.
        final List<NavigationItem> navigationItems = new ArrayList<>();
        navigationItems.add(new NavigationItem(Type.STANDARD_PAGE, homeLabel.toString(), "index.html"));
        navigationItems.add(new NavigationItem(Type.STANDARD_PAGE, indexLabel.toString(), "Index/index.html"));

        // createReportItem returns null when no person is selected for that report, and the entry
        // is then left out.
        final NavigationItem ancestorTreeMenuItem = createReportItem(ReportType.ANCESTOR_TREE);
        if (ancestorTreeMenuItem != null) {
            navigationItems.add(ancestorTreeMenuItem);
        }

        final NavigationItem descendantTreeMenuItem = createReportItem(ReportType.DESCENDANT_TREE);
        if (descendantTreeMenuItem != null) {
            navigationItems.add(descendantTreeMenuItem);
        }

        final NavigationItem genealogyMenuItem = createReportItem(ReportType.GENEALOGY);
        if (genealogyMenuItem != null) {
            navigationItems.add(genealogyMenuItem);
        }

        if (hasPictures) {
            navigationItems.add(new NavigationItem(Type.STANDARD_PAGE, picturesLabel.toString(), "Index/Pictures.html"));
        }

        if (hasStories) {
            navigationItems.add(new NavigationItem(Type.STANDARD_PAGE, storiesLabel.toString(), "Index/Stories.html"));
        }

        // Up to three user pages appear at top level; with more, getUserPageItems groups them all
        // under a Miscellaneous menu.
        final List<NavigationItem> userPageItems = getUserPageItems();
        navigationItems.addAll(userPageItems);

        return navigationItems;
    }

    /**
     * Renders a sample report page so the bar can be previewed in place. The ancestor-tree output
     * file of a new Person(0) only gives the renderer a page location to work from. The title
     * placeholder is cleared and the content is replaced by the preview header text.
     */
    public String createPreviewHtml(final List<NavigationItem> navigationItems) throws AppException {
        final File file = files.resolveOutputFile(
                ReportHelper.fileName(ReportType.ANCESTOR_TREE, new Person(0)));
        final String html = applicationContext
                .getFamilyTreeController()
                .getPageBuilder()
                .renderPageWithNavigation(PageType.REPORT, navigationItems, file)
                .replace("{TITLE}", "")
                .replace(PageBuilder.contentPlaceholder,
                        Messages.translate("Header|NavigationBarPreview"));
        return html;
    }

    public NavigationPair buildNavigationHtml(final List<NavigationItem> navigationItems, final File file) {
        // Counts only top-level menus, starting at 1, so the Nth surviving top-level menu uses
        // menu file N in both variants. Example: [Home, MenuA, MenuB] maps MenuA to file 1 and
        // MenuB to file 2.
        int pageNumber = 1;
        final List<NavigationItem> items1 = new ArrayList<>();
        final List<NavigationItem> items2 = new ArrayList<>();
        // Empty menus are removed first, so they neither appear in the bar nor take a page number.
        for (final NavigationItem item : removeEmptyMenus(navigationItems)) {
            if (item.getType() == Type.MENU) {
                final File menuFile = files.resolveMenuFile(pageNumber++);
                final String path = files.getRelativePath(menuFile);
                // In the large variant, a menu with its own page becomes a plain link to that page
                // and its submenu is not shown; other menus stay as dropdowns. In the small
                // variant every menu becomes a link, so that bar is one level deep.
                if (item.hasOwnPage()) {
                    items1.add(new NavigationItem(Type.STANDARD_PAGE, item.getName(), path));
                } else {
                    items1.add(item);
                }
                items2.add(new NavigationItem(Type.STANDARD_PAGE, item.getName(), path));
            } else {
                items1.add(item);
                items2.add(item);
            }
        }

        // The {BASE} placeholder written before each link target is not replaced in this class.
        // These lines go through TemplateRenderer together with the output folder and the target
        // page file.
        final List<String> lines1 = ListUtils.toLines(buildNavigationSection(items1, NavigationStyle.LARGE));
        final List<String> lines2 = ListUtils.toLines(buildNavigationSection(items2, NavigationStyle.SMALL));

        final List<String> rendered1 = TemplateRenderer.render(files.getOutputFolder(), file, lines1);
        final String html1 = String.join(HtmlTags.NL, rendered1).trim();
        final List<String> rendered2 = TemplateRenderer.render(files.getOutputFolder(), file, lines2);
        final String html2 = String.join(HtmlTags.NL, rendered2).trim();

        // The first value is the large variant and the second is the compact one.
        return new NavigationPair(html1, html2);
    }

    public CheckReport checkNavigation() {
        if (checkReport == null) {
            checkReport = new CheckReport("NavigationCheck");
            checkReport.setTitle(TextKeys.keyOf("Title|NavigationBarCheck"));
            checkReport.setKind(CheckKind.NAVIGATION_CHECK);
            checkReport.setHeader("Header|Warning");
        } else {
            checkReport.reset();
        }

        // A single pass collects the pictures and stories flags and, for each tree report type,
        // the persons marked as its proband.
        boolean hasRelevantPortraits = false;
        boolean hasStoryPersons = false;
        final List<Person> ancestorTreePersons = new ArrayList<>();
        final List<Person> descendantTreePersons = new ArrayList<>();
        final List<Person> genealogyPersons = new ArrayList<>();
        for (final Person person : applicationContext.getGenealogyData().getPersons()) {
            hasRelevantPortraits = hasRelevantPortraits || !person.getPortraits().isEmpty();
            hasStoryPersons = hasStoryPersons || person.isOptionEnabled(Person.Option.STORY);
            if (person.isOptionEnabled(Person.Option.PROBAND_ANCESTOR_TREE)) {
                ancestorTreePersons.add(person);
            }
            if (person.isOptionEnabled(Person.Option.PROBAND_DESCENDANT_TREE)) {
                descendantTreePersons.add(person);
            }
            if (person.isOptionEnabled(Person.Option.PROBAND_GENEALOGY)) {
                genealogyPersons.add(person);
            }
        }

        // Checks the navigation items stored in the family tree, not a freshly built default list.
        final List<NavigationItem> navigationItems = applicationContext.getFamilyTree().getNavigationItems();

        boolean hasIndexPage = false;
        boolean hasIndexFolderPage = false;
        boolean hasPicturesPage = false;
        boolean hasStoriesPage = false;
        // filterItemsByType descends into menus, so standard pages placed inside a menu count as
        // present.
        for (final NavigationItem item : filterItemsByType(navigationItems, Type.STANDARD_PAGE)) {
            if (item.getPath().equals("index.html")) {
                hasIndexPage = true;
            } else if (item.getPath().equals("Index/index.html")) {
                hasIndexFolderPage = true;
            } else if (item.getPath().equals("Index/Pictures.html")) {
                hasPicturesPage = true;
            } else if (item.getPath().equals("Index/Stories.html")) {
                hasStoriesPage = true;
            }
        }
        // The two index pages are always required. Pictures and stories pages are reported missing
        // when matching data exists without the page, and redundant when the page exists without
        // the data.
        if (!hasIndexPage) {
            checkReport.add(createCheckItem(CheckProblem.MISSING, "index.html"));
        }
        if (!hasIndexFolderPage) {
            checkReport.add(createCheckItem(CheckProblem.MISSING, "Index/index.html"));
        }
        if (hasRelevantPortraits && !hasPicturesPage) {
            checkReport.add(createCheckItem(CheckProblem.MISSING, "Index/Pictures.html"));
        } else if (!hasRelevantPortraits && hasPicturesPage) {
            checkReport.add(createCheckItem(CheckProblem.REDUNDANT, "Index/Pictures.html"));
        }
        if (hasStoryPersons && !hasStoriesPage) {
            checkReport.add(createCheckItem(CheckProblem.MISSING, "Index/Stories.html"));
        } else if (!hasStoryPersons && hasStoriesPage) {
            checkReport.add(createCheckItem(CheckProblem.REDUNDANT, "Index/Stories.html"));
        }

        // Every HTML file in the miscellaneous folder needs a USER_PAGE item with exactly the same
        // relative path; otherwise it is reported as missing.
        final List<NavigationItem> pageItems = filterItemsByType(navigationItems, Type.USER_PAGE);
        for (final String fileName : getHtmlPagePaths()) {
            boolean isItemPresent = false;
            for (final NavigationItem pageItem : pageItems) {
                if (fileName.equals(pageItem.getPath())) {
                    isItemPresent = true;
                    break;
                }
            }
            if (!isItemPresent) {
                checkReport.add(createCheckItem(CheckProblem.MISSING, fileName));
            }
        }

        // Going the other way, a user-page item whose file does not exist under the output folder
        // is reported as redundant.
        for (final NavigationItem pageItem : pageItems) {
            if (!files.resolveOutputFile(pageItem.getPath()).isFile()) {
                checkReport.add(createCheckItem(CheckProblem.REDUNDANT, pageItem.getPath()));
            }
        }

        final List<NavigationItem> ancestorTreeItems = filterItemsByType(navigationItems, Type.ANCESTOR_TREE);
        final List<NavigationItem> descendantTreeItems = filterItemsByType(navigationItems, Type.DESCENDANT_TREE);
        final List<NavigationItem> genealogyItems = filterItemsByType(navigationItems, Type.GENEALOGY);
        checkReport.addAll(checkTreeItems(ReportType.ANCESTOR_TREE, ancestorTreePersons, ancestorTreeItems));
        checkReport.addAll(checkTreeItems(ReportType.DESCENDANT_TREE, descendantTreePersons, descendantTreeItems));
        checkReport.addAll(checkTreeItems(ReportType.GENEALOGY, genealogyPersons, genealogyItems));

        // Every menu at any depth is tested. A menu whose only children are empty submenus is not
        // flagged itself, but each of those submenus is.
        final List<NavigationItem> menuItems = filterItemsByType(navigationItems, Type.MENU);
        for (final NavigationItem menuItem : menuItems) {
            if (!menuItem.hasChildren()) {
                checkReport.add(createCheckItem(CheckProblem.EMPTY_MENU, menuItem.getDisplayName()));
            }
        }

        return checkReport;
    }

    /**
     * Two-way match by person id. Each proband without an item is reported MISSING. Each item
     * without a proband is reported REDUNDANT, described by the person when the id still resolves
     * and by the bare id otherwise. Both directions use nested loops, so the cost is probands
     * times items.
     */
    private List<CheckMessage> checkTreeItems(
            final ReportType reportType, final List<Person> probands, final List<NavigationItem> treeItems) {
        final List<CheckMessage> checkMessages = new ArrayList<>();
        for (final Person proband : probands) {
            boolean isItemPresent = false;
            for (final NavigationItem treeItem : treeItems) {
                if (proband.getId() == treeItem.getPersonId()) {
                    isItemPresent = true;
                    break;
                }
            }
            if (!isItemPresent) {
                checkMessages.add(createTreeCheckItem(CheckProblem.MISSING, reportType, proband));
            }
        }
        for (final NavigationItem treeItem : treeItems) {
            boolean isItemPresent = false;
            for (final Person proband : probands) {
                if (proband.getId() == treeItem.getPersonId()) {
                    isItemPresent = true;
                    break;
                }
            }
            if (!isItemPresent) {
                final Person person = applicationContext.getGenealogyData().getPerson(treeItem.getPersonId());
                if (person != null) {
                    checkMessages.add(createTreeCheckItem(CheckProblem.REDUNDANT, reportType, person));
                } else {
                    checkMessages.add(createTreeCheckItem(CheckProblem.REDUNDANT, reportType, treeItem.getPersonId()));
                }
            }
        }
        return checkMessages;
    }

    /**
     * The message key is chosen by report type and by the kind of data: a Person is described
     * through EventTexts, an Integer is shown as an id. Any other data type or report type yields
     * null instead of a message.
     */
    private static CheckMessage createTreeCheckItem(
            final CheckProblem problem, final ReportType reportType, final Object data) {
        KeyedMessage textItem = null;
        if (data instanceof Person person) {
            textItem = switch (reportType) {
                case ANCESTOR_TREE ->
                        new KeyedMessage("Text|AncestorTree", EventTexts.describeEntity(person));
                case DESCENDANT_TREE ->
                        new KeyedMessage("Text|DescendantTree", EventTexts.describeEntity(person));
                case GENEALOGY ->
                        new KeyedMessage("Text|Genealogy", EventTexts.describeEntity(person));
                default -> null;
            };
        } else if (data instanceof Integer integer) {
            textItem = switch (reportType) {
                case ANCESTOR_TREE ->
                        new KeyedMessage("Text|AncestorTreeId", integer);
                case DESCENDANT_TREE ->
                        new KeyedMessage("Text|DescendantTreeId", integer);
                case GENEALOGY ->
                        new KeyedMessage("Text|GenealogyId", integer);
                default -> null;
            };
        }
        if (textItem != null) {
            return createCheckItem(problem, textItem);
        } else {
            return null;
        }
    }

    /**
     * Wraps the problem's message key with data as its argument, which is a path, a menu name or a
     * tree description.
     */
    private static CheckMessage createCheckItem(final CheckProblem problem, final Object data) {
        return switch (problem) {
            case MISSING -> new CheckMessage(new KeyedMessage("Text|LinkMissing", data));
            case REDUNDANT -> new CheckMessage(new KeyedMessage("Text|LinkRedundant", data));
            case EMPTY_MENU -> new CheckMessage(new KeyedMessage("Text|EmptyMenuName", data));
        };
    }

    /**
     * Returns matches in depth-first order, so a matching menu comes before the matches among its
     * descendants. Null or empty input returns an immutable empty list.
     */
    private static List<NavigationItem> filterItemsByType(
            final List<NavigationItem> items, final NavigationItem.Type... types) {
        if (items == null || items.isEmpty()) {
            return Collections.emptyList();
        } else {
            final List<NavigationItem> filteredItems = new ArrayList<>();
            for (final NavigationItem item : items) {
                for (final NavigationItem.Type type : types) {
                    if (item.getType() == type) {
                        filteredItems.add(item);
                    }
                }
                if (item.getType() == Type.MENU) {
                    filteredItems.addAll(filterItemsByType(item.getChildren(), types));
                }
            }
            return filteredItems;
        }
    }

    /**
     * One selected person gives a single tree item with the singular label that points at that
     * person's id. Several give a menu with the plural label and one child per person, named by
     * the person's toString. None gives null.
     */
    private NavigationItem createReportItem(final ReportType reportType) {
        final List<Person> persons = applicationContext.getFamilyTreeController()
                .getReportPersonSelector().personsFor(reportType);
        if (persons.isEmpty()) {
            return null;
        } else {
            final NavigationItem.Type type = toItemType(reportType);
            final String label = getReportLabel(reportType, persons.size() == 1);
            if (persons.size() == 1) {
                return new NavigationItem(type, label, persons.get(0).getId());
            } else {
                final NavigationItem item = new NavigationItem(label);
                for (final Person person : persons) {
                    item.addChild(new NavigationItem(type, person.toString(), person.getId()));
                }
                return item;
            }
        }
    }

    /**
     * Only the three tree report types have an item type; every other report type maps to null.
     */
    private static Type toItemType(final ReportType type) {
        return switch (type) {
            case ANCESTOR_TREE -> Type.ANCESTOR_TREE;
            case DESCENDANT_TREE -> Type.DESCENDANT_TREE;
            case GENEALOGY -> Type.GENEALOGY;
            default -> null;
        };
    }

    /**
     * singlePerson picks the singular label (one tree item) or the plural one (menu of trees);
     * other report types give null.
     */
    private static String getReportLabel(final ReportType reportType, final boolean singlePerson) {
        if (singlePerson) {
            return switch (reportType) {
                case ANCESTOR_TREE -> ancestorTreeLabel.toString();
                case DESCENDANT_TREE -> descendantTreeLabel.toString();
                case GENEALOGY -> genealogyLabel.toString();
                default -> null;
            };
        } else {
            return switch (reportType) {
                case ANCESTOR_TREE -> ancestorTreesLabel.toString();
                case DESCENDANT_TREE -> descendantTreesLabel.toString();
                case GENEALOGY -> genealogiesLabel.toString();
                default -> null;
            };
        }
    }

    /**
     * Item names come from FileNames.displayName, and the stored path stays the relative file
     * path, so checkNavigation can match it later.
     */
    private List<NavigationItem> getUserPageItems() {
        final List<String> fileNames = getHtmlPagePaths();
        if (fileNames.isEmpty()) {
            return Collections.emptyList();
        } else {
            final List<NavigationItem> userPageItems = new ArrayList<>();
            // Threshold of three: for example, four files produce a single Miscellaneous menu
            // holding all four instead of four top-level links.
            if (fileNames.size() <= 3) {
                for (final String fileName : fileNames) {
                    final String itemName = FileNames.displayName(new File(fileName));
                    userPageItems.add(new NavigationItem(Type.USER_PAGE, itemName, fileName));
                }
            } else {
                final NavigationItem menuItem1 = new NavigationItem(miscellaneousLabel.toString());
                for (final String fileName : fileNames) {
                    final String itemName = FileNames.displayName(new File(fileName));
                    menuItem1.addChild(new NavigationItem(Type.USER_PAGE, itemName, fileName));
                }
                userPageItems.add(menuItem1);
            }
            return userPageItems;
        }
    }

    /**
     * An empty item list still produces an opening and a closing nav element with nothing between
     * them.
     */
    private String buildNavigationSection(final List<NavigationItem> items, final NavigationStyle style) {
        final StringBuilder sb = new StringBuilder();
        final String section = "<nav class=\"{NAME}\">".replace("{NAME}", style.getLabel());
        sb
                .append("   ").append(section).append(HtmlTags.NL);
        if (!items.isEmpty()) {
            if (style == NavigationStyle.SMALL) {
                sb.append(menuTemplate.replace("{NAVIGATION_PART}", buildNavigationList(items, true)));
            } else {
                sb.append(buildNavigationList(items, true));
            }
        }
        sb
                .append("   ").append("</nav>").append(HtmlTags.NL);
        return sb.toString();
    }

    /**
     * topLevel only changes how menus are written: a top-level menu links to "#", while a nested
     * menu links to "#0" with an arrow marker. Callers pass true, and the recursion passes false
     * for every deeper level.
     */
    private String buildNavigationList(final List<NavigationItem> items, final boolean topLevel) {
        final StringBuilder sb = new StringBuilder();
        sb
                .append("   ").append(HtmlTags.UL_OPEN);
        for (final NavigationItem item : items) {
            sb.append("   ").append("<li>");
            final String itemPattern;
            if (item.getType() == Type.MENU) {
                if (topLevel) {
                    itemPattern = "<a href=\"#\">{NAME}</a>";
                } else {
                    itemPattern = "<a href=\"#0\">{NAME}<span class=\"arrow\">&#9654;</span></a>";
                }
            } else {
                // Non-menu links are "{BASE}" followed by getHref, with the base left for the
                // later template rendering.
                itemPattern = "<a href=\"{PATH}\">{NAME}</a>".replace("{PATH}", "{BASE}" + getHref(item));
            }
            // Item names are inserted exactly as given.
            final String itemHtml = itemPattern.replace("{NAME}", item.getName());
            sb.append(itemHtml);
            // A nested list for children starts on a new line, and indentation is added before the
            // closing li.
            if (item.hasChildren()) {
                sb
                        .append(HtmlTags.NL)
                        .append(buildNavigationList(item.getChildren(), false))
                        .append("   ");
            }
            sb.append(HtmlTags.LI_CLOSE);
        }
        sb
                .append("   ").append(HtmlTags.UL_CLOSE);
        return sb.toString();
    }

    /**
     * Page items use their stored path. Tree items resolve their person id and convert that
     * person's report file name into a URL path. If the person is not found, an error is logged
     * and an empty string is returned, so the link becomes just the base. A menu links to "#".
     */
    public String getHref(final NavigationItem item) {
        return switch (item.getType()) {
            case STANDARD_PAGE, USER_PAGE -> item.getPath();
            case ANCESTOR_TREE, DESCENDANT_TREE, GENEALOGY -> {
                final Person person = applicationContext.getGenealogyData().getPerson(item.getPersonId());
                if (person == null) {
                    logger.error(Messages.translate("Msg|NoPersonWithId", item.getPersonId()));
                    yield "";
                } else if (item.getType() == Type.ANCESTOR_TREE) {
                    yield ExportFolders.toUrlPath(ReportHelper.fileName(ReportType.ANCESTOR_TREE, person));
                } else if (item.getType() == Type.DESCENDANT_TREE) {
                    yield ExportFolders.toUrlPath(ReportHelper.fileName(ReportType.DESCENDANT_TREE, person));
                } else {
                    yield ExportFolders.toUrlPath(ReportHelper.fileName(ReportType.GENEALOGY, person));
                }
            }
            case MENU -> "#";
            default -> "";
        };
    }

}
