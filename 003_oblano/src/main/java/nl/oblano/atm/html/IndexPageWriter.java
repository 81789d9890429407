/*
 * Generates the index part of a static HTML family-tree report from a list of persons:
 * alphabetical index pages, a portraits page with an optional slideshow, a stories page, one
 * content page per navigation menu, and a pipe-separated person data file. createIndex sorts the
 * list in place first, and every later step reads persons in that order. Each page is made by
 * rendering a template through the page builder for the destination file, then replacing
 * placeholders with HTML that static helpers assemble from person names, events and portraits. The
 * export folders and page builder are fetched once from the main window at construction and shared
 * by all writers.
 */
package nl.oblano.atm.html;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.DateTime;
import nl.oblano.atm.data.genealogy.LifeEvent;
import nl.oblano.atm.data.genealogy.NavigationItem;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.PersonName;
import nl.oblano.atm.data.genealogy.Portrait;
import nl.oblano.atm.data.general.DateFormat;
import nl.oblano.atm.data.general.DateFormatOption;
import nl.oblano.atm.data.general.DateStyle;
import nl.oblano.atm.data.general.EventUsage;
import nl.oblano.atm.data.general.IndexStyle;
import nl.oblano.atm.data.general.MaterialState;
import nl.oblano.atm.data.general.PageType;
import nl.oblano.atm.data.general.PatronymicFormat;
import nl.oblano.atm.data.general.PersonEvent;
import nl.oblano.atm.gedcom.GedcomFormatter;
import nl.oblano.atm.kinship.AppPaths;
import nl.oblano.atm.kinship.AssociationSorter;
import nl.oblano.atm.kinship.ExportFolders;
import nl.oblano.atm.kinship.HtmlTags;
import nl.oblano.atm.text.TextManager;
import nl.oblano.error.AppException;
import nl.oblano.text.Messages;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds no per-run state beyond its final fields, so each call to createIndex rewrites all of its
 * pages from the list it is given.
 */
public final class IndexPageWriter {

    private static final Logger logger = LoggerFactory.getLogger(IndexPageWriter.class);

    /**
     * Taken from HtmlTags.NL so the generated markup uses the same line break as the shared tag
     * constants.
     */
    private static final String lineSeparator = HtmlTags.NL;

    /**
     * Selector cell that links to another key's index page; {HTML} is filled from
     * getLetterFileName and {KEY} with the key itself.
     */
    private static final String linkCellTemplate =
            "<td><a href=\"{HTML}\">{KEY}</a></td>" + lineSeparator;
    /**
     * Selector cell for the key of the page being shown; it has no link.
     */
    private static final String activeCellTemplate =
            "<td class=\"active\">{KEY}</td>" + lineSeparator;
    /**
     * Opens the person table; buildPersonTable emits it once per page, so each index page carries
     * this id at most once.
     */
    private static final String tableOpenTag =
            "<table id=\"myTable\">" + lineSeparator;
    /**
     * Small-screen list line; {HTML} gets ReportHelper.personPath with a ../ prefix, and
     * {LIFE_SPAN} is either empty or a space followed by the parenthesised life span.
     */
    private static final String pageLinkTemplate =
            "<a href=\"../{HTML}\">{NAME}</a>{LIFE_SPAN}<br>" + lineSeparator;
    /**
     * Link without a ../ prefix, used by buildLetterList for group pages written into the same
     * folder as the letter page.
     */
    private static final String linkTemplate =
            "<a href=\"{HTML}\">{NAME}</a><br>" + lineSeparator;
    /**
     * Button line inserted at the top of the portraits page when a slideshow is written.
     */
    private static final String buttonTemplate =
            "<p>{DESCRIPTION} <a class=\"button-lookalike\" href=\"{HTML}\">{NAME}</a></p>"
                    + lineSeparator;
    /**
     * One JavaScript statement per slide; {NAME} sits inside a double-quoted script string, which
     * is why writeSlideshowPage passes it through escapeScript rather than escapeHtml.
     */
    private static final String slideTemplate =
            "ss.add_slide(new slide(\"../{IMAGE}\", \"../{HTML}\", \"{NAME}\"));"
                    + lineSeparator;
    /**
     * Navigation list item for a submenu title, which has no target of its own.
     */
    private static final String listItemPlainTemplate =
        "<li>{NAME}</li>" + lineSeparator;
    /**
     * Navigation list item for any non-menu entry, linked through the linker's href with a ../
     * prefix.
     */
    private static final String listItemLinkTemplate =
        "<li><a href=\"../{HTML}\">{NAME}</a></li>" + lineSeparator;

    /**
     * Read at call time for options, the family tree, and the navigation linker.
     */
    private final MainWindow app;
    /**
     * Supplies every destination file and folder as well as the material state of portraits.
     */
    private final ExportFolders paths;
    /**
     * Renders each page template for the destination file before placeholders are filled.
     */
    private final PageBuilder templates;

    public IndexPageWriter(final MainWindow app) {
        this.app = app;
        this.paths = app.getFamilyTreeController().getExportFolders();
        this.templates = app.getFamilyTreeController().getPageBuilder();
    }

