/*
 * Offers a menu of developer diagnostics and runs the one the user picks: actionPerformed shows a
 * dialog of DiagnosticTest entries, and its switch calls one private routine per entry. Most
 * routines either build small sample objects (persons, facts, versions, strings) or walk the
 * genealogy data loaded in the main window. They pass these to helper utilities and gather the
 * results into a string, shown with showMessage or printed to standard output. The main window is
 * the one shared dependency; the date test dialog is created on first use and kept for later runs.
 * The nested classes support the event bus check and the key binding listing.
 */
package nl.oblano.atm.actions;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.Action;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

import nl.oblano.event.EventListener;
import nl.oblano.application.undo.ApplicationEvent;
import nl.oblano.application.dialog.EnumDialog;
import nl.oblano.application.ui.IconLibrary;
import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.Fact;
import nl.oblano.atm.data.genealogy.Family;
import nl.oblano.atm.data.genealogy.GenealogyEntity;
import nl.oblano.atm.data.genealogy.HistoricalDate;
import nl.oblano.atm.data.genealogy.MediaPath;
import nl.oblano.atm.data.genealogy.Note;
import nl.oblano.atm.data.genealogy.Period;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.PersonName;
import nl.oblano.atm.data.genealogy.QualifiedDate;
import nl.oblano.atm.data.genealogy.Sex;
import nl.oblano.atm.data.genealogy.Source;
import nl.oblano.atm.data.genealogy.SourceMaterial;
import nl.oblano.atm.data.genealogy.Sourced;
import nl.oblano.atm.data.general.DateStyle;
import nl.oblano.atm.data.general.Version;
import nl.oblano.atm.data.general.VersionProduct;
import nl.oblano.atm.dialog.TreeImageDialog;
import nl.oblano.atm.dialog.VersionDialog;
import nl.oblano.atm.filter.DateParser;
import nl.oblano.atm.filter.GenealogyUtil;
import nl.oblano.atm.filter.NameUtils;
import nl.oblano.atm.helpers.PartnerUtil;
import nl.oblano.atm.io.VersionChecker;
import nl.oblano.atm.io.gedcom.GedcomPostProcessor;
import nl.oblano.atm.material.FileNameTrailers;
import nl.oblano.atm.person.list.PersonRow;
import nl.oblano.atm.reporting.PageNameEncoder;
import nl.oblano.atm.text.EventTexts;
import nl.oblano.io.FileUtils;
import nl.oblano.messages.LiteralKey;
import nl.oblano.messages.PlainText;
import nl.oblano.util.ImageUtils;
import nl.oblano.util.Platform;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Diagnostics action for testing and debugging.
 */
public final class DiagnosticsAction extends MessageAction {

  private static final Logger logger = LoggerFactory.getLogger(DiagnosticsAction.class);

  /**
   * Each constant is one menu entry; its label is what the selection dialog shows, because
   * toString returns it.
   */
  private enum DiagnosticTest implements LiteralKey {

    PLACE_NAME_TEST              ("Run place name test"),
    PARTNER_TEST                 ("Run partner test"),
    FIND_LEGACY_SCAN_PAGE        ("Find legacy scan page in data"),
    MATERIAL_TEST                ("Run material test"),
    TRAILER_TEST                 ("Run trailer test"),
    SCREEN_INFO                  ("Show screen information"),
    KEY_STROKES                  ("Show key strokes"),
    KEY_TABLE_STROKES            ("Show table key strokes"),
    SELECTION_HISTORY            ("Show selection history"),
    PREFIX                       ("Run prefix test"),
    FACT_SORTING                 ("Run fact sorting test"),
    GRAPH_TOOL                   ("Check graph tool"),
    NODE_TOOL                    ("Check node tool"),
    IMAGE_FACTORY                ("Check image factory"),
    EVENT_BROKER                 ("Check event broker"),
    DATE_TOOL                    ("Run date tool test"),
    SORTED_TABLE                 ("Run sorted table test"),
    COMPATIBILITY                ("Run compatibility test"),
    GEDCOM_POST_PROCESSOR        ("Run GEDCOM post processor test"),
    GEDCOM_MATERIAL              ("Run GEDCOM material test"),
    TIME_CONVERSION              ("Time conversion"),
    IMAGE_GRAY_SCALE             ("Image black & white"),
    TEST_VERSION_INFO            ("Test version info"),
    FIND_LARGE_GEDCOMS           ("Find large GEDCOM files"),
    TEST_DIALOGS                 ("Test dialogs");

    private String label;

    DiagnosticTest(final String label) {
      this.label = label;
    }

