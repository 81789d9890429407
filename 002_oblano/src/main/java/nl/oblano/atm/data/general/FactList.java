package nl.oblano.atm.data.general;

import java.util.List;

import nl.oblano.atm.data.genealogy.Fact;

/**
 * A list of facts as one clipboard item.
 */
public final class FactList {

  private final List<Fact> facts;

  public FactList(final List<Fact> facts) {
    this.facts = facts;
  }

  public List<Fact> getFacts() {
    return facts;
  }

}
