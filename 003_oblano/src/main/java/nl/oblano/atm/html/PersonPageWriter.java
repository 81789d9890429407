/*
 * Writes one HTML page per person into the export's persons folder, filling a page template that
 * is rendered once per run. writePersonPages walks the given persons in order, stops early when
 * cancel() has set the shared flag, and reports progress in whole percent. For each person,
 * writePersonPage builds a table of rows: life events, facts, witnesses, parents, each partner
 * family with its children, and notes. It then adds an optional portrait block and an ancestors
 * button and substitutes them into the template. Row helpers return null or an empty string to
 * leave a row out, and the report options held by the main window decide which rows are shown.
 */
package nl.oblano.atm.html;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.Association;
import nl.oblano.atm.data.genealogy.Baptism;
import nl.oblano.atm.data.genealogy.Birth;
import nl.oblano.atm.data.genealogy.Burial;
import nl.oblano.atm.data.genealogy.DateInfo;
import nl.oblano.atm.data.genealogy.Death;
import nl.oblano.atm.data.genealogy.Divorce;
import nl.oblano.atm.data.genealogy.Fact;
import nl.oblano.atm.data.genealogy.Family;
import nl.oblano.atm.data.genealogy.LifeEvent;
import nl.oblano.atm.data.genealogy.MarriageLicense;
import nl.oblano.atm.data.genealogy.NoteType;
import nl.oblano.atm.data.genealogy.Period;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.Portrait;
import nl.oblano.atm.data.genealogy.Quality;
import nl.oblano.atm.data.genealogy.Record;
import nl.oblano.atm.data.genealogy.Relationship;
import nl.oblano.atm.data.genealogy.Sex;
import nl.oblano.atm.data.general.Age;
import nl.oblano.atm.data.general.DateFormat;
import nl.oblano.atm.data.general.MaterialState;
import nl.oblano.atm.data.general.OutputFormat;
import nl.oblano.atm.data.general.PageType;
import nl.oblano.atm.kinship.AgeText;
import nl.oblano.atm.kinship.AssociationSorter;
import nl.oblano.atm.kinship.DateFormatter;
import nl.oblano.atm.kinship.ExportFolders;
import nl.oblano.atm.kinship.HtmlTags;
import nl.oblano.atm.text.EventTexts;
import nl.oblano.atm.text.TextManager;
import nl.oblano.common.AppException;
import nl.oblano.common.Locales;
import nl.oblano.common.ProgressReporter;
import nl.oblano.common.Task;
import nl.oblano.text.Messages;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * As a ProgressReporter it is driven through initProgress, updateProgress and finishProgress in
 * writePersonPages, and as a Task its cancel() only raises a flag that the write loop polls
 * between pages.
 */
public final class PersonPageWriter extends ProgressReporter implements Task {

  private static final Logger logger = LoggerFactory.getLogger(PersonPageWriter.class);
  /**
   * Together with deathEvent, this is used only as a type marker for eventLabelForSex, so the
   * birth and death labels can be chosen even when the person has no such event.
   */
  private static final Birth birthEvent = new Birth();
  private static final Death deathEvent = new Death();
  private static final String newline = HtmlTags.NL;
  /**
   * {IMAGE} occurs twice, and String.replace substitutes every occurrence; indent(3) prefixes each
   * line with three spaces and ends the block with a line terminator.
   */
  private static final String portraitTemplate =
          """
          <a href="{IMAGE}" data-lightbox="image" data-title="{DATA_TITLE}">
          <img src="{IMAGE}" title="{IMAGE_TITLE}">
          </a>""".indent(3);
  /**
   * Empty spacer row that separates groups: before the parents, before each partner family and
   * before each note row.
   */
  private static final String dummyRow =
          "   <tr><td class=\"dummy\"></td></tr>" + newline;

  private final MainWindow context;
  private final PersonTooltip personLinker;
  private final ExportFolders pageDirs;
  /**
   * Volatile so that a cancel() made on another thread is seen by the loop in writePersonPages.
   */
  private volatile boolean cancelled;

  public PersonPageWriter(final MainWindow context) {
    super();
    this.context = context;
    // Both helpers are fetched once here and reused for every page this writer produces.
    this.personLinker = context.getFamilyTreeController().getPersonTooltip();
    this.pageDirs = context.getFamilyTreeController().getExportFolders();
  }

