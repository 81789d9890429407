/*
 * Finds material files referenced by genealogy records that are not in a normal state, and
 * material files on disk that no record uses. checkLinks runs one or both scans: the portraits of
 * each person, and the source material attached to the events of persons and families. Each scan
 * adds a row for every referenced file whose state is not normal, and collects the referenced
 * files that are not missing. For a full check, all files in the source folders and the pictures
 * folder are listed, and the used files are subtracted. What remains is reported as unused, or as
 * a legacy scan page. onCancel sets a flag that every phase polls, and checkLinks then returns
 * null; results go into one table that is reused across runs.
 */
package nl.oblano.atm.material;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import nl.oblano.atm.MainWindow;
import nl.oblano.atm.check.tabs.MaterialLinkCheckPopupFactory;
import nl.oblano.atm.data.general.ActionType;
import nl.oblano.atm.data.general.LinkData;
import nl.oblano.atm.data.general.NullPerson;
import nl.oblano.atm.data.genealogy.Family;
import nl.oblano.atm.data.genealogy.FamilyTree;
import nl.oblano.atm.data.genealogy.GenealogyEntity;
import nl.oblano.atm.data.genealogy.MediaPath;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.Portrait;
import nl.oblano.atm.data.genealogy.Source;
import nl.oblano.atm.data.genealogy.Sourced;
import nl.oblano.atm.facts.model.ColumnKey;
import nl.oblano.atm.facts.model.PersonRow;
import nl.oblano.atm.filter.FamilyTreeFolders;
import nl.oblano.atm.filter.GenealogyUtil;
import nl.oblano.atm.text.Labels;
import nl.oblano.io.FileUtils;
import nl.oblano.messages.EnumLabel;
import nl.oblano.messages.Literals;
import nl.oblano.messages.Messages;
import nl.oblano.util.CancelListener;
import nl.oblano.util.ProgressNotifier;

/**
 * This class searches for missing links between genealogy data and material.
 */
public final class LinkChecker extends ProgressNotifier implements CancelListener {

    /**
     * Shared placeholder person for orphan rows, since an unused file belongs to no person.
     */
    private static final Person emptyPerson = new NullPerson();

    private final MainWindow application;
    private final FamilyTreeFolders materialFiles;

    private MaterialLinkCheckPopupFactory resultTable;
    /**
     * Volatile so that a cancel requested from another thread is seen by the scanning loops
     * without further synchronisation.
     */
    private volatile boolean cancelled;

    public LinkChecker(final MainWindow application) {
        this.application = application;
        materialFiles = application.getFileHandler().getFolders();
    }

    @Override
    public void onCancel() {
        cancelled = true;
    }

    /**
     * Checks the family tree currently loaded in the application.
     */
    public MaterialLinkCheckPopupFactory checkLinks(final MaterialCheck check) {
        return checkLinks(check, application.getGenealogyData());
    }

    /**
     * The cancel flag is reset at the start, so a cancel requested before this call has no effect.
     * A cancel during any phase makes the method return null, and the previous table rows are left
     * untouched.
     */
    public MaterialLinkCheckPopupFactory checkLinks(final MaterialCheck check, final FamilyTree genealogyData) {
        cancelled = false;
        // The table is built once and then reused. The indexes map column keys to positions in the
        // order the columns are added: Id is 0, Name 1, Field 2, File 3 and Result 4.
        if (resultTable == null) {
            resultTable = new MaterialLinkCheckPopupFactory();
            resultTable.setDialogTitle(Literals.literal("Title|LinkCheck"));
            resultTable.setHelpTopic(ActionType.LINK_CHECKING);
            resultTable.addColumn("Header|Id", Integer.class);
            resultTable.addColumn("Header|Name");
            resultTable.addColumn("Header|Field");
            resultTable.addColumn("Header|File");
            resultTable.addColumn("Header|Result");
            resultTable.getColumnIndexes().put(ColumnKey.EVENT_INFO, 2);
            resultTable.getColumnIndexes().put(ColumnKey.MATERIAL, 3);
            resultTable.getColumnIndexes().put(ColumnKey.STATE, 4);
        }
        CheckResult portraitsResult = null;
        CheckResult eventsResult = null;
        // The orphan search only runs for ALL_MATERIAL, which also runs both scans, so both
        // used-file sets are available when it is reached.
        final boolean orphans = check == MaterialCheck.ALL_MATERIAL;
        if (check == MaterialCheck.PORTRAIT || check == MaterialCheck.ALL_MATERIAL) {
            portraitsResult = checkPortraits(genealogyData);
        }
        if (cancelled) {
            return null;
        }
        if (check == MaterialCheck.EVENT_MATERIAL || check == MaterialCheck.ALL_MATERIAL) {
            eventsResult = checkEvents(genealogyData);
        }
        if (cancelled) {
            return null;
        }
        final List<PersonRow> orphanFiles;
        if (orphans) {
            orphanFiles = findOrphanedMaterials(genealogyData, portraitsResult.files, eventsResult.files);
        } else {
            orphanFiles = Collections.emptyList();
        }
        if (cancelled) {
            return null;
        }
        // Old rows are replaced rather than appended to. The new order is portrait problems, then
        // event problems, then orphan files.
        resultTable.clearRows();
        if (portraitsResult != null) {
            resultTable.addRows(portraitsResult.materials);
        }
        if (eventsResult != null) {
            resultTable.addRows(eventsResult.materials);
        }
        resultTable.addRows(orphanFiles);
        fireStatus(100, Messages.getText("Progress|CheckingLinks", 100));

        return resultTable;
    }