    /**
     * Returns the number of pages counted as written: index pages, plus one each for the portraits
     * and stories pages, plus one per menu page. With the simple style, 20 letter keys and 3
     * menus, the result is 20 + 1 + 1 + 3 = 25. The slideshow page, the index.html redirect and
     * the person data file are written but not counted. The list is sorted in place, so the
     * caller's list order changes.
     */
    public int createIndex(final List<Person> persons) throws AppException {
        AssociationSorter.sort(persons);
        int i = writeIndexPages(persons);
        writePortraitsPage(persons);
        i++;
        writeStoriesPage(persons);
        i++;
        i += writeMenuPages();
        writePersonData(persons);
        logger.info(Messages.translate("Info|IndexCreated", persons.size()));
        return i;
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName();
    }

    /**
     * An empty list returns 0 and writes nothing, not even index.html; this early return also
     * keeps keys.get(0) below from running on an empty list.
     */
    private int writeIndexPages(final List<Person> persons) throws AppException {
        if (persons.isEmpty()) return 0;
        final File destFolder = this.paths.getIndexFolder();
        final File indexPage = new File(destFolder, "index.html");
        // The template is rendered once for index.html and reused for every letter and group page
        // in the same folder.
        final String indexTemplate =
                this.templates.renderPage(PageType.INDEX, indexPage);
        // The TreeMap sorts keys by character, so "*" and "-" would come before the letters;
        // moving them to the end turns [*, -, A, B] into [A, B, -, *].
        final Map<String, List<Person>> groups = groupByLetter(persons);
        final List<String> keys = new ArrayList<>(groups.keySet());
        if (keys.contains("-")) {
            keys.remove("-");
            keys.add("-");
        }
        if (keys.contains("*")) {
            keys.remove("*");
            keys.add("*");
        }
        // The patronymic column is added only when at least one person has a non-empty patronymic,
        // so a tree without patronymics shows no empty column.
        boolean indexHasPatronymic = false;
        for (final Person person: persons) {
            if (!person.getName().getPatronymic().isEmpty()) {
                indexHasPatronymic = true;
                break;
            }
        }
        // These are translation keys; buildTableHeader turns them into header text, and
        // buildPersonTable matches them to decide which cell to emit, so both must use the same
        // strings.
        final List<String> fields = new ArrayList<>();
        fields.add("Header|Surname");
        fields.add("Header|GivenName");
        if (indexHasPatronymic) fields.add("Header|Patronymic");
        fields.add("Header|Born");
        fields.add("Header|Died");
        if(this.app.getOptions().isSettingEnabled("Report.Index.Show.LastModificationDate"))
            fields.add("Header|LastChange");
        // Each long report format is swapped for its short counterpart, and any other format is
        // used unchanged. The result only affects the last-change cells and that header's
        // data-date-format.
        final DateFormat dateFormat;
        switch (DateFormat.getReportFormat()) {
            case LONG_DMY:
                dateFormat = DateFormat.SHORT_DMY;
                break;
            case LONG_MDY:
                dateFormat = DateFormat.SHORT_MDY;
                break;
            case LONG_YMD:
                dateFormat = DateFormat.SHORT_YMD;
                break;
            default:
                dateFormat = DateFormat.getReportFormat();
                break;
        }
        final int n;
        // The simple style puts the full person table on each letter page. The grouped style puts
        // a surname list on each letter page, with one extra page per surname.
        if (this.app.getOptions().getIndexStyle() == IndexStyle.SIMPLE)
            n = writeSimpleIndex(
                    destFolder, indexTemplate,
                    groups, keys, fields, dateFormat);
        else
            n = writeGroupedIndex(
                destFolder, indexTemplate,
                groups, keys, fields, dateFormat);
        // index.html redirects to the page of the first key
        final String redirectPage = ReportHelper.readText(
            new File(
                AppPaths.getTemplatesDirectory(), PageType.REDIRECT.getFileName()))
            .replace("{NAME}", getLetterFileName(keys.get(0)));
        // The redirect is written after the letter pages. Its target is the first key, which after
        // the reordering above is a letter unless only the "-" or "*" group exists.
        ReportHelper.writeText(indexPage, redirectPage);
        return n;
    }

    /**
     * Writes one page per key, each holding the large-screen table and the small-screen list for
     * that key's persons, and returns keys.size().
     */
    private int writeSimpleIndex(
        final File destFolder,
        final String indexTemplate,
        final Map<String, List<Person>> groups,
        final List<String> keys,
        final List<String> fields,
        final DateFormat dateFormat) throws AppException {
        // The header depends only on the fields and date style, so it is built once and shared by
        // every page.
        final String tableHeader = buildTableHeader(fields, dateFormat.getDateStyle());
        int n = 0;
        for (final String key : keys) {
            final String personTable = buildPersonTable(
                tableHeader, groups.get(key), fields, dateFormat);
            final String personList = buildPersonList(groups.get(key));
            // The selector marks the current key as active; the content is the table followed by
            // the list, so both screen layouts are present on each page.
            final String page =
                indexTemplate.replace(
                    PageBuilder.selectorPlaceholder, buildSelectorTable(keys, key))
                .replace(
                    PageBuilder.contentPlaceholder,
                    personTable + lineSeparator + personList);
            ReportHelper.writeText(new File(destFolder, getLetterFileName(key)), page);
            n++;
        }
        return n;
    }