  @Override
  public void cancel() {
    this.cancelled = true;
  }

  public int writePersonPages(final List<Person> persons, final boolean includeTreeChart)
          throws AppException {
    // Reset at the start so that a cancel from an earlier run does not stop this one.
    this.cancelled = false;
    // The template is rendered once against a file in the persons folder; every page is written to
    // that same folder, so one rendering serves all of them.
    final File dummyFile = new File(this.pageDirs.getPersonsFolder(), "Dummy.html");
    final String pageTemplate = this.context.getFamilyTreeController().getPageBuilder().renderPage(
            PageType.PERSON, dummyFile);
    this.initProgress(0, 100);
    int pageCount = 0;
    int writtenCount = 0;
    // Starts at -1 so the first computed percentage always differs and triggers an update.
    int percentCompleted = -1;
    for(final Person person: persons) {
      if(this.cancelled) {
        break;
      }
      writePersonPage(person, pageTemplate, includeTreeChart);
      pageCount++;
      writtenCount++;
      // Integer division, so with 3 persons this yields 33, 66 and 100; persons.size() cannot be
      // zero inside the loop.
      final int newPercent = writtenCount * 100 / persons.size();
      if(percentCompleted != newPercent) {
        percentCompleted = newPercent;
        this.updateProgress(
                percentCompleted,
                Messages.translate("Progress|PersonPages", percentCompleted));
      }
    }
    this.finishProgress();
    // A cancelled run leaves the pages written so far on disk.
    if(this.cancelled) {
      logger.info(Messages.translate("Info|CreatingPersonPagesCancelled"));
    }
    if(writtenCount > 0) {
      logger.info(Messages.translate("Info|NumberOfPersonPagesCreated", pageCount));
    }
    // Less than persons.size() when the run was cancelled.
    return writtenCount;
  }

  @Override
  public String toString() {
    return this.getClass().getSimpleName();
  }

