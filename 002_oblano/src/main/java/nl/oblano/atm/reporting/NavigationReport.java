package nl.oblano.atm.reporting;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import nl.oblano.atm.MainWindow;
import nl.oblano.atm.check.tabs.NoActionCheckPopupFactory;
import nl.oblano.atm.data.general.ActionType;
import nl.oblano.atm.data.genealogy.NavigationItem;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.facts.model.TableRow;
import nl.oblano.atm.filter.FamilyTreeFolders;
import nl.oblano.atm.helpers.Formatter;
import nl.oblano.atm.text.TextMessage;
import nl.oblano.io.FileUtils;
import nl.oblano.html.HtmlPageProcessor;
import nl.oblano.messages.Literals;
import nl.oblano.messages.MessageKey;
import nl.oblano.messages.Messages;
import nl.oblano.messages.Translatable;
import nl.oblano.util.AppException;
import nl.oblano.util.TextUtils;

/**
 * Class that provides methods for operations on the navigation bar.
 * <p>
 * The navigation items are turned into the HTML code of the navigation bar.
 * The place holders for the base and current directory in that code are
 * replaced by the correct values for a given page.
 * <p>
 * This class also contains methods for checking the content of the navigation
 * items.
 */

public final class NavigationReport {

  /**
   * Enum containing the different sizes of the navigation bar.
   */
  public enum NavigationSize {SMALL, LARGE}

  /**
   * Enum containing the different types of issues that might be found
   * while checking links.
   */
  private enum NavigationIssue {
    /**
     * PRIVATE marks a linked proband who is not public. MISSING marks a page or proband that has
     * no link. REDUNDANT marks a link with no page or proband behind it. EMPTY_MENU marks a menu
     * without children.
     */
    PRIVATE, MISSING, REDUNDANT, EMPTY_MENU
  }

  /*
   * Translatable strings for the navigation bar.
   */
  private static final Translatable homeLabel =
          new TextMessage("Navigation|Home");
  private static final Translatable indexLabel =
          new TextMessage("Navigation|Index");
  private static final Translatable picturesLabel =
          new TextMessage("Navigation|Pictures");
  private static final Translatable storiesLabel =
          new TextMessage("Navigation|Stories");
  private static final Translatable ancestorTreeLabel =
          new TextMessage("Navigation|AncestorTree");
  private static final Translatable ancestorTreesLabel =
          new TextMessage("Navigation|AncestorTrees");
  private static final Translatable descendantTreeLabel =
          new TextMessage("Navigation|DescendantTree");
  private static final Translatable descendantTreesLabel =
          new TextMessage("Navigation|DescendantTrees");
  private static final Translatable genealogyLabel =
          new TextMessage("Navigation|Genealogy");
  private static final Translatable genealogiesLabel =
          new TextMessage("Navigation|Genealogies");
  private static final Translatable miscellaneousLabel =
          new TextMessage("Navigation|Miscellaneous");


  // Standard pages.
  private static final String homePage = OutputFile.HOME_PAGE.getFileName();
  private static final String indexPage = OutputFile.INDEX.getFileName();
  private static final String portraitsPage = OutputFile.PORTRAITS.getFileName();
  private static final String storiesPage = OutputFile.STORIES.getFileName();

  // Templates for the HTML-code for the navigation bar
  private static final String limitedNavigationTemplate = ("<nav class=\"limited\">\n"
          + "{NAVIGATION_PART}\n" + "</nav>").indent(3);

  /**
   * Each template is indented by three spaces through indent(3). A part inserted at
   * {NAVIGATION_PART} that starts with its own three spaces therefore gets six, and
   * createNavigationHtml collapses those back to three.
   */
  private static final String standardNavigationTemplate = ("<nav class=\"standard\">\n"
          + "{NAVIGATION_PART}\n" + "</nav>").indent(3);