    /**
     * Works in two passes. The first splits each key's persons into runs of equal surname, relying
     * on the sort having made equal surnames adjacent. The second writes one letter page listing
     * the runs, then one page per run with its table and list. Returns letter pages plus run
     * pages.
     */
    private int writeGroupedIndex(
        final File destFolder,
        final String indexTemplate,
        final Map<String, List<Person>> groups,
        final List<String> keys,
        final List<String> fields,
        final DateFormat dateFormat) throws AppException {
        // Maps each key to its runs in order; the letter page links are built from this list.
        final Map<String, List<IndexEntry>> entryGroups = new HashMap<>();
        // IndexEntry does not override equals or hashCode, so entries are distinct keys here;
        // being a HashMap, the order in which run pages are written is unspecified.
        final Map<IndexEntry, List<Person>> personGroups = new HashMap<>();
        List<Person> entryPersons = new ArrayList<>();
        // A new run starts whenever the surname differs from the previous person's surname; the
        // value carries over from one key to the next.
        String surname = null;
        for (final String key : keys) {
            final List<IndexEntry> indexEntries = new ArrayList<>();
            entryGroups.put(key, indexEntries);
            int n = 0;
            for (final Person person : groups.get(key)) {
                if (surname == null || !surname.equals(person.getName().getSurname())) {
                    surname = person.getName().getSurname();
                    // The label is getSortName of the run's first person, so it includes that
                    // person's given name when there is one. The file name counts runs per key, so
                    // the third run under "B" is IndexB2.html.
                    IndexEntry entry =
                        new IndexEntry(getSortName(person), getGroupFileName(key, n++));
                    indexEntries.add(entry);
                    entryPersons = new ArrayList<>();
                    personGroups.put(entry, entryPersons);
                }
                // Persons are added to the current run's list, which personGroups also refers to,
                // so the map fills as the loop proceeds.
                entryPersons.add(person);
            }
        }
        final String tableHeader = buildTableHeader(fields, dateFormat.getDateStyle());
        int n = 0;
        for (final String key : keys) {
            final String page =
                indexTemplate.replace(
                        PageBuilder.selectorPlaceholder, buildSelectorTable(keys, key))
                    .replace(
                        PageBuilder.contentPlaceholder,
                        buildLetterList(entryGroups.get(key)));
            ReportHelper.writeText(new File(destFolder, getLetterFileName(key)), page);
            n++;
        }
        // The selected key "^" is not produced by groupByLetter for letters, which come from
        // alphabetic first characters, so as long as no key is "^" every selector cell on a run
        // page is a link.
        for (final IndexEntry entry : personGroups.keySet()) {
            final String personTable = buildPersonTable(
                tableHeader, personGroups.get(entry), fields, dateFormat);
            final String personList = buildPersonList(personGroups.get(entry));
            final String page =
                indexTemplate.replace(
                    PageBuilder.selectorPlaceholder,
                    buildSelectorTable(keys, "^"))
                .replace(
                    PageBuilder.contentPlaceholder,
                    personTable + lineSeparator + personList);
            ReportHelper.writeText(new File(destFolder, entry.fileName), page);
            n++;
        }
        return n;
    }

    /**
     * Builds the large-screen table. Each row carries the person's path in data-href, and its
     * cells follow the order of fields. A field string that matches no branch produces no cell.
     */
    private static String buildPersonTable(
        final String tableHeader,
        final List<Person> persons,
        final List<String> fields,
        final DateFormat dateFormat) {
        final StringBuilder buffer = new StringBuilder();
        // index table for large screens
        buffer.append("   ")
            .append(HtmlTags.divOpen("index-table large-screen"))
            .append(lineSeparator);
        buffer.append("   ").append(tableOpenTag);
        buffer.append(tableHeader);
        buffer.append("   ").append(HtmlTags.TBODY_OPEN);
        for (final Person person : persons) {
            // With no report event, the born and died cells stay empty.
            final PersonEvent personEvent = PersonEvent.of(person, EventUsage.REPORT);
            String bornListText = "";
            String diedListText = "";
            if (personEvent != null) {
                bornListText = personEvent.getBirthDate();
                diedListText = personEvent.getDeathDate();
            }
            buffer.append("   ")
                .append("<tr data-href=\"../{HTML}\">"
                    .replace("{HTML}", ReportHelper.personPath(person)));
            for (final String field : fields) {
                if (field.equals("Header|Surname")) {
                    buffer.append("<td>").append(escapeHtml(getSortName(person))).append("</td>");
                } else if (field.equals("Header|GivenName")) {
                    buffer.append("<td>")
                        .append(escapeHtml(getGivenNameText(person))).append("</td>");
                } else if (field.equals("Header|Patronymic")) {
                    buffer.append("<td>")
                        .append(escapeHtml(getPatronymic(person))).append("</td>");
                } else if (field.equals("Header|Born")) {
                    // Only when the birth sort value is negative does the cell get a data-text
                    // attribute carrying that value; otherwise it holds just the display text.
                    if (personEvent != null && personEvent.getBirthSortValue() < 0)
                        buffer.append("<td data-text=\"{SORT_VALUE}\">{VALUE}</td>"
                            .replace(
                                "{SORT_VALUE}", String.valueOf(personEvent.getBirthSortValue()))
                            .replace("{VALUE}", bornListText));
                    else
                        buffer.append("<td>").append(bornListText).append("</td>");
                } else if (field.equals("Header|Died")) {
                    // The death cell follows the same rule as the birth cell, using the death sort
                    // value.
                    if (personEvent != null && personEvent.getDeathSortValue() < 0)
                        buffer.append("<td data-text=\"{SORT_VALUE}\">{VALUE}</td>"
                            .replace(
                                "{SORT_VALUE}", String.valueOf(personEvent.getDeathSortValue()))
                            .replace("{VALUE}", diedListText));
                    else
                        buffer.append("<td>").append(diedListText).append("</td>");
                } else if (field.equals("Header|LastChange")) {
                    // Shows the change date, falling back to the creation date, formatted with the
                    // short date format chosen in writeIndexPages.
                    buffer.append("<td>")
                        .append(formatChangeDate(person, dateFormat)).append("</td>");
                }
            }
            buffer.append(HtmlTags.TR_CLOSE);
        }
        buffer.append("   ").append(HtmlTags.TBODY_CLOSE);
        buffer.append("   ").append(HtmlTags.TABLE_CLOSE);
        buffer.append("   ").append(HtmlTags.DIV_CLOSE);
        return buffer.toString();
    }

