package nl.oblano.atm.data.general;

import nl.oblano.atm.data.genealogy.Burial;
import nl.oblano.atm.data.genealogy.Birth;
import nl.oblano.atm.data.genealogy.Death;
import nl.oblano.atm.data.genealogy.Fact;
import nl.oblano.atm.data.genealogy.MarriageBanns;
import nl.oblano.atm.data.genealogy.LifeEvent;
import nl.oblano.atm.data.genealogy.Divorce;
import nl.oblano.atm.data.genealogy.Relationship;
import nl.oblano.atm.data.genealogy.Baptism;
import nl.oblano.atm.data.genealogy.Sourced;

/**
 * This enumeration type describes the possible types of events.
 */
public enum EventType {

  /**
   * Only RELATIONSHIP, MARRIAGE_BANNS and DIVORCE are not personal.
   */
  BIRTH(true),
  BAPTISM(true),
  DEATH(true),
  BURIAL(true),
  RELATIONSHIP(false),
  MARRIAGE_BANNS(false),
  DIVORCE(false),
  FACT(true);

  private final boolean personal;

  EventType(final boolean personal) {
    this.personal = personal;
  }

  public boolean isPersonal() {
    return personal;
  }

  /**
   * Returns the event type that matches the given item, or null if there is none.
   *
   * @param genealogyItem the item
   *
   * @return the event type
   */
  public static EventType getEventType(final Sourced genealogyItem) {
    // Checks run in this order and the first match wins. If one of these classes extends another,
    // the subclass check must stay above its parent. Null or an unmatched item returns null.
    if (genealogyItem instanceof Birth) {
      return BIRTH;
    }
    if (genealogyItem instanceof Baptism) {
      return BAPTISM;
    }
    if (genealogyItem instanceof Death) {
      return DEATH;
    }
    if (genealogyItem instanceof Burial) {
      return BURIAL;
    }
    if (genealogyItem instanceof Relationship) {
      return RELATIONSHIP;
    }
    if (genealogyItem instanceof MarriageBanns) {
      return MARRIAGE_BANNS;
    }
    if (genealogyItem instanceof Divorce) {
      // Divorce maps to DIVORCE here, and createEvent makes a Divorce for DIVORCE, so both
      // mappings must change together.
      return DIVORCE;
    }
    if (genealogyItem instanceof Fact) {
      return FACT;
    }
    return null;
  }

  /**
   * Creates an empty life event of this type.
   *
   * @return a new life event
   */
  public LifeEvent createEvent() {
    LifeEvent lifeEvent;
    switch (this) {
      case BIRTH -> lifeEvent = new Birth();
      case BAPTISM -> lifeEvent = new Baptism();
      case DEATH -> lifeEvent = new Death();
      case BURIAL -> lifeEvent = new Burial();
      case RELATIONSHIP -> lifeEvent = new Relationship();
      case MARRIAGE_BANNS -> lifeEvent = new MarriageBanns();
      case DIVORCE -> lifeEvent = new Divorce();
      // FACT lands here, so createEvent returns null for it.
      default -> lifeEvent = null;
    }
    return lifeEvent;
  }

  /**
   * Returns the life event class that matches this instance.
   *
   * @return the life event class that matches this instance
   */
  public Class<? extends LifeEvent> getLifeEventClass() {
    Class<? extends LifeEvent> lifeEventClass;
    switch (this) {
      case BIRTH -> lifeEventClass = Birth.class;
      case BAPTISM -> lifeEventClass = Baptism.class;
      case DEATH -> lifeEventClass = Death.class;
      case BURIAL -> lifeEventClass = Burial.class;
      case RELATIONSHIP -> lifeEventClass = Relationship.class;
      case MARRIAGE_BANNS -> lifeEventClass = MarriageBanns.class;
      case DIVORCE -> lifeEventClass = Divorce.class;
      // FACT lands here too, so there is no LifeEvent class for it.
      default -> lifeEventClass = null;
    }
    return lifeEventClass;
  }

}
