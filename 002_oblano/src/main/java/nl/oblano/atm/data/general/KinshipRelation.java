package nl.oblano.atm.data.general;

import nl.oblano.atm.data.genealogy.Sex;
import nl.oblano.atm.text.EnumText;
import nl.oblano.atm.text.TextMessage;
import nl.oblano.messages.EnumLabel;
import nl.oblano.messages.FormattedMessage;
import nl.oblano.messages.Literals;
import nl.oblano.messages.Translatable;
import nl.oblano.util.Equality;

import java.util.Objects;

/**
 * Class for defining a kinship relationship with a label.
 */
public final class KinshipRelation implements Comparable<KinshipRelation> {

    private final Kinship kinship;
    private final Sex sex;
    private final Side side;
    /**
     * Both labels are built lazily and cached, so these fields are not final.
     */
    private Translatable label;
    private Translatable reportLabel;

    /**
     * Constructor.
     * @param kinship  the kinship
     * @param sex      the sex of the person
     */
    public KinshipRelation( final Kinship kinship, final Sex sex ) {
        this( kinship, sex, null );
    }

    /**
     * Constructor.
     * @param kinship  the kinship
     * @param sex      the sex of the person
     * @param side     the side
     */
    public KinshipRelation( final Kinship kinship, final Sex sex, final Side side ) {
        this.kinship = kinship;
        this.sex = sex;
        this.side = side;
    }

    /**
     * Returns the label of this object.
     * @return the label of this object
     */
    public Translatable getLabel() {
        return buildLabel();
    }

    /**
     * Every kind other than REPORT, including null, gets the regular label.
     */
    public Translatable getLabelFor( final OutputKind outputKind ) {
        if ( outputKind == OutputKind.REPORT ) {
            return buildReportLabel();
        } else {
            return buildLabel();
        }
    }

    /**
     * Compares this object with the specified object for order.
     * @return a negative integer, zero, or a positive integer as this object is less than, equal to, or greater than
     * the specified object
     */
    public int compareWith( final KinshipRelation other ) {
        // The order is category code first, then degree, then sex, then side.
        if ( kinship != other.kinship ) {
            if ( kinship.getCategory() != other.kinship.getCategory() ) {
                return kinship.getCategory().getCode() - other.kinship.getCategory().getCode();
            } else if ( kinship.getDegree() != other.kinship.getDegree() ) {
                return kinship.getDegree() - other.kinship.getDegree();
            } else {
                return kinship.compareTo( other.kinship );
            }
        }
        // MALE sorts before any other sex.
        if ( sex != other.sex ) {
            if ( sex == Sex.MALE ) {
                return -1;
            } else if ( other.sex == Sex.MALE ) {
                return 1;
            } else {
                return sex == null ? 1 : other.sex == null ? -1 : sex.compareTo( other.sex );
            }
        }
        // The FATHER side sorts before any other side or no side.
        if ( !Equality.equal( side, other.side ) ) {
            if ( side == Side.FATHER ) {
                return -1;
            } else if ( other.side == Side.FATHER ) {
                return 1;
            } else {
                return side == null ? 1 : other.side == null ? -1 : side.compareTo( other.side );
            }
        }
        return 0;
    }

    /**
     * Equality uses the same three fields that compareWith orders on.
     */
    @Override
    public boolean equals( final Object o ) {
        if ( o == this ) {
            return true;
        }
        if ( o instanceof KinshipRelation other ) {
            if ( kinship != other.kinship ) {
                return false;
            }
            if ( sex != other.sex ) {
                return false;
            }
            return Equality.equal( side, other.side );
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash( kinship, sex, side );
    }

    @Override
    public String toString() {
        if ( side != null ) {
            return kinship + ", " + sex + ", side of " + side;
        } else {
            return kinship + ", " + sex;
        }
    }

    /**
     * Creates the label of this object if it does not yet exists.
     * @return the label of this object
     */
    private Translatable buildLabel() {
        // When the translation is null, empty or still contains the key separator "|", null is
        // returned and nothing is cached, so the lookup is tried again on the next call.
        if ( label == null ) {
            final Translatable kinshipLabel = Literals.literal( kinship.getLabelKey( sex ) );
            final String text = kinshipLabel.toString();
            if ( text == null || text.isEmpty() || text.contains( "|" ) ) {
                return null;
            }
            if ( side != null ) {
                // With a side, the label takes the form "<kinship> <side>".
                label = new FormattedMessage( "{0} {1}", kinshipLabel, new EnumLabel<>( side ) );
            } else {
                label = kinshipLabel;
            }
        }
        return label;
    }

    private Translatable buildReportLabel() {
        if ( reportLabel == null ) {
            // The report label uses TextMessage and EnumText instead of Literals and EnumLabel,
            // and it is cached separately from the regular label.
            final Translatable kinshipLabel = new TextMessage( kinship.getLabelKey( sex ) );
            final String text = kinshipLabel.toString();
            if ( text.isEmpty() || text.contains( "|" ) ) {
                return null;
            }
            if ( side != null ) {
                reportLabel = new FormattedMessage( "{0} {1}", kinshipLabel, new EnumText<>( side ) );
            } else {
                reportLabel = kinshipLabel;
            }
        }
        return reportLabel;
    }

    @Override
    public int compareTo( final KinshipRelation o ) {
        return compareWith( o );
    }

}
