package nl.oblano.atm.data.general;

import nl.oblano.application.data.OptionSet;
import nl.oblano.atm.data.genealogy.LifeEvent;

/**
 * This class contains the kinds of life events to include in an event source overview.
 */
public final class LifeEventOptions extends OptionSet<LifeEventOptions.Item> {

  /**
   * This enumeration type describes the kinds of life events, each with its event type.
   */
  public enum Item {

    BIRTH(EventType.BIRTH),
    BAPTISM(EventType.BAPTISM),
    DEATH(EventType.DEATH),
    BURIAL(EventType.BURIAL),
    RELATIONSHIP(EventType.RELATIONSHIP),
    MARRIAGE_BANNS(EventType.MARRIAGE_BANNS),
    DIVORCE(EventType.DIVORCE);

    private final EventType eventType;

    Item(final EventType eventType) {
      this.eventType = eventType;
    }

    /**
     * Returns whether the events of this kind belong to a person rather than to a family.
     *
     * @return true for personal events
     */
    public boolean isPersonal() {
      return eventType.isPersonal();
    }

    /**
     * Returns the life event class of this kind.
     *
     * @return the life event class
     */
    public Class<? extends LifeEvent> getType() {
      return eventType.getLifeEventClass();
    }

  }

  /**
   * Constructs the options with every item selected.
   */
  public LifeEventOptions() {
    for (final Item item : Item.values()) {
      addOption(item, true);
    }
  }

}