    private CheckResult checkPortraits(final FamilyTree genealogyData) {
        fireProgress(0, 100);
        int done = 0;
        final int start = 0;
        final int range = 75;
        int lastPercentage = -1;
        final List<PersonRow> materials = new ArrayList<>();
        final TreeSet<File> files = new TreeSet<>();
        final List<Person> persons = genealogyData.getPersons();
        for (final Person person : persons) {
            if (cancelled) {
                break;
            }
            for (final Portrait portrait: person.getPortraits()) {
                final MaterialState materialState = materialFiles.getMaterialState(portrait.getMaterial());
                // A file that exists counts as used even when its state is otherwise abnormal, so
                // it is not reported a second time as an orphan.
                if (materialState != MaterialState.MISSING) {
                    files.add(materialFiles.getMediaFile(portrait.getMaterial()));
                }
                // Every portrait whose state is not normal yields an error row whose link data
                // points back to the portrait.
                if (materialState != MaterialState.NORMAL) {
                    final PersonRow materialRow = new PersonRow(
                            person,
                            new MaterialEntry(person, portrait),
                            portrait.getMaterial(),
                            new EnumLabel<>(materialState));
                    materialRow.setError(true);
                    materialRow.setLinkData(new LinkData(portrait));
                    materials.add(materialRow);
                }
            }
            done++;
            // Scales progress into 0..75 and truncates it. For example, with 4 persons, after the
            // third person 0 + 3 * 75 / 4 = 56.25 becomes 56. The double division keeps the
            // fraction until the final cast. An empty person list never reaches this line.
            final int percentage = (int)(start + done * (double)range / persons.size());
            // Status is only sent when the whole percentage changes, which limits the number of
            // events however many persons there are.
            if (lastPercentage != percentage) {
                lastPercentage = percentage;
                fireStatus(percentage, Messages.getText("Progress|CheckingLinks", percentage));
            }
        }
        // A cancelled scan yields null instead of partial results; checkLinks tests the flag
        // before it uses the result.
        if (cancelled) {
            return null;
        }
        return new CheckResult(materials, files);
    }

    /**
     * Works like checkPortraits, but walks each material file of each source of each record link.
     * Progress is counted per record link rather than per file.
     */
    private CheckResult checkEvents(final FamilyTree genealogyData) {
        fireProgress(0, 100);
        int done = 0;
        final int start = 0;
        final int range = 75;
        int lastPercentage = -1;
        final List<PersonRow> materials = new ArrayList<>();
        final TreeSet<File> files = new TreeSet<>();
        final List<RecordLink> links = collectRecords(genealogyData);
        for (final RecordLink link : links) {
            if (cancelled) {
                break;
            }
            for (final Sourced event: link.getSources()) {
                for (final MediaPath mediaPath : event.getSource().getSourceMaterial().getFiles()) {
                    final MaterialState materialState = materialFiles.getMaterialState(mediaPath);
                    if (materialState != MaterialState.MISSING) {
                        files.add(materialFiles.getMediaFile(mediaPath));
                    }
                    if (materialState != MaterialState.NORMAL) {
                        final PersonRow materialRow = new PersonRow(
                                link.getPerson(),
                                new MaterialEntry(link.getSubject(), event),
                                mediaPath,
                                new EnumLabel<>(materialState));
                        materialRow.setError(true);
                        // The link data comes from the record link's event details, so the row
                        // points at the event that cites the file.
                        materialRow.setLinkData(link.getEventDetails(event));
                        materials.add(materialRow);
                    }
                }
            }
            done++;
            final int percentage = (int)(start + done * (double)range / links.size());
            if (lastPercentage != percentage) {
                lastPercentage = percentage;
                fireStatus(percentage, Messages.getText("Progress|CheckingLinks", percentage));
            }
        }
        if (cancelled) {
            return null;
        }
        return new CheckResult(materials, files);
    }