  private void writePersonPage(final Person person, final String template,
          final boolean includeTreeChart) throws AppException {

    // The same file name is reused by ancestorsButton to link to the chart page in the Ancestors
    // folder.
    final File pageFile = new File(pageDirs.getPersonsFolder(), ReportHelper.personFileName(person));

    final StringBuilder content = new StringBuilder();

    content.append("   ").append(HtmlTags.divOpen("person")).append(newline);

    content.append("   ").append(HtmlTags.TABLE_OPEN);
    Sex sex = person.getSex();
    // Sex-specific labels only when the text locale matches the application locale
    if(!TextManager.getLocale().equals(Locales.getLocale())) {
      sex = null;
    }
    // The birth row is written even when there is no birth event, because recordEventText then
    // returns null and tableRow renders it as an empty cell; the death row behaves the same way.
    content.append(tableRow(
            eventLabelForSex(sex, birthEvent),
            recordEventText(person, Birth.class)));
    final String baptismText = recordEventText(person, Baptism.class);
    if(baptismText != null) {
      // The person's own baptism instance is passed here, while birth and death use the static
      // markers; only the event's class matters for this label.
      content.append(tableRow(
              eventLabelForSex(sex, person.getBaptism()),
              baptismText));
    }
    content.append(tableRow(
            eventLabelForSex(sex, deathEvent),
            recordEventText(person, Death.class)));
    // The cause of death is inserted into the cell exactly as stored, with no formatting applied.
    if(isReportOptionOn("Report.PersonPage.Show.CauseOfDeath")) {
      if(person.getDeath() != null && person.getDeath().getCauseOfDeath() != null) {
        content.append(tableRow(
                TextManager.format("Label|CauseOfDeath"),
                person.getDeath().getCauseOfDeath()));
      }
    }
    final String burialText = recordEventText(person, Burial.class);
    if(burialText != null) {
      // The actual burial instance is needed here, because eventLabelForSex picks a burial or
      // cremation label from its Burial.Type.
      content.append(tableRow(
              eventLabelForSex(sex, person.getBurial()),
              burialText));
    }
    // ageText returns an empty string when no age can be given, so no row is written in that case.
    if(isReportOptionOn("Report.PersonPage.Show.Age")) {
      final String ageText = ageText(person);
      if(!ageText.isEmpty()) {
        content.append(tableRow(
                TextManager.format("Label|Age"),
                ageText));
      }
    }
    // Miscellaneous facts whose category is "<Note>" (case-insensitive) are held back here and
    // written near the end as full-width rows instead of labelled rows.
    final List<Fact> noteList = new ArrayList<>();
    // Fact rows follow the enum's declaration order.
    for(final Fact.Type factType: Fact.Type.class.getEnumConstants()) {
      if(isFactShown(factType)) {
        final List<Fact> factList = person.getFacts(factType);
        if(!factList.isEmpty()) {
          if(factType == Fact.Type.MISCELLANEOUS) {
            // Each distinct category becomes its own row, in order of first appearance, with the
            // category text itself used as the label.
            for(final String category: categories(factList)) {
              final List<Fact> categoryList = factsInCategory(factList, category);
              if(category.equalsIgnoreCase("<Note>")) {
                noteList.addAll(categoryList);
                continue;
              }
              content.append(factRows(category, factLines(categoryList)));
            }
          } else {
            content.append(factRows(factLabel(factType), factLines(factList)));
          }
        }
      }
    }
    if(isReportOptionOn("Report.PersonPage.Show.Witnesses")) {
      // Lists the associations in which this person is the active party; visibleAssociations
      // removes those whose passive person is not public unless private people are shown.
      final String witnessText =
              AssociationText.buildActiveList(visibleAssociations(person), personLinker);
      if(!witnessText.isEmpty()) {
        content.append(tableRow(
                TextManager.format("Label|WitnessAt"),
                witnessText));
      }
    }
    // The father and mother rows are always written and are left empty when that parent is
    // unknown.
    content.append(dummyRow);

    {
      final String personText;
      if(person.getFather() != null) {
        personText = personLinker.toTooltip(person.getFather())
                + qualityText(person.getParentQuality(person.getFather()));
      } else {
        personText = "";
      }
      content.append(tableRow(
              TextManager.format("Label|Father"),
              personText));
    }
    {
      final String personText;
      if(person.getMother() != null) {
        personText = personLinker.toTooltip(person.getMother())
                + qualityText(person.getParentQuality(person.getMother()));
      } else {
        personText = "";
      }
      content.append(tableRow(
              TextManager.format("Label|Mother"),
              personText));
    }

    for(final Family family: person.getPartnerFamilies()) {

      // A redundant family is logged and skipped whole, so neither its partner row nor its
      // children appear.
      if(family.isRedundant()) {
        logger.error(
                "Redundant family encountered for " + EventTexts.describeEntity(person));
        continue;
      }

      // Such a family is only logged; it is still rendered below.
      if(family.getPartners().size() < 1 && family.hasLifeEvent()) {
        logger.error("Invalid family (with life event but without partner) encountered for " +
                EventTexts.describeEntity(person));
      }

      content.append(dummyRow);

      // The partner is null when the family has no other partner, which gives the "NN" row below.
      final Person partner = family.getPartnerOf(person);

      if(partner != null) {

        final String partnerText = qualityText(family.getQualityPartner());
        content.append(tableRow(
                TextManager.format("Label|Partner"),
                personLinker.toTooltip(partner) + partnerText));

        if(family.hasLifeEvent()) {
          // The partner's name is shown in every case, but the family's event details appear only
          // for a public partner or when private people are shown.
          if(partner.isPublic() || isReportOptionOn("Report.General.Show.PrivatePeople")) {

            final String relationshipText = recordEventText(family, Relationship.class);
            if(relationshipText != null) {
              content.append(tableRow(
                      relationshipLabel(family.getRelationship().getType()),
                      relationshipText));
            }

            final String licenseText = recordEventText(family, MarriageLicense.class);
            if(licenseText != null) {
              content.append(tableRow(
                      TextManager.format("Label|Event|MarriageLicense"),
                      licenseText));
            }

            final String divorceText = recordEventText(family, Divorce.class);
            if(divorceText != null) {
              content.append(tableRow(
                      TextManager.format("Label|Event|Divorce"),
                      divorceText));
            }
          }
        } else {
          content.append(tableRow(
                  TextManager.format("Label|Event|Relationship"),
                  TextManager.format("Text|NoRelationship")));
        }
      } else {
        // Partner unknown
        content.append(tableRow(
                TextManager.format("Label|Partner"),
                "NN"));
      }

      // One children row per family; childrenList marks each child's quality relative to this
      // person.
      if(family.hasChildren()) {
        content.append(tableRow(
                TextManager.format("Label|Children"),
                childrenList(person, family)));
      }
    }

    // Every note row is preceded by a spacer; tableRow with a null description makes the note span
    // both columns.
    if(isReportOptionOn("Report.PersonPage.Show.NoteForPerson")) {
      final String noteText = HtmlTags.personNote(person, NoteType.PERSON, "   ");
      if(noteText != null) {
        content.append(dummyRow);
        content.append(tableRow(null, noteText));
      }
    }

    if(isReportOptionOn("Report.PersonPage.Show.NoteForBirth")) {
      final String noteText = HtmlTags.personNote(person, NoteType.BIRTH, "   ");
      if(noteText != null) {
        content.append(dummyRow);
        content.append(tableRow(null, noteText));
      }
    }

    if(isReportOptionOn("Report.PersonPage.Show.NoteForDeath")) {
      final String noteText = HtmlTags.personNote(person, NoteType.DEATH, "   ");
      if(noteText != null) {
        content.append(dummyRow);
        content.append(tableRow(null, noteText));
      }
    }

    if(isReportOptionOn("Report.PersonPage.Show.NoteForRelationship")) {
      // Unlike the partner loop above, this loop does not skip redundant families.
      for(final Family family: person.getPartnerFamilies()) {
        final String noteText = HtmlTags.familyNote(person, family, "   ");
        if(noteText != null) {
          content.append(dummyRow);
          content.append(tableRow(null, noteText));
        }
      }
    }

    // periodOnLeft false puts a note's period on its own line above the note text.
    for(final Fact fact: noteList) {
      content.append(dummyRow);
      content.append(tableRow(null, factText(fact, false)));
    }

    content.append("   ").append(HtmlTags.TABLE_CLOSE);

    // The portrait block goes after the table but still inside the person div, and only when at
    // least one portrait is usable.
    if(isReportOptionOn("Report.PersonPage.Show.Portraits")) {
      final String portraitBlock = portraitBlock(person, pageFile);
      if(portraitBlock != null) {
        content.append(newline);
        content.append(portraitBlock);
      }
    }

    content.append("   ").append(HtmlTags.DIV_CLOSE);

    String ancestorsButton = "";
    // The button is added only when charts are requested and the person has a grandparent.
    if(includeTreeChart && ReportHelper.hasGrandparent(person)) {
      ancestorsButton = ancestorsButton(person);
    }

    // Each placeholder is replaced at every occurrence in the shared template; the template string
    // itself is not changed, so the next page starts from the same text.
    ReportHelper.writeText(pageFile, template
            .replace("{TITLE}", HtmlTags.personName(person, true))
            .replace("{ICON}", sexIcon(person.getSex()))
            .replace("{CHART}", ancestorsButton)
            .replace(PageBuilder.contentPlaceholder, content.toString()));
  }

