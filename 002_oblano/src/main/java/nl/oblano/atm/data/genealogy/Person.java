package nl.oblano.atm.data.genealogy;

import java.beans.PropertyChangeListener;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import nl.oblano.atm.filter.PersonComparators;
import nl.oblano.util.Equality;
import nl.oblano.util.PropertyChangeSource;

/**
 * The class with properties of a person.
 */
public class Person extends GenealogyEntity {

  public static final String PROPERTY_ID_NUMBER = "IdNumber";
  public static final String PROPERTY_NAME = "Name";
  public static final String PROPERTY_SEX = "Sex";
  public static final String PROPERTY_DECEASED = "Deceased";
  public static final String PROPERTY_FACTS = "Facts";
  public static final String PROPERTY_PORTRAITS = "Portraits";
  public static final String PROPERTY_ACTIVE_ASSOCIATION_LIST = "ActiveAssociationList";
  public static final String PROPERTY_PUBLICATION_TYPE = "PublicationType";
  public static final String PROPERTY_OPTIONS  = "Options";
  public static final String PROPERTY_PARTNER_FAMILIES = "PartnerFamilies";
  public static final String PROPERTY_PARTNER_FAMILY_SORTING = "PartnerFamilySorting";
  public static final String PROPERTY_CHANGE_DATE_TIME = "ChangeDateTime";

  /**
   * The options.
   */
  public enum Option {
    PROBAND_ANCESTOR_TREE,
    PROBAND_DESCENDANT_TREE,
    PROBAND_GENEALOGY,
    STORY,
    RESEARCH,
    NO_DATA_CHECK
  }

  // Static variables

  private static final List<Integer> EMPTY_ID_LIST = Collections.emptyList();
  /**
   * These shared immutable empty lists are placeholders. The load methods test by identity and
   * swap in a fresh ArrayList before the first add, so nothing is ever added to a constant.
   */
  private static final List<Person> EMPTY_PERSON_LIST = Collections.emptyList();
  private static final List<Fact> EMPTY_FACT_LIST = Collections.emptyList();
  private static final List<Portrait> EMPTY_PORTRAIT_LIST = Collections.emptyList();
  private static final List<Association> EMPTY_ASSOCIATION_LIST = Collections.emptyList();
  private static final List<Family> EMPTY_FAMILY_LIST = Collections.emptyList();

  private static final FactComparator FACT_COMPARATOR = new FactComparator();

  public static final int MAXIMUM_AGE = 110;

  private static final int MAXIMUM_MOTHER_AGE = 65;
  private static final int MAXIMUM_FATHER_AGE = 100;

  /**
   * This sentinel is larger than any real year, so it loses every min comparison.
   */
  private static final int UNDEFINED_YEAR = 99999;

  private static volatile int currentYear;
  private static volatile long nextYearStart;

  // Variables

  private PersonName name;
  private Sex sex = Sex.UNKNOWN;
  private boolean deceased;

  private boolean reference;

  private List<Fact> factList = EMPTY_FACT_LIST;
  private List<Portrait> portraitList = EMPTY_PORTRAIT_LIST;
  private List<Association> associationList = EMPTY_ASSOCIATION_LIST;
  private PublicationType publicationType = PublicationType.STANDARD;
  private Map<Option, Boolean> optionMap;

  private Family parentFamily;
  private List<Family> partnerFamilyList = EMPTY_FAMILY_LIST;
  private Sorting familySorting = Sorting.AUTO;

  private DatedItem creationDateTime;
  private DatedItem changeDateTime;

  // Transient variables

  private transient TreeMap<Integer, Integer> parentFamilyIds = new TreeMap<>();
  private transient List<Integer> partnerFamilyIds = EMPTY_ID_LIST;
  private transient Sorting childSorting;

  /**
   * Creates a new person with an undefined ID.
   */
  public Person() {
    this(-1);
  }

  /**
   * Creates a new person with the specified ID.
   *
   * @param id the identifying number
   */
  public Person(final int id) {
    super(id);
    // Every option is filled with false so that isOptionEnabled never unboxes a missing value. Any
    // map stored through setOptions must also hold every option.
    optionMap = new HashMap<>();
    for (Option option: Option.class.getEnumConstants()) {
      optionMap.put(option, false);
    }
  }

  /**
   * Adds a property change listener.
   *
   * @param listener the listener
   */
  @Override
  public void addPropertyChangeListener(final PropertyChangeListener listener) {
    super.addPropertyChangeListener(listener);
    // Listeners are also attached to every current partner family, so family changes reach the
    // same listeners.
    for (Family family: partnerFamilyList) {
      family.addPropertyChangeListener(listener);
    }
  }

  /**
   * Removes a property change listener.
   *
   * @param listener the listener
   */
  @Override
  public void removePropertyChangeListener(final PropertyChangeListener listener) {
    super.removePropertyChangeListener(listener);
    for (Family family: partnerFamilyList) {
      family.removePropertyChangeListener(listener);
    }
  }

  /**
   * Loads a life event for the person during data import.
   * Sets the deceased property if the life event indicates a deceased person.
   *
   * @param lifeEvent the life event
   */
  @Override
  public void loadLifeEvent(final LifeEvent lifeEvent) {

    // A stillborn Birth, any Death and any Burial mark the person as deceased, even
    // when the event itself is empty. Empty events are not stored, but they still set this flag.
    if (lifeEvent instanceof Birth && ((Birth)lifeEvent).isStillborn()) {
      setDeceased(true);
    } else if (lifeEvent instanceof Death || lifeEvent instanceof Burial) {
      setDeceased(true);
    }

    if (!lifeEvent.isEmpty()) {
      super.loadLifeEvent(lifeEvent);
    }

  }

  /**
   * Sets a life event and updates the deceased state based on several event types.
   *
   * @param eventClass The type of the event to set
   * @param lifeEvent The life event to associate with the person
   * @param <T> the life event type
   */
  @Override
  public <T extends LifeEvent> void setLifeEvent(final Class<T> eventClass, final LifeEvent lifeEvent) {

    // Same deceased rule as in loadLifeEvent. Here the event is passed on even if it is empty.
    if (lifeEvent instanceof Birth && ((Birth)lifeEvent).isStillborn()) {
      setDeceased(true);
    } else if (lifeEvent instanceof Death || lifeEvent instanceof Burial) {
      setDeceased(true);
    }

    super.setLifeEvent(eventClass, lifeEvent);

  }