  /**
   * The small template puts the whole list inside one bar item next to the hamburger divs, and is
   * then wrapped in the limited nav template.
   */
  private static final String smallNavigationTemplate = ("<ul>\n"
          + "<li class=\"bar\">"
          + "<div class=\"hamburger\"></div><div class=\"hamburger\"></div>"
          + "<div class=\"hamburger\"></div>\n"
          + "{NAVIGATION_PART}\n" + "</li>\n"
          + "</ul>").indent(3);

  // Application.
  private final MainWindow app;

  // Reporting context.
  private final FamilyTreeFolders reportContext;

  // Checking results of the navigation bar
  private NoActionCheckPopupFactory navigationCheck;

  /**
   * Standard constructor.
   *
   * @param app the MainWindow instance
   */
  public NavigationReport(final MainWindow app) {
    this.app = app;
    // The folder context is taken once here and is used for every path this instance computes.
    this.reportContext = app.getFileHandler().getFolders();
  }

  /**
   * Returns a list with all the standard navigation items.
   *
   * @return a list with all the standard navigation items
   */
  public static List<NavigationItem> getStandardNavigationItems() {

    // Only home and index are default standard items. The portraits and stories pages are added by
    // createNavigationItems only when data exists for them.
    final List<NavigationItem> items = new ArrayList<>();

    items.add(new NavigationItem(
            NavigationItem.Type.STANDARD_PAGE, homeLabel.toString(), homePage));
    items.add(new NavigationItem(
            NavigationItem.Type.STANDARD_PAGE, indexLabel.toString(), indexPage));

    return items;
  }

  /**
   * Returns a list with the paths to all standard pages.
   *
   * @return a list with the paths to all standard pages
   */
  public static List<String> getStandardPagePaths() {

    // Unlike getStandardNavigationItems, this lists all four standard pages, including those that
    // may be left out of the bar.
    final List<String> paths = new ArrayList<>();
    paths.add(homePage);
    paths.add(indexPage);
    paths.add(portraitsPage);
    paths.add(storiesPage);

    return paths;
  }

  /**
   * Returns a list of navigation items without the menus with no children.
   *
   * @param source the list with all navigation items
   * @return a list navigation items without the menus with no children
   */
  public static List<NavigationItem> removeEmptyMenus(final List<NavigationItem> source) {

    // Menus are rebuilt rather than changed, so the source list and its menus keep their empty
    // children. Non-menu items are added as the same instances.
    final List<NavigationItem> result = new ArrayList<>();

    for (final NavigationItem item : source) {
      if (item.getType() == NavigationItem.Type.MENU) {
        if (item.hasChildren()) {
          // Because this recurses, a menu that holds only empty menus is dropped as well. For
          // example, a menu whose sole child is an empty menu yields an empty sub list and
          // disappears.
          final List<NavigationItem> subItems = removeEmptyMenus(item.getChildren());
          if (!subItems.isEmpty()) {
            result.add(new NavigationItem(item.getName(), item.isShowContentOnPage(), subItems));
          }
        }
      }
      else {
        result.add(item);
      }
    }

    return result;
  }

  /**
   * Returns a list of all navigation items of the report types.
   * Sub menus are searched.
   *
   * @param items the list to search
   * @return a list of all navigation items of the report types
   */
  public static List<NavigationItem> filterReportItems(final List<NavigationItem> items) {
    return filterByType(items,
            NavigationItem.Type.ANCESTOR_TREE,
            NavigationItem.Type.DESCENDANT_TREE,
            NavigationItem.Type.GENEALOGY);
  }

  /**
   * Returns the paths to all user defined pages in the pages folder.
   *
   * @return the paths to all user defined pages in the pages folder
   */
  public List<String> getUserPagePaths() {

    final List<String> paths = new ArrayList<>();

    // Only names ending in ".html" count. The test is case-sensitive, so ".HTML" files are
    // ignored. Paths are relative to the report context, in the order listChildren returns them.
    for (final File file : FileUtils.listChildren(reportContext.getMiscellaneousFolder())) {
      if (file.getName().endsWith(".html")) {
        paths.add(reportContext.toRelativePath(file));
      }
    }

    return paths;
  }

