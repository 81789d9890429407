/*
 * Warns the user when a family tree document has stayed modified but unsaved for longer than a
 * configured number of minutes. The outer class follows the monitoring settings and the current
 * document, and on every change it cancels the running MonitorThread and starts a fresh one when
 * monitoring is on and a document is set. Each thread wakes once a minute, works out since when
 * the unsaved changes exist, and shows the save warning on the event dispatch thread. The warning
 * dialog is shared by all threads and created lazily.
 */
package nl.oblano.atm.filter;

import java.awt.EventQueue;
import java.util.EventObject;

import nl.oblano.application.data.ApplicationSettings.PropertyEvent;
import nl.oblano.application.undo.Document;
import nl.oblano.application.undo.ModifiedChangeEvent;
import nl.oblano.atm.FamilyTreeDocument;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.dialog.SaveWarningDialog;
import nl.oblano.event.EventListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Monitors if a family tree document has been changed.
 */

public final class DocumentMonitor implements EventListener {


    private static final Logger log = LoggerFactory.getLogger(DocumentMonitor.class);


    private final MainWindow application;

    private FamilyTreeDocument document;
    private MonitorThread monitor;
    private boolean active;
    /**
     * Interval in minutes, as read from the settings; refreshMonitor converts it to milliseconds.
     */
    private int interval;

    private SaveWarningDialog warningDialog;


    /**
     * Reads the initial settings and registers for setting changes, but starts no thread until
     * setDocument supplies a document.
     */
    public DocumentMonitor(final MainWindow application) {

        this.application = application;
        active = application.getSettings().getBoolean("MonitorDocument");
        interval = application.getSettings().getMonitorInterval();
        application.getSettings().register(this);

    }


    @Override
    public void handleEvent(final EventObject event) {

        if(event instanceof PropertyEvent e) {
            if(e.getPropertyName().equals("MonitorDocument")) {
                active = application.getSettings().getBoolean("MonitorDocument");
                refreshMonitor();
            } else if(e.getPropertyName().equals("MonitorDocument.Interval")) {
                interval = application.getSettings().getMonitorInterval();
                refreshMonitor();
            }
        }

    }


    public void setDocument(final FamilyTreeDocument document) {

        this.document = document;
        refreshMonitor();

    }


    /**
     * Every call replaces the thread, so a changed interval or document takes effect with a new
     * start time and a reset warning timer.
     */
    private void refreshMonitor() {

        if(log.isDebugEnabled()) {
            log.debug("DocumentMonitor update state: document " + document + ", active " + active + ", interval " + interval);
        }

        if(monitor != null) {
            // cancel only sets a flag, so the old thread keeps sleeping until its current minute
            // ends and stays registered on its document until then.
            monitor.cancel();
            monitor = null;
        }

        if(active & document != null) {
            // Minutes to milliseconds, for example 10 minutes gives 600000.
            monitor = new MonitorThread(document, interval * 60 * 1000);
            monitor.start();
        }

    }




    private class MonitorThread extends Thread implements EventListener {


        private static int threadCount = 0;

        private final FamilyTreeDocument document;
        private final int intervalMillis;
        /**
         * Lower bound for the change time, so changes made before monitoring began count from this
         * moment.
         */
        private final long startTime;
        /**
         * Set by document events on another thread, hence volatile; 0 means not dirty, which never
         * wins the comparison below.
         */
        private volatile long lastChangeTime;

        private volatile boolean cancelled;


        MonitorThread(final FamilyTreeDocument document, final int intervalMillis) {

            setName("DocumentMonitor-" + threadCount++);
            this.document = document;
            this.intervalMillis = intervalMillis;
            this.startTime = System.currentTimeMillis();

            // Must match the unregister at the end of run, which is only reached when the loop
            // ends.
            document.register(this);

        }


        @Override
        public void run() {

            if(log.isDebugEnabled()) {
                log.debug(getName() + " started");
            }

            // Starting at now means the first warning comes no sooner than one full interval after
            // the thread starts.
            long lastWarningTime = System.currentTimeMillis();

            while(!isInterrupted() && !cancelled) {
                if(document.isModified()) {

                    // calculate the time that the document tree has been changed but not saved
                    long fileTime;
                    if(document.getFile() != null && document.getFile().exists()) {
                        fileTime = document.getFile().lastModified();
                        if(fileTime < startTime) {
                            // when the file has not been changed since the monitor started,
                            // then take the monitor start time as changed time
                            fileTime = startTime;
                        }
                    } else {
                        // when the (existing) file is not set then take the start time as changed time
                        fileTime = startTime;
                    }
                    // Example with a 10 minute interval: file saved at 10:00 and document made
                    // dirty at 10:05 gives a change time of 10:05, so a warning may appear from
                    // about 10:16.
                    if(fileTime < lastChangeTime) {
                        // the file is already changed before this changed is saved,
                        // so a newer changed date is more correct
                        fileTime = lastChangeTime;
                    }

                    long now = System.currentTimeMillis();
                    // Both conditions are needed: the second stops the warning from repeating
                    // every minute once the first holds.
                    if(now - fileTime > intervalMillis && now - lastWarningTime > intervalMillis) {
                        if(log.isDebugEnabled()) {
                            log.debug(getName() + " displaying warning");
                        }
                        try {
                            // show the warning on the event dispatch thread
                            final long finalChangeTime = fileTime;
                            // invokeAndWait blocks this thread until showWarning returns, so no
                            // further checks run meanwhile.
                            EventQueue.invokeAndWait(() -> showWarning(finalChangeTime));
                        } catch(Exception e) {
                            // do nothing
                        }
                        // Taken after the dialog returns, so the time the dialog was open does not
                        // count toward the next interval.
                        lastWarningTime = System.currentTimeMillis();
                        if(log.isDebugEnabled()) {
                            log.debug(getName() + " resumed...");
                        }
                    }

                }
                try {
                    // Checks run only once a minute whatever the interval, so a warning may come
                    // up to a minute late.
                    sleep(1 * 60 * 1000);
                } catch(InterruptedException e) {
                    break;
                }
            }

            this.document.unregister(this);

            if(log.isDebugEnabled()) {
                log.debug(getName() + " stopped");
            }

        }


        @Override
        public void handleEvent(final EventObject event) {

            if(event instanceof ModifiedChangeEvent e) {
                if(e.getModified() == Document.ModifiedState.DIRTY) {
                    lastChangeTime = System.currentTimeMillis();
                } else {
                    // Any state other than dirty clears the change time, leaving the file time or
                    // start time as the reference.
                    lastChangeTime = 0;
                }
                if(log.isDebugEnabled()) {
                    log.debug(getName() + " document content state: " + e.getModified());
                }
            }

        }


        public void cancel() {

            if(log.isDebugEnabled()) {
                log.debug(getName() + " cancelled");
            }
            cancelled = true;

        }


        private void showWarning(final long changeTime) {

            // Runs on the event dispatch thread, where the shared dialog is created once and
            // reused by later threads.
            if(warningDialog == null) {
                warningDialog = new SaveWarningDialog(application);
            }
            warningDialog.showWarning(changeTime);

        }



    }





}