    /**
     * Persons come first, then families. Entities without material sources are dropped, so the
     * progress count in checkEvents covers only entities that have something to check.
     */
    private static List<RecordLink> collectRecords(final FamilyTree genealogyData) {
        final List<RecordLink> links = new ArrayList<>();
        for (final Person person : genealogyData.getPersons()) {
            final RecordLink link = new RecordLink(person);
            if (!link.hasNoSources()) {
                links.add(link);
            }
        }
        for (final Family family : genealogyData.getFamilies()) {
            final RecordLink link = new RecordLink(family);
            if (!link.hasNoSources()) {
                links.add(link);
            }
        }
        return links;
    }

    private List<PersonRow> findOrphanedMaterials(final FamilyTree genealogyData,
            final TreeSet<File> usedPortraits, final TreeSet<File> usedRecords) {
        final TreeSet<File> orphanCandidates = listMaterialFiles();
        if (cancelled) {
            return Collections.emptyList();
        }
        // After both subtractions, the candidates are the files on disk that no portrait or event
        // material referenced.
        orphanCandidates.removeAll(usedPortraits);
        orphanCandidates.removeAll(usedRecords);
        // collect the legacy scan page of each source record
        final Set<String> legacyScans = new TreeSet<>();
        // Legacy scan pages are stored as relative path strings, so they can be matched against
        // the relative paths of the orphan files below.
        for (final Sourced event : GenealogyUtil.getAllEvents(genealogyData)) {
            if (event.hasMaterial()) {
                if (event.getSource().getSourceMaterial().getSourceRecord() != null) {
                    final MediaPath firstScan = event.getSource().getSourceMaterial().getSourceRecord().getLegacyScanPage();
                    if (firstScan != null) {
                        legacyScans.add(firstScan.getPath());
                    }
                }
            }
        }
        final List<PersonRow> orphans = new ArrayList<>();
        for (final File orphan : orphanCandidates) {
            PersonRow row;
            // The relative path serves both as the displayed file name and as the key for the
            // legacy scan lookup.
            final String relativePath = materialFiles.toRelativePath(orphan);
            if (legacyScans.contains(relativePath)) {
                // the legacy scan page of a source record is reported as a warning instead of an unused file
                row = new PersonRow(emptyPerson, "", relativePath, Labels.legacyScanPage);
                row.setWarning(true);
            } else {
                row = new PersonRow(emptyPerson, "", relativePath, Labels.fileUnused);
            }
            orphans.add(row);
        }
        return orphans;
    }

    private TreeSet<File> listMaterialFiles() {
        // The folder list is copied into a new list, so adding the pictures folder does not change
        // the repository's own list.
        final List<File> sourceFolders = new ArrayList(materialFiles.getSourceFolders());
        sourceFolders.add(materialFiles.getPicturesFolder());
        int done = 0;
        final int start = 0;
        final int range = 25;
        int lastPercentage = -1;
        final TreeSet<File> files = new TreeSet<>();
        for (final File folder : sourceFolders) {
            if (cancelled) {
                // Returns null on cancel; findOrphanedMaterials checks the flag right after this
                // call, before it uses the set.
                return null;
            }
            final List<File> filesInFolder = FileUtils.listFiles(folder);
            files.addAll(filesInFolder);
            done++;
            // Progress runs over 0..25, one step per folder. With 3 folders, the status goes 8, 16
            // and then 25.
            final int percentage = (int)(start + done * (double)range / sourceFolders.size());
            if (lastPercentage != percentage) {
                lastPercentage = percentage;
                fireStatus(percentage, Messages.getText("Progress|CheckingLinks", percentage));
            }
        }
        return files;
    }

    /**
     * Material item for a person or family, restricted to sources of the material data type.
     */
    private static class RecordLink extends MaterialItem {

        RecordLink(final GenealogyEntity member) {
            super(member, Source.DataType.MATERIAL);
        }

    }

    /**
     * Pairs the rows to report with the set of referenced files that exist, which the orphan
     * search subtracts from the files on disk.
     */
    private static class CheckResult {

        final List<PersonRow> materials;
        final TreeSet<File> files;

        CheckResult(final List<PersonRow> materials, final TreeSet<File> files) {
            this.materials = materials;
            this.files = files;
        }

    }

}