  /**
   * Sets the note of the person.
   * Sets the deceased property if a note is set for death.
   *
   * @param noteType Note type
   * @param note Note of the person
   */
  @Override
  public void setNote(final NoteCategory noteType, final Note note) {

    super.setNote(noteType, note);

    // Removing a death note by passing null does not clear the deceased flag.
    if (noteType == NoteCategory.DEATH && note != null) {
      setDeceased(true);
    }

    }

  /**
   * Adds a passive association to the person.
   * Sets the deceased property if the association is for death or burial.
   *
   * @param association the passive association
   */
  @Override
  public void addPassiveAssociation(final Association association) {

    super.addPassiveAssociation(association);

    // Only death registration and burial associations imply death. The flag is never cleared here.
    if (association.getType() == Association.Type.DEATH_REGISTRATION
        || association.getType() == Association.Type.BURIAL) {
      setDeceased(true);
    }

  }

  /**
   * Indicates whether this person can be published.
   *
   * @return <code>true</code> if this person can be published.
   */
  @Override
  public boolean isPublic() {
    // EXCLUDE always hides the person and CONSENT always publishes. Only STANDARD derives the
    // result from death data.
    if (publicationType == PublicationType.EXCLUDE) {
      return false;
    } else if (publicationType == PublicationType.CONSENT) {
      return true;
    } else {
      return isDeceased() || isAssumedDead() || isAssumedDeadByProxy();
    }
  }

  /**
   * Gets a description of the person.
   *
   * @return the description of this person.
   */
  @Override
  public String getDescription() {
    return this + " (#" + getIdName() + ")";
  }

  /**
   * Indicates whether the other Object is "equal to" this object.
   *
   * @param obj the object to compare to
   * @return <code>true</code> if this <code>obj</code> is equal to this person
   */
  @Override
  public boolean equals(final Object obj) {
    if (obj == this) {
      return true;
    } else if (obj instanceof Person) {
      Person person = (Person)obj;
      // Equality depends only on the ID. Two persons that both still carry the default -1 are
      // equal to each other. The list.remove(this) calls rely on this rule.
      return getId() == person.getId();
    } else {
      return false;
    }
  }

  /**
   * Gets a text representation of this person.
   *
   * @return a text representation of this person.
   */
  @Override
  public String toString() {
    if (name != null) {
      return name.toString();
    } else {
      return getIdName();
    }
  }

  /**
   * Sets the identifying number for this person.
   *
   * @param idNumber the identifying number
   */
  public void setIdNumber(final int idNumber) {
    int oldIdNumber = getId();
    setId(idNumber);
    changeHandler.firePropertyChange(PROPERTY_ID_NUMBER, oldIdNumber, idNumber);
  }

  /**
   * Sets the name of this person.
   *
   * @param name the name
   */
  public void setName(final PersonName name) {
    PersonName oldName = this.name;
    this.name = name;
    changeHandler.firePropertyChange(PROPERTY_NAME, oldName, name);
  }

  /**
   * Gets the name of this person.
   *
   * @return the name
   */
  public PersonName getName() {
    return name;
  }

  /**
   * Gets the sex of this person.
   *
   * @return the sex of this person
   */
  public Sex getSex() {
    return sex;
  }

  /**
   * Sets the sex of this person.
   *
   * @param sex the sex of this person
   */
  public void setSex(final Sex sex) {
    Sex oldSex = this.sex;
    this.sex = sex;
    changeHandler.firePropertyChange(PROPERTY_SEX, oldSex, sex);
  }

  /**
   * Gets the birth event for the person.
   *
   * @return the birth event
   */
  public Birth getBirth() {
    return getLifeEvent(Birth.class);
  }

  /**
   * Gets the baptism event for the person.
   *
   * @return the baptism event
   */
  public Baptism getBaptism() {
    return getLifeEvent(Baptism.class);
  }

  /**
   * Gets the death event for the person.
   *
   * @return the death event
   */
  public Death getDeath() {
    return getLifeEvent(Death.class);
  }

  /**
   * Gets the burial event for the person.
   *
   * @return the burial event
   */
  public Burial getBurial() {
    return getLifeEvent(Burial.class);
  }

  /**
   * Indicates whether the birth is documented as a stillbirth.
   *
   * @return <code>true</code> if the person was stillborn
   */
  public boolean isStillborn() {
    // A Birth marked stillborn counts, whether or not it has a date.
    return getBirth() != null && getBirth().isStillborn();
  }

  /**
   * Gets whether this person is deceased.
   *
   * @return <code>true</code> if this person is deceased.
   */
  public boolean isDeceased() {
    return deceased;
  }

  /**
   * Indicates whether this person is dead.
   *
   * @param dead <code>true</code> to indicate this person is dead
   */
  public void setDeceased(final boolean dead) {
    // The event fires only on an actual change.
    if (deceased != dead) {
      boolean oldDead = deceased;
      deceased = dead;
      changeHandler.firePropertyChange(PROPERTY_DECEASED, oldDead, deceased);
    }
  }

  /**
   * Adds a fact while the data is being loaded.
   *
   * @param fact the fact to load
   */
  public void loadFact(final Fact fact) {

    if (fact == null || fact.isEmpty()) {
      // Empty facts are not stored
      return;
    }

    if (factList == EMPTY_FACT_LIST) {
      factList = new ArrayList<>();
    }

    int index = getPreferredFactIndex(factList, fact);
    if (index != -1) {
      factList.add(index, fact);
    } else {
      factList.add(fact);
    }

    // The fact is first placed at its preferred index and the stable sort runs afterwards. This
    // way the insertion position decides the order among facts the comparator treats as equal.
    factList.sort(FACT_COMPARATOR);

  }

  /**
   * Adds a fact to the person.
   *
   * @param fact The fact to add
   */
  public void addFact(final Fact fact) {
    if (!factList.contains(fact)) {
      updateFactList(null, fact);
    }
  }

  /**
   * Removes a fact from the person.
   *
   * @param fact The fact to remove
   */
  public void removeFact(final Fact fact) {
    if (factList.contains(fact)) {
      updateFactList(fact, null);
    }
  }