  /**
   * Creates a list with the navigation items for all pages.
   *
   * @return a list with navigation items for all pages
   */
  public List<NavigationItem> createNavigationItems() {

    // Get the data
    boolean hasPortraits = false;
    boolean hasStories = false;
    // Scanning stops as soon as both a portrait and a story have been seen.
    for (final Person person : app.getGenealogyData().getPersons()) {
      if (!person.getPortraits().isEmpty()) {
        hasPortraits = true;
      }
      if (person.isOptionEnabled(Person.Option.STORY)) {
        hasStories = true;
      }
      if (hasPortraits & hasStories) {
        break;
      }
    }

    // Create list
    final List<NavigationItem> items = new ArrayList<>();

    // This sets the default bar order: home, index, report items, pictures, stories, then user
    // pages.
    items.add(new NavigationItem(
            NavigationItem.Type.STANDARD_PAGE, homeLabel.toString(), homePage));
    items.add(new NavigationItem(
            NavigationItem.Type.STANDARD_PAGE, indexLabel.toString(), indexPage));

    // Get the reports
    final NavigationItem ancestorReport = createReportItem(ReportType.ANCESTOR_TREE);
    // createReportItem returns null when the report type has no probands, so such reports get no
    // entry.
    if (ancestorReport != null) {
      items.add(ancestorReport);
    }
    final NavigationItem descendantReport = createReportItem(ReportType.DESCENDANT_TREE);
    if (descendantReport != null) {
      items.add(descendantReport);
    }
    final NavigationItem genealogyReport = createReportItem(ReportType.GENEALOGY);
    if (genealogyReport != null) {
      items.add(genealogyReport);
    }

    if (hasPortraits) {
      items.add(new NavigationItem(
              NavigationItem.Type.STANDARD_PAGE, picturesLabel.toString(), portraitsPage));
    }
    if (hasStories) {
      items.add(new NavigationItem(
              NavigationItem.Type.STANDARD_PAGE, storiesLabel.toString(), storiesPage));
    }

    // Check if there are user pages
    items.addAll(getUserPageItems());

    return items;
  }

  /**
   * Creates a HTML page with the navigation bar.
   *
   * @param navigationItems the navigation items
   * @return a HTML page with the navigation bar
   * @throws AppException if the page cannot be created
   */
  public String createNavigationBarPreview(final List<NavigationItem> navigationItems)
          throws AppException {

    // This descendant tree page for a person with id 0 only serves as the location from which
    // relative links are computed. The preview therefore resolves links as a report page does.
    final File file = reportContext.getFile(ReportType.DESCENDANT_TREE.getPath(new Person(0)));

    // The title is replaced and the content tag emptied, so the preview shows the bar alone.
    return app
            .getFileHandler()
            .getReportFolders()
            .renderPageWithNavigation(PageTemplate.DESCENDANTS, navigationItems, file)
            .replace(TemplateTag.TITLE.tag(),
                    Messages.getText("Header|NavigationBarPreview"))
            .replace(TemplateTag.CONTENT.tag(), "");
  }

