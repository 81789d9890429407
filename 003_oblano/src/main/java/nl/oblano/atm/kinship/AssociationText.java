package nl.oblano.atm.kinship;

import nl.oblano.atm.data.genealogy.Association;
import nl.oblano.atm.data.genealogy.Baptism;
import nl.oblano.atm.data.genealogy.Birth;
import nl.oblano.atm.data.genealogy.Burial;
import nl.oblano.atm.data.genealogy.Death;
import nl.oblano.atm.data.genealogy.Family;
import nl.oblano.atm.data.genealogy.MarriageLicense;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.Relationship;
import nl.oblano.atm.data.general.PersonAge;
import nl.oblano.atm.data.general.ReportContext;
import nl.oblano.atm.text.ManagedMessage;
import nl.oblano.text.KeyedMessage;
import nl.oblano.text.TextItem;

/**
 * This class enables to get textual descriptions of events of associations.
 */
public final class AssociationText {

    /**
     * Returns a description of an event.
     *
     * @param association the association to use
     * @return the description to be used in the GUI
     */
    public static TextItem getEventDescription(final Association association) {
        // Event classes are compared exactly, so subclasses of these event types get no
        // description.
        final Class<?> type = association.getEventClass();
        if (association.getSubject() instanceof Person) {
            final Person subject = (Person)association.getSubject();
            if (type == Birth.class) {
                return new KeyedMessage("Event|BirthRegistrationOf", subject);
            }
            if (type == Baptism.class) {
                return new KeyedMessage("Event|BaptismOf", subject);
            }
            if (type == Death.class) {
                return new KeyedMessage("Event|DeathRegistrationOf", subject);
            }
            if (type == Burial.class) {
                return new KeyedMessage("Event|BurialOf", subject);
            }
        } else if (association.getSubject() instanceof Family) {
            final Family subject = (Family)association.getSubject();
            if (type == Relationship.class) {
                return new KeyedMessage("Event|MarriageOf", subject.getHusband(), subject.getWife());
            }
            if (type == MarriageLicense.class) {
                return new KeyedMessage("Event|MarriageLicenseOf", subject.getHusband(), subject.getWife());
            }
        }
        // Null for any other subject type or any event class not listed above.
        return null;
    }

    /**
     * Returns a description of an association as a participant in an event.
     *
     * @param association the association to use
     * @return the description to be used in the GUI
     */
    public static TextItem getAssociationDescription(final Association association) {
        // Uses the PROGRAM style, which yields KeyedMessage results.
        return getAssociationDescription(association, ReportContext.PROGRAM);
    }

    /**
     * Returns a description of an association as a participant in an event.
     *
     * @param association           the association to use
     * @param style                 the style of the description
     * @return the description, or null when none applies
     */
    public static TextItem getAssociationDescription(final Association association, final ReportContext style) {
        if (association.getSubject() instanceof Person) {
            final Person person = (Person)association.getSubject();
            // Kinship of the participant relative to the subject person. Null when they are not
            // related.
            final PersonAge ref = Kinship.getKinship(person, association.getParticipant());
            if (ref != null) {
                return ref.getDescription(style);
            }
        } else if (association.getSubject() instanceof Family) {
            final Family family = (Family)association.getSubject();
            PersonAge pa1 = Kinship.getKinship(family.getHusband(), association.getParticipant());
            PersonAge pa2 = Kinship.getKinship(family.getWife(), association.getParticipant());
            // When the participant is related to both partners, only one kinship is kept.
            if (pa1 != null && pa2 != null) {
                final int compare = pa1.compareTo(pa2);
                // compareTo below 1 covers ties, so an equal result keeps the husband's kinship
                // and describes it as the groom's.
                if (compare < 1) {
                    pa2 = null;
                } else {
                    pa1 = null;
                }
            }
            if (pa1 != null) {
                // The husband is always described through the groom key and the wife through the
                // bride key.
                return getKinshipDescription("Text|Kinship|Groom", pa1, style);
            }
            if (pa2 != null) {
                return getKinshipDescription("Text|Kinship|Bride", pa2, style);
            }
        }
        return null;
    }

    /**
     * Helper method for returning a description of a kinship.
     *
     * @param baseDescriptionKey the key of the description
     * @param rootAge            the root age
     * @param style              the style of the description
     * @return the kinship description
     */
    private static TextItem getKinshipDescription(final String baseDescriptionKey, final PersonAge rootAge,
                                                  final ReportContext style) {
        final TextItem ref = rootAge.getDescription(style);
        if (ref != null) {
            // PROGRAM style produces a KeyedMessage; every other style produces a ManagedMessage
            // with the same key.
            if (style == ReportContext.PROGRAM) {
                return new KeyedMessage(baseDescriptionKey, ref);
            }
            return new ManagedMessage(baseDescriptionKey, ref);
        }
        // No text when the kinship itself has no description in this style.
        return null;
    }

}
