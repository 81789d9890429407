/*
 * Describes a place as three optional text parts: name, region and country. Every setter turns an
 * empty string into null, so null is the only way a part is missing. hasAnyPart and toString treat
 * a part as present exactly when it is non-null, and equals and hashCode use the same three
 * fields. The region is also passed through NameUtils.normalizeName before its empty check.
 */
package nl.oblano.atm.data.genealogy;

import java.io.Serializable;
import java.util.Objects;

import nl.oblano.atm.filter.NameUtils;
import nl.oblano.util.Equality;

/**
 * Class for place information.
 */
public final class Place implements Serializable {

    private String name;
    private String region;
    private String country;

    public Place() {
    }

    /**
     * Copies the three strings directly instead of calling the setters; this is enough because the
     * original's values already passed the same checks when they were set.
     */
    public Place(final Place place) {
        this.name = place.name;
        this.region = place.region;
        this.country = place.country;
    }

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
        if (this.name != null && this.name.isEmpty()) {
            this.name = null;
        }
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(final String value) {
        // Normalization runs first, so a value the normalizer reduces to an empty string also ends
        // up as null.
        region = NameUtils.normalizeName(value);
        if (region != null && region.isEmpty()) {
            region = null;
        }
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(final String country) {
        this.country = country;
        if (this.country != null && this.country.isEmpty()) {
            this.country = null;
        }
    }

    /**
     * Because the setters store null instead of empty text, a place whose parts were all set to
     * empty strings reports no parts.
     */
    public boolean hasAnyPart() {
        return name != null || region != null || country != null;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        } else if (o instanceof Place p) {
            if (!Equality.equal(this.name, p.name)) {
                return false;
            }
            if (!Equality.equal(this.region, p.region)) {
                return false;
            }
            if (!Equality.equal(this.country, p.country)) {
                return false;
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, region, country);
    }

    /**
     * Returns a component based text representation of this place.
     * @return  a component based text representation of this place.
     */
    @Override
    public String toString() {
        // Joins the non-null parts in name, region, country order with a comma and space between
        // them. For example, only name "A" and country "C" give "A, C". A place with no parts
        // gives an empty string rather than null.
        String result = null;
        if (name != null) {
            result = name;
        }
        if (region != null) {
            if (result == null) {
                result = region;
            } else {
                result += ", " + region;
            }
        }
        if (country != null) {
            if (result == null) {
                result = country;
            } else {
                result += ", " + country;
            }
        }
        if (result == null) {
            result = "";
        }
        return result;
    }

}