  /**
   * The link is relative to the persons folder and points into the sibling Ancestors folder, using
   * the same file name as this person's page.
   */
  private String ancestorsButton(final Person person) {
    return """
           <span class="chart-button"><a href="../Ancestors/{HTML}">{NAME}</a></span>
           """
            .replace("{HTML}", ReportHelper.personFileName(person))
            .replace("{NAME}", TextManager.format("Button|Ancestors"));
  }

  /**
   * Only materials in the NORMAL state are shown. Paths are made relative to the page's folder.
   * The lightbox caption breaks lines with <br>, and the hover title uses &#10;. With no usable
   * portrait the method returns null, so no empty div is written.
   */
  private String portraitBlock(final Person person, final File personFile) {
    final StringBuilder blockContent = new StringBuilder();
    // Tracks whether any portrait was written, both to put a newline between entries and to return
    // null when none were.
    boolean done = false;
    blockContent.append("   ").append(HtmlTags.divOpen("portrait-block")).append(newline);
    for(final Portrait portrait: person.getPortraits()) {
      if(pageDirs.getMaterialState(portrait.getMaterial()) != MaterialState.NORMAL) {
        continue;
      }
      final File portraitFile = pageDirs.getMediaFile(portrait.getMaterial());
      // Path.relativize computes the route from the page's folder, e.g. a page in export/Persons
      // and an image at export/Media/a.jpg give ../Media/a.jpg; toString uses the platform's
      // separator.
      final String relative =
              personFile.getParentFile().toPath().relativize(portraitFile.toPath()).toString();
      final String portraitPage = portraitTemplate
              .replace("{IMAGE}", relative)
              .replace("{DATA_TITLE}", HtmlTags.portraitTitle(portrait, "<br>"))
              .replace("{IMAGE_TITLE}", HtmlTags.portraitTitle(portrait, "&#10;"));
      if(done) {
        blockContent.append(newline);
      }
      blockContent.append(portraitPage);
      done = true;
    }
    if(!done) {
      return null;
    }
    blockContent.append("   ").append(HtmlTags.DIV_CLOSE);
    return blockContent.toString();
  }