    /**
     * Every constant passes a non-null literal, so the label is always returned; the enum constant
     * name is only a fallback if a constant were ever added with a null label.
     */
    @Override
    public String toString() {
      if(label != null) {
        return label;
      } else {
        return super.toString();
      }
    }

  }

  /**
   * Fixed Shift+F6 accelerator; the constructor registers it alongside any shortcut the user has
   * stored for this action.
   */
  private final static KeyStroke shortcut = KeyStroke.getKeyStroke(KeyEvent.VK_F6, InputEvent.SHIFT_DOWN_MASK);

  /**
   * The three Swing focus conditions, in the order used by both key binding listings;
   * JComponent.getInputMap accepts only these values.
   */
  private static final int[] inputMapTypes = new int[]{
      JComponent.WHEN_IN_FOCUSED_WINDOW,
      JComponent.WHEN_FOCUSED,
      JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT};

  /**
   * Built once in the constructor from all enum constants, so adding a constant to DiagnosticTest
   * also adds it to the menu.
   */
  private final EnumDialog<DiagnosticTest> itemDialog;

  private final MainWindow frame;

  /**
   * Null until the time conversion test first runs; after that the same dialog is reused.
   */
  private DateTestDialog timeConversionDialog;

  public DiagnosticsAction(final MainWindow frame) {
    super(frame);
    this.frame = frame;
    itemDialog = new EnumDialog<>(frame, DiagnosticTest.class.getEnumConstants(), new PlainText("Item"));
    setName(new PlainText("Test"));
    setActionCommand("TestAction");
    // The settings lookup uses the same "TestAction" string set as the action command just above,
    // so both must stay equal for a user shortcut to be found.
    setAccelerators(shortcut, frame.getSettings().getShortcut("TestAction"));
  }

  @Override
  public void actionPerformed(final ActionEvent e) {
    // The selection is read straight after setVisible returns, so this relies on the dialog
    // blocking until the user closes it.
    itemDialog.setVisible(true);
    if(itemDialog.isCancelled()) {
      return;
    }
    // Each of the 25 DiagnosticTest constants has its own case, and exactly one routine runs per
    // invocation.
    switch(itemDialog.getSelection()) {
      case PLACE_NAME_TEST -> testPlaceNames();
      case PARTNER_TEST -> testPartners();
      case FIND_LEGACY_SCAN_PAGE -> testLegacyScanPages();
      case MATERIAL_TEST -> testMaterials();
      case TRAILER_TEST -> testTrailers();
      case SCREEN_INFO -> showScreenInfo();
      case KEY_STROKES -> showKeyStrokes();
      case KEY_TABLE_STROKES -> showTableKeyStrokes();
      case SELECTION_HISTORY -> showSelectionHistory();
      case PREFIX -> testPrefixes();
      case FACT_SORTING -> testFacts();
      case GRAPH_TOOL -> checkGraphTool();
      case NODE_TOOL -> checkNodeTool();
      case IMAGE_FACTORY -> IconLibrary.verifySizes();
      case EVENT_BROKER -> checkEventBroker();
      case DATE_TOOL -> testDateTool();
      case SORTED_TABLE -> testSortedTable();
      case COMPATIBILITY -> testCompatibility();
      case GEDCOM_POST_PROCESSOR -> showMessage(new PlainText("Info"), GedcomPostProcessor.testCommonPathPrefix());
      case GEDCOM_MATERIAL -> testGedcomMaterial();
      case TIME_CONVERSION -> showTimeConversion();
      case IMAGE_GRAY_SCALE -> testImageGrayScale();
      case TEST_VERSION_INFO -> testVersionInfo();
      case FIND_LARGE_GEDCOMS -> findLargeGedcoms();
      case TEST_DIALOGS -> testDialogs();
    }
  }

  /**
   * Prints the raw and normalized form of each sample to standard output, bracketed so leading and
   * trailing spaces stay visible; no dialog is shown.
   */
  private void testPlaceNames() {
    for(final String s : new String[] {" , Amersfoort,,, ,"," . Amersfoort,., ,"}) {
      System.out.println("[" + s + "] -> [" + NameUtils.normalizeName(s) + "]");
    }
  }