  /**
   * Updates the list of facts to keep them in the correct position without any interference of similar facts.
   *
   * @param oldFact The old fact, must be in the current fact list
   * @param newFact the new fact
   */
  public void replaceFact(final Fact oldFact, final Fact newFact) {
    updateFactList(oldFact, newFact);
  }

  /**
   * Replaces all facts of the person using a shuffled fact list.
   *
   * @param shuffledFacts The shuffled list with facts
   */
  public void setShuffledFacts(final List<Fact> shuffledFacts) {
    setFacts(shuffledFacts);
  }

  /**
   * Gets the facts.
   *
   * @return the facts
   */
  public List<Fact> getFacts() {
    return factList;
  }

  /**
   * Gets a filtered list of facts.
   *
   * @param factType the type of the facts to select
   * @return the list with the selected facts
   */
  public List<Fact> getFacts(final Fact.Type factType) {

    List<Fact> filteredFactList = new ArrayList<>();

    for (Fact fact: factList) {
      if (fact.getType().equals(factType)) {
        filteredFactList.add(fact);
      }
    }

    return filteredFactList;
  }

  /**
   * Gets a list with sourced events of this person.
   *
   * @return the list with sourced events.
   */
  public List<Sourced> getEvents() {
    List<Sourced> eventList = new ArrayList<>();
    eventList.addAll(getLifeEvents());
    eventList.addAll(factList);
    return eventList;
  }

  /**
   * Sets a portrait while the data is being loaded.
   *
   * @param portrait The portrait to load
   */
  public void loadPortrait(final Portrait portrait) {
    if (portraitList == EMPTY_PORTRAIT_LIST) {
      portraitList = new ArrayList<>();
    }
    portraitList.add(portrait);
  }

  /**
   * Adds a portrait to the person.
   *
   * @param portrait The portrait to add
   */
  public void addPortrait(final Portrait portrait) {
    // A copy is modified so that listeners see the old and new lists as separate objects.
    List<Portrait> list = new ArrayList<>(portraitList);
    list.add(portrait);
    setPortraits(list);
  }

  /**
   * Removes a portrait from the person.
   *
   * @param portrait The portrait to remove
   */
  public void removePortrait(final Portrait portrait) {
    if (portraitList.contains(portrait)) {
      List<Portrait> list = new ArrayList<>(portraitList);
      list.remove(portrait);
      setPortraits(list);
    }
  }

  /**
   * Replaces an existing portrait of the person.
   *
   * @param oldPortrait The old portrait
   * @param newPortrait The new portrait
   */
  public void replacePortrait(final Portrait oldPortrait, final Portrait newPortrait) {
    // Replacing a portrait with an equal one does nothing. Otherwise the new portrait takes the
    // old one's index.
    if (oldPortrait.equals(newPortrait)) {
      return;
    }
    if (portraitList.contains(oldPortrait)) {
      List<Portrait> list = new ArrayList<>(portraitList);
      int index = list.indexOf(oldPortrait);
      list.remove(oldPortrait);
      list.add(index, newPortrait);
      setPortraits(list);
    }
  }

  /**
   * Sets a shuffled portrait list for the person.
   *
   * @param shuffledPortraits The shuffled list of portraits
   */
  public void setShuffledPortraits(final List<Portrait> shuffledPortraits) {
    setPortraits(shuffledPortraits);
  }

  /**
   * Gets the portraits.
   *
   * @return the portraits
   */
  public List<Portrait> getPortraits() {
    return portraitList;
  }

  /**
   * Adds an active association while the data is being loaded.
   *
   * @param association The association to load
   */
  public void loadActiveAssociation(final Association association) {
    if (associationList == EMPTY_ASSOCIATION_LIST) {
      associationList = new ArrayList<>();
    }
    associationList.add(association);
  }

  /**
   * Adds an active association.
   *
   * @param association the active association to add
   */
  public void addActiveAssociation(final Association association) {
    if (!associationList.contains(association)) {
      List<Association> newAssociationList = new ArrayList<>();
      newAssociationList.add(association);
      updateActiveAssociationList(EMPTY_ASSOCIATION_LIST, newAssociationList);
    }
  }

  /**
   * Removes an active association.
   *
   * @param association the active association to remove
   */
  public void removeActiveAssociation(final Association association) {
    if (associationList.contains(association)) {
      List<Association> removeList = new ArrayList<>();
      removeList.add(association);
      updateActiveAssociationList(removeList, EMPTY_ASSOCIATION_LIST);
    }
  }

  /**
   * Updates an active association.
   *
   * @param oldAssociation the old association
   * @param newAssociation the new association
   */
  public void replaceActiveAssociation(final Association oldAssociation, final Association newAssociation) {
    List<Association> removeList = new ArrayList<>();
    removeList.add(oldAssociation);
    List<Association> addList = new ArrayList<>();
    addList.add(newAssociation);
    updateActiveAssociationList(removeList, addList);
  }

  /**
   * Gets a list of active associations with a related person.
   *
   * @return a list of active associations with a person
   */
  public List<Association> getValidActiveAssociations() {
    List<Association> list = new ArrayList<>();
    for (Association association: associationList) {
      if (association.getOwner() != null) {
        list.add(association);
      }
    }
    return list;
  }

  /**
   * Gets a list of active associations.
   *
   * @return a list of active associations
   */
  public List<Association> getActiveAssociations() {
    if (!associationList.isEmpty()) {
      // The stored list is sorted in place, so reading it changes its order. isUnconnected has
      // this effect too. The emptiness guard keeps the shared empty constant from being handed to
      // the sorter.
      PersonComparators.sortAssociationsByDate(associationList);
    }
    return associationList;
  }

  /**
   * Gets the publication type of this person.
   *
   * @return the publication type.
   */
  public PublicationType getPublicationType() {
    return publicationType;
  }

  /**
   * Sets the publication type of this person.
   *
   * @param newPublicationType the new publication type
   */
  public void setPublicationType(final PublicationType newPublicationType) {
    PublicationType oldPublicationType = publicationType;
    publicationType = newPublicationType;
    changeHandler.firePropertyChange(PROPERTY_PUBLICATION_TYPE, oldPublicationType, publicationType);
  }


  /**
   * Returns the enabled state of a person option.
   *
   * @param option the option to check
   * @return <code>true</code> if the option is enabled
   */
  public boolean isOptionEnabled(final Option option) {
    return optionMap.get(option);
  }

