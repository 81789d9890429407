package nl.oblano.atm.editor.field;

import java.beans.PropertyChangeEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.oblano.event.EventListener;
import nl.oblano.event.EventSource;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.MediaPath;
import nl.oblano.atm.data.genealogy.Source;
import nl.oblano.atm.data.genealogy.SourceMaterial;
import nl.oblano.atm.data.general.EventType;
import nl.oblano.application.undo.ApplicationEvent;
import nl.oblano.application.undo.Document.LifecycleState;
import nl.oblano.io.FileMonitor.FileChangedEvent;
import nl.oblano.util.Equality;

/**
 * Data object indicating status of the source material.
 */
public final class SourceStatus extends EventSource implements EventListener {

    /**
     * Possible states of (source) material.
     */
    public enum MaterialState {
        /** A plain text. */
        TEXT,
        /** A link to a web page. */
        URL,
        /** A linked existing media file. */
        EXISTING_FILE,
        /** A linked non-existing media file. */
        MISSING_FILE,
        /** A linked media file, where the file or a folder name has a wrong case. */
        CASE_MISMATCH_FILE,
        /** A media file that is not supported. */
        UNSUPPORTED_FILE,
        /** Empty or not defined. */
        EMPTY;

        /**
         * Returns whether this state denotes textual material.
         */
        public boolean isTextual() {

            // EMPTY counts as textual, so a source without material is treated like text rather
            // than like a file.
            return this == TEXT || this == URL || this == EMPTY;

        }

        /**
         * Returns whether this state denotes a file.
         */
        public boolean isFile() {

            return this == EXISTING_FILE
                    || this == MISSING_FILE
                    || this == CASE_MISMATCH_FILE
                    || this == UNSUPPORTED_FILE;

        }

        /**
         * Returns whether this state denotes material that is accessible.
         */
        public boolean isAccessible() {

            // Only a web link or an existing file can be opened; missing, case-mismatched and
            // unsupported files cannot, nor can plain or empty text.
            return this == URL || this == EXISTING_FILE;

        }
    }

    /** The list of monitored event types. */
    private static final List<Class<? extends EventObject>> listenedEventTypes = new ArrayList<>();

    static {
        // handleEvent reacts to exactly these three event types; a type added here needs a branch
        // there as well.
        listenedEventTypes.add(ApplicationEvent.class);
        listenedEventTypes.add(FileChangedEvent.class);
        listenedEventTypes.add(PropertyChangeEvent.class);
    }

    private final MainWindow app;
    private final EventType eventType;

    private Source source;
    private List<File> files;
    private MaterialState status;
    private Map<MediaPath, MaterialState> materialStatuses;
    private int index;

    /**
     * Creates an instance of the material status object.
     * @param app  the main window
     * @param eventType the event type
     */
    public SourceStatus(MainWindow app, EventType eventType) {

        this.app = app;
        this.eventType = eventType;
        this.status = MaterialState.EMPTY;
        app.getEventBus().registerForTypes(this, listenedEventTypes);

    }

    @Override
    public void handleEvent(EventObject eventObject) {

        if (eventObject instanceof ApplicationEvent) {
            final ApplicationEvent appEvent = (ApplicationEvent) eventObject;
            // On close, the source is cleared with index 0. The monitored files are then released
            // and the status becomes EMPTY.
            if (appEvent.getState() == LifecycleState.CLOSED) {
                setSourceAndIndex(null, 0);
            }
        } else if (eventObject instanceof FileChangedEvent) {
            // A file change can alter existence or case but not which paths the source lists, so
            // only the status is recomputed.
            updateStatus();
        } else if (eventObject instanceof PropertyChangeEvent) {
            final PropertyChangeEvent event = (PropertyChangeEvent) eventObject;
            // The settings can change where media paths resolve to. The file list is therefore
            // rebuilt before the status is recomputed.
            if (event.getPropertyName().equals("FamilyTreeSettings")) {
                updateFiles();
                updateStatus();
            }
        }

    }

    public EventType getEventType() {
        return eventType;
    }

    /**
     * Returns the source of which this status object holds the status.
     */
    public Source getSource() {
        return source;
    }

    /**
     * Sets the source for which the status must be reported.
     * @param source  the source
     */
    public void setSource(Source source) {
        // A source set without an index gets index 1.
        setSourceAndIndex(source, 1);
    }

