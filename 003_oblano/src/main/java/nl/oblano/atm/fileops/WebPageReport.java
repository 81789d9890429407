/*
 * Builds a table of the URL sources attached to persons and families, together with the result of
 * probing each address. createReport collects the URL sources and maps them by URL text, so each
 * distinct address gets one UrlCheck. It then probes these through checkUrls and emits one row per
 * source event, using the status of the shared check. cancel sets a volatile flag that is polled
 * between steps. A cancelled run returns null and leaves the rows of the previous report in place.
 */
package nl.oblano.atm.fileops;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.Event;
import nl.oblano.atm.data.genealogy.Family;
import nl.oblano.atm.data.genealogy.GenealogyData;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.Record;
import nl.oblano.atm.data.genealogy.Source;
import nl.oblano.atm.table.column.ColumnType;
import nl.oblano.atm.table.column.PersonRow;
import nl.oblano.atm.gui.table.column.model.ReportTableModel;
import nl.oblano.task.ProgressTask;
import nl.oblano.task.Task;
import nl.oblano.text.Messages;
import nl.oblano.text.TextKeys;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class represents a web page report.
 *
 */
public final class WebPageReport extends ProgressTask implements Task {

    // -----------------------------------------------------------------------------------------------------------------
    // Private class fields
    // -----------------------------------------------------------------------------------------------------------------

    private static final Logger logger = LoggerFactory.getLogger(WebPageReport.class);

    // -----------------------------------------------------------------------------------------------------------------
    // Private fields
    // -----------------------------------------------------------------------------------------------------------------

    private final MainWindow app;
    /**
     * Created on the first createReport call and reused afterwards; only its rows are replaced.
     */
    private ReportTableModel report;
    /**
     * Volatile, so a write made by cancel in another thread is seen by the running loops.
     */
    private volatile boolean cancelled;

    // -----------------------------------------------------------------------------------------------------------------
    // Constructors
    // -----------------------------------------------------------------------------------------------------------------

    public WebPageReport(final MainWindow theApp) {
        app = theApp;
    }

    @Override
    public void cancel() {
        cancelled = true;
    }

    public ReportTableModel createReport() {
        // Reset so that a cancel from an earlier run does not stop this one.
        cancelled = false;
        if (report == null) {
            report = new ReportTableModel();
            report.setTitle(TextKeys.keyOf("Title|WebPages"));
            report.addColumnOfType("Header|Id", Integer.class);
            report.addColumn("Header|Name");
            report.addColumn("Header|Field");
            report.addColumn("Header|Url");
            report.addColumn("Header|Result");
            // Index 3 is the Url column, counting from zero: Id 0, Name 1, Field 2, Url 3.
            report.getColumnTypes().put(ColumnType.URL, 3);
        }
        final List<SourceEntry> sources = collectSources(app.getGenealogyData());
        // Keyed by URL text, so an address cited by several records gets a single check. A later
        // put replaces an earlier untested UrlCheck for the same text, which makes no difference.
        final Map<String, UrlCheck> urls = new TreeMap<>();
        for (final SourceEntry entry: sources) {
            for (final Event srcEvent: entry.getSources()) {
                final String url = srcEvent.getSource().getContent();
                urls.put(url, new UrlCheck(url));
            }
        }
        if (cancelled) {
            return null;
        }
        // The copy holds the checks in sorted URL order.
        checkUrls(new ArrayList<>(urls.values()));
        final List<PersonRow> rows = new ArrayList<>();
        for (final SourceEntry entry: sources) {
            if (cancelled) {
                break;
            }
            for (final Event srcEvent: entry.getSources()) {
                final String url = srcEvent.getSource().getContent();
                // The lookup always finds a check, because every URL here was put into the map
                // from the same sources. A URL that failed to parse reports its exception's class
                // name.
                final PersonRow row = new PersonRow(entry.getRecord(), entry.getField(srcEvent), url, urls.get(url).getStatus());
                row.setDetail(entry.getDetail(srcEvent));
                rows.add(row);
            }
        }
        if (cancelled) {
            return null;
        }
        // Rows are replaced only after a complete, uncancelled run.
        report.clearRows();
        report.addRows(rows);
        return report;
    }

    // Checks all URLs; only URLs that timed out are tried again, with at most three retries.
    private void checkUrls(final List<UrlCheck> urls) {
        // The loop ends on cancel, after a pass with no timeout, or after pass 3. That gives at
        // most four passes: 0, 1, 2 and 3.
        for (int pass = 0; !cancelled; pass++) {
            boolean timeout = false;
            if (pass == 0) {
                logger.info(Messages.translate("Info|CheckingTotalOfUrls", urls.size()));
            } else {
                logger.info(Messages.translate("Info|RetryNumber", pass));
            }
            int count = 0;
            int progress = -1;
            // The progress bar restarts at 0 on every pass.
            startProgress(0, 100);
            for (final UrlCheck url: urls) {
                if (cancelled) {
                    break;
                }
                // Unparseable URLs are never tested. Conclusive ones are skipped, so retry passes
                // only touch checks that timed out.
                if (url.getUrl() != null) {
                    if (!url.isConclusive()) {
                        url.testConnection();
                        timeout |= url.isTimeout();
                        // Progress counts only the URLs tested in this pass against the full list.
                        // The first test gives 0 because of the post-increment. With 200 URLs, the
                        // 50th test gives 49 * 100 / 200 = 24. A retry pass with few timeouts
                        // therefore stays near the start of the bar.
                        final int p = count++ * 100 / urls.size();
                        if (progress != p) {
                            progress = p;
                            updateProgress(p, Messages.translate("Progress|CheckingWebPages", p));
                        }
                    }
                }
            }
            if (timeout) {
                if (pass >= 3) {
                    break;
                }
            } else {
                break;
            }
        }
    }

    /**
     * Persons come first, then families. Records without any URL source are dropped.
     */
    private static List<SourceEntry> collectSources(final GenealogyData genealogy) {
        final List<SourceEntry> sources = new ArrayList<>();
        for (final Person p: genealogy.getPersons()) {
            final SourceEntry entry = new SourceEntry(p);
            if (!entry.isEmpty()) {
                sources.add(entry);
            }
        }
        for (final Family f: genealogy.getFamilies()) {
            final SourceEntry entry = new SourceEntry(f);
            if (!entry.isEmpty()) {
                sources.add(entry);
            }
        }
        return sources;
    }

    /**
     * A RecordSources restricted to sources of type URL.
     */
    private static class SourceEntry extends RecordSources {

        SourceEntry(final Record record) {
            super(record, Source.Type.URL);
        }

    }

}