    /**
     * Builds the small-screen list, one linked line per person. A name becomes, for example,
     * "Jansen - Piet [Klaasz]": display surname, then call name or alternate given name, then
     * patronymic in brackets, each escaped.
     */
    private static String buildPersonList(final List<Person> persons) {
        // The angle brackets are already written as entities, so unknownName is used without
        // passing it through escapeHtml.
        final String unknownNamePattern = "&lt;{NAME}&gt;";
        final String unknownName =
            unknownNamePattern.replace("{NAME}", TextManager.format("Text|NoSurname"));
        final StringBuilder buffer = new StringBuilder();
        // index list for small screens
        buffer.append("   ")
            .append(HtmlTags.divOpen("index-table small-screen"))
            .append(lineSeparator);
        for (final Person person : persons) {
            final String href = ReportHelper.personPath(person);
            String name = escapeHtml(person.getName().getDisplaySurname());
            // A person whose display surname is empty is shown with the translated no-surname text
            // in angle brackets.
            if (name.isEmpty())
                name = unknownName;
            // A call name takes precedence over the alternate given name, and only one of the two
            // is appended.
            if (!person.getName().getCallName().isEmpty())
                name = name + " - " + escapeHtml(person.getName().getCallName());
            else if (!person.getName().getAltGivenName().isEmpty())
                name = name + " - " + escapeHtml(person.getName().getAltGivenName());
            if (!person.getName().getPatronymic().isEmpty())
                name = name + " [" + escapeHtml(person.getName().getPatronymic()) + "]";
            final PersonEvent personEvent = PersonEvent.of(person, EventUsage.REPORT);
            final String lifeSpan;
            if (personEvent != null)
                lifeSpan =  " (" + personEvent.getLifeSpan() + ")";
            else
                lifeSpan = "";
            buffer.append("   ")
                .append(pageLinkTemplate
                    .replace("{HTML}", href)
                    .replace("{NAME}", name)
                    .replace("{LIFE_SPAN}", lifeSpan));
        }
        buffer.append("   ").append(HtmlTags.DIV_CLOSE);
        return buffer.toString();
    }

    /**
     * Builds the grouped-style letter page: one link per surname run, pointing to that run's page
     * file in the same folder.
     */
    private static String buildLetterList(final List<IndexEntry> indexEntries) {
        final String unknownNamePattern = "&lt;{NAME}&gt;";
        final String unknownName =
            unknownNamePattern.replace("{NAME}", TextManager.format("Text|NoSurname"));
        final StringBuilder buffer = new StringBuilder();
        // index list
        buffer.append("   ")
            .append(HtmlTags.divOpen("index-table"))
            .append(lineSeparator);
        for (final IndexEntry entry: indexEntries) {
            final String name;
            // A "-" label comes from getSortName when the sort surname is empty, so it is shown as
            // the no-surname text rather than as a dash.
            if (entry.label.equals("-")) {
                name = unknownName;
            } else {
                name = escapeHtml(entry.label);
            }
            buffer.append("   ")
                .append(linkTemplate
                    .replace("{HTML}", entry.fileName)
                .replace("{NAME}", name));
        }
        buffer.append("   ").append(HtmlTags.DIV_CLOSE);
        return buffer.toString();
    }