    /**
     * Sets the source for which the status must be reported and its index.
     * @param source  the source
     * @param index   the index of the source
     */
    public void setSourceAndIndex(Source source, int index) {

        this.source = source;
        this.index = index;
        // The monitored files follow the new source before listeners are told about its status.
        updateFiles();
        updateStatus();

    }

    /**
     * Returns the index of the source.
     */
    public int getIndex() {
        return index;
    }

    /**
     * Returns the media files belonging to the source.
     */
    public List<File> getFiles() {
        return files;
    }

    /**
     * Returns the status of the source.
     */
    public MaterialState getStatus() {
        return status;
    }

    /**
     * Returns the statuses of all material items of the source material, or null if the source type is not
     * {@code MATERIAL}.
     */
    public Map<MediaPath, MaterialState> getMaterialStatuses() {
        return materialStatuses;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "-" + eventType;
    }

    private void updateFiles() {

        List<File> newFiles = null;
        if (source != null && source.hasMaterial()) {
            newFiles = new ArrayList<>();
            for (MediaPath mediaPath : source.getSourceMaterial().getFiles()) {
                newFiles.add(app.getFileHandler().getFolders().getMediaFile(mediaPath));
            }
        }
        // The monitor is only touched when the resolved list differs. The old files are removed
        // before the new ones are added, so no files of a previous source stay monitored. The list
        // is null when the source has no material.
        if (!Equality.equal(files, newFiles)) {
            if (files != null) {
                app.getFileHandler().getFileMonitor().unregisterAll(files);
            }
            if (newFiles != null) {
                app.getFileHandler().getFileMonitor().registerAll(newFiles);
            }
            files = newFiles;
        }

    }

    private void updateStatus() {

        // Reset first, so getMaterialStatuses returns null for text and URL sources and when no
        // source is set.
        materialStatuses = null;
        final MaterialState newStatus;
        if (source != null) {
            newStatus = switch (source.getType()) {
                case TEXT -> MaterialState.TEXT;
                case URL -> MaterialState.URL;
                case MATERIAL -> {
                    materialStatuses = computeMaterialStatuses(source.getSourceMaterial());
                    yield computeOverallStatus(materialStatuses);
                }
            };
        } else {
            newStatus = MaterialState.EMPTY;
        }
        this.status = newStatus;
        // Fired on every update, even when the status is unchanged.
        post(new StatusChangeEvent(this));

    }

    private Map<MediaPath, MaterialState> computeMaterialStatuses(SourceMaterial material) {

        final Map<MediaPath, MaterialState> statuses = new HashMap<>();
        // An image-file material maps its single file to UNSUPPORTED_FILE without checking whether
        // it exists. The overall status then comes out as UNSUPPORTED_FILE.
        if (material.isImageFile()) {
            statuses.put(material.getFile(), MaterialState.UNSUPPORTED_FILE);
        } else {
            for (MediaPath file : material.getFiles()) {
                statuses.put(file, switch (app.getFileHandler().getFolders().getMaterialState(file)) {
                    case NORMAL -> MaterialState.EXISTING_FILE;
                    case MISSING -> MaterialState.MISSING_FILE;
                    case FILE_CASE_MISMATCH, FOLDER_CASE_MISMATCH, PATH_CASE_MISMATCH -> MaterialState.CASE_MISMATCH_FILE;
                });
            }
        }
        return statuses;

    }

    /**
     * Missing beats case mismatch, case mismatch beats unsupported, and unsupported beats existing. For example, {a:
     * EXISTING_FILE, b: CASE_MISMATCH_FILE, c: MISSING_FILE} gives MISSING_FILE. An empty map
     * gives EXISTING_FILE.
     */
    private static MaterialState computeOverallStatus(Map<MediaPath, MaterialState> materialStatus) {

        if (materialStatus.values().contains(MaterialState.MISSING_FILE)) {
            return MaterialState.MISSING_FILE;
        } else if (materialStatus.values().contains(MaterialState.CASE_MISMATCH_FILE)) {
            return MaterialState.CASE_MISMATCH_FILE;
        } else if (materialStatus.values().contains(MaterialState.UNSUPPORTED_FILE)) {
            return MaterialState.UNSUPPORTED_FILE;
        } else {
            return MaterialState.EXISTING_FILE;
        }

    }

    /**
     * Event to indicate that the status of the source has changed.
     */
    public static class StatusChangeEvent extends EventObject {

        /**
         * Package-private, so only this class creates the event, with itself as source.
         */
        StatusChangeEvent(SourceStatus source) {
            super(source);
        }

    }

}
