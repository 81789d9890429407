package nl.oblano.atm.helpers;

import nl.oblano.atm.data.genealogy.Association;
import nl.oblano.atm.data.genealogy.BannsEvent;
import nl.oblano.atm.data.genealogy.Baptism;
import nl.oblano.atm.data.genealogy.BirthEvent;
import nl.oblano.atm.data.genealogy.Burial;
import nl.oblano.atm.data.genealogy.DeathEvent;
import nl.oblano.atm.data.genealogy.Family;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.Relationship;
import nl.oblano.atm.data.general.OutputTarget;
import nl.oblano.atm.data.general.PersonLabel;
import nl.oblano.atm.html.HtmlKeyedText;
import nl.oblano.text.KeyedText;
import nl.oblano.text.LocalizedText;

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
  public static LocalizedText eventDescription( final Association association ) {

    final Class c = association.getEventClass();

    if( association.getOwner() instanceof Person ) {

      final Person person = (Person)association.getOwner();

      // Classes are compared with ==, so a subclass of one of these events matches nothing and the
      // method returns null.
      if( c == BirthEvent.class ) {
        return new KeyedText( "Event|BirthRegistrationOf", person );
      }
      if( c == Baptism.class ) {
        return new KeyedText( "Event|BaptismOf", person );
      }
      if( c == DeathEvent.class ) {
        return new KeyedText( "Event|DeathRegistrationOf", person );
      }
      if( c == Burial.class ) {
        return new KeyedText( "Event|BurialOf", person );
      }

    } else if( association.getOwner() instanceof Family ) {

      final Family family = (Family)association.getOwner();

      if( c == Relationship.class ) {
        // The arguments are always in husband, wife order, and the texts with this key rely on
        // that order.
        return new KeyedText( "Event|MarriageOf", family.getHusband(), family.getWife() );
      }
      if( c == BannsEvent.class ) {
        return new KeyedText( "Event|MarriageBannsOf", family.getHusband(), family.getWife() );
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
  public static LocalizedText programDescription( final Association association ) {
    return describeAssociation( association, OutputTarget.PROGRAM );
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
  public static LocalizedText describeAssociation( final Association association,
                                                   final OutputTarget target ) {

    // For a person, the text comes straight from the label for the witness relation. No label
    // gives null.
    if( association.getOwner() instanceof Person ) {

      final Person person = (Person)association.getOwner();

      final PersonLabel entry = PersonLabels.labelFor( person, association.getWitness() );
      if( entry != null ) {
        return entry.textFor( target );
      }

    } else if( association.getOwner() instanceof Family ) {

      final Family family = (Family)association.getOwner();

      PersonLabel husband = PersonLabels.labelFor( family.getHusband(), association.getWitness() );
      PersonLabel wife = PersonLabels.labelFor( family.getWife(), association.getWitness() );

      if( husband != null && wife != null ) {
        // When both spouses have a label, only one is kept. A rank result below 1 keeps the
        // husband, so ties go to the husband; otherwise the wife is kept.
        if( husband.rankAgainst( wife ) < 1 ) {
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

  private static LocalizedText formatEntry( final String key, final PersonLabel entry, final OutputTarget target ) {
    final LocalizedText text = entry.textFor( target );
    if( text != null ) {
      // Only the PROGRAM target gets plain keyed text; every other target gets HTML keyed text.
      // Null when the label has no text for that target.
      if( target == OutputTarget.PROGRAM ) {
        return new KeyedText( key, text );
      } else {
        return new HtmlKeyedText( key, text );
      }
    } else {
      return null;
    }
  }

}
