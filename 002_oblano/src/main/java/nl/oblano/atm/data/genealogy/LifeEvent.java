package nl.oblano.atm.data.genealogy;

import nl.oblano.atm.data.general.EventType;
import nl.oblano.atm.filter.NameUtils;
import nl.oblano.messages.Messages;
import nl.oblano.util.Equality;

public abstract class LifeEvent extends Sourced {

    private QualifiedDate date;
    private String place;


    public QualifiedDate getDate() {
        return date;
    }

    public void setDate(QualifiedDate date) {
        this.date = date;
    }

    public boolean hasDate() {
        return date != null;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        // Normalized, with an empty result stored as null, so blank and absent places count
        // the same in hasPlace and equals.
        place = NameUtils.normalizeName(place);
        if (place != null && place.isEmpty()) {
            place = null;
        }
        this.place = place;
    }

    public boolean hasPlace() {
        return place != null;
    }

    /**
     * Empty means no date, no place and no source.
     */
    public boolean isEmpty() {
        return !hasDateOrDescription() && !hasSource();
    }


    public boolean hasDateOrDescription() {
        return date != null || place != null;
    }

    public boolean hasDateAndDescription() {
        return date != null && place != null;
    }


    /**
     * Indicates whether some other object is "equal to" this one.
     *
     * @param obj the reference object with which to compare.
     * @return true if this object is the same as the obj argument; false otherwise.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // Compares date, place and the Sourced state; the exact subclass is not checked
        // here.
        if (obj instanceof LifeEvent) {
            LifeEvent other = (LifeEvent)obj;
            if (!Equality.equal(date, other.date)) {
                return false;
            }
            if (!Equality.equal(place, other.place)) {
                return false;
            }
            return super.equals(obj);
        }
        return false;
    }

    @Override
    public String toString() {
        // The text is built as event type name, then date, then place, then the source in
        // brackets.
        String text = Messages.getText(EventType.getEventType(this));
        if (hasDate()) {
            text += " " + date;
        }
        if (hasPlace()) {
            text += " " + place;
        }
        if (hasSource()) {
            text += " [" + getSource() + "]";
        }
        return text;
    }

}
