/*
 * Writes HTML pages that show the scanned source material attached to events and facts of persons
 * and families. writeScanPages collects one JavaScript object entry per event or fact with
 * material, keyed by pageKey. It splits the entries into numbered data pages of roughly 500,000
 * characters, then writes an index page listing, for each page, the id names of the first and last
 * entity it covers. scanPageLink builds its link from the same pageKey, so the links in text
 * reports and the keys on these pages match. The two templates are read on first use and cached in
 * fields.
 */
package nl.oblano.atm.reporting;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.Burial;
import nl.oblano.atm.data.genealogy.Birth;
import nl.oblano.atm.data.genealogy.Death;
import nl.oblano.atm.data.genealogy.Family;
import nl.oblano.atm.data.genealogy.Fact;
import nl.oblano.atm.data.genealogy.GenealogyEntity;
import nl.oblano.atm.data.genealogy.MarriageBanns;
import nl.oblano.atm.data.genealogy.MediaPath;
import nl.oblano.atm.data.genealogy.Divorce;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.Relationship;
import nl.oblano.atm.data.genealogy.Baptism;
import nl.oblano.atm.data.genealogy.SourceMaterial;
import nl.oblano.atm.data.genealogy.SourceRecord;
import nl.oblano.atm.data.genealogy.Sourced;
import nl.oblano.atm.helpers.Formatter;
import nl.oblano.atm.filter.GenealogyUtil;
import nl.oblano.io.UrlUtils;
import nl.oblano.util.AppException;

/**
 * Mechanism to write scan pages.
 */

public final class ScanPageWriter {

    /**
     * Separates JavaScript entries in object bodies and arrays.
     */
    private static final String listSeparator = "," + Formatter.NEWLINE;

    private final MainWindow app;
    /**
     * Loaded lazily by writeIndexPage and reused for later calls.
     */
    private String indexTemplate;
    /**
     * Loaded lazily by writeHtmlPage and reused for each data page.
     */
    private String pageTemplate;

    /**
     * Constructor.
     *
     * @param app the application
     */
    public ScanPageWriter(final MainWindow app) {
        this.app = app;
    }

    public static String scanPageLink(
            final GenealogyEntity owner,
            final Sourced eventOrFact) {
        return "ScanPages/PageIndex.html?id=" + pageKey(owner, eventOrFact);
    }

    /**
     * Writes a separate source page for the specified source material.
     *
     * @param sourceMaterial a source material
     * @return the written page, or null if there was nothing to write
     * @throws AppException if the page cannot be written successfully
     */
    public File writeSourcePage(final SourceMaterial sourceMaterial) throws AppException {
        // A single source page uses the fixed key "X". It returns null without writing when the
        // material has no title, scans or text.
        String sourceEntry = sourceEntry("X", sourceMaterial);
        if (sourceEntry == null) {
            return null;
        }
        File revisionFolder = app.getFileHandler().getFolders().getTempFolder();
        File file = new File(revisionFolder, "Page.html");
        // The mkdirs result is ignored, so a folder that cannot be made only shows up as a failure
        // when the page is written.
        if (!revisionFolder.exists()) {
            //noinspection ResultOfMethodCallIgnored
            revisionFolder.mkdirs();
        }
        writeHtmlPage(file, sourceEntry);
        return file;
    }

