package nl.oblano.atm.helpers;

import nl.oblano.atm.data.genealogy.Association;
import nl.oblano.atm.data.genealogy.MarriageBanns;
import nl.oblano.atm.data.genealogy.Baptism;
import nl.oblano.atm.data.genealogy.Birth;
import nl.oblano.atm.data.genealogy.Burial;
import nl.oblano.atm.data.genealogy.Death;
import nl.oblano.atm.data.genealogy.Family;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.Relationship;
import nl.oblano.atm.data.general.OutputKind;
import nl.oblano.atm.data.general.KinshipRelation;
import nl.oblano.atm.filter.RelationshipFinder;
import nl.oblano.atm.text.TextMessage;
import nl.oblano.messages.MessageKey;
import nl.oblano.messages.Translatable;

/**
 * This class provides methods for formatting association objects.
*/
public final class AssociationFormatter {

  /**
   * Returns the event description of the association.
   *
   * @param association The association.
   *
   * @return The event description.
   *
   * @throws NullPointerException When the association object is {@code null}.
   */
  public static Translatable eventDescription( final Association association ) {

    final Class c = association.getEventClass();

    if( association.getOwner() instanceof Person ) {

      final Person person = (Person)association.getOwner();

      // Classes are compared with ==, so a subclass of one of these events matches nothing and the
      // method returns null.
      if( c == Birth.class ) {
        return new MessageKey( "Event|BirthRegistrationOf", person );
      }
      if( c == Baptism.class ) {
        return new MessageKey( "Event|BaptismOf", person );
      }
      if( c == Death.class ) {
        return new MessageKey( "Event|DeathRegistrationOf", person );
      }
      if( c == Burial.class ) {
        return new MessageKey( "Event|BurialOf", person );
      }

    } else if( association.getOwner() instanceof Family ) {

      final Family family = (Family)association.getOwner();

      if( c == Relationship.class ) {
        // The arguments are always in husband, wife order, and the texts with this key rely on
        // that order.
        return new MessageKey( "Event|MarriageOf", family.getHusband(), family.getWife() );
      }
      if( c == MarriageBanns.class ) {
        return new MessageKey( "Event|MarriageBannsOf", family.getHusband(), family.getWife() );
      }

    }

    // Null for owners that are neither Person nor Family, and for event classes not listed above.
    return null;
  }

  /**
   * Returns the formatted program-style information of the subject of the association.
   *
   * @param association The association.
   *
   * @return The formatted program-style information.
   *
   * @throws NullPointerException When the association object is {@code null}.
   */
  public static Translatable programDescription( final Association association ) {
    return describeAssociation( association, OutputKind.PROGRAM );
  }

  /**
   * Returns the formatted information of the subject of the association.
   *
   * @param association The association.
   * @param target The target.
   *
   * @return The formatted information of the subject of the association.
   *
   * @throws NullPointerException When the association object is {@code null}.
   */
  public static Translatable describeAssociation( final Association association,
                                                   final OutputKind target ) {

    // For a person, the text comes straight from the label for the witness relation. No label
    // gives null.
    if( association.getOwner() instanceof Person ) {

      final Person person = (Person)association.getOwner();

      final KinshipRelation entry = RelationshipFinder.findRelationship( person, association.getWitness() );
      if( entry != null ) {
        return entry.getLabelFor( target );
      }

    } else if( association.getOwner() instanceof Family ) {

      final Family family = (Family)association.getOwner();

      KinshipRelation husband = RelationshipFinder.findRelationship( family.getHusband(), association.getWitness() );
      KinshipRelation wife = RelationshipFinder.findRelationship( family.getWife(), association.getWitness() );

      if( husband != null && wife != null ) {
        // When both spouses have a label, only one is kept. A rank result below 1 keeps the
        // husband, so ties go to the husband; otherwise the wife is kept.
        if( husband.compareTo( wife ) < 1 ) {
          wife = null;
        } else {
          husband = null;
        }
      }

      // The husband is labelled as groom and the wife as bride. If neither spouse has a label, the
      // method returns null.
      if( husband != null ) {
        return formatEntry( "Text|Kinship|Groom", husband, target );
      }
      if( wife != null ) {
        return formatEntry( "Text|Kinship|Bride", wife, target );
      }

    }

    return null;
  }

  private static Translatable formatEntry( final String key, final KinshipRelation entry, final OutputKind target ) {
    final Translatable text = entry.getLabelFor( target );
    if( text != null ) {
      // Only the PROGRAM target gets plain keyed text; every other target gets HTML keyed text.
      // Null when the label has no text for that target.
      if( target == OutputKind.PROGRAM ) {
        return new MessageKey( key, text );
      } else {
        return new TextMessage( key, text );
      }
    } else {
      return null;
    }
  }

}