  /**
   * Returns the HTML code for the large and small menu bar
   * with the base path and current folders filled in.
   *
   * @param navigationItems the navigation items
   * @param f the file that is used for calculating the current and base path
   * @return the HTML code for the large and small menu bar
   */
  public NavigationBars createNavigationParts(
          final List<NavigationItem> navigationItems, final File f) {

    // Create the HTML code for the menu bars
    final List<NavigationItem> largeMenuItems = new ArrayList<>();
    final List<NavigationItem> smallMenuItems = new ArrayList<>();

    // Menu page files are numbered from 1 in order of the remaining top-level menus. The counter
    // advances for every menu, with or without a page, so a menu's number depends only on its
    // position. Example: menus A (no page) and B (page) get menu pages 1 and 2.
    int pageIndex = 1;
    // Empty menus are removed first, so they neither render nor use up a menu page number.
    for (final NavigationItem item : removeEmptyMenus(navigationItems)) {
      if (item.getType() == NavigationItem.Type.MENU) {
        final String relativePath = reportContext.toRelativePath(
                reportContext.getContentFile(pageIndex++));
        // In the large bar, a menu with its own page becomes a plain link to that page and its
        // children are not shown. A menu without a page stays a drop-down.
        if (item.isShowContentOnPage()) {
          largeMenuItems.add(new NavigationItem(
                  NavigationItem.Type.STANDARD_PAGE, item.getName(), relativePath));
        }
        else {
          largeMenuItems.add(item);
        }
        // The small bar never nests: every menu becomes a link to its menu page.
        smallMenuItems.add(new NavigationItem(
                NavigationItem.Type.STANDARD_PAGE, item.getName(), relativePath));
      }
      else {
        largeMenuItems.add(item);
        smallMenuItems.add(item);
      }
    }

    // Both bars are split into lines because HtmlPageProcessor works on line lists and fills in
    // the base and current folder placeholders relative to f.
    final List<String> largeMenu = TextUtils.splitLines(
            createNavigationHtml(largeMenuItems, NavigationReport.NavigationSize.LARGE));
    final List<String> smallMenu = TextUtils.splitLines(
            createNavigationHtml(smallMenuItems, NavigationReport.NavigationSize.SMALL));

    // Replace the place holders
    final List<String> largeBar = HtmlPageProcessor.processPage(
            reportContext.getOutputFolder(), f, largeMenu);
    // Joining and trimming drops the leading indentation of the first line and the trailing line
    // break.
    final String largeNavigation = String.join(Formatter.NEWLINE, largeBar).trim();

    final List<String> smallBar = HtmlPageProcessor.processPage(
            reportContext.getOutputFolder(), f, smallMenu);
    final String smallNavigation = String.join(Formatter.NEWLINE, smallBar).trim();


    // Build the output
    return new NavigationBars(largeNavigation, smallNavigation);
  }