    /**
     * Writes scan pages for all persons and families.
     *
     * @param persons the persons
     * @return the number of scan pages written
     * @throws AppException if the scan page cannot be written successfully
     */
    public int writeScanPages(final List<Person> persons) throws AppException {

        // Keyed by family id, so a family reached through both partners is collected once, and the
        // families are visited in ascending id order.
        TreeMap<Integer, Family> familyMap = new TreeMap<>();
        List<String> indexes = new ArrayList<>();
        // Numbering starts at 1, so the first data file is Page-1.html.
        int counter = 1;
        String fileName = indexFileName(counter++);
        StringBuilder pageContent = new StringBuilder();
        // The first and last entity of the current page give the id range recorded in the index.
        Person firstPerson = null;
        Person lastPerson = null;

        for (Person person: persons) {
            for (Family family: person.getPartnerFamilies()) {
                familyMap.put(family.getId(), family);
            }
            if (firstPerson == null) {
                firstPerson = person;
            }
            lastPerson = person;
            String links = scanLinks(person);
            // Persons without scan links still widen the page's id range but add no content.
            if (!links.isEmpty()) {
                if (!pageContent.isEmpty()) {
                    pageContent.append(listSeparator);
                }
                pageContent.append(links);
            }
            // The size is checked after appending, so a page can exceed 500,000 characters by the
            // last entity's links. Entities are never split across pages.
            if (pageContent.length() > 500_000) {
                indexes.add(indexEntry(fileName, "P", firstPerson, lastPerson));
                firstPerson = null;
                lastPerson = null;
                writePageData(fileName, pageContent.toString());
                fileName = indexFileName(counter++);
                pageContent = new StringBuilder();
            }
        }

        // The trailing persons get their index entry here, but their content is not written yet.
        // It stays in pageContent and continues into the family loop, so one file can hold both
        // persons and families and get both a "P" and an "F" index entry.
        if (firstPerson != null) {
            indexes.add(indexEntry(fileName, "P", firstPerson, lastPerson));
        }

        Family firstFamily = null;
        Family lastFamily = null;
        // Families follow the TreeMap order, ascending by id.
        for (Family family: familyMap.values()) {
            if (firstFamily == null) {
                firstFamily = family;
            }
            lastFamily = family;
            String links = scanLinks(family);
            if (!links.isEmpty()) {
                if (!pageContent.isEmpty()) {
                    pageContent.append(listSeparator);
                }
                pageContent.append(links);
            }
            if (pageContent.length() > 500_000) {
                indexes.add(indexEntry(fileName, "F", firstFamily, lastFamily));
                firstFamily = null;
                lastFamily = null;
                writePageData(fileName, pageContent.toString());
                fileName = indexFileName(counter++);
                pageContent = new StringBuilder();
            }
        }

        if (firstFamily != null) {
            indexes.add(indexEntry(fileName, "F", firstFamily, lastFamily));
        }

        // Writes what is left after both loops, covering the trailing persons and families in one
        // file.
        if (pageContent.length() > 0) {
            writePageData(fileName, pageContent.toString());
        }

        writeIndexPage(indexes);

        // Counts index entries, so a file shared by the last persons and the first families is
        // counted twice.
        return indexes.size();

    }

    /**
     * Data pages go into the scan pages folder under their numbered file names.
     */
    private void writePageData(final String fileName, final String content) throws AppException {
        File dataFolder = app.getFileHandler().getFolders().getScanPagesFolder();
        File file = new File(dataFolder, fileName);
        writeHtmlPage(file, content);
    }

    /**
     * The entries are wrapped in a script declaring "const data = { ... }", so the page reads them
     * as one object keyed by page key. The page language comes from the report settings.
     */
    private void writeHtmlPage(final File file, final String data) throws AppException {
        String jsLink = "<script>\n" +
                "const data =\n" +
                "{\n" +
                "{DATA}\n" +
                "}\n" +
                "</script>";
        jsLink = jsLink.replace("{DATA}", data);
        Map<TemplateTag, String> variableMap = new HashMap<>();
        variableMap.put(TemplateTag.LANGUAGE, app.getSettings().getReportLanguage().getLanguage());
        variableMap.put(TemplateTag.CONTENT, jsLink);
        if (pageTemplate == null) {
            pageTemplate = app.getFileHandler().getReportFolders().readTemplate(PageTemplate.SCAN_PAGE);
        }
        PageWriter.writeTemplate(file, pageTemplate, variableMap);
    }

    /**
     * Each entry is followed by the separator, including the last, which leaves a trailing comma
     * that JavaScript array literals accept.
     */
    private void writeIndexPage(final List<String> indexes) throws AppException {
        StringBuilder pageList = new StringBuilder();
        for (String entry : indexes) {
            pageList.append(entry).append(listSeparator);
        }
        String data = "const pages = [\n" +
                "{DATA}\n" +
                "]";
        data = data.replace("{DATA}", pageList.toString());
        File file = app.getFileHandler().getFolders().getOutputFile(OutputFile.SCAN_PAGE_INDEX);
        Map<TemplateTag, String> variableMap = new HashMap<>();
        variableMap.put(TemplateTag.CONTENT, data);
        if (indexTemplate == null) {
            indexTemplate = app.getFileHandler().getReportFolders().readTemplate(PageTemplate.SCAN_INDEX);
        }
        PageWriter.writeTemplate(file, indexTemplate, variableMap);
    }

    /**
     * Only events and facts with material produce entries. Entries that come back null are
     * skipped, and the rest are joined by the separator.
     */
    private String scanLinks(final GenealogyEntity entity) {
        StringBuilder links = new StringBuilder();
        for (Sourced sourced : GenealogyUtil.getEventsAndFacts(entity)) {
            if (sourced.hasMaterial()) {
                String sourceEntry = sourceEntry(pageKey(entity, sourced), sourced.getSource().getSourceMaterial());
                if (sourceEntry != null) {
                    if (!links.isEmpty()) {
                        links.append(listSeparator);
                    }
                    links.append(sourceEntry);
                }
            }
        }
        return links.toString();
    }

