package nl.oblano.atm.reporting;

import static nl.oblano.atm.AtmTestSupport.answering;
import static nl.oblano.atm.AtmTestSupport.find;
import static nl.oblano.atm.AtmTestSupport.onEdt;
import static nl.oblano.atm.AtmTestSupport.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dialog;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import nl.oblano.atm.FamilyTreeDocument;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.action.NavigationCheckAction;
import nl.oblano.atm.action.ReportPageShowAction;
import nl.oblano.atm.data.genealogy.DatabaseInfo;
import nl.oblano.atm.data.genealogy.Family;
import nl.oblano.atm.data.genealogy.FamilyTree;
import nl.oblano.atm.data.genealogy.MediaPath;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.PersonName;
import nl.oblano.atm.data.genealogy.Relationship;
import nl.oblano.atm.data.genealogy.Sex;
import nl.oblano.atm.data.genealogy.Source;
import nl.oblano.atm.data.genealogy.SourceMaterial;
import nl.oblano.atm.data.genealogy.SourceRecord;
import nl.oblano.atm.data.general.EventType;
import nl.oblano.atm.editor.field.DateField;
import nl.oblano.atm.facts.model.TableConfig;
import nl.oblano.atm.filter.GenealogyUtil;
import nl.oblano.atm.helpers.Formatter;
import nl.oblano.atm.io.FolderManager;
import nl.oblano.atm.ui.PanelType;
import nl.oblano.messages.MessageKey;
import nl.oblano.util.InvalidInputException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * Web site generation (Reporting > generate) from a small tree, into the tree's Output folder.
 */