  /**
   * Enables or disables a person option.
   *
   * @param option the option to change
   * @param enabled the enabled state
   */
  public void setOptionEnabled(final Option option, final boolean enabled) {
    // The map is copied so that the old and new maps sent to listeners are distinct objects.
    Map<Option, Boolean> map = new HashMap<>(optionMap);
    map.put(option, enabled);
    setOptions(map);
  }

  /**
   * Indicates this person is a reference ancestor.
   *
   * @return <code>true</code> if the person is a reference ancestor.
   */
  public boolean isReference() {
    return reference;
  }

  /**
   * Sets the reference ancestor state of the person.
   *
   * @param reference the reference ancestor state
   */
  public void setReference(final boolean reference) {
    // No change event fires for this property.
    this.reference = reference;
  }

  /**
   * Gets the map with parent family IDs with the parent IDs as key.
   *
   * @return the map with parent family IDs
   */
  public TreeMap<Integer, Integer> getParentFamilyIds() {
    return parentFamilyIds;
  }

  /**
   * Adds the parent's ID and family ID during the loading of data.
   *
   * @param parentId The ID of a parent
   * @param familyId The ID of the belonging parent family
   */
  public void loadParentFamilyId(final int parentId, final int familyId) {
    // Only the first family ID seen for a parent is kept. Later IDs for the same parent are
    // ignored. The TreeMap keeps the parent IDs in ascending order.
    if (!parentFamilyIds.containsKey(parentId)) {
      parentFamilyIds.put(parentId, familyId);
    }
  }

  /**
   * Gets the parental family of this person.
   *
   * @return the parental family of this person.
   */
  public Family getParentFamily() {
    return parentFamily;
  }

  /**
   * Sets the parental family of this person.
   *
   * @param family the parental family for this person.
   */
  protected void setParentFamily(final Family family) {
    parentFamily = family;
  }

  /**
   * Gets the father of this person.
   *
   * @return the father or <code>null</code> if the father is unknown
   */
  public Person getFather() {
    if (parentFamily != null) {
      return parentFamily.getHusband();
    }
    return null;
  }

  /**
   * Gets the mother of this person.
   *
   * @return the mother or <code>null</code> if the mother is unknown
   */
  public Person getMother() {
    if (parentFamily != null) {
      return parentFamily.getWife();
    }
    return null;
  }

  /**
   * Gets the parents of this person.
   *
   * @return the list with parents
   */
  public List<Person> getParents() {
    if (parentFamily == null) {
      return EMPTY_PERSON_LIST;
    }
    return parentFamily.getPartners();
  }

  /**
   * Indicates if there is a parent.
   *
   * @return <code>true</code> if there is a parent.
   */
  public boolean hasParent() {
    return !getParents().isEmpty();
  }

  /**
   * Gets the certainty of the relation with one of its parents.
   *
   * @param parent the parent to check
   *
   * @return the certainty of the relation.
   */
  public Quality getParentQuality(final Person parent) {
    // With no parent family the relation is reported as CERTAIN.
    if (parentFamily == null) {
      return Quality.CERTAIN;
    }
    return parentFamily.getQuality(this, parent);
  }

  /**
   * Gets the children of this person.
   *
   * @return the list with children
   */
  public List<Person> getChildren() {
    if (partnerFamilyList.isEmpty()) {
      return EMPTY_PERSON_LIST;
    } else {
      List<Person> list = new ArrayList<>();
      for (Family family: getPartnerFamilies()) {
        list.addAll(family.getChildren());
      }
      return list;
    }
  }

  /**
   * Indicates if there are children.
   *
   * @return <code>true</code> if there are children.
   */
  public boolean hasChildren() {
    for (Family family: partnerFamilyList) {
      if (family.hasChildren()) {
        return true;
      }
    }
    return false;
  }

  /**
   * Indicates if at least one partner family has multiple children.
   *
   * @return <code>true</code> if a family has multiple children
   */
  public boolean hasMultiChildFamily() {
    for (Family family: partnerFamilyList) {
      if (family.getChildren().size() > 1) {
        return true;
      }
    }
    return false;
  }

  /**
   * Gets the list of siblings of this person.
   *
   * @return the list of siblings or an empty list if there is no parent's family
   */
  public List<Person> getSiblings() {
    if (parentFamily == null) {
      return EMPTY_PERSON_LIST;
    } else {
      List<Person> list = new ArrayList<>(parentFamily.getChildren());
      // remove drops the first child whose ID equals this person's ID.
      list.remove(this);
      return list;
    }
  }

  /**
   * Gets the list of half siblings.
   *
   * @return the list of half siblings
   */
  public List<Person> getHalfSiblings() {

    if (parentFamily == null) {
      return EMPTY_PERSON_LIST;
    }

    List<Person> list = new ArrayList<>();

    // Only parents with more than one partner family contribute. A family both parents share,
    // other than parentFamily, has its children added once for each parent.
    if (getFather() != null && getFather().getPartnerFamilies().size() > 1) {
      for (Family family: getFather().getPartnerFamilies()) {
        if (!family.equals(parentFamily)) {
          list.addAll(family.getChildren());
        }
      }
    }

    if (getMother() != null && getMother().getPartnerFamilies().size() > 1) {
      for (Family family: getMother().getPartnerFamilies()) {
        if (!family.equals(parentFamily)) {
          list.addAll(family.getChildren());
        }
      }
    }

    return list;

  }


  /**
   * Adds a family ID during the loading of data.
   *
   * @param id The ID of the family
   */
  public void loadPartnerFamilyId(final int id) {
    if (partnerFamilyIds == EMPTY_ID_LIST) {
      partnerFamilyIds = new ArrayList<>();
    }
    // Duplicate IDs are skipped.
    if (!partnerFamilyIds.contains(id)) {
      partnerFamilyIds.add(id);
    }
  }

  /**
   * Sets the list of family IDs in the case a manual sorting of families is required.
   *
   * @param idList the list with partner family IDs
   */
  public void loadPartnerFamilyIds(final List<Integer> idList) {
    // The given list is stored without copying. A later loadPartnerFamilyId may add to this same
    // list.
    partnerFamilyIds = idList;
    familySorting = Sorting.MANUAL;
  }