  /**
   * Serves both persons and families as Records. A null return means no event or an empty one,
   * which callers use to drop the row or, for birth and death, to leave the cell blank.
   */
  private String recordEventText(final Record record,
          final Class<? extends LifeEvent> eventClass) {
    final LifeEvent lifeEvent = record.getLifeEvent(eventClass);
    if(lifeEvent == null || lifeEvent.isEmpty()) {
      return null;
    }
    String lifeEventText = lifeEventText(lifeEvent);
    if(isReportOptionOn("Report.PersonPage.Show.Witnesses")) {
      // The passive associations for this event's class, sorted and filtered for privacy, are
      // appended under a Witnesses heading after a blank line.
      final List<Association> associations = passiveAssociations(record, lifeEvent);
      if(!associations.isEmpty()) {
        lifeEventText += HtmlTags.BR + "   <br>" +
                TextManager.format("Text|Witnesses") + HtmlTags.BR;
        lifeEventText += AssociationText.buildPassiveList(associations, personLinker);
      }
    }
    return lifeEventText;
  }

  private String lifeEventText(final LifeEvent lifeEvent) {
    // With the maps option on, eventDetail may include a maps link for the place.
    String eventText = HtmlTags.eventDetail(
            lifeEvent, OutputFormat.REPORT_TEXT, isReportOptionOn("Report.PersonPage.Show.GoogleMaps"));
    // For a stillbirth with no other details, the stillborn text becomes the whole event text;
    // otherwise it is appended in parentheses.
    if(lifeEvent instanceof Birth && ((Birth)lifeEvent).isStillborn()) {
      if(eventText.isEmpty()) {
        eventText = TextManager.format("Text|Stillborn");
      } else {
        eventText = eventText + " (" + TextManager.format("Text|Stillborn") + ")";
      }
    }
    if(lifeEvent.hasSource()) {
      final String link =
              HtmlTags.sourceLink(
                      lifeEvent.getSource(), isReportOptionOn("Report.PersonPage.Show.SourcesWithMaterial"));
      // sourceLink may return null, in which case nothing is appended.
      if(link != null) {
        eventText = eventText + " " + link;
      }
    }
    return eventText;
  }

  private List<String> factLines(final List<Fact> factList) {
    final List<String> linesList = new ArrayList<>();
    // Facts that produce no text (factText returns null) are dropped, so the list can be shorter
    // than factList.
    for(final Fact fact: factList) {
      final String text = factText(fact, true);
      if(text != null) {
        linesList.add(text);
      }
    }
    return linesList;
  }