    /**
     * Lists every person with at least one portrait in NORMAL state, keeping the sorted order.
     * When there are 10 or more such persons, it also writes a slideshow page and puts a button to
     * it above the list.
     */
    private void writePortraitsPage(final List<Person> persons) throws AppException {
        final StringBuilder buffer = new StringBuilder();
        final List<Person> slideShowList = new ArrayList<>();
        for (final Person person : persons) {
            if (hasNormalPortrait(person)) {
                slideShowList.add(person);
                buffer.append("   ")
                    .append(buildPersonLink(person));
                final PersonEvent lifeSpan = PersonEvent.of(person, EventUsage.REPORT);
                // The event object is appended through its string form.
                if (lifeSpan != null) {
                    buffer.append(" (").append(lifeSpan).append(")");
                }
                buffer.append(HtmlTags.BR);
            }
        }
        if (slideShowList.size() > 9) {
            // insert a slideshow link
            buffer.insert(
                0,
                "   " + buttonTemplate
                    .replace("{HTML}", PageType.SLIDESHOW.getFileName())
                    .replace(
                        "{DESCRIPTION}", TextManager.format("Text|ToSlideshow"))
                    .replace(
                        "{NAME}", TextManager.format("Title|Slideshow"))
                    + HtmlTags.BR);
            writeSlideshowPage(slideShowList);
        }
        // The template is rendered for the pictures page file itself, then the title and content
        // placeholders are filled.
        final File pageFile = this.paths.getPicturesPage();
        final String portraitsPage = this.templates.renderPage(PageType.PORTRAIT, pageFile)
                .replace("{TITLE}", TextManager.format("Title|Portraits"))
                .replace(PageBuilder.contentPlaceholder, buffer.toString());
        ReportHelper.writeText(pageFile, portraitsPage);
    }

    /**
     * Adds one slide per NORMAL-state portrait, so a person with three such portraits gets three
     * slides, each showing the person's full name and life span.
     */
    private void writeSlideshowPage(final List<Person> persons) throws AppException {
        final StringBuilder buffer = new StringBuilder();
        for (final Person person : persons) {
            String name = person.getName().getFullName();
            final PersonEvent lifeSpan = PersonEvent.of(person, EventUsage.REPORT);
            if (lifeSpan != null) {
                name = name + " (" + lifeSpan + ")";
            }
            for (final Portrait portrait : person.getPortraits()) {
                // This uses the same state test as hasNormalPortrait, so the slideshow covers
                // exactly the persons listed on the portraits page.
                if (this.paths.getMaterialState(portrait.getMaterial()) == MaterialState.NORMAL) {
                    final String s = slideTemplate
                        .replace("{IMAGE}", portrait.getMaterial().getFileName())
                        .replace("{HTML}", ReportHelper.personPath(person))
                        .replace("{NAME}", escapeScript(name));
                    buffer.append("   ").append(s);
                }
            }
        }
        final File pageFile = this.paths.getSlideshowPage();
        // Besides the slides, the button and label placeholders are filled with translated text.
        final String slideshowPage = this.templates.renderPage(PageType.SLIDESHOW, pageFile)
                .replace("{TITLE}", TextManager.format("Title|Slideshow"))
                .replace("{SLIDES}", buffer.toString())
                .replace("{START}", TextManager.format("Button|Start"))
                .replace("{PAUSE}", TextManager.format("Button|Pause"))
                .replace("{PREVIOUS}", TextManager.format("Button|Previous"))
                .replace("{NEXT}", TextManager.format("Button|Next"))
                .replace("{DISPLAY TIME}", TextManager.format("Text|DisplayTime"))
                .replace("{STARTING POINT}", TextManager.format("Text|StartingPoint"));
        ReportHelper.writeText(pageFile, slideshowPage);
    }

    /**
     * Returns true at the first NORMAL-state portrait; a person with no portraits, or with none in
     * that state, gives false.
     */
    private boolean hasNormalPortrait(final Person person) {
        for (final Portrait portrait : person.getPortraits()) {
            if (this.paths.getMaterialState(portrait.getMaterial()) == MaterialState.NORMAL) {
                return true;
            }
        }
        return false;
    }

    /**
     * Writes the Stories page.
     *
     * @param persons All persons in the report.
     * @throws AppException Throws AppException if an error occurs.
     */
    private void writeStoriesPage(final List<Person> persons) throws AppException {
        final StringBuilder buffer = new StringBuilder();
        for (final Person person : persons) {
            // The page is written even when no person has the story option, in which case its
            // content is empty.
            if (person.isOptionEnabled(Person.Option.STORY)) {
                buffer.append("   ")
                    .append(buildPersonLink(person));
                final PersonEvent lifeSpan = PersonEvent.of(person, EventUsage.REPORT);
                if (lifeSpan != null) {
                    buffer.append(" (").append(lifeSpan).append(")");
                }
                buffer.append(HtmlTags.BR);
            }
        }
        final File pageFile = this.paths.getStoriesPage();
        final String storiesPage = this.templates.renderPage(PageType.STORY, pageFile)
                .replace("{TITLE}", TextManager.format("Title|Stories"))
                .replace(PageBuilder.contentPlaceholder, buffer.toString());
        ReportHelper.writeText(pageFile, storiesPage);
    }

    /**
     * Only top-level items of type MENU that remain after removing empty menus get a page. With
     * three such menus, content pages 1, 2 and 3 are written and 3 is returned; with none, nothing
     * is written and 0 is returned.
     */
    private int writeMenuPages() throws AppException {
        final List<NavigationItem> menus = new ArrayList<>();
        final List<NavigationItem> nonEmptyMenus =
            NavigationBuilder.removeEmptyMenus(this.app.getFamilyTree().getNavigationItems());
        for (final NavigationItem item: nonEmptyMenus) {
            if (item.getType() == NavigationItem.Type.MENU) {
                menus.add(item);
            }
        }
        if (menus.isEmpty()) return 0;
        int number = 1;
        // Content page 0 serves only as the file the template is rendered for; the pages
        // themselves are numbered from 1.
        final File destFile = this.paths.getContentPage(0);
        final String template = this.templates.renderPage(PageType.CONTENT, destFile);
        for (final NavigationItem menu: menus) {
            final String contentPage = template
                .replace("{TITLE}", menu.getTitle())
                .replace(
                    PageBuilder.contentPlaceholder,
                    buildContentPage(menu));
            ReportHelper.writeText(
                this.paths.getContentPage(number++),
                contentPage);
        }
        return menus.size();
    }

