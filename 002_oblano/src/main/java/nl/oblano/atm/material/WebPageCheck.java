/*
 * Checks every web address stored as a URL source on persons and families, and fills a table with
 * one row per source and its outcome. buildTable collects the materials, creates one UrlCheck per
 * distinct address and runs checkUrls. It then builds rows that look up the shared check by
 * address. Progress goes out through fireProgress and fireStatus. onCancel sets a flag that the
 * loops poll, and a cancelled run returns null and leaves the table's rows as they were.
 */
package nl.oblano.atm.material;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.GenealogyEntity;
import nl.oblano.atm.data.genealogy.Family;
import nl.oblano.atm.data.genealogy.FamilyTree;
import nl.oblano.atm.data.genealogy.Sourced;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.Source;
import nl.oblano.atm.facts.model.ColumnKey;
import nl.oblano.atm.facts.model.PersonRow;
import nl.oblano.atm.check.tabs.WebPagesCheckTab;
import nl.oblano.messages.Messages;
import nl.oblano.messages.Literals;
import nl.oblano.util.ProgressNotifier;
import nl.oblano.util.CancelListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class WebPageCheck extends ProgressNotifier implements CancelListener {

    private static final Logger log = LoggerFactory.getLogger(WebPageCheck.class);

    private final MainWindow app;
    private WebPagesCheckTab table;
    /**
     * Written by onCancel and read in the check loops; volatile makes a cancel from another thread
     * visible to them.
     */
    private volatile boolean cancelled;

    public WebPageCheck(final MainWindow app) {
        this.app = app;
    }

    @Override
    public void onCancel() {
        cancelled = true;
    }

    public WebPagesCheckTab buildTable() {
        // Each run starts uncancelled, so a cancel from an earlier run does not stop this one.
        this.cancelled = false;
        if (table == null) {
            table = new WebPagesCheckTab();
            table.setDialogTitle(Literals.literal("Title|WebPages"));
            table.addColumn("Header|Id", Integer.class);
            table.addColumn("Header|Name");
            table.addColumn("Header|Field");
            table.addColumn("Header|Url");
            table.addColumn("Header|Result");
            table.getColumnIndexes().put(ColumnKey.URL, 3);
        }
        final List<UrlMaterial> urlMaterials
                = WebPageCheck.collectMaterials(app.getGenealogyData());
        // Keyed by address, so a URL used by several sources is checked once. The TreeMap also
        // makes the checks run in sorted address order.
        final Map<String, UrlCheck> urlChecks = new TreeMap<>();
        for (UrlMaterial material : urlMaterials) {
            for (Sourced item : material.getSources()) {
                String path = item.getSource().getContent();
                urlChecks.put(path, new UrlCheck(path));
            }
        }
        if (cancelled) {
            return null;
        }
        checkUrls(new ArrayList<>(urlChecks.values()));
        final List<PersonRow> results = new ArrayList<>();
        for (UrlMaterial material : urlMaterials) {
            if (cancelled) {
                break;
            }
            for (Sourced item : material.getSources()) {
                String url = item.getSource().getContent();
                // Every address here was put into the map above from the same sources, so the
                // lookup finds a check.
                final UrlCheck check = urlChecks.get(url);
                final PersonRow row = new PersonRow(
                        material.getPerson(),
                        material.describeSource(item),
                        url,
                        check.describeError());
                // For a family with a wife the link points to her; otherwise it points to the item
                // itself.
                row.setLinkData(material.getEventDetails(item));
                results.add(row);
            }
        }
        if (cancelled) {
            return null;
        }
        // Rows are replaced only after a complete run.
        table.clearRows();
        table.addRows(results);
        return table;
    }

    /**
     * Runs at most three passes. The first pass covers all checks, and each later one covers only
     * those that timed out in the pass before, with a timeout of 3000, 6000 and then 9000 ms. It
     * stops early when no timeouts remain or on cancel.
     */
    private void checkUrls(final List<UrlCheck> checks) {
        List<UrlCheck> toCheck = checks;
        int attempt = 1;
        while (!cancelled) {
            if (attempt > 1) {
                log.info(Messages.getText("Info|RetryNumber", attempt - 1));
            }
            final List<UrlCheck> retry = new ArrayList<>();
            final int timeout = 3000 * attempt;
            int i = 0;
            int progress = -1;
            fireProgress(0, 100);
            for (UrlCheck check : toCheck) {
                if (cancelled) {
                    break;
                }
                // Checks already settled are skipped and do not advance the progress count.
                if (!check.isReachable()) {
                    check.checkConnection(timeout);
                    if (check.isTimeout()) {
                        retry.add(check);
                    }
                    // Percent of this pass done before the current check; e.g. the 50th check of
                    // 200 gives 49 * 100 / 200 = 24. Status is sent only when this value changes.
                    int prog = i++ * 100 / toCheck.size();
                    if (progress != prog) {
                        progress = prog;
                        fireStatus(prog, Messages.getText("Progress|CheckingWebPages", checks.size(),
                                                          prog));
                    }
                }
            }
            toCheck = retry;
            attempt++;
            if (toCheck.isEmpty() || attempt > 3) {
                break;
            }
        }
    }

    /**
     * Persons come first, then families; subjects without any URL source are left out.
     */
    private static List<UrlMaterial> collectMaterials(FamilyTree familyTree) {
        List<UrlMaterial> materials = new ArrayList<>();
        for (Person person : familyTree.getPersons()) {
            UrlMaterial urlMaterial = new UrlMaterial(person);
            if (!urlMaterial.hasNoSources()) {
                materials.add(urlMaterial);
            }
        }
        for (Family family : familyTree.getFamilies()) {
            UrlMaterial urlMaterial = new UrlMaterial(family);
            if (!urlMaterial.hasNoSources()) {
                materials.add(urlMaterial);
            }
        }
        return materials;
    }

    private static class UrlMaterial extends MaterialItem {

        UrlMaterial(final GenealogyEntity subject) {
            super(subject, Source.DataType.URL);
        }

    }

}