  /**
   * Non-miscellaneous facts use their data on one line, plus a map pin for addresses.
   * Miscellaneous facts use their note paragraphs, which are block content. For example,
   * OCCUPATION data "baker" with a DATE period and a source gives "<date> baker <source link>"
   * when periodOnLeft is true.
   */
  private String factText(final Fact fact, final boolean periodOnLeft) {
    String factText = "";
    final Fact.Type type = fact.getType();
    final boolean linesIntoText = type != Fact.Type.MISCELLANEOUS;
    if(linesIntoText) {
      if(fact.getData() != null) {
        factText = fact.getData();
      }
      if(type == Fact.Type.ADDRESS &&
              isReportOptionOn("Report.PersonPage.Show.Address.GoogleMaps")) {
        final String link = HtmlTags.placePin(fact.getAddress());
        if(link != null) {
          factText = factText + " " + link;
        }
      }
    } else {
      if(fact.getNote() != null) {
        factText = HtmlTags.noteParagraphs(fact.getNote(), "   ");
      }
    }
    if(fact.hasPeriod()) {
      if(periodOnLeft) {
        factText = periodText(fact.getPeriod()) + " " + factText;
      } else {
        // With the period on the left turned off, the period sits on its own line and the text
        // follows indented below it.
        factText = periodText(fact.getPeriod()) + HtmlTags.BR + "   " + factText;
      }
    }
    if(fact.hasSource()) {
      final String sourceText =
              HtmlTags.sourceLink(
                      fact.getSource(), isReportOptionOn("Report.PersonPage.Show.SourcesWithMaterial"));
      if(sourceText != null) {
        if(!factText.isEmpty()) {
          if(linesIntoText) {
            factText = factText + " " + sourceText;
          } else {
            // Note paragraphs are block content, so the source link goes on a new indented line
            // rather than inline.
            factText = factText + newline + "   " + sourceText;
          }
        } else {
          factText = sourceText;
        }
      }
    }
    if(factText.isEmpty()) {
      return null;
    }
    // Block text is given the three-space indent so that tableRow places it on its own lines
    // inside the cell.
    if(!linesIntoText && !factText.startsWith("   ")) {
      factText = "   " + factText;
    }
    return factText;
  }

  private List<Association> visibleAssociations(final Person person) {
    final List<Association> associations = person.getValidActiveAssociations();
    // Without the private-people option, only associations whose passive person is public are
    // kept; otherwise the list from the person is returned as is.
    if(!associations.isEmpty() && !isReportOptionOn("Report.General.Show.PrivatePeople")) {
      final List<Association> selectedAssociations = new ArrayList<>();
      for(final Association association: associations) {
        if(association.getPassivePerson().isPublic()) {
          selectedAssociations.add(association);
        }
      }
      return selectedAssociations;
    }
    return associations;
  }

  private List<Association> passiveAssociations(final Record record, final LifeEvent lifeEvent) {
    final List<Association> associations = record.getPassiveAssociations(lifeEvent.getClass());
    // Sorted before filtering, so the kept witnesses stay in sorted order.
    AssociationSorter.sort(associations);
    if(!associations.isEmpty() && !isReportOptionOn("Report.General.Show.PrivatePeople")) {
      final List<Association> selectedAssociations = new ArrayList<>();
      for(final Association association: associations) {
        // This is the mirror of visibleAssociations: here the person on the active side must be
        // public.
        if(association.getActivePerson().isPublic()) {
          selectedAssociations.add(association);
        }
      }
      return selectedAssociations;
    }
    return associations;
  }

  private boolean isFactShown(final Fact.Type factType) {
    // The switch covers every constant with no default, so adding a Fact.Type fails to compile
    // until a case is added here and in factLabel.
    return switch(factType) {
      case RELIGION -> isReportOptionOn("Report.PersonPage.Show.Religion");
      case EDUCATION -> isReportOptionOn("Report.PersonPage.Show.Education");
      case OCCUPATION -> isReportOptionOn("Report.PersonPage.Show.Occupation");
      case FUNCTION -> isReportOptionOn("Report.PersonPage.Show.Function");
      case HONOUR -> isReportOptionOn("Report.PersonPage.Show.Honour");
      case TITLE -> isReportOptionOn("Report.PersonPage.Show.Title");
      case PROPERTY -> isReportOptionOn("Report.PersonPage.Show.Property");
      case ADDRESS -> isReportOptionOn("Report.PersonPage.Show.Address");
      case MISCELLANEOUS -> isReportOptionOn("Report.PersonPage.Show.Miscellaneous");
    };
  }

  private boolean isReportOptionOn(final String optionKey) {
    // Options are read on each call rather than cached, so they are queried for every person and
    // event.
    return context.getOptions().isEnabled(optionKey);
  }

  private String childrenList(final Person person, final Family family) {
    final StringBuilder childrenList = new StringBuilder();
    childrenList.append("   ").append(HtmlTags.OL_OPEN);
    // Children appear in the family's order; each child's quality is taken relative to this person
    // as parent.
    for(final Person child: family.getChildren()) {
      final String quality = qualityText(child.getParentQuality(person));
      childrenList.append("   ").append("<li>");
      childrenList.append(personLinker.toTooltip(child)).append(quality);
      childrenList.append(HtmlTags.LI_CLOSE);
    }
    childrenList.append("   ").append(HtmlTags.OL_CLOSE);
    return childrenList.toString();
  }