    /**
     * Wraps the menu's nested child list in a content-page div.
     */
    private String buildContentPage(final NavigationItem menu) {
        StringBuilder s = new StringBuilder();
        s.append("   ").append(HtmlTags.divOpen("content-page"))
            .append(HtmlTags.NL);
        s.append(buildNavigationList(menu.getChildren()));
        s.append("   ").append(HtmlTags.DIV_CLOSE);
        return s.toString();
    }

    /**
     * Builds nested lists recursively, one level per menu depth. A submenu child gets a plain
     * item, and any other child gets a link from the linker. Children of a child follow its item
     * as a separate list rather than inside it.
     */
    private String buildNavigationList(final List<NavigationItem> children) {
        String s = "   " + HtmlTags.UL_OPEN;
        for (final NavigationItem child: children) {
            final String name = child.getTitle();
            String template;
            if (child.getType() == NavigationItem.Type.MENU) {
                template = listItemPlainTemplate;
            } else {
                final String href = this.app.getFamilyTreeController().getLinker().getHref(child);
                template = listItemLinkTemplate.replace("{HTML}", href);
            }
            s += "   " + template.replace("{NAME}", name);
            if (child.hasChildren()) {
                s += buildNavigationList(child.getChildren());
            }
        }
        s += "   " + HtmlTags.UL_CLOSE;
        return s;
    }

    /**
     * Writes one line per person: file name, sort name, full name and the
     * date and place of the start and end events, separated by "|".
     */
    private void writePersonData(final List<Person> persons) throws AppException {
        StringBuilder buffer = new StringBuilder();
        for (final Person person: persons) {
            buffer.append(ReportHelper.personFileName(person));
            buffer.append("|");
            final PersonName personName = person.getName();
            // The surname test uses the plain surname but appends the sort surname. With no
            // surname, the patronymic is used, and with neither, "-".
            if (!personName.getSurname().isEmpty()) {
                buffer.append(personName.getSortSurname());
                if (!personName.getGivenName().isEmpty()) {
                    buffer.append(", ").append(personName.getGivenName());
                }
            } else if (!personName.getPatronymic().isEmpty()) {
                buffer.append(personName.getPatronymic());
            } else {
                buffer.append("-");
            }
            buffer.append("|");
            // The third column is the GEDCOM-formatted name with the patronymic placed as part of
            // the given name.
            buffer.append(
                GedcomFormatter.formatName(personName, PatronymicFormat.PART_OF_GIVEN_NAME));
            buffer.append("|");
            // A missing start event still writes two separators, so every line keeps the same
            // columns, for example "file|Jansen, Piet|name|date|place|||" for a person without an
            // end event.
            if (person.getStartEvent() != null) {
                final LifeEvent event = person.getStartEvent();
                if (event.hasDate()) {
                    buffer.append(
                        GedcomFormatter.formatDate(
                            event.getDate(), DateFormatOption.STANDARD));
                }
                buffer.append("|");
                if (event.hasPlace()) {
                    buffer.append(event.getPlace());
                }
                buffer.append("|");
            } else {
                buffer.append("|");
                buffer.append("|");
            }
            if (person.getEndEvent() != null) {
                final LifeEvent event = person.getEndEvent();
                if (event.hasDate()) {
                    buffer.append(
                        GedcomFormatter.formatDate(
                            event.getDate(), DateFormatOption.STANDARD));
                }
                buffer.append("|");
                if (event.hasPlace()) {
                    buffer.append(event.getPlace());
                }
                buffer.append("|");
            } else {
                buffer.append("|");
                buffer.append("|");
            }
            // All lines are collected and written to the gendex file in a single write.
            buffer.append(HtmlTags.NL);
        }
        ReportHelper.writeText(this.paths.getGendexFile(), buffer.toString());
    }

    /**
     * Groups persons by index key. An empty sort surname goes under "-", and a sort surname whose
     * first character is not alphabetic, such as one starting with a digit or apostrophe, goes
     * under "*". Within each group the input order is kept.
     */
    private static Map<String, List<Person>> groupByLetter(final List<Person> persons) {
        final Map<String, List<Person>> groups = new TreeMap<>();
        final List<Person> unknownNames = new ArrayList<>();
        final List<Person> invalidNames = new ArrayList<>();
        for (final Person person: persons) {
            final String lastName = person.getName().getSortSurname();
            if (lastName.isEmpty()) {
                unknownNames.add(person);
            } else if (!Character.isAlphabetic(lastName.charAt(0))) {
                invalidNames.add(person);
            } else {
                final String key = getLetterKey(lastName);
                List<Person> group = groups.get(key);
                if (group == null) {
                    group = new ArrayList<>();
                    groups.put(key, group);
                }
                group.add(person);
            }
        }
        // The special groups are added only when they have members, so a tree with all names valid
        // has letter keys only.
        if (!unknownNames.isEmpty())
            groups.put("-", unknownNames);
        if (!invalidNames.isEmpty())
            groups.put("*", invalidNames);
        return groups;
    }