  /**
   * Builds eight persons, one male, female, intersex and unknown per group of two, and describes a
   * family for every unordered pair.
   */
  private void testPartners() {
    final Person m1 = new Person(1);
    m1.setName(new PersonName("M1", null, null));
    m1.setSex(Sex.MALE);

    final Person f2 = new Person(2);
    f2.setName(new PersonName("F2", null, null));
    f2.setSex(Sex.FEMALE);

    final Person i3 = new Person(3);
    i3.setName(new PersonName("I3", null, null));
    i3.setSex(Sex.INTERSEX);

    final Person u4 = new Person(4);
    u4.setName(new PersonName("U4", null, null));
    u4.setSex(Sex.UNKNOWN);

    final Person m11 = new Person(11);
    m11.setName(new PersonName("M11", null, null));
    m11.setSex(Sex.MALE);

    final Person f12 = new Person(12);
    f12.setName(new PersonName("F12", null, null));
    f12.setSex(Sex.FEMALE);

    final Person i13 = new Person(13);
    i13.setName(new PersonName("I13", null, null));
    i13.setSex(Sex.INTERSEX);

    final Person u14 = new Person(14);
    u14.setName(new PersonName("U14", null, null));
    u14.setSex(Sex.UNKNOWN);

    final StringBuilder msg = new StringBuilder();

    final List<Person> persons = new ArrayList<>();
    persons.add(m1);
    persons.add(f2);
    persons.add(i3);
    persons.add(u4);
    persons.add(m11);
    persons.add(f12);
    persons.add(i13);
    persons.add(u14);

    // The inner loop starts at i1+1, so each pair is visited once: with 8 persons that is 8*7/2 =
    // 28 families and 28 lines of output.
    for(int i1=0; i1<(persons.size()-1); i1++) {
      final Person p1 = persons.get(i1);
      for(int i2=i1+1; i2<persons.size(); i2++) {
        final Person p2 = persons.get(i2);
        // A fresh family is linked to both partners only for the time needed to build its
        // description, then unlinked again so the next pair starts with no partner families.
        final Family f = new Family();
        p1.addPartnerFamily(f);
        p2.addPartnerFamily(f);
        msg.append("family: " + f).append("\n");
        p1.removePartnerFamily(f);
        p2.removePartnerFamily(f);
      }
    }

    showMessage(new PlainText("Partner test"), msg.toString());

  }

  /**
   * Lists each event or fact of every person and family whose source material has a source record
   * holding at least one material entry.
   */
  private void testLegacyScanPages() {
    if(frame.getGenealogyData() == null) {
      return;
    }
    final StringBuilder msg = new StringBuilder();
    for(final GenealogyEntity entity : GenealogyUtil.getAllPersonsAndFamilies(frame.getGenealogyData())) {
      for(final Sourced sourced : GenealogyUtil.getEventsAndFacts(entity)) {
        if(sourced.hasMaterial()) {
          final SourceMaterial sourceMaterial = sourced.getSource().getSourceMaterial();
          // Both checks are needed before get(0): a null record or an empty material list would
          // otherwise fail; only the first material path is reported.
          if(sourceMaterial.getSourceRecord() != null && !sourceMaterial.getSourceRecord().getMaterials().isEmpty()) {
            final String fileName = sourceMaterial.getSourceRecord().getMaterials().get(0).getPath();
            msg.append(entity.getDescription()).append(" - ").append(EventTexts.describeEvent(sourced)).append(" - ").
                append(fileName).append("\n");
          }
        }
      }
    }
    showMessage(new PlainText("Legacy scan page info"), msg.toString());
  }

  /**
   * Scans all events and facts with material and reports entries of two kinds: a single file that
   * is a movie, and, in a file list, any entry that is not a movie.
   */
  private void testMaterials() {
    if(frame.getGenealogyData() == null) {
      return;
    }
    final StringBuilder msg = new StringBuilder();
    for(final GenealogyEntity entity : GenealogyUtil.getAllPersonsAndFamilies(frame.getGenealogyData())) {
      for(final Sourced sourced : GenealogyUtil.getEventsAndFacts(entity)) {
        if(sourced.hasMaterial()) {
          final SourceMaterial sourceMaterial = sourced.getSource().getSourceMaterial();
          // A non-null single file selects the first branch; otherwise the material is treated as
          // a list of files.
          if(sourceMaterial.getFile() != null) {
            final MediaPath mediaPath = sourceMaterial.getFile();
            if(mediaPath.isMovieFile()) {
              msg.append(entity.getDescription()).append("  - Invalid simple material -  ").
                  append(mediaPath.getPath().toString()).append("\n");
            }
          } else {
            for(final MediaPath mediaPath : sourceMaterial.getFiles()) {
              if(!mediaPath.isMovieFile()) {
                msg.append(entity.getDescription()).append("  - Invalid scan data material -  ").
                    append(mediaPath.getPath().toString()).append("\n");
              }
            }
          }
        }
      }
    }
    showMessage(new PlainText("Material test"), msg.toString());
  }