  private static String qualityText(final Quality quality) {
    final String qualityString = ReportHelper.qualityLabel(quality);
    // A space is prepended only when there is a label, so an unknown quality adds nothing after
    // the name.
    if(qualityString.isEmpty()) {
      return qualityString;
    }
    return " " + qualityString;
  }

  private static String sexIcon(final Sex sex) {
    // This receives the person's real sex, not the locale-cleared value used for labels; any sex
    // other than male or female gets no icon.
    return switch(sex) {
      case MALE -> "<img class=\"info-icon\" src=\"../Style/Images/Male.png\">";
      case FEMALE -> "<img class=\"info-icon\" src=\"../Style/Images/Female.png\">";
      default -> "";
    };
  }

  /**
   * Null text becomes an empty cell. Text that starts with three spaces is treated as block
   * content: "   <p>x</p>" becomes newline + text + newline, and then three spaces are added so
   * that the closing td is indented. Text without that prefix stays inline. A null description
   * produces one data cell spanning two columns.
   */
  private static String tableRow(final String description, String text) {
    if(text == null) {
      text = "";
    } else {
      if(text.startsWith("   ")) {
        text = newline + text;
        if(!text.endsWith(newline)) {
          text = text + newline;
        }
      }
    }
    if(text.endsWith(newline)) {
      text = text + "   ";
    }
    String line = "   " + HtmlTags.TR_OPEN;
    if(description != null) {
      line += "   " + HtmlTags.tdOpen("description") + description + HtmlTags.TD_CLOSE;
      line += "   " + HtmlTags.tdOpen("data") + text + HtmlTags.TD_CLOSE;
    } else {
      line += "   " + "<td class=\"data\" colspan=\"2\">" + text + HtmlTags.TD_CLOSE;
    }
    line += "   " + HtmlTags.TR_CLOSE;
    return line;
  }

  private static String factRows(final String factLabel, final List<String> factLines) {
    if(factLines.isEmpty()) {
      return "";
    }
    final StringBuilder factText = new StringBuilder();
    // A single line stays inline. Several lines are each indented and followed by a break, and the
    // leading spaces make tableRow render them as a block. An empty list gives "" and therefore no
    // row.
    if(factLines.size() == 1) {
      factText.append(factLines.get(0));
    } else {
      for(final String line: factLines) {
        factText.append("   ").append(line).append(HtmlTags.BR);
      }
    }
    return tableRow(factLabel, factText.toString());
  }

  private static List<String> categories(final List<Fact> factList) {
    final List<String> categories = new ArrayList<>();
    for(final Fact fact: factList) {
      // Duplicates are detected with exact equals, and the first-seen order is kept.
      if(!categories.contains(fact.getCategory())) {
        categories.add(fact.getCategory());
      }
    }
    return categories;
  }

  private static List<Fact> factsInCategory(final List<Fact> factList, final String category) {
    final List<Fact> facts = new ArrayList<>();
    for(final Fact fact: factList) {
      if(fact.getCategory().equals(category)) {
        facts.add(fact);
      }
    }
    return facts;
  }

  private static String periodText(final Period period) {
    String periodText = "";
    // A period type not listed here leaves the text empty; RANGE gives "start - end".
    switch(period.getType()) {
      case DATE:
        periodText = dateText(period.getDate());
        break;
      case START:
        periodText = TextManager.format("Date|From", dateText(period.getStart()));
        break;
      case END:
        periodText = TextManager.format("Date|Until", dateText(period.getEnd()));
        break;
      case RANGE:
        periodText = dateText(period.getStart()) + " - ";
        periodText += dateText(period.getEnd());
        break;
    }
    return periodText;
  }

  private static String dateText(final DateInfo dateInfo) {
    return DateFormatter.format(
            dateInfo, OutputFormat.HTML_SIGN, DateFormat.getReportFormat(), TextManager.getLocale());
  }