    /**
     * Upper-cases the first character and uses ExportFolders.toBaseLetter's result when it is
     * non-empty; otherwise the upper-cased character itself is the key.
     */
    private static String getLetterKey(final String s) {
        final char c = s.toUpperCase().charAt(0);
        final String baseLetter = ExportFolders.toBaseLetter(c);
        if (!baseLetter.isEmpty()) {
            return baseLetter;
        } else {
            return String.valueOf(c);
        }
    }

    /**
     * Translates each field key into a header cell. The last-change header also carries the date
     * style's script format in data-date-format.
     */
    private static String buildTableHeader(final List<String> fields, final DateStyle dateStyle) {
        String headerTag = "   <thead>";
        for (final String field: fields) {
            if (field.equals("Header|LastChange")) {
                headerTag +=
                    "<th data-date-format=\"{FORMAT}\">"
                        .replace("{FORMAT}", dateStyle.getScriptFormat())
                        + TextManager.format(field) + "</th>";
            } else {
                headerTag +=
                    "<th>" + TextManager.format(field) + "</th>";
            }
        }
        headerTag += "</thead>";
        headerTag += lineSeparator;
        return headerTag;
    }

    /**
     * Emits the same keys three times inside one selector div: in one row for large screens, in
     * two rows for medium screens and in three rows for small screens. The selected key is shown
     * as an active cell and every other key as a link.
     */
    private static String buildSelectorTable(final List<String> letters, final String selectedLetter) {
        final StringBuilder buffer = new StringBuilder();
        // large-screen index selector
        buffer.append("   ").append(HtmlTags.divOpen("selector")).append(lineSeparator);
        buffer.append("   ").append(HtmlTags.divOpen("long-list")).append(lineSeparator);
        buffer.append("   ").append(HtmlTags.TABLE_OPEN);
        buffer.append("   ").append(HtmlTags.TR_OPEN);
        String s;
        for (final String letter: letters) {
            if (letter.equals(selectedLetter)) {
                s = activeCellTemplate
                    .replace("{KEY}", letter);
            } else {
                s = linkCellTemplate
                    .replace("{KEY}", letter)
                    .replace("{HTML}", getLetterFileName(letter));
            }
            buffer.append("   ").append(s);
        }
        buffer.append("   ").append(HtmlTags.TR_CLOSE);
        buffer.append("   ").append(HtmlTags.TABLE_CLOSE);
        buffer.append("   ").append(HtmlTags.DIV_CLOSE);
        buffer.append(lineSeparator);
        // medium-screen index selector
        int i = letters.size()/2, j = i;
        if (i + j < letters.size()) i++;
        int k = 0;
        buffer.append("   ").append(HtmlTags.divOpen("medium-list")).append(lineSeparator);
        buffer.append("   ").append(HtmlTags.TABLE_OPEN);
        buffer.append("   ").append(HtmlTags.TR_OPEN);
        for (; k < i; k++) {
            final String letter = letters.get(k);
            if (letter.equals(selectedLetter)) {
                s = activeCellTemplate
                    .replace("{KEY}", letter);
            } else {
                s = linkCellTemplate
                    .replace("{KEY}", letter)
                    .replace("{HTML}", getLetterFileName(letter));
            }
            buffer.append("   ").append(s);
        }
        buffer.append("   ").append(HtmlTags.TR_CLOSE);
        buffer.append("   ").append(HtmlTags.TR_OPEN);
        for (; k < i + j; k++) {
            final String letter = letters.get(k);
            if (letter.equals(selectedLetter)) {
                s = activeCellTemplate
                        .replace("{KEY}", letter);
            } else {
                s = linkCellTemplate
                        .replace("{KEY}", letter)
                        .replace("{HTML}", getLetterFileName(letter));
            }
            buffer.append("   ").append(s);
        }
        buffer.append("   ").append(HtmlTags.TR_CLOSE);
        buffer.append("   ").append(HtmlTags.TABLE_CLOSE);
        buffer.append("   ").append(HtmlTags.DIV_CLOSE);
        buffer.append(lineSeparator);
        // small-screen index selector
        i = letters.size() / 3;
        j = i;
        int l = i;
        if (i + j + l < letters.size())
            i++;
        if (i + j + l < letters.size())
            j++;
        k = 0;
        buffer.append("   ").append(HtmlTags.divOpen("short-list")).append(lineSeparator);
        buffer.append("   ").append(HtmlTags.TABLE_OPEN);
        buffer.append("   ").append(HtmlTags.TR_OPEN);
        for (; k < i; k++) {
            final String letter = letters.get(k);
            if (letter.equals(selectedLetter)) {
                s = activeCellTemplate
                    .replace("{KEY}", letter);
            } else {
                s = linkCellTemplate
                    .replace("{KEY}", letter)
                    .replace("{HTML}", getLetterFileName(letter));
            }
            buffer.append("   ").append(s);
        }
        buffer.append("   ").append(HtmlTags.TR_CLOSE);
        buffer.append("   ").append(HtmlTags.TR_OPEN);
        for (; k < i + j; k++) {
            final String letter = letters.get(k);
            if (letter.equals(selectedLetter)) {
                s = activeCellTemplate
                    .replace("{KEY}", letter);
            } else {
                s = linkCellTemplate
                    .replace("{KEY}", letter)
                    .replace("{HTML}", getLetterFileName(letter));
            }
            buffer.append("   ").append(s);
        }
        buffer.append("   ").append(HtmlTags.TR_CLOSE);
        buffer.append("   ").append(HtmlTags.TR_OPEN);
        for (; k < i + j + l; k++) {
            final String letter = letters.get(k);
            if (letter.equals(selectedLetter)) {
                s = activeCellTemplate
                    .replace("{KEY}", letter);
            } else {
                s = linkCellTemplate
                    .replace("{KEY}", letter)
                    .replace("{HTML}", getLetterFileName(letter));
            }
            buffer.append("   ").append(s);
        }
        buffer.append("   ").append(HtmlTags.TR_CLOSE);
        buffer.append("   ").append(HtmlTags.TABLE_CLOSE);
        buffer.append("   ").append(HtmlTags.DIV_CLOSE);
        // close index-selector
        buffer.append("   ").append(HtmlTags.DIV_CLOSE);
        return buffer.toString();
    }