    /**
     * With a source record, the escaped title, each material path and each escaped note line are
     * used. Without a record, the material's own file becomes the single scan. A record with no
     * title, no materials and no note returns null.
     */
    private static String sourceEntry(final String id, final SourceMaterial sourceMaterial) {

        SourceRecord sourceRecord = sourceMaterial.getSourceRecord();
        String title = "";
        String scanList = "";
        String textList = "";

        if (sourceRecord != null) {
            if (sourceRecord.getTitle() != null) {
                title = Formatter.escapeQuotes(sourceRecord.getTitle());
            }
            for (MediaPath path : sourceRecord.getMaterials()) {
                // Each path is prefixed with "../", has its spaces encoded, and is quoted before
                // joining with ", ".
                String relativePath = "../" + path.getPath();
                if (!scanList.isEmpty()) {
                    scanList += ", ";
                }
                scanList += "\"" + UrlUtils.encodeSpaces(relativePath) + "\"";
            }
            if (sourceRecord.getNote() != null) {
                for (String text: sourceRecord.getNote().getLines()) {
                    if (!textList.isEmpty()) {
                        textList += ", ";
                    }
                    textList += "\"" + Formatter.escapeQuotes(text) + "\"";
                }
            }
        } else {
            scanList += "\"" + UrlUtils.encodeSpaces("../" + sourceMaterial.getFile().getPath()) + "\"";
        }

        if (title.isEmpty() && scanList.isEmpty() && textList.isEmpty()) {
            return null;
        }

        // Produces a "key": { title, scans, text } pair for the data object built in
        // writeHtmlPage.
        String entry = "\"{ID}\":\n" +
                "{\n" +
                "   title: \"{TITLE}\",\n" +
                "   scans: [{SCANS}],\n" +
                "   text: [{TEXT}]\n" +
                "}";
        entry = entry.replace("{ID}", id);
        entry = entry.replace("{TITLE}", title);
        entry = entry.replace("{SCANS}", scanList);
        entry = entry.replace("{TEXT}", textList);
        return entry;

    }

    /**
     * Example: a person with id name 12 and a burial gives "P12-BU". A second event of the owner
     * with the same code, such as a second marriage of a family, gets "-2" added, a third "-3".
     */
    private static String pageKey(final GenealogyEntity owner, final Sourced eventOrFact) {
        final String code = sourcedCode(eventOrFact);
        int number = 1;
        // Counts, by identity, the owner's earlier events and facts that share this code, in the
        // order of GenealogyUtil.getEventsAndFacts. That order must be the same for the link and
        // the page, or keys will not match. If the item is not in the list, every item with the
        // same code is counted.
        for (Sourced sourced : GenealogyUtil.getEventsAndFacts(owner)) {
            if (sourced == eventOrFact) {
                break;
            }
            if (sourcedCode(sourced).equals(code)) {
                number++;
            }
        }
        return prefix(owner) + "-" + code + (number > 1 ? "-" + number : "");
    }

    /**
     * Any owner that is not a Person gets the family prefix "F".
     */
    private static String prefix(final GenealogyEntity owner) {
        if (owner instanceof Person) {
            return "P" + owner.getIdName();
        }
        return "F" + owner.getIdName();
    }

    private static String sourcedCode(final Sourced sourced) {
        if (sourced instanceof Birth) {
            return "BI";
        }
        if (sourced instanceof Baptism) {
            return "BA";
        }
        if (sourced instanceof Death) {
            return "DE";
        }
        if (sourced instanceof Burial) {
            return "BU";
        }
        if (sourced instanceof Relationship) {
            return "MA";
        }
        if (sourced instanceof MarriageBanns) {
            return "MB";
        }
        if (sourced instanceof Divorce) {
            return "DI";
        }
        // A fact's code includes its hashCode, so its key is only as stable as that hash.
        if (sourced instanceof Fact) {
            return "FACT-" + sourced.hashCode();
        }
        // Types not listed give an empty code, leaving the key ending in "-".
        return "";
    }

    /**
     * For example, 3 gives "Page-3.html".
     */
    private static String indexFileName(final int number) {
        return "Page-{ID}.html".replace("{ID}", String.valueOf(number));
    }

    private static String indexEntry(
            final String fileName,
            final String prefix,
            final GenealogyEntity firstEntity,
            final GenealogyEntity lastEntity) {

        // For example, prefix "P", first id name 12, last 40 and "Page-1.html" give "{ P: [12,
        // 40], url: "Page-1.html" }". The id names are inserted without quotes.
        String entry = "{\n" +
                "   {TYPE}: [{FIRST}, {LAST}],\n" +
                "   url: \"{FILE}\"\n" +
                "}";
        entry = entry.replace("{TYPE}", prefix);
        entry = entry.replace("{FIRST}", firstEntity.getIdName());
        entry = entry.replace("{LAST}", lastEntity.getIdName());
        entry = entry.replace("{FILE}", fileName);
        return entry;

    }

}
