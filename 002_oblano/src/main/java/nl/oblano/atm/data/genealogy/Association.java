package nl.oblano.atm.data.genealogy;

import java.io.Serializable;
import java.util.Objects;

import nl.oblano.atm.data.general.Age;
import nl.oblano.atm.filter.DateComparison;

/**
 * This class defines the event of a person that is witnessed by another person.
 */
public final class Association implements Serializable {

    /**
     * The possible type of those associations.
     */
    public enum Type {

        /** The birth associations. */
        BIRTH_REGISTRATION,

        /** The baptism associations. */
        BAPTISM,

        /** The death associations. */
        DEATH_REGISTRATION,

        /** The burial associations. */
        BURIAL,

        /** The marriage associations. */
        MARRIAGE,

        /** The marriage banns associations. */
        MARRIAGE_BANNS;

        /**
         * Personal events are those that getTargetType maps to a person record.
         */
        private static final Type[] PERSONAL_EVENT_TYPES
                = new Type[]{BIRTH_REGISTRATION, BAPTISM, DEATH_REGISTRATION, BURIAL};

        private static final Type[] RELATIONSHIP_TYPES = new Type[]{MARRIAGE, MARRIAGE_BANNS};

        /**
         * Returns the shared array itself, so callers must not write into it.
         */
        public static Type[] getPersonalEventTypes() {
            return PERSONAL_EVENT_TYPES;
        }

        public static Type[] getRelationshipTypes() {
            return RELATIONSHIP_TYPES;
        }
    }

    /**
     * The possible validity values.
     */
    public enum Validity {OK, WARNING, ERROR}

    private Person witness;
    private GenealogyEntity owner;
    private Type type;
    private Quality quality;
    private Class<? extends LifeEvent> eventClass;
    /**
     * Used only while witness is null, because getWitnessId prefers the witness object. Being
     * transient, it is not serialized and reads back as 0, not -1.
     */
    private transient int witnessId = -1;
    private transient int ownerId = -1;

    /**
     * Creates a new instance.
     *
     * @param witness   the person that witnessed the event
     * @param owner     the object to which the event belongs to
     * @param type      the type of event witnessed by the person
     */
    public Association(final Person witness, final GenealogyEntity owner, final Type type) {
        this.witness = witness;
        this.owner = owner;
        // setType is used so that eventClass is always derived from the type.
        setType(type);
    }

    /**
     * Creates a new instance with only the ID of the owner.
     *
     * @param witness   the person that witnessed the event
     * @param ownerId   the ID of the object to which the event belongs to
     */
    public Association(final Person witness, final int ownerId) {
        // type and eventClass stay null until setType is called, so getTargetType must not be
        // called before that.
        this.witness = witness;
        this.ownerId = ownerId;
    }

    /**
     * Creates a new instance with only the ID of the witness.
     *
     * @param witnessId the ID of the person that witnessed the event
     * @param owner     the object to which the event belongs to
     * @param event     the event witnessed by the person
     */
    public Association(final int witnessId, final GenealogyEntity owner, final LifeEvent event) {
        this.witnessId = witnessId;
        this.owner = owner;
        this.eventClass = event.getClass();
        // typeOf matches exact classes only, so a subclass of one of the event classes leaves type
        // null.
        this.type = typeOf(eventClass);
    }

    public Association(final int witnessId, final GenealogyEntity owner, final Type type) {
        this.witnessId = witnessId;
        this.owner = owner;
        setType(type);
    }

    /** Copy constructor. */
    public Association(final Association association) {
        super();
        this.witness = association.witness;
        this.owner = association.owner;
        this.type = association.type;
        this.quality = association.quality;
        this.eventClass = association.eventClass;
        this.witnessId = association.witnessId;
        this.ownerId = association.ownerId;
    }

    /**
     * The ID of a present witness object wins over the stored ID.
     */
    public int getWitnessId() {
        if (witness != null) {
            return witness.getId();
        }
        return witnessId;
    }

    public void setWitness(final Person witness) {
        this.witness = witness;
    }

    public Person getWitness() {
        return witness;
    }

    public int getOwnerId() {
        if (owner != null) {
            return owner.getId();
        }
        return ownerId;
    }

    public RecordType getTargetType() {
        // A switch on a null type throws a NullPointerException.
        return switch (type) {
            case BIRTH_REGISTRATION, BAPTISM, DEATH_REGISTRATION, BURIAL -> RecordType.PERSON;
            case MARRIAGE, MARRIAGE_BANNS -> RecordType.FAMILY;
        };
    }

    public GenealogyEntity getOwner() {
        return owner;
    }

    public void setOwner(final GenealogyEntity owner) {
        this.owner = owner;
    }

    public Type getType() {
        return type;
    }