  /**
   * Builds one text of trailer checks for type BOTH, then of FileNameTrailers.parse results for
   * sample portrait, event and fact file names, and shows it in one dialog.
   */
  private void testTrailers() {
    String msg = "";
    final String[] validSuggestions = {" BG-13"," BG"," E-1", " E", "-1", ""};
    final String[] invalidSuggestions = {"BG", "BG-1333", "BG-13", " -1", "ZZ-", " A7", "-A7", " G 7"};
    // Template in which X is replaced by each suggestion, e.g. " BG" gives "[ BG]  ->  " and the
    // empty suggestion gives "[]  ->  ", so spaces in a trailer stay visible.
    final String test = "[X]  ->  ";
    final String placeHolder = "X";
    msg += "Valid trailers for type BOTH:\n\n";
    for(final String validSuggestion : validSuggestions) {
      msg += test.replace(placeHolder, validSuggestion) +
          String.valueOf(FileNameTrailers.isValidTrailer(FileNameTrailers.TrailerType.BOTH, validSuggestion)) + "\n";
    }
    msg += "\nInvalid trailers for type BOTH:\n\n";
    for(final String invalidSuggestion : invalidSuggestions) {
      msg += test.replace(placeHolder, invalidSuggestion) +
          String.valueOf(FileNameTrailers.isValidTrailer(FileNameTrailers.TrailerType.BOTH, invalidSuggestion)) + "\n";
    }

    // The parse samples are grouped by kind and cover names with and without a numeric suffix,
    // dates in the name and repeated suffixes such as -1-1 to -1-3.
    final String[] personNames = {"Kees van Dalen", "Kees van Dalen-3", "Kees van Dalen (1755-1821)",
        "Kees van Dalen (1755-1821)-1", "Kees van Dalen (1755-1821)-7"};
    final String[] eventNames = {"Piet-Hein Verhoef 17-12-1854 geboorte", "Gerrit Hendriks geboorte-1-1",
        "Gerrit Hendriks geboorte-1-2", "Gerrit Hendriks geboorte-1-3", "Aaltje Vermeer 1724 doop"};
    final String[] factNames = {"Feit B", "Feit B-1", "Piet-Hein Verhoef 17-12-1854 feit",
        "Piet-Hein Verhoef 17-12-1854 feit-1", "Piet-Hein Verhoef 17-12-1854 feit-B2",
        "Feit-1-1", "Feit-1-2", "Feit-1-3"};

    msg += "\n--------------- Portrait names ---------------\n";
    for(final String s : personNames) {
      msg += FileNameTrailers.parse(s) + "\n";
    }
    msg += "\n--------------- Event names ---------------\n";
    for(final String s : eventNames) {
      msg += FileNameTrailers.parse(s) + "\n";
    }
    msg += "\n--------------- Fact names ---------------\n";
    for(final String s : factNames) {
      msg += FileNameTrailers.parse(s) + "\n";
    }

    showMessage(new PlainText("Trailer test"), msg);
  }

  /**
   * Compares version pairs of the same product and of different products, shows the compareTo
   * results, then shows the version dialog six times with various versions.
   */
  private void testVersionInfo() {
    final List<String> lines = new ArrayList<>();
    lines.add("This is the first line");
    lines.add("This is the next line");
    lines.add("This is the last line");

    final Version jv1 = new Version(VersionProduct.JAVA,"26.0.2", Collections.emptyList());
    final Version jv2 = new Version(VersionProduct.JAVA,"26.0.5", Collections.emptyList());
    final Version av1 = new Version(VersionProduct.ATM,"12.0.2",Collections.emptyList());
    final Version av2 = new Version(VersionProduct.ATM,"12.0.5", Collections.emptyList());
    // Only this version carries text lines, so it is the one case in which the dialog has lines to
    // show.
    final Version av3 = new Version(VersionProduct.ATM,"14.0",lines);
    final Version av4 = new Version(VersionProduct.ATM,"15.0",Collections.emptyList());

    String msg = "";
    msg += jv1.toString() + " <--> " + jv2.toString() + " -> java1.compareTo(java2) -> " +
        jv1.compareTo(jv2) + "\n";
    msg += av1.toString() + " <--> " + av2.toString() + " -> atm1.compareTo(atm2) -> " +
        av1.compareTo(av2) + "\n";
    msg += av1.toString() + " <--> " + jv2.toString() + " -> atm1.compareTo(java2) -> " +
        av1.compareTo(jv2) + "\n";
    msg += jv1.toString() + " <--> " + av2.toString() + " -> java1.compareTo(atm2) -> " +
        jv1.compareTo(av2) + "\n";

    showMessage(new PlainText("Version info test"),msg);

    // One dialog instance is reused for all six calls, and av1 appears twice, first and fifth.
    final VersionDialog dialog = new VersionDialog(frame);
    dialog.showVersionInfo(av1);
    dialog.showVersionInfo(jv1);
    dialog.showVersionInfo(av3);
    dialog.showVersionInfo(av4);
    dialog.showVersionInfo(av1);
    dialog.showVersionInfo(jv2);
  }