@Timeout(value = 120, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class ReportGenerationTest {

    @TempDir
    Path treeDirectory;

    private MainWindow window;
    private Person jan;

    private static Person person(final FamilyTree tree, final String given, final Sex sex) {
        final Person person = tree.createPerson();
        person.setName(new PersonName(given, "", "Jansen"));
        person.setSex(sex);
        person.setDeceased(true);
        tree.addPerson(person);
        return person;
    }

    /** A new tree (as NewFamilyTreeAction makes it) with Jan and Maria and their son Piet, all deceased. */
    @BeforeEach
    void newFamilyTree() throws Exception {
        window = onEdt(() -> {
            final MainWindow w = new MainWindow();
            final DatabaseInfo info = new DatabaseInfo("Jansen");
            info.setDirectory(treeDirectory.toFile());
            info.setTitle("Jansen family");
            w.setDocument(new FamilyTreeDocument(w, info));
            final FamilyTree tree = w.getGenealogyData();
            jan = person(tree, "Jan", Sex.MALE);
            final Person maria = person(tree, "Maria", Sex.FEMALE);
            final Family family = tree.createFamily();
            jan.addPartnerFamily(family);
            maria.addPartnerFamily(family);
            family.addChild(person(tree, "Piet", Sex.MALE));
            jan.setOptionEnabled(Person.Option.PROBAND_ANCESTOR_TREE, true);
            jan.setOptionEnabled(Person.Option.PROBAND_DESCENDANT_TREE, true);
            w.loadFamilyTree();
            // The site folders and the style, as NewFamilyTreeAction sets them up after its dialog
            Files.createDirectories(treeDirectory.resolve("Output"));
            assertTrue(w.getFileHandler().getFolderManager().setUpFamilyTree());
            return w;
        });
    }

    @AfterEach
    void dispose() throws Exception {
        run(() -> window.dispose());
    }

    @Test
    void generatesPersonPagesIndexAndReports() throws Exception {
        window.getFileHandler().getPageManager().ensureHomePage();
        // Jan's birth source: a PDF in a source record, as Connect file makes it
        GenealogyUtil.updateLifeEventSource(jan, EventType.BIRTH, new Source(new SourceMaterial(
                new SourceRecord(List.of(new MediaPath("Sources-J/Jan birth.pdf"))))));
        final ReportRunner generator = new ReportRunner(window);
        assertEquals(3, generator.createPersonPages(window.getGenealogyData().getPersons()));
        assertTrue(generator.createIndex() > 0);
        assertEquals(2, generator.createAllReports());

        final Path output = treeDirectory.resolve("Output");
        assertTrue(Files.exists(output.resolve("Style/AtmTheme.css")) && Files.exists(output.resolve("Style/Atm.css")), "style installed");
        final String janPage = Files.readString(output.resolve("Persons/I1.html"));
        assertTrue(janPage.contains("href=\"I3.html\""), "link to the son's page");
        assertTrue(janPage.contains("<title>Jansen family</title>"), "tree title in the header");
        assertTrue(janPage.contains("href=\"../Sources-J/Jan%20birth.pdf\""), "link to the birth source's file");
        assertTrue(Files.readString(output.resolve("Index/IndexJ.html")).contains("href=\"../Persons/I2.html\""));
        final String descendants = Files.readString(output.resolve("Reports/DescendantTree-I1.html"));
        assertTrue(descendants.contains("href=\"../Persons/I3.html\""));
        assertTrue(descendants.contains("Descendant Tree of Jan Jansen"), "English title with the name filled in");
        assertTrue(Files.readString(output.resolve("Gendex.txt")).contains("I3.html|Jansen, Piet|"));
        assertTrue(janPage.contains("src=\"../Style/HeaderLeft.png\"") && janPage.contains("src=\"../Style/Images/Male.png\""));
        // Every page and image link of the generated pages and the home page leads to a file of the site
        try (Stream<Path> pages = Files.walk(output)) {
            for (final Path page: pages.filter(p -> p.toString().endsWith(".html")).toList()) {
                final String html = Files.readString(page);
                assertFalse(Pattern.compile("[A-Z][a-z]+\\|[A-Z]").matcher(html).find(), page + " shows a text key");
                final Matcher link = Pattern.compile("(?:href|src)=\"([^\":]+\\.(?:html|png|ico))\"").matcher(html);
                while (link.find()) {
                    assertTrue(Files.exists(page.resolveSibling(link.group(1))),
                            page + " links to " + link.group(1));
                }
            }
        }
    }

    @Test
    void rejectsTemplatesWithoutTheirTags() throws Exception {
        final Path templates = Files.createDirectories(treeDirectory.resolve("Templates"));
        Files.writeString(templates.resolve("PersonPage.html"),
                "<html lang=\"{LANGUAGE}\"><link href=\"AtmTheme.css\">{HEADER_SMALL_SCREEN}{HEADER_LARGE_SCREEN}"
                        + "<!-- {CONTENT} -->{FOOTER}</html>");
        final InvalidInputException e = assertThrows(InvalidInputException.class,
                () -> new ReportRunner(window).createPersonPage(jan));
        assertEquals("Msg|VariableMissingInTemplate", ((MessageKey) e.getError()).getKey());
    }

    /** Reporting > Create user page (contact form) and Navigation setup: the page goes to the user pages folder,
     *  becomes a default navigation item and every page links to it. */
    @Test
    void createsContactFormUserPageInTheNavigation() throws Exception {
        final ContactFormData form = new ContactFormData(ContactFormData.Type.FORMSPREE, "abc123", "Contact");
        form.setLocale(Locale.ENGLISH);
        form.setTitle("Contact");
        form.setName("Name");
        form.setEmail("Email");
        form.setMessage("Message");
        form.setSendText("Send");
        form.setWarning("Required");
        final File page = new File(window.getFileHandler().getFolders().getMiscellaneousFolder(), "Contact.html");
        assertTrue(window.getFileHandler().getPageManager().writePage(page, PageTemplate.USER_PAGE, ContactForm.buildPage(form)));
        assertTrue(String.join("\n", PageManager.parsePage(page).getBodyLines()).contains("action=\"https://formspree.io/f/abc123\""));
        assertTrue(Files.readString(page.toPath()).contains("href=\"../Style/WebsiteIcon.ico\"") && Files.isRegularFile(page.toPath().resolveSibling("../Style/WebsiteIcon.ico")));

        final NavigationReport navigation = window.getFileHandler().getNavigationReport();
        assertEquals(List.of("Miscellaneous/Contact.html"), navigation.getUserPagePaths());
        window.getFamilyTree().setNavigationItems(navigation.createNavigationItems());
        new ReportRunner(window).createPersonPage(jan);
        assertTrue(Files.readString(treeDirectory.resolve("Output/Persons/I1.html")).contains("href=\"../Miscellaneous/Contact.html\""));
    }

    /** Reporting > Check navigation, then the results' refresh while a birth date is still being typed in the
     *  fact editor: the date is written to the person before the check runs again, so the proband born in 1850
     *  is public and his report items are no longer reported private. */
    @Test
    void navigationCheckRefreshCommitsTheFieldBeingEdited() throws Exception {
        final NavigationReport navigation = window.getFileHandler().getNavigationReport();
        final TableConfig<?> results = onEdt(() -> {
            window.getFamilyTree().setNavigationItems(navigation.createNavigationItems());
            jan.setDeceased(false);
            window.showPerson(jan);
            new NavigationCheckAction(window).actionPerformed(null);
            return navigation.checkNavigation();
        });
        // Living Jan's ancestor and descendant tree items are reported private.
        assertEquals(2, results.getRows().size());
        run(() -> {
            final DateField birthDate = find(window.getFactEditor().getPanel(PanelType.BIRTH), DateField.class).get(0);
            for (final FocusListener listener : birthDate.getFocusListeners()) {
                listener.focusGained(new FocusEvent(birthDate, FocusEvent.FOCUS_GAINED));
            }
            birthDate.replaceSelection("12-03-1850");
            results.getRefresher().refresh();
        });
        assertTrue(results.getRows().isEmpty());
        assertEquals(1850, jan.getBirth().getDate().getDate().getYear());
    }

    /** Reporting > Install style with the ring and font title images: the style dialog reads that flavor back. */
    @Test
    void readsBackTheInstalledImageFlavor() throws Exception {
        final FolderManager folderManager = window.getFileHandler().getFolderManager();
        folderManager.installStyleData(new ReportFlavors(ColorChoice.getDefault(), LayoutFlavor.getDefault(), ImageFlavor.RING_FONT));
        assertEquals(ImageFlavor.RING_FONT, folderManager.loadStyleData().getImageFlavor());
    }

    /** The map link of a place on the person pages searches for the whole place name. */
    @Test
    void mapLinkSearchesTheWholePlaceName() {
        assertEquals("https://www.google.com/maps/search/?api=1&query=Bergen+%26+Zoom", Formatter.googleMapsUrl("Bergen & Zoom"));
    }

    /** Reporting > Install style: a set-up after the theme file was removed installs the default theme again. */
    @Test
    void setUpInstallsTheThemeAgainWhenItsFileIsMissing() throws Exception {
        final Path theme = treeDirectory.resolve("Output/Style/AtmTheme.css");
        Files.delete(theme);
        answering(w -> {
            if (w instanceof Dialog) {
                w.setVisible(false);
            }
        }, () -> assertTrue(window.getFileHandler().getFolderManager().setUpFamilyTree()));
        assertTrue(Files.exists(theme));
    }

    /** Scan pages of a family married twice (civil and religious), each with its own scan: each marriage
     *  keeps its own entry, and the first keeps the key that earlier pages and GEDCOM exports link to. */
    @Test
    void scanPagesKeepBothMarriagesOfAFamily() throws Exception {
        final Family family = window.getGenealogyData().getFamilies().get(0);
        final Relationship civil = new Relationship();
        civil.setSource(new Source(new SourceMaterial(new SourceRecord(List.of(new MediaPath("Sources-J/civil.png"))))));
        final Relationship religious = new Relationship(Relationship.Type.RELIGIOUS);
        religious.setSource(new Source(new SourceMaterial(new SourceRecord(List.of(new MediaPath("Sources-J/church.png"))))));
        family.loadLifeEvent(civil);
        family.loadLifeEvent(religious);
        new ReportRunner(window).createScanPages();

        final String civilLink = ScanPageWriter.scanPageLink(family, civil);
        final String religiousLink = ScanPageWriter.scanPageLink(family, religious);
        assertEquals("ScanPages/PageIndex.html?id=F" + family.getIdName() + "-MA", civilLink);
        assertNotEquals(civilLink, religiousLink);
        final String data = Files.readString(new File(window.getFileHandler().getFolders().getScanPagesFolder(), "Page-1.html").toPath());
        for (final String[] entry: new String[][] {{civilLink, "civil.png"}, {religiousLink, "church.png"}}) {
            assertTrue(data.contains("\"" + entry[0].substring(entry[0].indexOf('=') + 1) + "\":\n{\n   title: \"\",\n   scans: [\"../Sources-J/" + entry[1]), data);
        }
    }

    /** Reporting > Show person page: enabled for the selected person once the page is in the site folder. */
    @Test
    void showsTheGeneratedPageOfTheSelectedPerson() throws Exception {
        final String show = ReportPageShowAction.actionIdFor(ReportType.PERSON_PAGE);
        run(() -> window.showPerson(window.getGenealogyData().getPersons().get(2)));
        assertFalse(onEdt(() -> window.getViewModel().getAction(show).isEnabled()));
        new ReportRunner(window).createPersonPage(jan);
        assertTrue(onEdt(() -> {
            window.showPerson(jan);
            return window.getViewModel().getAction(show).isEnabled();
        }));
    }

}