  /**
   * Gets the ordered list of partner family IDs of this person.
   *
   * @return the ordered list of family IDs
   */
  public List<Integer> getPartnerFamilyIds() {
    return partnerFamilyIds;
  }

  /**
   * Adds a family while the data is being loaded.
   *
   * @param family the family to add
   */
  public void loadPartnerFamily(final Family family) {
    if (partnerFamilyList == EMPTY_FAMILY_LIST) {
      partnerFamilyList = new ArrayList<>();
    }
    // There is no duplicate check here. The family is also linked back to this person through
    // loadPartner.
    partnerFamilyList.add(family);
    family.loadPartner(this);
  }

  /**
   * Adds a family.
   *
   * @param family the family to add
   */
  public void addPartnerFamily(final Family family) {
    if (!partnerFamilyList.contains(family)) {
      List<Family> familyList = new ArrayList<>(partnerFamilyList);
      familyList.add(family);
      setPartnerFamilies(familyList);
    }
  }

  /**
   * Removes a partner family.
   *
   * @param family the family to remove
   */
  public void removePartnerFamily(final Family family) {
    if (partnerFamilyList.contains(family)) {
      List<Family> familyList = new ArrayList<>(partnerFamilyList);
      familyList.remove(family);
      setPartnerFamilies(familyList);
      // With fewer than two families, a manual ordering has nothing to order, so the sorting
      // returns to AUTO.
      if (partnerFamilyList.size() < 2) {
        setPartnerFamilySorting(Sorting.AUTO);
      }
    }
  }

  /**
   * Gets the partner families of this person, sorted as specified.
   *
   * @param sorting the desired sorting
   *
   * @return the family list
   */
  public List<Family> getPartnerFamilies(final Sorting sorting) {
    List<Family> list = new ArrayList<>(partnerFamilyList);
    // AUTO sorts a copy by the natural ordering of Family. MANUAL keeps the stored order. The
    // stored list is never reordered here.
    if (sorting == Sorting.AUTO && partnerFamilyList.size() > 1) {
      list.sort(null);
    }
    return list;
  }

  /**
   * Gets the partner families of this person, sorted as documented.
   *
   * @return the family list
   */
  public List<Family> getPartnerFamilies() {
    return getPartnerFamilies(familySorting);
  }

  /**
   * Gets the sorting of the partner families.
   *
   * @return the sorting of the partner families
   */
  public Sorting getPartnerFamilySorting() {
    return familySorting;
  }

  /**
   * Sets the sorting for the partner families.
   *
   * @param newSorting the new sorting
   */
  public void setPartnerFamilySorting(final Sorting newSorting) {
    if (familySorting != newSorting) {
      Sorting oldSorting = familySorting;
      familySorting = newSorting;
      changeHandler.firePropertyChange(PROPERTY_PARTNER_FAMILY_SORTING, oldSorting, familySorting);
    }
  }

  /**
   * Sets the family order as specified by the given family list.
   *
   * @param familyList the family list
   */
  public void setPartnerFamilyOrdering(final List<Family> familyList) {
    setPartnerFamilies(familyList);
    setPartnerFamilySorting(Sorting.MANUAL);
  }

  /**
   * Removes the manual ordering from the partner families.
   */
  public void removePartnerFamilyOrdering() {
    // The naturally sorted order is stored before switching to AUTO, so the list itself no longer
    // keeps the manual order.
    setPartnerFamilies(getPartnerFamilies(Sorting.AUTO));
    setPartnerFamilySorting(Sorting.AUTO);
  }


  /**
   * Gets the partners of this person in the order as documented.
   *
   * @return the list with partners in the order as documented
   */
  public List<Person> getPartners() {
    return getPartners(familySorting);
  }

  /**
   * Gets the child sorting.
   *
   * @return the child sorting
   */
  public Sorting getChildSorting() {
    // A null value stands for AUTO. This setting is not part of the change events.
    if (childSorting == null) {
      return Sorting.AUTO;
    } else {
      return childSorting;
    }
  }

  /**
   * Sets the child sorting.
   *
   * @param sorting the order of children
   */
  public void setChildSorting(final Sorting sorting) {
    childSorting = sorting;
  }


  /**
   * Indicates whether the person is dead or likely to be dead based on estimated age.
   *
   * @return <code>true</code> if the person is dead based on estimated age.
   */
  public boolean isAssumedDead() {
    return isAssumedDead(0);
  }

  /**
   * Indicates whether the person is dead or likely to be dead based on estimated age.
   *
   * @param yearMargin an optional margin for the current year
   *
   * @return <code>true</code> if the person is dead based on estimated age.
   */
  private boolean isAssumedDead(final int yearMargin) {

    // yearMargin moves the current year. If the current year is Y, margin 0 gives a border of Y -
    // 110 and margin -25 gives Y - 135. A known or derived birth year below the border counts as
    // assumed dead.
    int currentYear = getCurrentYear() + yearMargin;
    int borderYear = currentYear - MAXIMUM_AGE;

    // Check for known dates
    QualifiedDate dateInfo = getStartDateInfo();
    if (dateInfo != null) {
      return dateInfo.getDate().getYear() < borderYear;
    }

    QualifiedDate newestDateInfo = null;

    // This collects the latest known date from the partner families. A family's start event is
    // used if it has one; otherwise its children's start dates are used. The latest date found
    // serves as an upper bound for this person's birth year.
    for (Family family: partnerFamilyList) {

      // Check for known family event
      LifeEvent familyEvent = family.getStartEvent();
      if (familyEvent != null) {
        if (newestDateInfo == null || newestDateInfo.compareQualified(familyEvent.getDate()) < 0) {
          newestDateInfo = familyEvent.getDate();
        }
      } else {
        // Check for known children events
        for (Person child: family.getChildren()) {
          QualifiedDate childDateInfo = child.getStartDateInfo();
          if (childDateInfo != null) {
            if (newestDateInfo == null || newestDateInfo.compareQualified(childDateInfo) < 0) {
              newestDateInfo = childDateInfo;
            }
          }
        }
      }

      // Check for partner's death date
      if (newestDateInfo == null) {
        Person partner = family.getPartnerOf(this);
        if (partner != null) {
          newestDateInfo = partner.getEndDateInfo();
        }
      }

    }

    // Calculate an indicative birth year based on known information
    int minBirthYear = UNDEFINED_YEAR;
    if (newestDateInfo != null) {
      minBirthYear = newestDateInfo.getDate().getYear();
    }

    // Check for oldest mother
    if (getMother() != null) {
      int mother = calculateSafeBirthYear(getMother(), true);
      if (mother < minBirthYear) {
        minBirthYear = mother;
      }
    }

    // Check for oldest father
    if (getFather() != null) {
      int father = calculateSafeBirthYear(getFather(), false);
      if (father < minBirthYear) {
        minBirthYear = father;
      }
    }

    // UNDEFINED_YEAR means no bound was found from partner families or parents. In that case only
    // a long line of descendants can mark the person as assumed dead.
    if (minBirthYear != UNDEFINED_YEAR) {
      return minBirthYear < borderYear;
    } else {
      return passesGenerationCheck();
    }

  }