  /**
   * Checks if all standard, user, report and portrait pages have the proper link,
   * if redundant links are available and if there are empty menus.
   *
   * @return the check results
   */
  public NoActionCheckPopupFactory checkNavigation() {

    // Create or clear result panel
    if (navigationCheck == null) {
      // The popup factory is created once and reused. Later calls clear it, so results never
      // accumulate and callers get the same instance back each time.
      navigationCheck = new NoActionCheckPopupFactory("NavigationCheck");
      navigationCheck.setDialogTitle(Literals.literal("Title|NavigationBarCheck"));
      navigationCheck.setHelpTopic(ActionType.REPORTING_NAVIGATION_CHECK);
      navigationCheck.addColumn("Header|Warning");
    }
    else {
      navigationCheck.clearRows();
    }

    // Get data
    boolean includePortraits = false;
    boolean includeStory = false;
    final List<Person> probands4Ancestors = new ArrayList<>();
    final List<Person> probands4Descendants = new ArrayList<>();
    final List<Person> probands4Genealogy = new ArrayList<>();

    // Each flag stays true once any person has a portrait or story. Persons are collected per
    // report type by their proband options.
    for (final Person person : app.getGenealogyData().getPersons()) {
      includePortraits = includePortraits || !person.getPortraits().isEmpty();
      includeStory = includeStory || person.isOptionEnabled(Person.Option.STORY);
      if (person.isOptionEnabled(Person.Option.PROBAND_ANCESTOR_TREE)) {
        probands4Ancestors.add(person);
      }
      if (person.isOptionEnabled(Person.Option.PROBAND_DESCENDANT_TREE)) {
        probands4Descendants.add(person);
      }
      if (person.isOptionEnabled(Person.Option.PROBAND_GENEALOGY)) {
        probands4Genealogy.add(person);
      }
    }

    // The check runs on the navigation items stored in the family tree, not on a freshly generated
    // list.
    final List<NavigationItem> navigationItems = app.getFamilyTree().getNavigationItems();

    // Check standard pages
    boolean containsHome = false;
    boolean containsIndex = false;
    boolean containsPortraits = false;
    boolean containsStories = false;
    // filterByType also descends into menus, so a standard page placed in a submenu counts as
    // present.
    for (final NavigationItem item : filterByType(navigationItems,
            new NavigationItem.Type[]{NavigationItem.Type.STANDARD_PAGE})) {
      if (item.getPath().equals(homePage)) {
        containsHome = true;
      }
      else if (item.getPath().equals(indexPage)) {
        containsIndex = true;
      }
      else if (item.getPath().equals(portraitsPage)) {
        containsPortraits = true;
      }
      else if (item.getPath().equals(storiesPage)) {
        containsStories = true;
      }
    }
    // Home and index are always required. Portraits and stories are required only when some person
    // has them, and are flagged as redundant when present without such data.
    if (!containsHome) {
      navigationCheck.addRow(createIssue(NavigationIssue.MISSING, homePage));
    }
    if (!containsIndex) {
      navigationCheck.addRow(createIssue(NavigationIssue.MISSING, indexPage));
    }
    if (includePortraits && !containsPortraits) {
      navigationCheck.addRow(createIssue(NavigationIssue.MISSING, portraitsPage));
    }
    else if (!includePortraits && containsPortraits) {
      navigationCheck.addRow(createIssue(NavigationIssue.REDUNDANT, portraitsPage));
    }
    if (includeStory && !containsStories) {
      navigationCheck.addRow(createIssue(NavigationIssue.MISSING, storiesPage));
    }
    else if (!includeStory && containsStories) {
      navigationCheck.addRow(createIssue(NavigationIssue.REDUNDANT, storiesPage));
    }

    // Check user pages
    final List<String> userPagePaths = getUserPagePaths();
    final List<NavigationItem> userPageItems = filterByType(
            navigationItems, new NavigationItem.Type[]{NavigationItem.Type.USER_PAGE});

    // A page in the pages folder is missing when no USER_PAGE item has the same relative path.
    for (final String path : userPagePaths) {
      boolean found = false;
      for (final NavigationItem item : userPageItems) {
        if (path.equals(item.getPath())) {
          found = true;
          break;
        }
      }
      if (!found) {
        navigationCheck.addRow(createIssue(NavigationIssue.MISSING, path));
      }
    }

    // A USER_PAGE item whose file does not exist, or is not a regular file, is redundant.
    for (final NavigationItem item : userPageItems) {
      if (!(reportContext.getFile(item.getPath()).isFile())) {
        navigationCheck.addRow(createIssue(NavigationIssue.REDUNDANT, item.getPath()));
      }
    }

    // Check reports
    final List<NavigationItem> ancestorItems = filterByType(navigationItems,
            new NavigationItem.Type[]{NavigationItem.Type.ANCESTOR_TREE});
    final List<NavigationItem> descendantItems = filterByType(navigationItems,
            new NavigationItem.Type[]{NavigationItem.Type.DESCENDANT_TREE});
    final List<NavigationItem> genealogyItems = filterByType(navigationItems,
            new NavigationItem.Type[]{NavigationItem.Type.GENEALOGY});

    // Each report type is checked only against items of its own type.
    navigationCheck.addRows(checkReportLinks(
            ReportType.ANCESTOR_TREE, probands4Ancestors, ancestorItems));
    navigationCheck.addRows(checkReportLinks(
            ReportType.DESCENDANT_TREE, probands4Descendants, descendantItems));
    navigationCheck.addRows(checkReportLinks(
            ReportType.GENEALOGY, probands4Genealogy, genealogyItems));

    // Check empty menus
    final List<NavigationItem> menuItems = filterByType(
            navigationItems, new NavigationItem.Type[]{NavigationItem.Type.MENU});
    // Only menus with no children at all are reported. A menu whose only child is an empty menu is
    // not reported itself, but the inner menu is, because filterByType also returns nested menus.
    for (final NavigationItem item : menuItems) {
      if (!item.hasChildren()) {
        navigationCheck.addRow(createIssue(NavigationIssue.EMPTY_MENU, item.getName()));
      }
    }

    return navigationCheck;
  }