  /**
   * Lists the ten largest files in a fixed test folder under the user's home directory, smallest
   * first, as the TreeMap keeps its keys sorted ascending.
   */
  private void findLargeGedcoms() {
    final File dir = new File(Platform.getHomeDirectory(), "Documents/AncestorTreeManager/Gedcom-TEST");
    final TreeMap<Long, File> files = new TreeMap<>();
    for(final File file: FileUtils.listFiles(dir)) {
      // Until ten entries exist every file is added; after that a file replaces the smallest entry
      // only if it is strictly larger, e.g. with a smallest key of 500 a 700 byte file evicts it
      // while a 500 byte file is skipped.
      if(files.size() < 10) {
        // Files are keyed by length, so a file with the same length as one already stored replaces
        // that entry and fewer than ten files can be listed.
        files.put(file.length(), file);
      } else {
        final long size = file.length();
        if(size > files.firstKey()) {
          files.remove(files.firstKey());
          files.put(size, file);
        }
      }
    }
    String txt = "";
    for(final Long key : files.keySet()) {
      txt += key + "   " + files.get(key) + "\n";
    }

    showMessage(new PlainText("Large GEDCOM files"), txt);

  }

  /**
   * Shows five information dialogs one after another with texts of very different lengths,
   * including one with blank and multiple lines, to compare how the dialog sizes itself.
   */
  private void testDialogs() {
    MessageDialogs.showInformation(
        frame,
        new PlainText("Dit is een inspirerende introductie tekst"));
    MessageDialogs.showInformation(
        frame,
        new PlainText("Kort"));
    MessageDialogs.showInformation(
        frame,
        new PlainText("Een middenlange tekst, die weinig voorstelt"));
    MessageDialogs.showInformation(
        frame,
        new PlainText("Sprookje\n\nEen koning had eens vijf zonen en een prinses.\n" +
            "Zij nu had goudblonde lokken en ogen als meren die niet konden jokken\n" +
            "En ze was de jongste van de zes"));
    MessageDialogs.showInformation(
        frame,
        new PlainText("Slot"));

  }

  private void testGedcomMaterial() {
  }

  /**
   * Creates the date test dialog on first use; later runs show the same instance again, so
   * whatever it holds carries over between openings.
   */
  private void showTimeConversion() {
    if(timeConversionDialog == null) {
      timeConversionDialog = new DateTestDialog(frame);
    }
    timeConversionDialog.setVisible(true);
  }

  /**
   * Reports for each file in a fixed test folder whether ImageUtils judges the image grayscale;
   * the suffix check is case-sensitive, so only names ending exactly in ".jpg" are tested.
   */
  private void testImageGrayScale() {
    final File dir = new File("/home/tester/PDrive/tmp/BlackWhiteTest");
    String txt = "";
    for(final File file : FileUtils.listChildren(dir)) {
      if(file.getName().endsWith(".jpg")) {
        txt = txt + file.getPath() + " is black & white -> " + ImageUtils.isGrayscale(file) + "\n";
      }
    }
    showMessage(new PlainText("Info"), txt);
  }

  /**
   * Does nothing when no genealogy data is loaded; otherwise shows the selected person followed by
   * the selection manager's items.
   */
  private void showSelectionHistory() {
    if(frame.getGenealogyData() != null) {
      String txt = "Currently selected person " + frame.getViewModel().getSelectedPerson();
      txt += "\n\n";
      txt += frame.getSelectionManager().getItems();
      showMessage(new PlainText("Selection history"), txt);
    }
  }

  /**
   * Puts the screen size, the usable desktop bounds, the current window bounds and the bounds
   * stored in the settings side by side so they can be compared.
   */
  private void showScreenInfo() {
    String txt = "";
    txt += "Toolkit.getScreenSize() " + Toolkit.getDefaultToolkit().getScreenSize();
    txt += "\n\n";
    txt += "GraphicsEnvironment.getMaximumWindowBounds() " + GraphicsEnvironment.getLocalGraphicsEnvironment().
        getMaximumWindowBounds();
    txt += "\n\n";
    txt += "Application bounds " + frame.getBounds();
    txt += "\n\n";
    txt += "Application settings bounds " + frame.getSettings().getWindowBounds();
    showMessage(new PlainText("Screen info"), txt);
  }