  /**
   * Indicates whether the the data of this person is likely to be published based on the data of other persons.
   *
   * @return <code>true</code> of the data of this person is likely to be published.
   */
  public boolean isAssumedDeadByProxy() {

    // Check children
    for (Person child: getChildren()) {
      if (child.isAssumedDead()) {
        return true;
      }
    }

    // Check siblings
    for (Person sibling: getSiblings()) {
      // Siblings and partners are checked against shifted borders: 25 and 50 years earlier than
      // the border used for this person.
      if (sibling.isAssumedDead(-25)) {
        return true;
      }
    }

    // Check partners
    for (Person partner: getPartners()) {
      if (partner.isAssumedDead(-50)) {
        return true;
      }
    }

    return false;
  }

  /**
   * Indicates whether this person is a reference ancestor or one of its ancestors.
   *
   * @return <code>true</code> if this person is a reference ancestor.
   */
  public boolean isReferenceAncestor() {

    // The result is true when this person or any descendant is marked as reference. The search
    // goes down through the children of the partner families.
    if (isReference()) {
      return true;
    }

    // Check descendant families
    for (Family family: partnerFamilyList) {
      for (Person child: family.getChildren()) {
          if (child.isReferenceAncestor()) {
            return true;
          }
      }
    }

    return false;

  }

  /**
   * Gets the direct relatives of this person.
   *
   * @param childrenOnly <code>true</code> to only get the parents and children
   * @return the list of direct relatives
   */
  public List<Person> getDirectRelatives(final boolean childrenOnly) {
    if (parentFamily == null && partnerFamilyList.isEmpty()) {
      return EMPTY_PERSON_LIST;
    }
    // Parents come first, then a partner and the children for each partner family. The same person
    // can appear more than once.
    List<Person> relatives = new ArrayList<>();
    if (parentFamily != null) {
      // Add parents
      relatives.addAll(parentFamily.getPartners());
    }
    for (Family family: partnerFamilyList) {
      if (!childrenOnly) {
        // Add partner
        Person partner = family.getPartnerOf(this);
        if (partner != null) {
          relatives.add(partner);
        }
      }
      // Add children
      relatives.addAll(family.getChildren());
    }
    return relatives;
  }

  /**
   * Gets the date and time when this person was created.
   *
   * @return the date and time when this person was created
   */
  public DatedItem getCreationDateTime() {
    return creationDateTime;
  }

  /**
   * Sets the date and time when this person was created
   *
   * @param dateTime the date and time when this person was created
   */
  public void setCreationDateTime(final DatedItem dateTime) {
    creationDateTime = dateTime;
  }

  /**
   * Gets the date and time when this person was last changed.
   *
   * @return the date and time when this person was last changed
   */
  public DatedItem getChangeDateTime() {
    return changeDateTime;
  }

  /**
   * Sets the date and time when this person was last changed.
   *
   * @param newChangeDateTime the date and time when this person was last changed
   */
  public void setChangeDateTime(final DatedItem newChangeDateTime) {
    DatedItem oldChangeDateTime = changeDateTime;
    changeDateTime = newChangeDateTime;
    changeHandler.firePropertyChange(PROPERTY_CHANGE_DATE_TIME, oldChangeDateTime, changeDateTime);
  }

  /**
   * Gets the first event of the person.
   *
   * @return the first event of the person
   */
  public LifeEvent getStartEvent() {
    Birth birth = getBirth();
    if (birth != null && birth.hasDate()) {
      return birth;
    }
    Baptism baptism = getBaptism();
    if (baptism != null && baptism.hasDate()) {
      return baptism;
    }
    // A stillborn birth without a birth or baptism date uses the end event, so a death or burial
    // date becomes the start date.
    if (birth != null && birth.isStillborn()) {
      // Stillborn
      return getEndEvent();
    }
    return null;
  }

  /**
   * Gets the date of the start event.
   *
   * @return the date of the first event of the person
   */
  public QualifiedDate getStartDateInfo() {
    LifeEvent startEvent = getStartEvent();
    if (startEvent != null) {
      return startEvent.getDate();
    }
    return null;
  }

  /**
   * Gets the last event.
   *
   * @return the last event
   */
  public LifeEvent getEndEvent() {
    Death death = getDeath();
    if (death != null && death.hasDate()) {
      return death;
    }
    Burial burial = getBurial();
    if (burial != null && burial.hasDate()) {
      return burial;
    }
    return null;
  }

  /**
   * Gets the date of the end event.
   *
   * @return the date of the last event
   */
  public QualifiedDate getEndDateInfo() {
    LifeEvent endEvent = getEndEvent();
    if (endEvent != null) {
      return endEvent.getDate();
    }
    return null;
  }

  /**
   * Indicates whether the person is valid.
   *
   * @return <code>true</code> if the person is valid.
   */
  public boolean isValid() {
    // The name must be set before this is called.
    return !name.isEmpty();
  }

  /**
   * Indicates whether the person has a relative.
   *
   * @return <code>true</code> if the person has a relative.
   */
  public boolean hasRelative() {
    return parentFamily != null || !partnerFamilyList.isEmpty();
  }

  /**
   * Indicates whether this person does not have any relative or association.
   *
   * @return <code>true</code> if the person is unconnected.
   */
  public boolean isUnconnected() {
    return !(hasRelative() || !getActiveAssociations().isEmpty()
        || !getPassiveAssociations().isEmpty());
  }

