/*
 * Pairs an owner with either a sourced event or a portrait, and keeps the list of media paths it
 * refers to so that entries can be compared by the files they share. The constructor used decides
 * which one is set; the other stays null. Equality and hashing use owner, event and portrait.
 */
package nl.oblano.atm.material;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import nl.oblano.atm.data.genealogy.GenealogyEntity;
import nl.oblano.atm.data.genealogy.MediaPath;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.Portrait;
import nl.oblano.atm.data.genealogy.Sourced;
import nl.oblano.atm.data.general.EventType;
import nl.oblano.util.Equality;

/**
 * This class holds references to a material entry of a person or family.
 */
public class MaterialEntry implements MaterialSource {

  private final GenealogyEntity owner;
  private final Sourced event;
  private final Portrait portrait;
  private final List<MediaPath> materials;


  public MaterialEntry(final GenealogyEntity owner, final Sourced event) {
    this.owner = owner;
    this.event = event;
    this.portrait = null;

    // Requires the event to have a source with material; callers check hasMaterial before building
    // an entry.
    this.materials = event.getSource().getSourceMaterial().getFiles();
  }


  public MaterialEntry(final Person owner, final Portrait portrait) {
    this.owner = owner;
    this.portrait = portrait;
    this.event = null;

    // A portrait refers to a single file, so its list always has exactly one element and cannot be
    // modified.
    this.materials = Collections.singletonList(portrait.getMaterial());
  }


  @Override
  public GenealogyEntity getOwner() {
    return owner;
  }


  @Override
  public Sourced getEvent() {
    return event;
  }


  @Override
  public EventType getEventType() {
    // Portrait entries have no event and return null here.
    if (event != null) {
      return EventType.getEventType(event);
    }
    return null;
  }


  public Portrait getPortrait() {
    return portrait;
  }


  public MediaPath getMainMaterial() {
    // Event entries ask the source for its main file; portrait entries return their only file.
    if (event != null) {
      return event.getSource().getMainMaterial();
    }
    else {
      return portrait.getMaterial();
    }
  }


  public List<MediaPath> getMaterials() {
    return materials;
  }


  /**
   * Returns true as soon as any given path also occurs in this entry's list; an empty argument
   * gives false. The cost grows with the product of both list sizes.
   */
  public boolean hasMaterialIn(final List<MediaPath> materials) {
    for (MediaPath m : materials) {
      if (this.materials.contains(m)) {
        return true;
      }
    }
    return false;
  }


  @Override
  public boolean equals(final Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof MaterialEntry) {
      final MaterialEntry other = (MaterialEntry) o;
      if (!Equality.equal(owner, other.owner))
        return false;
      if (!Equality.equal(event, other.event))
        return false;
      if (!Equality.equal(portrait, other.portrait))
        return false;
      return true;
    }
    return false;
  }


  @Override
  public int hashCode() {
    // Uses the same three fields as equals, so equal entries collapse to one in hash sets.
    return Objects.hash(owner, event, portrait);
  }


  @Override
  public String toString() {
    final String eventName;
    if (event != null) {
      eventName = event.getClass().getSimpleName();
    }
    else {
      // Portrait entries use the portrait's own text because they have no event class to name.
      eventName = portrait.toString();
    }
    return owner + " - " + eventName;
  }

}