  private static String ageText(final Person person) {
    // For a deceased person the age is fixed and formatted here.
    if(person.isDeceased()) {
      return AgeText.formatAge(person, OutputFormat.HTML_SIGN).toString();
    }
    final DateInfo dateInfo = person.getStartDateInfo();
    // A living person needs a valid start date, and a computed span above 110 years also gives no
    // age.
    if(dateInfo == null || !dateInfo.getDate().isValid()) {
      return "";
    }
    final Age age = AgeText.getAgeSpan(person);
    if(age == null || age.getYears() > 110) {
      return "";
    }
    // A birth before the given date means an older person, hence "&gt;". A birth after it means a
    // younger one, hence "&lt;".
    final String prefix = switch(dateInfo.getPrefix()) {
      case ABOUT -> "&plusmn;";
      case BEFORE -> "&gt;";
      case AFTER -> "&lt;";
      default -> "";
    };
    int day = dateInfo.getDate().getDay();
    // A -1 day or month is sent as 0; a known month is passed one higher than stored, e.g. stored
    // 4 becomes 5, which keeps 0 free for unknown.
    if(day == -1) {
      day = 0;
    }
    int month = dateInfo.getDate().getMonth();
    if(month == -1) {
      month = 0;
    } else {
      month++;
    }
    // The age of a living person is calculated in the browser
    return """
           <script>document.write(calculateAge({PREFIX}, {DAY}, {MONTH}, {YEAR}, {TEXTS}))</script>"""
            .replace("{PREFIX}", "\"" + prefix + "\"")
            .replace("{DAY}", String.valueOf(day))
            .replace("{MONTH}", String.valueOf(month))
            .replace("{YEAR}", String.valueOf(dateInfo.getDate().getYear()))
            .replace("{TEXTS}", ageUnitNames());
  }

  /**
   * Each unit text is formatted with an empty argument and trimmed to leave just the unit word,
   * then all four are quoted and joined. The final ", " is cut off, giving "\"a\", \"b\", \"c\",
   * \"d\"" in day, days, month, months order.
   */
  private static String ageUnitNames() {
    final String[] labels = new String[] {
            TextManager.format("Text|AgeInDay", "").trim(),
            TextManager.format("Text|AgeInDays", "").trim(),
            TextManager.format("Text|AgeInMonth", "").trim(),
            TextManager.format("Text|AgeInMonths", "").trim()
    };
    String labelString = "";
    for(final String label: labels) {
      labelString += "\"" + label + "\", ";
    }
    return labelString.substring(0, labelString.length() - 2);
  }

  /**
   * Returns null for any other event type.
   */
  private static String eventLabelForSex(final Sex sex, final LifeEvent lifeEvent) {
    if(lifeEvent instanceof Birth) {
      return TextManager.formatForSex(sex, "Label|Event|Birth");
    }
    if(lifeEvent instanceof Baptism) {
      return TextManager.formatForSex(sex, "Label|Event|Baptism");
    }
    if(lifeEvent instanceof Death) {
      return TextManager.formatForSex(sex, "Label|Event|Death");
    }
    if(lifeEvent instanceof Burial) {
      // Any burial type other than BURIAL is labelled as a cremation.
      if(((Burial)lifeEvent).getType().equals(Burial.Type.BURIAL)) {
        return TextManager.formatForSex(sex, "Label|Event|Burial");
      }
      return TextManager.formatForSex(sex, "Label|Event|Cremation");
    }
    return null;
  }

  private static String relationshipLabel(final Relationship.Type relationshipType) {
    return switch(relationshipType) {
      // Religious and civil marriages share the marriage label; any other type falls back to the
      // generic relationship label.
      case MARRIAGE, RELIGIOUS -> TextManager.format("Label|Event|Marriage");
      case PARTNERSHIP -> TextManager.format("Label|Event|Partnership");
      default -> TextManager.format("Label|Event|Relationship");
    };
  }

  private static String factLabel(final Fact.Type factType) {
    return switch(factType) {
      case RELIGION -> TextManager.format("Label|Fact|Religion");
      case EDUCATION -> TextManager.format("Label|Fact|Education");
      case OCCUPATION -> TextManager.format("Label|Fact|Occupation");
      case FUNCTION -> TextManager.format("Label|Fact|Function");
      case HONOUR -> TextManager.format("Label|Fact|Honour");
      case TITLE -> TextManager.format("Label|Fact|Title");
      case PROPERTY -> TextManager.format("Label|Fact|Property");
      case ADDRESS -> TextManager.format("Label|Fact|Address");
      // Miscellaneous facts never use this label, because writePersonPage labels them by their
      // category instead.
      case MISCELLANEOUS -> null;
    };
  }

}