  // Returns missing private and redundant report links.
  private List<TableRow> checkReportLinks(final ReportType type,
                                          final List<Person> probands, final List<NavigationItem> items) {

    // A proband without an item of this type is missing. An item whose person is not a proband is
    // redundant, and an item for a proband who is not public is private. Several items for the
    // same proband are not reported.
    final List<TableRow> rows = new ArrayList<>();

    // Missing
    for (final Person proband : probands) {
      boolean found = false;
      for (final NavigationItem item : items) {
        if (proband.getId() == item.getPersonId()) {
          found = true;
          break;
        }
      }
      if (!found) {
        rows.add(createReportIssue(NavigationIssue.MISSING, type, proband));
      }
    }

    // Private and redundant
    for (final NavigationItem item : items) {
      boolean foundProband = false;
      for (final Person proband : probands) {
        if (proband.getId() == item.getPersonId()) {
          foundProband = true;
          break;
        }
      }
      // The lookup can give null for an id without a person. The redundant row then shows the bare
      // id instead of a description.
      final Person person = app.getGenealogyData().getPerson(item.getPersonId());
      if (!foundProband) {
        if (person != null) {
          rows.add(createReportIssue(NavigationIssue.REDUNDANT,
                  type, person));
        }
        else {
          // The id goes in as an Integer, so createReportIssue uses its id-based message.
          rows.add(createReportIssue(NavigationIssue.REDUNDANT,
                  type, item.getPersonId()));
        }
      }
      else if (!person.isPublic()) {
        rows.add(createReportIssue(NavigationIssue.PRIVATE,
                type, person));
      }
    }

    return rows;
  }

  // Creates a table row for the given issue.
  private static TableRow createReportIssue(
          final NavigationIssue issue, final ReportType type, final Object source) {

    // A Person source is described through getDescription, an Integer source by its id. Any other
    // source or report type leaves the key null, and the method then returns null.
    MessageKey key = null;

    if (source instanceof Person) {

      final Person person = (Person) source;

      switch (type) {
        case ANCESTOR_TREE -> key = new MessageKey(
                "Text|AncestorTree", person.getDescription());
        case DESCENDANT_TREE -> key = new MessageKey(
                "Text|DescendantTree", person.getDescription());
        case GENEALOGY -> key = new MessageKey(
                "Text|Genealogy", person.getDescription());
      }
    }
    else if (source instanceof Integer) {

      final Integer id = (Integer) source;

      switch (type) {
        case ANCESTOR_TREE ->
                key = new MessageKey("Text|AncestorTreeId", String.valueOf(id));
        case DESCENDANT_TREE ->
                key = new MessageKey("Text|DescendantTreeId", String.valueOf(id));
        case GENEALOGY ->
                key = new MessageKey("Text|GenealogyId", String.valueOf(id));
      }
    }

    TableRow row = null;

    if (key != null) {
      row = createIssue(issue, key);
    }

    return row;
  }

  // Creates a table row for the given issue.
  private static TableRow createIssue(
          final NavigationIssue issue, final Object source) {

    TableRow row = null;

    // The source becomes the message argument: a page path, a display name, or a MessageKey
    // describing a report.
    switch (issue) {
      case PRIVATE ->
              row = new TableRow(new MessageKey("Text|PrivateProband", source));
      case MISSING ->
              row = new TableRow(new MessageKey("Text|LinkMissing", source));
      case REDUNDANT ->
              row = new TableRow(new MessageKey("Text|LinkRedundant", source));
      case EMPTY_MENU ->
              row = new TableRow(new MessageKey("Text|EmptyMenuName", source));
    }

    return row;
  }

