/*
 * Bundles one sourced event with its lineage, event type and source material, and derives a text
 * label for it. The label is the source record's reference when a record exists, otherwise the
 * material file's path without extension. That text feeds FileNameTrailers.parse lazily through
 * getParsedName, while the file accessors all read the material's first file. isSameAs matches two
 * instances by event type and first file only.
 */
package nl.oblano.atm.material;

import nl.oblano.atm.data.genealogy.GenealogyEntity;
import nl.oblano.atm.data.genealogy.MediaPath;
import nl.oblano.atm.data.genealogy.SourceMaterial;
import nl.oblano.atm.data.genealogy.Sourced;
import nl.oblano.atm.data.general.EventType;

public final class EventMaterial {

    private final GenealogyEntity lineage;
    private final Sourced event;
    private final EventType eventType;
    private final SourceMaterial material;
    private final String text;
    private ParsedName parsedName;

    public EventMaterial(final GenealogyEntity lineage, final Sourced event) {
        super();
        this.lineage = lineage;
        this.event = event;
        eventType = EventType.getEventType(event);
        material = event.getSource().getSourceMaterial();
        // The record's reference takes priority over the file path; with no record, getFile must
        // return a file or the constructor fails.
        if (material.getSourceRecord() != null) {
            text = material.getSourceRecord().getReference();
        } else {
            text = material.getFile().getPathWithoutExtension();
        }
    }

    public GenealogyEntity getLineage() {
        return lineage;
    }

    public Sourced getEvent() {
        return event;
    }

    public EventType getEventType() {
        return eventType;
    }

    public SourceMaterial getMaterial() {
        return material;
    }

    /**
     * Parsed on the first call and cached; because text is final, the cached result never goes
     * stale.
     */
    public ParsedName getParsedName() {
        if (parsedName == null) {
            parsedName = FileNameTrailers.parse(text);
        }
        return parsedName;
    }

    public MediaPath getFileReference() {
        return material.getFirstFile();
    }

    public String getFileName() {
        return getFileReference().getPath();
    }

    public String getFileDescription() {
        return getFileReference().getDirectory();
    }

    public String getFileExtension() {
        return getFileReference().getFileName();
    }

    public String getFileDetail() {
        return getFileReference().getBaseName();
    }

    public String getText() {
        return text;
    }

    public String getFileKey() {
        return getFileReference().getExtension();
    }

    /**
     * Lineage and the event object itself are not compared, so two events of the same type sharing
     * a first file count as the same; a null argument gives false.
     */
    public boolean isSameAs(final EventMaterial eventReference) {
        return eventReference != null
               && eventType == eventReference.eventType
               && getFileReference().equals(eventReference.getFileReference());
    }

    @Override
    public String toString() {
        return getFileName();
    }

}