    /**
     * The link uses the escaped full name and a ../ prefix, as on the portraits and stories pages.
     */
    private static String buildPersonLink(final Person person) {
        return "<a href=\"../{HTML}\">{NAME}</a>"
            .replace("{HTML}", ReportHelper.personPath(person))
            .replace("{NAME}", escapeHtml(person.getName().getFullName()));
    }

    /**
     * Replaces the five HTML-special characters with entities. For example, "A & B's" becomes "A
     * &amp; B&#39;s". An empty input gives an empty result.
     */
    private static String escapeHtml(final String s) {
        final StringBuilder b = new StringBuilder(s.length());
        for (final char c : s.toCharArray()) {
            switch (c) {
                case '&': b.append("&amp;"); break;
                case '<': b.append("&lt;"); break;
                case '>': b.append("&gt;"); break;
                case '"': b.append("&quot;"); break;
                case '\'': b.append("&#39;"); break;
                default: b.append(c); break;
            }
        }
        return b.toString();
    }

    private static String escapeScript(final String s) {
        final StringBuilder b = new StringBuilder(s.length());
        for (final char c : s.toCharArray()) {
            if (c == '\\' || c == '"' || c == '\'' || c == '<' || c == '>' || c == '&'
                    || c < 0x20) {
                b.append(String.format("\\u%04X", (int) c));
            } else {
                b.append(c);
            }
        }
        return b.toString();
    }

    /**
     * Gives "Jansen, Piet" for a person with both sort surname and given name, "Jansen" without a
     * given name, and "-" when the sort surname is empty; buildLetterList relies on that "-".
     */
    private static String getSortName(final Person person) {
        String surname = person.getName().getSortSurname();
        if (surname.isEmpty()) {
            surname = "-";
        } else if (!person.getName().getGivenName().isEmpty()) {
            surname += ", " + person.getName().getGivenName();
        }
        return surname;
    }

    /**
     * Only the call name or alternate given name is shown, in that order of preference, and an
     * empty string when both are empty.
     */
    private static String getGivenNameText(final Person person) {
        if (!person.getName().getCallName().isEmpty()) {
            return person.getName().getCallName();
        }
        if (!person.getName().getAltGivenName().isEmpty()) {
            return person.getName().getAltGivenName();
        }
        return "";
    }

    private static String getPatronymic(final Person person) {
        return person.getName().getPatronymic();
    }

    /**
     * Prefers the change date and falls back to the creation date; with neither, the cell is
     * empty.
     */
    private static String formatChangeDate(final Person person, final DateFormat style) {
        DateTime lastChangeDate = person.getChangeDateTime();
        if (lastChangeDate == null) {
            lastChangeDate = person.getCreationDateTime();
        }
        if (lastChangeDate == null) {
            return "";
        } else {
            return lastChangeDate.getDate().format(style);
        }
    }

    /**
     * The "*" group gets IndexMiscellaneous.html and every other key is used directly, for example
     * IndexA.html or Index-.html.
     */
    private static String getLetterFileName(final String letter) {
        if (letter.equals("*")) {
            return "Index{KEY}.html".replace("{KEY}", "Miscellaneous");
        } else {
            return "Index{KEY}.html".replace("{KEY}", letter);
        }
    }

    /**
     * Adds the run number to the letter page name, so the first run under "*" is
     * IndexMiscellaneous0.html.
     */
    private static String getGroupFileName(final String letter, final int n) {
        if (letter.equals("*")) {
            return "Index{KEY}.html".replace("{KEY}", "Miscellaneous" + n);
        } else {
            return "Index{KEY}.html".replace("{KEY}", letter + n);
        }
    }

    /**
     * One grouped-index run: the label shown on the letter page and the file of the run's own
     * page. It has no equals or hashCode, so map lookups go by identity.
     */
    private static class IndexEntry {

        final String label;
        final String fileName;

        IndexEntry(final String label, final String fileName) {
            this.label = label;
            this.fileName = fileName;
        }

    }

}