  /**
   * Returns a filtered copy of the given source, only containing
   * items of given types. This is recursive function, so also menus
   * are scanned.
   *
   * @param source the list of navigation items to filter
   * @param types  the types of navigation items to filter
   * @return a filtered copy of the given source
   */
  private static List<NavigationItem> filterByType(
          final List<NavigationItem> source, final NavigationItem.Type... types) {

    // Null or empty input gives an immutable empty list; the shown callers only read it.
    if (source == null || source.isEmpty()) {
      return Collections.emptyList();
    }
    else {
      final List<NavigationItem> result = new ArrayList<>();
      for (final NavigationItem item : source) {
        // An item is added once per matching entry in types, so duplicate types give duplicate
        // items. Items are shared, not copied.
        for (final NavigationItem.Type type : types) {
          if (item.getType() == type) {
            result.add(item);
          }
        }
        // Menus are both matched and searched, so asking for MENU also returns nested menus.
        if (item.getType() == NavigationItem.Type.MENU) {
          result.addAll(filterByType(item.getChildren(), types));
        }
      }
      return result;
    }
  }

  /*
   * Returns a navigation item of a given report type.
   * If there is only one proband, the item will not be a menu.
   */
  private NavigationItem createReportItem(final ReportType type) {

    final List<Person> probands = app.getFileHandler().getPageWriter().getPersonsFor(type);
    // No probands means no entry, and callers must handle the null.
    if (probands.isEmpty()) {
      return null;
    }
    final NavigationItem.Type itemType = getItemType(type);
    final String itemName = getReportLabel(type, probands.size() == 1);

    NavigationItem item;

    // Create single item
    if (probands.size() == 1) {
      item = new NavigationItem(
              itemType, itemName, probands.get(0).getId());
    }
    // Create menu
    else {
      item = new NavigationItem(itemName);
      for (final Person proband : probands) {
        item.addChild(new NavigationItem(
                itemType, proband.toString(), proband.getId()));
      }
    }

    return item;
  }

  /*
   * Returns the navigation item type that corresponds
   * with the given report type.
   */
  private static NavigationItem.Type getItemType(final ReportType reportType) {

    NavigationItem.Type type = null;

    // Report types other than these three give null.
    switch (reportType) {
      case ANCESTOR_TREE -> type = NavigationItem.Type.ANCESTOR_TREE;
      case DESCENDANT_TREE -> type = NavigationItem.Type.DESCENDANT_TREE;
      case GENEALOGY -> type = NavigationItem.Type.GENEALOGY;
    }

    return type;
  }

  /**
   * Returns the report label. If single is true,
   * the singular form will be used.
   *
   * @param reportType the type of the report
   * @param single true to get the singular form
   * @return the report label
   */
  private static String getReportLabel(
          final ReportType reportType, final boolean single) {

    String label = null;

    if (single) {
      switch (reportType) {
        case ANCESTOR_TREE -> label = ancestorTreeLabel.toString();
        case DESCENDANT_TREE -> label = descendantTreeLabel.toString();
        case GENEALOGY -> label = genealogyLabel.toString();
      }
    }
    else {
      switch (reportType) {
        case ANCESTOR_TREE -> label = ancestorTreesLabel.toString();
        case DESCENDANT_TREE -> label = descendantTreesLabel.toString();
        case GENEALOGY -> label = genealogiesLabel.toString();
      }
    }

    return label;
  }

  /**
   * Creates the navigation items for user created pages and returns them
   * as a list. If there are more than 3 pages, they are put in a menu.
   *
   * @return the navigation items for user created pages
   */
  private List<NavigationItem> getUserPageItems() {

    // Check if there are user pages
    final List<String> userPageFiles = getUserPagePaths();
    // Up to three user pages become top-level items, and four or more are grouped under one
    // Miscellaneous menu. Each item is named after the file's base name and links to its relative
    // path.
    if (userPageFiles.isEmpty()) {
      return Collections.emptyList();
    }

    // Create navigation items
    final List<NavigationItem> userPageItems = new ArrayList<>();

    // Create pages list
    if (userPageFiles.size() <= 3) {
      for (final String path : userPageFiles) {
        final String name = FileUtils.getBaseName(new File(path));
        userPageItems.add(new NavigationItem(
                NavigationItem.Type.USER_PAGE, name, path));
      }
    }
    // Create pages menu
    else {
      final NavigationItem pagesItem = new NavigationItem(miscellaneousLabel.toString());
      for (final String path : userPageFiles) {
        final String name = FileUtils.getBaseName(new File(path));
        pagesItem.addChild(new NavigationItem(
                NavigationItem.Type.USER_PAGE, name, path));
      }
      userPageItems.add(pagesItem);
    }

    return userPageItems;
  }