  /**
   * Gets the partners of this person in the specified order.
   *
   * @param sorting the sorting of the partner families
   * @return the list with partners
   */
  private List<Person> getPartners(final Sorting sorting) {
    if (partnerFamilyList.isEmpty()) {
      return EMPTY_PERSON_LIST;
    }
    List<Person> list = new ArrayList<>();
    for (Family family: getPartnerFamilies(sorting)) {
      Person partner = family.getPartnerOf(this);
      if (partner != null) {
        list.add(partner);
      }
    }
    return list;
  }

  /**
   * Updates the list of facts to keep them in the correct position without any interference of similar facts.
   *
   * @param oldFact the old fact
   * @param newFact the replacement fact
   */
  private void updateFactList(final Fact oldFact, Fact newFact) {

    // This works on a copy, so listeners receive the untouched old list and the new one as
    // different objects.
    List<Fact> list = new ArrayList<>(factList);

    if (oldFact != null) {
      // The index is taken before removal. Inserting at this index after removal therefore puts
      // the new fact exactly where the old one was. replaceFact does not check membership, so
      // oldFact must already be in the list.
      int oldIndex = list.indexOf(oldFact);
      list.remove(oldFact);
      // Try to place the new fact at the old position to prevent interference with similar facts
      if (newFact != null && newFact.isSimilar(oldFact)) {
        // A similar replacement keeps the old slot only if that slot respects the period order of
        // the other similar facts.
        if (isAllowedFactIndex(list, newFact, oldIndex)) {
          list.add(oldIndex, newFact);
          // The fact is placed, set the variable to null to prevent a new search
          newFact = null;
        }
      }
    }

    // Find the preferred position in case the fact was not placed yet
    if (newFact != null) {
      int newIndex = getPreferredFactIndex(list, newFact);
      if (newIndex != -1) {
        list.add(newIndex, newFact);
      } else {
        list.add(newFact);
      }
    }

    setFacts(list);

  }

  /**
   * Sets the fact list.
   *
   * @param newFactList the new fact list
   */
  private void setFacts(final List<Fact> newFactList) {
    List<Fact> oldFactList = factList;
    factList = newFactList;
    // The passed list itself is sorted and stored, so setShuffledFacts reorders the caller's list.
    // List.sort is stable. A shuffled order therefore survives only among facts the comparator
    // ranks as equal.
    factList.sort(FACT_COMPARATOR);
    changeHandler.firePropertyChange(PROPERTY_FACTS, oldFactList, newFactList);
  }

  /**
   * Sets the portraits.
   *
   * @param newPortraitList the new portrait list
   */
  private void setPortraits(final List<Portrait> newPortraitList) {
    List<Portrait> oldPortraitList = portraitList;
    portraitList = newPortraitList;
    changeHandler.firePropertyChange(PROPERTY_PORTRAITS, oldPortraitList, portraitList);
  }

  /**
   * Updates the active association list.
   *
   * @param removeList List with associations to remove
   * @param addList List with associations to add
   */
  private void updateActiveAssociationList(final List<Association> removeList, final List<Association> addList) {
    if (associationList == EMPTY_ASSOCIATION_LIST) {
      associationList = new ArrayList<>();
    }
    associationList.removeAll(removeList);
    associationList.addAll(addList);
    // Listeners receive the removed and added associations as old and new values, not the complete
    // lists before and after.
    changeHandler.firePropertyChange(PROPERTY_ACTIVE_ASSOCIATION_LIST, removeList, addList);
  }

  /**
   * Sets the options map.
   *
   * @param newOptionMap the new option map
   */
  private void setOptions(final Map<Option, Boolean> newOptionMap) {
    Map<Option, Boolean> oldOptionMap = optionMap;
    optionMap = newOptionMap;
    changeHandler.firePropertyChange(PROPERTY_OPTIONS, oldOptionMap, optionMap);
  }

  /**
   * Sets the partner families.
   *
   * @param newFamilyList the new family list
   */
  private void setPartnerFamilies(final List<Family> newFamilyList) {
    List<Family> oldFamilyList = partnerFamilyList;
    // The field is assigned before addPartner and removePartner are called. Any code reached from
    // those calls therefore already sees the new list, which is the list the contains checks in
    // addPartnerFamily and removePartnerFamily read.
    partnerFamilyList = newFamilyList;
    for (Family family: newFamilyList) {
      if (!oldFamilyList.contains(family)) {
        // A family with no partners yet gets this person's listeners before the partner is added.
        // When its last partner is removed, the listeners are taken off again. Families that still
        // have partners keep the listeners they already have.
        if (family.getPartners().isEmpty()) {
          // Family without partners, add the listeners
          addListenersToProperty(family);
        }
        family.addPartner(this);
      }
    }
    for (Family family: oldFamilyList) {
      if (!newFamilyList.contains(family)) {
        family.removePartner(this);
        if (family.getPartners().isEmpty()) {
          // Removed last partner, remove the listeners from the family
          removeListenersFromProperty(family);
        }
      }
    }
    changeHandler.firePropertyChange(PROPERTY_PARTNER_FAMILIES, oldFamilyList, newFamilyList);
  }

  /**
   * Adds the listeners of this object to the specified other object.
   *
   * @param source the property change source
   */
  private void addListenersToProperty(final PropertyChangeSource source) {
    PropertyChangeListener[] listeners = changeHandler.getPropertyChangeListeners();
    for (PropertyChangeListener listener: listeners) {
      source.addPropertyChangeListener(listener);
    }
  }

  /**
   * Removes the listeners of this object from the specified other object.
   *
   * @param source the property change source
   */
  private void removeListenersFromProperty(final PropertyChangeSource source) {
    PropertyChangeListener[] listeners = changeHandler.getPropertyChangeListeners();
    for (PropertyChangeListener listener: listeners) {
      source.removePropertyChangeListener(listener);
    }
  }

  /**
   * Checks whether this person has descendants over more than four generations.
   *
   * @return <code>true</code> if such descendants are found.
   */
  private boolean passesGenerationCheck() {
    // Throwable is caught so that a StackOverflowError from very deep or cyclic family data gives
    // false instead of ending the caller.
    try {
      return checkGenerations(this, 4);
    } catch (Throwable e) {
      e.printStackTrace();
      return false;
    }
  }

