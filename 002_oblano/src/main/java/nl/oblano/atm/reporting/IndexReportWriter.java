/*
 * Builds the alphabetical person index of an HTML report and then has other report writers produce
 * their pages. writeIndex sorts the persons and passes them to writeIndexFiles, which groups them
 * by surname initial, picks the table columns and a short date format, and then calls the simple
 * or the detailed page writer depending on the index style setting. Every index page gets a
 * selector built from the same ordered key list, so all pages link to one another through those
 * keys. After the letter pages exist, a redirect page is written at the main index location,
 * pointing to the page of the first key.
 */
package nl.oblano.atm.reporting;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.DatedItem;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.general.DateFormat;
import nl.oblano.atm.data.general.DateStyle;
import nl.oblano.atm.data.general.PersonLifespan;
import nl.oblano.atm.data.general.DateFormatKind;
import nl.oblano.atm.helpers.AppEnvironment;
import nl.oblano.atm.filter.FamilyTreeFolders;
import nl.oblano.atm.helpers.Formatter;
import nl.oblano.atm.filter.LetterNames;
import nl.oblano.atm.filter.PersonComparators;
import nl.oblano.atm.text.Texts;
import nl.oblano.util.AppException;

public final class IndexReportWriter {

    /**
     * Kept so that the settings and the other report writers can be reached from the same main
     * window.
     */
    private final MainWindow application;
    /**
     * Gives the location of the main index file; all other index pages are written into its parent
     * directory.
     */
    private final FamilyTreeFolders fileLocations;
    /**
     * Supplies the value passed as the template to every index and entry page.
     */
    private final ReportFolders fileNames;

    /**
     * Creates an index report writer.
     * @param application   the main window
     */
    public IndexReportWriter(final MainWindow application) {
        this.application = application;
        this.fileLocations = application.getFileHandler().getFolders();
        this.fileNames = application.getFileHandler().getReportFolders();
    }

    /**
     * Creates an index report for selected persons.
     * @param persons   the selected persons
     * @return the number of created file
     * @throws AppException when writing files fails
     */
    public int writeIndex(final List<Person> persons) throws AppException {

        // Its result is not used, so the later steps depend on this call ordering the given list:
        // the grouping keeps list order inside each group, and the detailed index only merges
        // persons whose surnames follow one another.
        PersonComparators.sortByName(persons);

        int fileCount = 0;

        // Create alphabetical index
        fileCount += writeIndexFiles(persons);

        // The two pages produced here are not counted by the generator, so a fixed 2 is added to
        // the total.
        new ReportGenerator(this.application).generate(persons);
        fileCount += 2;

        fileCount += new MenuPageWriter(this.application).writeMenuPages();

        // Whatever this writes is not added to fileCount.
        new PersonIndexReport(this.application).writePersonIndex(persons);

        return fileCount;

    }

    /**
     * Gives a string indicating this object.
     * @return a string
     */
    @Override
    public String toString() {
        return this.getClass().getSimpleName();
    }