  /**
   * Walks the whole component tree of the main window and lists every binding for plain F2, with
   * no modifiers, showing the component class, the input map key and the action found for it.
   */
  private void showKeyStrokes() {
    final KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0);
    final Set<KeyBinding> keyBindings = collectKeyBindings(frame);
    String txt = "";
    for(final KeyBinding b : keyBindings) {
      if(b.keyStroke.equals(stroke)) {
        txt = txt + b.component.getClass() + " " + b.key + " " + b.action + "\n";
      }
    }
    showMessage(new PlainText("Info"), txt);
  }

  /**
   * Lists every key stroke and its input map key for the data table only; its children are not
   * visited, and a stroke registered under several conditions appears once per condition.
   */
  private void showTableKeyStrokes() {
    String txt = "";
    final JComponent comp = frame.getDataWindow().getTable();
    for(int type : inputMapTypes) {
      InputMap inputMap = comp.getInputMap(type);
      // getInputMap can return null for some conditions and allKeys returns null for an empty map,
      // so both are checked before iterating.
      if(inputMap != null && inputMap.allKeys() != null) {
        for(KeyStroke keyStroke : inputMap.allKeys()) {
          txt = txt + keyStroke.toString() + "    " + inputMap.get(keyStroke) + "\n";
        }
      }
    }
    showMessage(new PlainText("Info"), txt);
  }

  /**
   * Recursively collects one KeyBinding per key stroke in each input map of every JComponent below
   * the given container.
   */
  private static Set<KeyBinding> collectKeyBindings(final Container container) {
    final Set<KeyBinding> result = new HashSet<>();
    Object key;
    // Only direct children are read here; deeper levels are reached through the recursive call
    // further down.
    for(Component comp : container.getComponents()) {
      if(comp instanceof JComponent keyComponent) {
        for(int type : inputMapTypes) {
          InputMap inputMap = keyComponent.getInputMap(type);
          if(inputMap != null && inputMap.allKeys() != null) {
            for(KeyStroke keyStroke : inputMap.allKeys()) {
              key = inputMap.get(keyStroke);
              // KeyBinding does not override equals or hashCode, so the set keeps every binding
              // object created and adds no merging of equal strokes.
              final KeyBinding binding = new KeyBinding(keyComponent, keyStroke, key);
              result.add(binding);
            }
          }
        }
      }
      // Every JComponent is also a Container, so a JComponent both contributes its own bindings
      // and is searched for child bindings.
      if(comp instanceof Container) {
        result.addAll(collectKeyBindings((Container)comp));
      }
    }
    return result;
  }

  /**
   * Shows how PersonName.getFullName handles name prefixes placed in the surname and, in a second
   * block, at the end of the given names with the fixed surname "Heck".
   */
  private void testPrefixes() {
    String txt = "";
    // The samples vary capitalization, apostrophe forms and spacing; the last one uses the
    // typographic apostrophe U+2019 instead of the ASCII one.
    final String[] surnamePrefixes = new String[] {"van Velde","van de Velde","van der Winkel","Van Der Winkel","Voor de Wind","'t Wout","in 't Wout","van Van","Van","Aan de Overkant","d'Angremont", "van d'Angremont", "l'Etale", "l' Etale", "de l'Etale", "de l' Etale", "de l\u2019Etale"};
    txt = txt + "Tussenvoegsel in achternaam:\n\n";
    for(String prefix: surnamePrefixes) {
      PersonName pn = new PersonName();
      pn.setSurname(prefix);
      txt = txt + prefix + " -> " + pn.getFullName() + "\n";
    }

    txt = txt + "\nTussenvoegsel in voornaam:\n\n";
    final String[] prefixesInGivenName = new String[] {"Karel van", "Jasper voor het", "Joep van 't", "Mies d'"};
    for(String prefix: prefixesInGivenName) {
      PersonName pn = new PersonName();
      pn.setSurname("Heck");
      pn.setForenames(prefix);
      txt = txt + prefix + " -> " + pn.getFullName() + "\n";
    }

    showMessage(new PlainText("Prefixes"), txt);
  }

  /**
   * Adds eight facts in a known order, some dated, some with a note, some with a source, some with
   * neither, and lists them in the order getFacts returns, showing how facts are sorted.
   */
  private void testFacts() {
    final Fact f1 = new Fact("Document", new Note("Bla bla"));
    final QualifiedDate d1 = new QualifiedDate(new HistoricalDate(1825, 4, 10));
    final Period p1 = new Period(d1);
    f1.setPeriod(p1);

    final Fact f2 = new Fact("Material", new Note("Abcdefg"));
    final QualifiedDate d2 = new QualifiedDate(new HistoricalDate(1825, 2, 10));
    final Period p2 = new Period(d2);
    f2.setPeriod(p2);

    final Fact f3 = new Fact("Document", new Note("Zwa zwa"));

    final Fact f4 = new Fact("Info", new Note("KLM"));

    // f5 and f6 differ only in their source text, while f6 and f8 share the same source text but
    // only f8 has a date, so ties on type and source can be seen.
    final Fact f5 = new Fact("Document", null);
    f5.setSource(new Source(Source.DataType.TEXT, "Source text"));

    final Fact f6 = new Fact("Document", null);
    f6.setSource(new Source(Source.DataType.TEXT, "Another source texst"));

    final Fact f7 = new Fact("Material", null);

    final Fact f8 = new Fact("Document", null);
    f8.setSource(new Source(Source.DataType.TEXT, "Another source texst"));
    final QualifiedDate d8 = new QualifiedDate(new HistoricalDate(1822, 4, 10));
    final Period p8 = new Period(d8);
    f8.setPeriod(p8);

    final Person p = new Person();
    p.loadFact(f1);
    p.loadFact(f2);
    p.loadFact(f3);
    p.loadFact(f4);
    p.loadFact(f5);
    p.loadFact(f6);
    p.loadFact(f7);
    p.loadFact(f8);

    String txt = "";
    for(Fact f : p.getFacts()) {
      txt = txt + f.toString() + "\n";
    }

    showMessage(new PlainText("Facts"), txt);

  }

  /**
   * Does nothing unless data is loaded and the tree name matches one of three fixed names; the
   * person ids used belong to those particular trees.
   */
  private void checkGraphTool() {
    if(frame.getGenealogyData() == null) {
      return;
    }
    final String treeName = frame.getFamilyTree().getFamilyTreeSettings().getName();
    if(treeName.equals("Brinkman")) {
      reportPartners(frame.getGenealogyData().getPerson(993),
          frame.getGenealogyData().getPerson(5378));
      final Person p = frame.getGenealogyData().getPerson(93);
      reportPartners(p,
          frame.getGenealogyData().getPerson(895));
      reportPartners(p,
          frame.getGenealogyData().getPerson(572));
    } else if(treeName.equals("Dijkstra")) {
      reportPartners(frame.getGenealogyData().getPerson(6),
          frame.getGenealogyData().getPerson(22));
    } else if(treeName.equals("Visser")) {
      reportPartners(frame.getGenealogyData().getPerson(19),
          frame.getGenealogyData().getPerson(388));
    }
  }

  /**
   * Draws the partner path in both directions, person to anchor and anchor to person, each in its
   * own tree dialog, so the two results can be compared; an empty path opens no dialog.
   */
  private void reportPartners(final Person person, final Person anchor) {
    final List partners = PartnerUtil.findPath(person, anchor, false);
    if(!partners.isEmpty()) {
      new TreeImageDialog(frame).setTree(PartnerUtil.layoutPath(partners));
    }
    final List partners2 = PartnerUtil.findPath(anchor, person, false);
    if(!partners2.isEmpty()) {
      new TreeImageDialog(frame).setTree(PartnerUtil.layoutPath(partners2));
    }
  }

  /**
   * Prints decode results for sample page names and encode results for sample numbers to standard
   * output, then checks getMaxSuffix on a set of names that share the prefix "V".
   */
  private static void checkNodeTool() {
    for(final String a : new String[]{
        "a", "d", "z", "aa","ad","az","ba","bd","bz","zz","aaa","aad","aaz","aba","zzz"}) {
      System.out.println(a + " -> " + PageNameEncoder.decode(a));
    }
    System.out.println();
    for(final int i : new int[]{
        1, 4, 26, 27, 30, 52, 53, 56, 78, 702, 703, 706,728,729,18278}) {
      System.out.println(i + " -> " + PageNameEncoder.encode(i));
    }
    final String prefix = "V";
    final Set<String> names = new HashSet<>();
    names.add(prefix + "w");
    names.add(prefix + "e");
    names.add(prefix + "aa");
    names.add(prefix +"k");
    names.add(prefix + "ag");
    names.add(prefix + "az");
    names.add(prefix + "m");
    names.add(prefix + "x");
    // The printed line "Expecting code az" is only a label, so the result has to be checked by eye
    // against the encode output on the line after it.
    final int max = PageNameEncoder.getMaxSuffix(prefix, names);
    System.out.println("\nExpecting code az:");
    System.out.println("number " + max + " code " + PageNameEncoder.encode(max));
  }

  /**
   * Each run registers another EventLogger and starts another FileMonitorThread, so running this
   * test twice makes every event be printed by two loggers.
   */
  private void checkEventBroker() {
    frame.getEventBus().register(new EventLogger());

    new FileMonitorThread(frame).start();
  }

  /**
   * Parses the same date in full, month-year and year-only form for each of the three date styles
   * and prints each result to standard output.
   */
  private void testDateTool() {
    HistoricalDate date;
    System.out.println("DateStyle.DAY_MONTH_YEAR");
    date = DateParser.parseDateValue("4-5-1833", DateStyle.DAY_MONTH_YEAR);
    System.out.println("Date " + date);
    date = DateParser.parseDateValue("5-1833", DateStyle.DAY_MONTH_YEAR);
    System.out.println("Date " + date);
    date = DateParser.parseDateValue("1833", DateStyle.DAY_MONTH_YEAR);
    System.out.println("Date " + date);

    System.out.println("DateStyle.MONTH_DAY_YEAR");
    date = DateParser.parseDateValue("5-4-1833", DateStyle.MONTH_DAY_YEAR);
    System.out.println("Date " + date);
    date = DateParser.parseDateValue("5-1833", DateStyle.MONTH_DAY_YEAR);
    System.out.println("Date " + date);
    date = DateParser.parseDateValue("1833", DateStyle.MONTH_DAY_YEAR);
    System.out.println("Date " + date);

    System.out.println("DateStyle.YEAR_MONTH_DAY");
    date = DateParser.parseDateValue("1833-5-4", DateStyle.YEAR_MONTH_DAY);
    System.out.println("Date " + date);
    date = DateParser.parseDateValue("1833-5", DateStyle.YEAR_MONTH_DAY);
    System.out.println("Date " + date);
    date = DateParser.parseDateValue("1833", DateStyle.YEAR_MONTH_DAY);
    System.out.println("Date " + date);

  }

  private void testSortedTable() {
    if(frame.getGenealogyData() == null) {
      return;
    }
    String text = "";
    // Rows are printed in the order getItems() returns them.
    for(final PersonRow row : frame.getDataWindow().getTable().getItems()) {
      final Person p = row.getPerson();
      // Uses the person's id and full name, so the order of the rows can be checked against the
      // person list on screen.
      text = text + p.getId() + " - " + p.getName().getFullName() + "\n";
    }
    showMessage(new PlainText("Info"), text);
  }

  /**
   * Shows the text VersionChecker builds describing the versions it checks.
   */
  private void testCompatibility() {
    showMessage(new PlainText("ATM compatibility"), VersionChecker.describeVersions());
  }

  /**
   * Prints every event it receives to standard output; it keeps no state.
   */
  private static class EventLogger implements EventListener {

    @Override
    public void handleEvent(final EventObject event) {
      System.out.println("Test event handler - update " + event);
    }

  }

  /**
   * Listener that registers itself with the main window's event bus for ApplicationEvent only and
   * prints what it receives.
   */
  private static class FileMonitorThread extends Thread implements EventListener {

    final MainWindow appFrame;

    FileMonitorThread(final MainWindow frame) {
      appFrame = frame;
    }

    @Override
    public void handleEvent(EventObject event) {
      System.out.println("PseudoFileMonitor  - update " + event);
    }

    /**
     * run only registers this object and then returns, so the thread ends straight away; any
     * printing is done later through handleEvent.
     */
    @Override
    public void run() {
      appFrame.getEventBus().registerForTypes(this, Collections.singletonList(ApplicationEvent.class));
    }

  }

  /**
   * One input map entry of a component: the key stroke, the input map key it maps to, and the
   * action looked up under that key.
   */
  private static class KeyBinding {

    final JComponent component;

    final KeyStroke keyStroke;

    final Object key;

    /**
     * Not final, as it stays null when the component has no action map or the map has no entry for
     * the key.
     */
    Action action;

    KeyBinding(final JComponent component, final KeyStroke keyStroke, final Object key) {
      this.component = component;
      this.keyStroke = keyStroke;
      this.key = key;
      if(component.getActionMap() != null) {
        this.action = component.getActionMap().get(key);
      }
    }

  }

}