  /**
   * Recursively checks whether descendants of the given person exist beyond the given number of generations.
   *
   * @param person      the person to check
   * @param generations the number of generations to check
   *
   * @return <code>true</code> if descendants exist beyond the given number of generations.
   */
  private static boolean checkGenerations(final Person person, final int generations) {
    // Depth check. The first call passes 4 and each child level passes one less. It returns true
    // only when a person reached with a count of zero or less (the fourth descendant level, called
    // with 0) has a child. That means an unbroken line of five descendant generations below this
    // person.
    for (Family family : person.getPartnerFamilies()) {
      if (family.hasChildren()) {
        if (generations <= 0) {
          return true;
        }
        for (Person child : family.getChildren()) {
          if (checkGenerations(child, generations - 1)) {
            return true;
          }
        }
      }
    }
    return false;
  }

  /**
   * Gets the current year based on the system's default time zone.
   *
   * @return the current year
   */
  private static int getCurrentYear() {
    long currentTime = System.currentTimeMillis();
    // nextYearStart starts at 0, so the first call always computes the year. Later calls recompute
    // only once the first millisecond of the next year in the default time zone is reached.
    if (currentTime >= nextYearStart) {
      // Stored values are used and only updated when a new year has started
      ZoneId timeZone = ZoneId.systemDefault();
      // Years follow the system default time zone. The cached values are only replaced when a new
      // year has started.
      currentYear = LocalDate.now(timeZone).getYear();
      nextYearStart = LocalDate.of(currentYear + 1, 1, 1).atStartOfDay(timeZone).toInstant().toEpochMilli();
    }
    return currentYear;
  }

  /**
   * Calculates the minimum birth year based on the last event of the given person.
   *
   * @param person the person to calculate for
   * @param isMother <code>true</code> if the given person is the mother
   *
   * @return the minimum birth year given the last event
   */
  private static int calculateSafeBirthYear(final Person person, final boolean isMother) {
    // Both bounds start at UNDEFINED_YEAR, which is larger than any real year. Math.min therefore
    // returns a real bound if either one is known. If neither is known, it returns the sentinel.
    int endBirthYear = UNDEFINED_YEAR;
    int startBirthYear = UNDEFINED_YEAR;
    // Dates for which isAfter() holds are not used as bounds.
    if (person.getEndDateInfo() != null && !person.getEndDateInfo().isAfter()) {
      endBirthYear = person.getEndDateInfo().getDate().getYear();
      // Fathers may have a whole year
      if (!isMother) {
        endBirthYear++;
      }
    }
    if (person.getStartDateInfo() != null && !person.getStartDateInfo().isAfter()) {
      startBirthYear = person.getStartDateInfo().getDate().getYear();
      // Example: a mother with start year 1800 gives 1865, and a father with start year 1800 gives
      // 1900. The lower of this value and the end-based value is returned.
      startBirthYear += isMother ? MAXIMUM_MOTHER_AGE : MAXIMUM_FATHER_AGE;
    }
    return Math.min(endBirthYear, startBirthYear);
  }

  /**
   * Gets the preferred index for a fact in an existing fact list.
   * Facts with a period are placed before the first similar fact with a later period.
   * Other facts are placed directly after the last similar fact.
   *
   * @param list the fact list
   * @param newFact the fact to search for
   *
   * @return the index, or -1 if there is no similar fact
   */
  private static int getPreferredFactIndex(final List<Fact> list, final Fact newFact) {

    // Example: similar facts with periods P1 < P3 and a new fact with P2. The new fact goes at
    // P3's index. Without a later similar period, it goes right after the last similar fact. With
    // no similar fact at all, -1 means append.
    if (newFact.getPeriod() != null) {
      for (int index = 0; index < list.size(); index++) {
        Fact fact = list.get(index);
        if (newFact.isSimilar(fact) && fact.getPeriod() != null
            && newFact.getPeriod().compareDates(fact.getPeriod()) < 0) {
          return index;
        }
      }
    }

    for (int index = list.size() - 1; index >= 0; index--) {
      Fact fact = list.get(index);
      if (newFact.isSimilar(fact)) {
        return index + 1;
      }
    }

    return -1;

  }

  /**
   * Checks if facts with a period are in the desired position, i.e. not before a similar fact with a later period
   * and not behind a similar fact with an earlier period.
   *
   * @param list the list with facts
   * @param newFact the fact to check
   * @param newIndex the position to check
   *
   * @return <code>true</code> if the position is allowed
   */
  private static boolean isAllowedFactIndex(final List<Fact> list, final Fact newFact, final int newIndex) {

    if (newFact.getPeriod() == null) {
      // Facts without a period are always allowed to be moved
      return true;
    }

    // Rule for each similar fact with a period at index i: an earlier new period needs newIndex <=
    // i, and a later one needs newIndex > i. Equal periods fit on either side. The list passed in
    // no longer holds the fact being replaced.
    for (int index = 0; index < list.size(); index++) {
      Fact fact = list.get(index);
      if (newFact.isSimilar(fact) && fact.getPeriod() != null) {
        int diff = newFact.getPeriod().compareDates(fact.getPeriod());
        if (newIndex > index && diff < 0) {
          return false;
        } else if (newIndex <= index  && diff > 0) {
          return false;
        }
      }
    }

    return true;

  }

  // Private classes

  /**
   * The class implementing the comparator interface for facts.
   */
  private static class FactComparator implements Comparator {

    /**
     * Compares two facts.
     *
     * @param fact1 the first fact
     * @param fact2 the second fact.
     *
     * @return the comparison result
    */
    public int compareFacts(final Fact fact1, final Fact fact2) {
      int result = fact1.getType().compareTo(fact2.getType());
      if (result != 0) {
        return result;
      }
      // Periods are compared only when both facts have a period and the categories are equal. In
      // every other case the result is 0, and the prior list order decides.
      if (fact1.getPeriod() != null && fact2.getPeriod() != null && Equality.equal(fact1.getCategory(), fact2.getCategory())) {
        result = fact1.getPeriod().compareDates(fact2.getPeriod());
        return result;
      } else {
        return 0;
      }
    }

    /**
     * Compares two facts.
     *
     * @param fact1 the first fact
     * @param fact2 the second fact.
     *
     * @return the comparison result
    */
    @Override
    public int compare(final Object fact1, final Object fact2) {
      return compareFacts((Fact)fact1, (Fact)fact2);
    }

  }

}