    // Creates the index
    private int writeIndexFiles(final List<Person> persons) throws AppException {

        // Returning here also avoids keys.get(0) below failing on an empty key list; no redirect
        // page is written in this case.
        if ( persons.isEmpty() ) {
            return 0;
        }

        final File indexFile = this.fileLocations.getOutputFile(OutputFile.INDEX);
        final File outputDirectory = indexFile.getParentFile();
        final String templateName = this.fileNames.renderRequest(OutputFile.INDEX);

        // Create the index data structures
        final Map<String, List<Person>> indexKeys = groupByInitial(persons);
        // The TreeMap hands back its keys sorted, and "*" and "-" sort before letters, so they are
        // moved to the end with "-" last: [*, -, A, B] becomes [A, B, *, -].
        final List<String> keys = new ArrayList<>(indexKeys.keySet());
        if ( keys.contains("*") ) {
            keys.remove("*");
            keys.add("*");
        }
        if ( keys.contains("-") ) {
            keys.remove("-");
            keys.add("-");
        }
        // The patronymic column is shown only when at least one person has a patronymic.
        boolean hasPatronymic = false;
        for ( final Person person: persons ) {
            if ( !person.getName().getPatronymic().isEmpty() ) {
                hasPatronymic = true;
                break;
            }
        }
        // These strings are both the text keys for the header labels and the names that
        // buildPersonTable matches to fill each cell, so both places must use the same values.
        final List<String> listColumns = new ArrayList<>();
        listColumns.add("Header|Surname");
        listColumns.add("Header|GivenName");
        if ( hasPatronymic ) {
            listColumns.add("Header|Patronymic");
        }
        listColumns.add("Header|Born");
        listColumns.add("Header|Died");
        if ( this.application.getSettings().getBoolean("Report.Index.Show.LastModificationDate") ) {
            listColumns.add("Header|LastChange");
        }
        // Long report formats are swapped for their short counterparts to keep the table narrow;
        // every other format is used as it is.
        DateFormat dateFormat;
        switch ( DateFormat.getReportFormat() ) {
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

        final int numberOfPages;

        if ( this.application.getSettings().getIndexStyle() == IndexStyle.SIMPLE ) {
            numberOfPages = writeSimpleIndex(
                    outputDirectory, templateName, indexKeys, keys, listColumns, dateFormat);
        } else {
            numberOfPages = writeDetailedIndex(
                    outputDirectory, templateName, indexKeys, keys, listColumns, dateFormat);
        }

        // Create index page with a redirect to the first page
        final Map<TemplateTag, String> indexValues = new HashMap<>();
        // keys is non-empty here because of the check at the top; for example, a first key "A"
        // makes the redirect target "IndexA.html".
        indexValues.put(TemplateTag.FILE_NAME, getPageFileName(keys.get(0)));
        // The text read from the redirect template file is passed as the template for the main
        // index file.
        final String indexPageTemplateName = PageWriter.readFile(
                new File(AppEnvironment.getTemplatesDir(), PageTemplate.REDIRECT.getFileName()));
        PageWriter.writeTemplate(indexFile, indexPageTemplateName, indexValues);

        // The redirect page itself is not included in this count.
        return numberOfPages;

    }

    // Writes the simple index to a series of HTML pages
    private int writeSimpleIndex(
            final File outputDirectory, final String templateName,
            final Map<String, List<Person>> indexKeys, final List<String> keys,
            final List<String> listColumns, final DateFormat dateFormat) throws AppException {

        // The header is built once and reused for every letter page.
        final String tableHeader = buildTableHeader(listColumns, dateFormat.getDateStyle());

        int numberOfPages = 0;

        // Each key gets exactly one page holding the selector, the large-screen table and the
        // small-screen list for all persons of that key.
        for ( final String key: keys ) {

            final String selector = buildSelector(keys, key);
            final String personTable = buildPersonTable(tableHeader, indexKeys.get(key), listColumns, dateFormat);
            final String smallScreenList = buildSmallScreenList(indexKeys.get(key));
            final String value = selector + Formatter.NEWLINE + personTable + Formatter.NEWLINE + smallScreenList;

            final Map<TemplateTag, String> indexValues = new HashMap<>();
            indexValues.put(TemplateTag.CONTENT, value);

            final File indexPageFile = new File(outputDirectory, getPageFileName(key));
            PageWriter.writeTemplate(indexPageFile, templateName, indexValues);
            numberOfPages++;

        }

        return numberOfPages;

    }

    // Writes the detailed index to a series of HTML pages
    private int writeDetailedIndex(
            final File outputDirectory, final String templateName,
            final Map<String, List<Person>> indexKeys, final List<String> keys,
            final List<String> listColumns, final DateFormat dateFormat) throws AppException {

        // Entry pages are written one file each, so the unordered iteration over this map later on
        // does not affect their content.
        final Map<String, List<IndexEntry>> indexEntries = new HashMap<>();

        // Declared outside the key loop, yet the first person of each group still starts a new
        // entry: a surname decides its group, so two groups never share a surname, and only the
        // "-" group uses the empty entry key.
        String previousEntryKey = null;

        for ( final String key: keys ) {

            final boolean isMiscellaneousGroup = key.equals("-");

            final List<IndexEntry> indexEntryList = new ArrayList<>();
            indexEntries.put(key, indexEntryList);

            IndexEntry indexEntry = null;

            // Numbering restarts for each key, giving for example IndexA0.html, IndexA1.html for
            // key "A" and IndexMiscellaneous0.html for key "*".
            int indexEntryId = 0;

            for ( final Person person: indexKeys.get(key) ) {

                String entryKey = person.getName().getSurname();
                if ( isMiscellaneousGroup ) {
                    // Persons without a surname are grouped under the same key
                    entryKey = "";
                }
                // Persons with the same surname but a different prefix fall into one entry,
                // labelled with the formatted name of the first of them.
                if ( previousEntryKey == null || !previousEntryKey.equals(entryKey) ) {
                    previousEntryKey = entryKey;
                    // The label comes from formatName, which gives "-" for an empty surname;
                    // buildLetterLinks relies on that value to show the no-surname text.
                    indexEntry = new IndexEntry(formatName(person), getNumberedPageFileName(key, indexEntryId++));
                    indexEntryList.add(indexEntry);
                }

                // indexEntry is never null here, because the first person of every group opens an
                // entry.
                indexEntry.addPerson(person);

            }

        }

        final String tableHeader = buildTableHeader(listColumns, dateFormat.getDateStyle());

        int numberOfPages = 0;

        // First pass: one page per key listing its surname entries with their person counts.
        for ( final String key: keys ) {

            final String selector = buildSelector(keys, key);
            final String linkList = buildLetterLinks(indexEntries.get(key));
            final String value = selector + Formatter.NEWLINE + linkList;

            final Map<TemplateTag, String> indexValues = new HashMap<>();
            indexValues.put(TemplateTag.CONTENT, value);

            final File indexPageFile = new File(outputDirectory, getPageFileName(key));
            PageWriter.writeTemplate(indexPageFile, templateName, indexValues);
            numberOfPages++;

        }

        // Second pass: one page per surname entry, with the same table and list as a simple index
        // page.
        for ( final List<IndexEntry> indexEntryList: indexEntries.values() ) {

            for ( final IndexEntry indexEntry: indexEntryList ) {

                // No key produced by the grouping is "^" unless LetterNames returns it, so
                // normally no cell is marked active and every key becomes a link back to its
                // letter page.
                final String selector = buildSelector(keys, "^");
                final String personTable = buildPersonTable(tableHeader, indexEntry.persons, listColumns, dateFormat);
                final String smallScreenList = buildSmallScreenList(indexEntry.persons);
                final String value = selector + Formatter.NEWLINE + personTable + Formatter.NEWLINE + smallScreenList;

                final Map<TemplateTag, String> indexValues = new HashMap<>();
                indexValues.put(TemplateTag.CONTENT, value);

                final File indexPageFile = new File(outputDirectory, indexEntry.fileName);
                PageWriter.writeTemplate(indexPageFile, templateName, indexValues);
                numberOfPages++;

            }

        }

        return numberOfPages;

    }

    // Builds an HTML person table for large screens
    private static String buildPersonTable(
            final String tableHeader, final List<Person> persons, final List<String> listColumns,
            final DateFormat dateFormat) {

        final StringBuilder sb = new StringBuilder();

        // The large-screen and small-screen blocks carry different classes, so both can be placed
        // on one page.
        sb.append(Formatter.div("index-table large-screen")).append(Formatter.NEWLINE);
        sb.append("<table id=\"myTable\">\n");
        sb.append(tableHeader);
        sb.append(Formatter.TBODY_START);

        for ( final Person person: persons ) {
            final PersonLifespan lifeSpanData =
                    PersonLifespan.fromPerson(person, DateFormatKind.REPORT);
            String birth = "";
            String death = "";
            if ( lifeSpanData != null ) {
                birth = lifeSpanData.getYearText();
                death = lifeSpanData.getEndYearText();
            }
            // Person page paths are made relative to the parent of the index directory by the
            // "../" prefix.
            final String rowTemplate = "<tr data-href=\"../{HTML}\">".replace(
                    "{HTML}", ReportType.PERSON_PAGE.getPath(person));
            sb.append(rowTemplate);
            // Cells are emitted in the order of listColumns so they line up with the header; a
            // column name not matched here would produce no cell and shift the rest of the row.
            for ( String column: listColumns ) {
                if ( column.equals("Header|Surname") ) {
                    sb.append("<td>").append(escapeHtml(formatName(person))).append("</td>");
                } else if ( column.equals("Header|GivenName") ) {
                    sb.append("<td>").append(escapeHtml(getDisplayGivenName(person))).append("</td>");
                } else if ( column.equals("Header|Patronymic") ) {
                    sb.append("<td>").append(escapeHtml(getPatronymic(person))).append("</td>");
                } else if ( column.equals("Header|Born") ) {
                    // Only negative years get a data-text attribute holding the numeric year: year
                    // -50 gives data-text="-50" while the cell still shows the year text.
                    if ( lifeSpanData != null && lifeSpanData.getYear() < 0 ) {
                        final String cellTemplate =
                                "<td data-text=\"{SORT_VALUE}\">{VALUE}</td>".
                                        replace("{SORT_VALUE}", String.valueOf(lifeSpanData.getYear())).
                                        replace("{VALUE}", birth);
                        sb.append(cellTemplate);
                    } else {
                        sb.append("<td>").append(birth).append("</td>");
                    }
                } else if ( column.equals("Header|Died") ) {
                    if ( lifeSpanData != null && lifeSpanData.getEndYear() < 0 ) {
                        final String cellTemplate =
                                "<td data-text=\"{SORT_VALUE}\">{VALUE}</td>".
                                        replace("{SORT_VALUE}", String.valueOf(lifeSpanData.getEndYear())).
                                        replace("{VALUE}", death);
                        sb.append(cellTemplate);
                    } else {
                        sb.append("<td>").append(death).append("</td>");
                    }
                } else if ( column.equals("Header|LastChange") ) {
                    // Falls back from the change date to the creation date, and to an empty cell
                    // when neither is present.
                    sb.append("<td>").append(formatChangeDate(person, dateFormat)).append("</td>");
                }
            }
            sb.append(Formatter.TR_END);
        }

        sb.append(Formatter.TBODY_END);
        sb.append(Formatter.TABLE_END);
        sb.append(Formatter.DIV_END);

        return sb.toString();

    }

    // Builds an HTML person list for small screens
    private static String buildSmallScreenList(final List<Person> persons) {

        // HTML is replaced before NAME, so the escaped name is inserted as the last text into the
        // entry.
        final String entryTemplate = "<a href=\"../{HTML}\">{NAME}</a>{LIFE_SPAN}<br>\n";

        // This text is already encoded as "&lt;…&gt;", so it must not pass through escapeHtml
        // again. Doing so would show "&amp;lt;" literally.
        final String unknownSurnameTemplate =
                "&lt;{NAME}&gt;".replace("{NAME}", Texts.format("Text|NoSurname"));

        final StringBuilder sb = new StringBuilder();

        sb.append(Formatter.div("index-table small-screen")).append(Formatter.NEWLINE);

        for ( final Person person: persons ) {

            final String htmlPageName = ReportType.PERSON_PAGE.getPath(person);

            // Uses the full surname, unlike the table, which shows formatName's "surname, prefix"
            // form.
            String name = escapeHtml(person.getName().getFullSurname());
            if ( name.isEmpty() ) {
                name = unknownSurnameTemplate;
            }

            // The forenames take priority over the call name, the same order as
            // getDisplayGivenName.
            if ( !person.getName().getForenames().isEmpty() ) {
                name += " - " + escapeHtml(person.getName().getForenames());
            } else if ( !person.getName().getCallName().isEmpty() ) {
                name += " - " + escapeHtml(person.getName().getCallName());
            }

            if ( !person.getName().getPatronymic().isEmpty() ) {
                name += " [" + escapeHtml(person.getName().getPatronymic()) + "]";
            }

            final PersonLifespan lifeSpan =
                    PersonLifespan.fromPerson(person, DateFormatKind.REPORT);

            final String lifeSpanString;
            if ( lifeSpan != null ) {
                // An entry reads "Surname - Forenames [Patronymic] (period)", and each part is
                // left out when it is missing.
                lifeSpanString = " (" + lifeSpan.getPeriod() + ")";
            } else {
                lifeSpanString = "";
            }

            sb.append(
                    entryTemplate.replace("{HTML}", htmlPageName).replace("{NAME}", name).replace("{LIFE_SPAN}", lifeSpanString));

        }

        sb.append(Formatter.DIV_END);

        return sb.toString();

    }

    // Builds the HTML links for the letters
    private static String buildLetterLinks(final List<IndexEntry> indexEntries) {

        // Links are relative, since the entry pages lie in the same directory as the letter pages.
        final String entryTemplate = "<a href=\"{HTML}\">{NAME}</a><br>\n";
        final String unknownSurnameTemplate =
                "&lt;{NAME}&gt;".replace("{NAME}", Texts.format("Text|NoSurname"));
        final StringBuilder sb = new StringBuilder();

        sb.append(Formatter.div("index-table")).append(Formatter.NEWLINE);

        for ( final IndexEntry entry: indexEntries ) {
            String name;
            // The key "-" is what formatName gives for an empty surname, so such entries are shown
            // with the no-surname text.
            if ( entry.key.equals("-") ) {
                name = unknownSurnameTemplate;
            } else {
                name = escapeHtml(entry.key);
            }
            // For example, an entry "Smith" holding 3 persons shows "Smith - 3".
            name = name + " - " + entry.persons.size();
            sb.append(entryTemplate.replace("{HTML}", entry.fileName).replace("{NAME}", name));
        }

        sb.append(Formatter.DIV_END);

        return sb.toString();

    }

    // Groups the persons by the initials of the surnames
    private static Map<String, List<Person>> groupByInitial(final List<Person> persons) {

        // A TreeMap keeps the keys sorted; "-" and "*" are added at the end of this method but
        // still sort first, which is why writeIndexFiles moves them to the end afterwards.
        final Map<String, List<Person>> indexKeys = new TreeMap<>();
        final List<Person> missingKeyPersons = new ArrayList<>();
        final List<Person> otherKeyPersons = new ArrayList<>();

        List<Person> keyPersons;

        for ( final Person person: persons ) {
            String key = person.getName().getSurname();
            // Empty surnames go to "-", surnames whose first character is not a letter go to "*",
            // and all others go under their initial.
            if ( key.isEmpty() ) {
                missingKeyPersons.add(person);
            } else if ( !Character.isAlphabetic(key.charAt(0)) ) {
                otherKeyPersons.add(person);
            } else {
                key = indexKey(key);
                keyPersons = indexKeys.get(key);
                if ( keyPersons == null ) {
                    keyPersons = new ArrayList<>();
                    indexKeys.put(key, keyPersons);
                }
                // Persons are appended in input order, so each group stays in the order set by the
                // sort in writeIndex.
                keyPersons.add(person);
            }
        }

        if ( !missingKeyPersons.isEmpty() ) {
            indexKeys.put("-", missingKeyPersons);
        }

        if ( !otherKeyPersons.isEmpty() ) {
            indexKeys.put("*", otherKeyPersons);
        }

        return indexKeys;

    }

    // Returns the capital initial for a sorting key
    private static String indexKey(final String key) {

        // For example, "smith" gives 'S', which becomes the key "S" unless LetterNames provides a
        // special initial for it.
        final char firstChar = key.toUpperCase().charAt(0);
        final String languageKey = LetterNames.getInitial(firstChar);

        if ( !languageKey.isEmpty() ) {
            // A special initial for this character
            return languageKey;
        } else {
            // The capital initial
            return String.valueOf(firstChar);
        }

    }

    // Builds the thead content for the person table
    private static String buildTableHeader(final List<String> listColumns, final DateStyle dateStyle) {

        String headerContent = "<thead><tr>";

        for ( final String column: listColumns ) {
            if ( column.equals("Header|LastChange") ) {
                // Only the last-change column gets a data-date-format attribute, set from the date
                // style of the chosen format.
                headerContent += "<th data-date-format=\"{FORMAT}\">".replace("{FORMAT}", dateStyle.getScriptFormat())
                        + Texts.format(column) + "</th>";
            } else {
                headerContent += "<th>" + Texts.format(column) + "</th>";
            }
        }

        headerContent += "</tr></thead>";

        return headerContent + Formatter.NEWLINE;

    }

    // Builds an HTML index selector
    private static String buildSelector(final List<String> keys, final String current) {

        final StringBuilder sb = new StringBuilder();

        // A long selector with all keys in one row
        sb.append(Formatter.div("selector")).append(Formatter.NEWLINE);
        sb.append(Formatter.div("long-list")).append(Formatter.NEWLINE);
        sb.append(Formatter.TABLE_START);
        sb.append(Formatter.TR_START);

        // The long layout puts every key in one row; the current key is plain text, and every
        // other key links to its letter page.
        for ( final String key: keys ) {
            final String keyTemplate;
            if ( key.equals(current) ) {
                keyTemplate = "<td class=\"active\">{KEY}</td>\n".replace("{KEY}", key);
            } else {
                // A key "*" is shown as "*" but links to IndexMiscellaneous.html.
                keyTemplate = "<td><a href=\"{HTML}\">{KEY}</a></td>\n".replace("{KEY}", key).replace("{HTML}", getPageFileName(key));
            }
            sb.append(keyTemplate);
        }

        sb.append(Formatter.TR_END);
        sb.append(Formatter.TABLE_END);
        sb.append(Formatter.DIV_END);
        sb.append(Formatter.NEWLINE);

        // A medium selector for medium screens contains two rows of each half of the index.
        // Put one extra in the first row if there is an odd number of items.
        int startIndex = 0;
        int endIndex = keys.size() / 2;
        final int secondRowSize = endIndex;
        // The first row gets the extra key when the count is odd: with 5 keys, endIndex 2 grows to
        // 3, giving rows of 3 and 2 keys.
        if ( endIndex + secondRowSize < keys.size() ) {
            endIndex++;
        }

        sb.append(Formatter.div("medium-list")).append(Formatter.NEWLINE);
        sb.append(Formatter.TABLE_START);
        sb.append(Formatter.TR_START);

        for ( int i = startIndex; i < endIndex; i++ ) {
            final String key = keys.get(i);
            final String keyTemplate;
            if ( key.equals(current) ) {
                keyTemplate = "<td class=\"active\">{KEY}</td>\n".replace("{KEY}", key);
            } else {
                keyTemplate = "<td><a href=\"{HTML}\">{KEY}</a></td>\n".replace("{KEY}", key).replace("{HTML}", getPageFileName(key));
            }
            sb.append(keyTemplate);
            // After this loop startIndex equals endIndex, so the second row starts right after the
            // first.
            startIndex++;
        }

        sb.append(Formatter.TR_END);
        sb.append(Formatter.TR_START);

        // endIndex + secondRowSize always equals keys.size(), so this loop runs up to the last
        // key.
        for ( int i = startIndex; i < endIndex + secondRowSize; i++ ) {
            final String key = keys.get(i);
            final String keyTemplate;
            if ( key.equals(current) ) {
                keyTemplate = "<td class=\"active\">{KEY}</td>\n".replace("{KEY}", key);
            } else {
                keyTemplate = "<td><a href=\"{HTML}\">{KEY}</a></td>\n".replace("{KEY}", key).replace("{HTML}", getPageFileName(key));
            }
            sb.append(keyTemplate);
        }

        // Pads the shorter second row with an empty cell so both rows have the same width, as with
        // 5 keys (3 and 2).
        if ( secondRowSize < endIndex ) {
            sb.append("<td class=\"dummy-selector\"></td>\n");
        }

        sb.append(Formatter.TR_END);
        sb.append(Formatter.TABLE_END);
        sb.append(Formatter.DIV_END);
        sb.append(Formatter.NEWLINE);

        // A short selector for small screens contains three rows of each third of the index.
        // Put one extra in the first and, if needed, the second row if the items do not divide by three.
        int startIndex2 = 0;
        int endIndex2 = keys.size() / 3;
        int secondRowSize2 = endIndex2;
        final int thirdRowSize2 = endIndex2;
        // With 7 keys the rows start at 2, 2, 2; this raises the first row to 3, and the next
        // check leaves the second at 2 because 3 + 2 + 2 = 7.
        if ( endIndex2 + secondRowSize2 + thirdRowSize2 < keys.size() ) {
            endIndex2++;
        }
        // With 8 keys both checks apply, giving rows of 3, 3 and 2 keys; the three row sizes
        // always add up to keys.size().
        if ( endIndex2 + secondRowSize2 + thirdRowSize2 < keys.size() ) {
            secondRowSize2++;
        }

        sb.append(Formatter.div("short-list")).append(Formatter.NEWLINE);
        sb.append(Formatter.TABLE_START);
        sb.append(Formatter.TR_START);

        for ( int i = startIndex2; i < endIndex2; i++ ) {
            final String key = keys.get(i);
            final String keyTemplate;
            if ( key.equals(current) ) {
                keyTemplate = "<td class=\"active\">{KEY}</td>\n".replace("{KEY}", key);
            } else {
                keyTemplate = "<td><a href=\"{HTML}\">{KEY}</a></td>\n".replace("{KEY}", key).replace("{HTML}", getPageFileName(key));
            }
            sb.append(keyTemplate);
            // After this loop startIndex2 equals endIndex2, so the second row continues from
            // there.
            startIndex2++;
        }

        sb.append(Formatter.TR_END);
        sb.append(Formatter.TR_START);

        for ( int i = startIndex2; i < endIndex2 + secondRowSize2; i++ ) {
            final String key = keys.get(i);
            final String keyTemplate;
            if ( key.equals(current) ) {
                keyTemplate = "<td class=\"active\">{KEY}</td>\n".replace("{KEY}", key);
            } else {
                keyTemplate = "<td><a href=\"{HTML}\">{KEY}</a></td>\n".replace("{KEY}", key).replace("{HTML}", getPageFileName(key));
            }
            sb.append(keyTemplate);
            startIndex2++;
        }

        // A padding cell is added when the second row is one key shorter than the first, as with 7
        // keys (3, 2, 2).
        if ( secondRowSize2 < endIndex2 ) {
            sb.append("<td class=\"dummy-selector\"></td>\n");
        }

        sb.append(Formatter.TR_END);
        sb.append(Formatter.TR_START);

        for ( int i = startIndex2; i < endIndex2 + secondRowSize2 + thirdRowSize2; i++ ) {
            final String key = keys.get(i);
            final String keyTemplate;
            if ( key.equals(current) ) {
                keyTemplate = "<td class=\"active\">{KEY}</td>\n".replace("{KEY}", key);
            } else {
                keyTemplate = "<td><a href=\"{HTML}\">{KEY}</a></td>\n".replace("{KEY}", key).replace("{HTML}", getPageFileName(key));
            }
            sb.append(keyTemplate);
        }

        // The third row never has the extra key, so it gets a padding cell whenever the first row
        // received one; with 1 key, rows two and three are just padding cells.
        if ( thirdRowSize2 < endIndex2 ) {
            sb.append("<td class=\"dummy-selector\"></td>\n");
        }

        sb.append(Formatter.TR_END);
        sb.append(Formatter.TABLE_END);
        sb.append(Formatter.DIV_END);

        // End of the selector
        sb.append(Formatter.DIV_END);

        return sb.toString();

    }

    // Returns the surname followed by an optional prefix
    private static String formatName(final Person person) {

        // Despite its name, this variable holds the surname; the prefix comes after the comma, so
        // "Berg" with prefix "van den" gives "Berg, van den".
        final String surnamePrefix = person.getName().getSurname();
        if ( surnamePrefix.isEmpty() ) {
            // The "-" return value is also what buildLetterLinks uses to spot the entry of persons
            // without a surname.
            return "-";
        } else if ( person.getName().getSurnamePrefix().isEmpty() ) {
            return surnamePrefix;
        } else {
            return surnamePrefix + ", " + person.getName().getSurnamePrefix();
        }

    }

    // Gets the given name, or else the alternative name
    private static String getDisplayGivenName(final Person person) {

        if ( !person.getName().getForenames().isEmpty() ) {
            return person.getName().getForenames();
        } else if ( !person.getName().getCallName().isEmpty() ) {
            return person.getName().getCallName();
        } else {
            return "";
        }

    }

    // Gets the patronymic
    private static String getPatronymic(final Person person) {

        return person.getName().getPatronymic();

    }

    // Encodes plain text for use in HTML content and attribute values
    private static String escapeHtml(final String text) {

        // "&" is replaced first so the entities added by later replacements are not encoded twice.
        // For example, "A&B <x>" becomes "A&amp;B &lt;x&gt;".
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;");

    }

    // Formats the last change or creation date
    private static String formatChangeDate(final Person person, final DateFormat dateFormat) {

        // The change date is preferred, and the creation date is only used when there is none.
        DatedItem itemWithDate = person.getChangeDateTime();

        if ( itemWithDate == null ) {
            itemWithDate = person.getCreationDateTime();
        }

        if ( itemWithDate == null ) {
            return "";
        }

        return itemWithDate.getDate().format(dateFormat);

    }

    // Gets the name of the page with a name or digit
    private static String getPageFileName(final String letter) {

        if ( letter.equals("*") ) {
            // "*" cannot be used as a file name part, so it maps to IndexMiscellaneous.html; any
            // other key is used directly, for example "A" gives IndexA.html and "-" gives
            // Index-.html.
            return "Index{KEY}.html".replace("{KEY}", "Miscellaneous");
        } else {
            return "Index{KEY}.html".replace("{KEY}", letter);
        }

    }

    /**
     * Gets the page name for a specific page.
     * @param key   the key of the page
     * @param page  the page number
     * @return the page name
     */
    private static String getNumberedPageFileName(final String key, final int page) {

        // For example, key "A" with page 2 gives IndexA2.html, and key "*" with page 0 gives
        // IndexMiscellaneous0.html.
        if ( key.equals("*") ) {
            return "Index{KEY}.html".replace("{KEY}", "Miscellaneous" + page);
        } else {
            return "Index{KEY}.html".replace("{KEY}", key + page);
        }

    }

    /**
     * One surname entry of the detailed index: key holds the display label from formatName,
     * fileName holds the numbered page name, and persons collects the persons whose surnames
     * follow one another in the sorted list.
     */
    private static class IndexEntry {

        final String key;
        final String fileName;
        final List<Person> persons = new ArrayList<>();

        IndexEntry(final String key, final String fileName) {
            this.key = key;
            this.fileName = fileName;
        }

        public void addPerson(final Person person) {
            persons.add(person);
        }

    }

}