  /**
   * Creates an HTML string for the given navigation items for the given size.
   *
   * @param items the list of navigation items
   * @param size  the size of the navigation bar
   * @return an HTML string for the given navigation items for the given size
   */
  public static String createNavigationHtml(final List<NavigationItem> items, final NavigationSize size) {

    // With no items the nav wrapper is still produced around an empty part, and the small bar then
    // lacks the hamburger block.
    String template = "";

    // Get the navigation items
    if (!items.isEmpty()) {
      // Both sizes build the list as a main list. Only the small size wraps it in the hamburger
      // bar before the nav wrapper.
      if (size == NavigationSize.SMALL) {
        template = smallNavigationTemplate.replace(
                "{NAVIGATION_PART}", buildNavigationList(items, true));
      }
      else {
        template = buildNavigationList(items, true);
      }
    }

    // Create the navigation bar
    if (size == NavigationSize.SMALL) {
      // The replace turns each run of six spaces into three. This undoes the double indentation
      // from putting an indented list into an indented template.
      return limitedNavigationTemplate.replace(
              "{NAVIGATION_PART}", template).replace("      ", "   ");
    }
    else {
      return standardNavigationTemplate.replace(
              "{NAVIGATION_PART}", template).replace("      ", "   ");
    }
  }

  /*
   * Builds an HTML string of a navigation list with its sub lists.
   */
  private static String buildNavigationList(
          final List<NavigationItem> items, final boolean isMainList) {

    final StringBuilder builder = new StringBuilder();

    // Three spaces per level, together with indent(3) in the templates, give the six-space runs
    // that createNavigationHtml collapses.
    builder.append("   ").append(Formatter.UL_START);
    for (final NavigationItem item : items) {
      String listItem;
      builder.append("   ").append("<li>");
      if (item.getType() == NavigationItem.Type.MENU) {
        // Top-level menus link to "#", while nested menus link to "#0" and get an arrow span.
        // Other items link to {BASE} plus the item path, and {BASE} is filled in later by
        // HtmlPageProcessor.
        if (isMainList) {
          listItem = "<a href=\"#\">{NAME}</a>";
        }
        else {
          listItem = "<a href=\"#0\">{NAME}<span class=\"arrow\">&#9654;</span></a>";
        }
      }
      else {
        listItem = "<a href=\"{PATH}\">{NAME}</a>".replace(
                "{PATH}", "{BASE}" + getItemPath(item));
      }
      builder.append(listItem.replace("{NAME}", item.getName()));
      // Children are rendered as a sub list inside the same list item, so nesting depth follows
      // the item tree.
      if (item.hasChildren()) {
        builder.append(Formatter.NEWLINE);
        builder.append(buildNavigationList(item.getChildren(), false));
        builder.append("   ");
      }
      builder.append(Formatter.LI_END);
    }
    builder.append("   ").append(Formatter.UL_END);
    return builder.toString();
  }

  /**
   * Returns the path for the page to use to link to the given item.
   *
   * @param item the navigation item
   * @return the path for the page to use to link to the given item
   */
  public static String getItemPath(final NavigationItem item) {

    String path;

    // Report paths are built from a Person holding only the item's id. They are converted to
    // forward slashes because they end up in href attributes.
    path = switch (item.getType()) {
      case MENU -> "#";
      case STANDARD_PAGE, USER_PAGE -> item.getPath();
      case ANCESTOR_TREE -> FileUtils.toForwardSlashes(
              ReportType.ANCESTOR_TREE.getPath(new Person(item.getPersonId())));
      case DESCENDANT_TREE -> FileUtils.toForwardSlashes(
              ReportType.DESCENDANT_TREE.getPath(new Person(item.getPersonId())));
      case GENEALOGY -> FileUtils.toForwardSlashes(
              ReportType.GENEALOGY.getPath(new Person(item.getPersonId())));
    };

    return path;
  }

}