    public void setType(final Type type) {
        this.type = type;
        eventClass = eventClassOf(type);
    }

    /**
     * An unset quality is reported as CERTAIN.
     */
    public Quality getQuality() {
        if (quality != null) {
            return quality;
        }
        return Quality.CERTAIN;
    }

    public void setQuality(final Quality quality) {
        this.quality = quality;
    }

    public Class<? extends LifeEvent> getEventClass() {
        return eventClass;
    }

    /**
     * Without an owner object there is no event to look up, for example when only the owner ID is
     * known.
     */
    public LifeEvent getEvent() {
        if (owner != null) {
            return owner.getLifeEvent(eventClass);
        }

        return null;
    }

    /**
     * Returns how valid the association is.
     *
     * @return how valid the association is
     */
    public Validity validate() {
        // With no event, or an event that has neither date nor place, there is nothing to check,
        // so this is only a warning.
        if (getEvent() == null || (getEvent().getDate() == null && getEvent().getPlace() == null)) {
            return Validity.WARNING;
        }
        // The witness object must be set here, because it is dereferenced directly.
        LifeEvent startEvent = witness.getStartEvent();
        // Witness life starts after the event. A difference of MAXIMUM extent gives only a
        // warning, and any other extent an error.
        if (DateComparison.isOnSide(startEvent, DateComparison.DateSide.AFTER, getEvent())) {
            Age diff = new Age(getEvent().getDate(), startEvent.getDate());
            if (diff.getPrecision() == Age.Precision.MAXIMUM) {
                return Validity.WARNING;
            }
            return Validity.ERROR;
        }
        LifeEvent endEvent = witness.getEndEvent();
        // A missing end is assumed only for a witness known or assumed to be dead. A living
        // witness gets no end bound.
        if (startEvent != null && endEvent == null) {
            if (witness.isDeceased() || witness.isAssumedDead()) {
                // without a known end, assume a life span of at most 110 years
                HistoricalDate startDate = startEvent.getDate().getDate();
                // For example, a start on 1820-03-15 gives an end bound of before 1930-03-15. The
                // start event must carry a date.
                HistoricalDate endDate = new HistoricalDate(startDate.getYear() + Person.MAXIMUM_AGE, startDate.getMonth(), startDate.getDay());
                // This death event is local to the check and is never attached to the witness.
                endEvent = new Death();
                endEvent.setDate(new QualifiedDate(endDate, QualifiedDate.Qualifier.BEFORE));
            }
        }
        // The witness life ends before the event, and the extents are handled as for the start.
        if (DateComparison.isOnSide(endEvent, DateComparison.DateSide.BEFORE, getEvent())) {
            Age diff = new Age(endEvent.getDate(), getEvent().getDate());
            if (diff.getPrecision() == Age.Precision.MAXIMUM) {
                return Validity.WARNING;
            }
            return Validity.ERROR;
        }
        return Validity.OK;
    }

    /**
     * Equality uses IDs, so an association holding objects equals one holding only the same IDs.
     * eventClass is not compared because it follows from type.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof Association association) {
            if (getWitnessId() != association.getWitnessId()) {
                return false;
            }
            if (getOwnerId() != association.getOwnerId()) {
                return false;
            }
            if (type != association.type) {
                return false;
            }
            if (quality != association.quality) {
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(getWitnessId(), getOwnerId(), type, quality);
    }

    @Override
    public String toString() {
        return "Witness " + witness + ", owner " + owner + ", type " + type + ", quality " + quality;
    }

    // -----  STATIC METHODS

    private static Class<? extends LifeEvent> eventClassOf(final Type type) {
        // This is the inverse of typeOf. A null type throws a NullPointerException.
        return switch(type) {
            case BIRTH_REGISTRATION -> Birth.class;
            case BAPTISM -> Baptism.class;
            case DEATH_REGISTRATION -> Death.class;
            case BURIAL -> Burial.class;
            case MARRIAGE -> Relationship.class;
            case MARRIAGE_BANNS -> MarriageBanns.class;
        };
    }

    /**
     * Matching uses class identity, and any other class yields null.
     */
    private static Type typeOf(final Class<? extends LifeEvent> eventType) {
        if (eventType == Birth.class) {
            return Type.BIRTH_REGISTRATION;
        }
        if (eventType == Baptism.class) {
            return Type.BAPTISM;
        }
        if (eventType == Death.class) {
            return Type.DEATH_REGISTRATION;
        }
        if (eventType == Burial.class) {
            return Type.BURIAL;
        }
        if (eventType == Relationship.class) {
            return Type.MARRIAGE;
        }
        if (eventType == MarriageBanns.class) {
            return Type.MARRIAGE_BANNS;
        }
        return null;
    }

}
