package nl.oblano.atm.data.genealogy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import nl.oblano.atm.kinship.AssociationSorter;

/**
 * This class represents a family.
 * <p>
 * Besides the family members and family relationships, it also gives access to
 * the marriage license, the relationship and the divorce of the family.
 */
public final class Family extends Record implements Comparable<Family> {

    /**
     * The name of the property for the children.
     */
    public final static String PROPERTY_CHILDREN = "Children";

    /**
     * The name of the property that specifies the child sorting.
     */
    public final static String PROPERTY_CHILD_SORTING = "ChildSorting";

    /**
     * The name of the property for the quality links.
     */
    public final static String PROPERTY_QUALITY_LINK_LIST = "QualityLinkList";

    /**
     * Shared immutable empty lists used as "nothing loaded yet" markers. Code checks them by
     * identity (==) and swaps in a fresh ArrayList before adding, so nothing may ever be added to
     * them directly.
     */
    private final static List<Person> EMPTY_PERSON_LIST = Collections.emptyList();
    private final static List<QualityLink> EMPTY_QUALITY_LIST = Collections.emptyList();

    /**
     * Only the first two entries are read by getHusband, getWife and getPartnerOf. addPartner caps
     * the list at two; loadPartner does not check.
     */
    private final List<Person> partnerList;
    /**
     * This field is normally replaced, not changed in place, so setChildren can compare the old
     * and new lists. loadChild is the only method that adds to it directly.
     */
    private List<Person> childList;
    private List<QualityLink> qualityLinkList;
    private Sorting childSorting;

    // = Constructors ====================================================================================

    /**
     * Constructor that set the id to the new id value (-1).
     */
    public Family() {

        // Id -1 marks a family that has not been stored yet.
        this(-1);

    }

    /**
     * Constructor for a family with the given id.
     *
     * @param id used by the database to identify this family
     */
    public Family(final int id) {

        super(id);
        partnerList = new ArrayList<>(2);
        childList = EMPTY_PERSON_LIST;
        qualityLinkList = EMPTY_QUALITY_LIST;
        childSorting = Sorting.AUTO;

    }

    // = General access methods ==========================================================================

    /**
     * Returns the name of this family, i e the last name of husband / wife.
     * <p>
     * Returns a {@link PersonName} object with the prefix and surname of the husband,
     * or of the wife if there is no husband.
     *
     * @return the name of the family
     */
    public PersonName getName() {

        // At least one partner must be present. If there is no husband and no wife, the name
        // lookup below fails with a NullPointerException.
        Person husband = getHusband();
        if ( husband == null ) {
            husband = getWife();
        }

        final PersonName pn = new PersonName();
        pn.setPrefix(husband.getName().getPrefix());
        pn.setSurname(husband.getName().getSurname());
        return pn;

    }

    // = Specific access methods =========================================================================

    /**
     * Returns the husband of this family, or null if not set.
     * <p>
     * A male partner is traditionally the husband. If not available, it may be a partner of unknown sex.
     * If both partners have the same sex, the partner with the lowest id
     * is returned as the husband.
     *
     * @return the husband
     */
    public Person getHusband() {

        // Rules: a single MALE or UNKNOWN partner is the husband. With two partners of the same
        // sex, the lower id wins, so two FEMALE partners with ids 7 and 3 give id 3. With
        // different sexes, a MALE partner wins, otherwise the UNKNOWN one, whatever the index.
        if ( partnerList.size() == 0 ) {
            return null;
        }
        if ( partnerList.size() == 1 ) {
            if ( partnerList.get(0).getSex() == Sex.MALE || partnerList.get(0).getSex() == Sex.UNKNOWN ) {
                return partnerList.get(0);
            }
            // A single FEMALE partner is not the husband; getWife then returns her.
            return null;
        }
        if ( partnerList.get(0).getSex() == partnerList.get(1).getSex() ) {
            if ( partnerList.get(0).getId() < partnerList.get(1).getId() ) {
                return partnerList.get(0);
            }
            return partnerList.get(1);
        }
        if ( partnerList.get(0).getSex() == Sex.MALE
                || ( partnerList.get(0).getSex() == Sex.UNKNOWN && partnerList.get(1).getSex() != Sex.MALE ) ) {
            return partnerList.get(0);
        }
        return partnerList.get(1);

    }

    /**
     * Returns the wife of this family, or null if not set.
     * <p>
     * The wife is the partner that is not the husband,
     * or null if the only registered partner is the husband.
     *
     * @return the wife
     */
    public Person getWife() {

        if ( partnerList.size() == 0 ) {
            return null;
        }
        // The wife is found by identity against the husband, so both methods always split the two
        // entries between them.
        Person husband = getHusband();
        if ( partnerList.size() == 1 ) {
            if ( husband == null ) {
                return partnerList.get(0);
            } else {
                return null;
            }
        }
        if ( partnerList.get(0) == husband ) {
            return partnerList.get(1);
        } else {
            return partnerList.get(0);
        }

    }

    /**
     * Gets the partners of the family.
     * <p>
     * The list contains a maximum of two persons; if present,
     * the person that is considered the husband of this family comes first.
     *
     * @return a list of the partners of this family, possibly empty
     */
    public List<Person> getPartners() {

        // Reorders the internal list in place so the husband comes first. The live list is
        // returned, so changes made by callers affect this family.
        if ( partnerList.size() > 1 ) {
            Person husband = getHusband();
            if ( partnerList.get(0) != husband ) {
                partnerList.remove(husband);
                partnerList.add(0, husband);
            }
        }
        return partnerList;

    }

    /**
     * Gets the partner of the given person.
     * <p>
     * The person must be a partner of this family. If this is not the case, null is returned.
     *
     * @param partner a partner of this family
     * @return this person's partner
     */
    public Person getPartnerOf(final Person partner) {

        if ( partnerList.size() < 2 ) {
            return null;
        }
        // Matches by identity (==), not by equals or id.
        if ( partner == partnerList.get(0) ) {
            return partnerList.get(1);
        }
        if ( partner == partnerList.get(1) ) {
            return partnerList.get(0);
        }
        return null;

    }

    /**
     * Gets the quality of this family, based on the quality links between the partners.
     *
     * @return the quality of this family
     */
    public Quality getQualityPartner() {

        // With a missing partner, getQualityLink returns null, so the result is CERTAIN.
        return getQuality(getHusband(), getWife());

    }

    // = Life events =====================================================================================

    /**
     * Returns the relationship life event.
     *
     * @return the relationship life event, or null if not set
     */
    public Relationship getRelationship() {

        return getLifeEvent(Relationship.class);

    }

    /**
     * Returns the marriage license life event.
     *
     * @return the marriage license life event, or null if not set
     */
    public MarriageLicense getMarriageLicense() {

        return getLifeEvent(MarriageLicense.class);

    }

    /**
     * Returns the divorce life event.
     *
     * @return the divorce life event, or null if not set
     */
    public Divorce getDivorce() {

        return getLifeEvent(Divorce.class);

    }

    /**
     * Removes the relationship information linked to this family.
     * <p>
     * If person-person or person-source associations were existing,
     * these are also removed.
     */
    public void removeRelationshipData() {

        // Remove associations
        for ( Association association: getPassiveAssociations() ) {
            // Each active record drops its side of the link before this family clears its own
            // passive list, so no association stays referenced from one end only.
            association.getActiveRecord().removeActiveAssociation(association);
        }
        removePassiveAssociations();
        // Remove life events
        removeLifeEvents();
        // Remove other information
        setNote(null);

    }

    // = Children ========================================================================================

    /**
     * Loads the given child into the family.
     * <p>
     * It is supposed that the given child data is okay. This method is to be used for loading a family from a database.
     *
     * @param child the child to load
     */
    public void loadChild(final Person child) {

        // Loading path: no duplicate check and no change event. The shared empty marker is
        // replaced by a mutable list on the first child.
        child.setParentFamily(this);
        if ( childList == EMPTY_PERSON_LIST ) {
            childList = new ArrayList<>();
        }
        childList.add(child);

    }

    /**
     * Adds a child to this family.
     *
     * @param child the child to add
     */
    public void addChild(final Person child) {

        if ( !childList.contains(child) ) {
            // A new list is built instead of changing childList, so setChildren still sees the old
            // list and can report it as the old value.
            final List<Person> copy = new ArrayList<>(childList);
            copy.add(child);
            setChildren(copy);
        }

    }

    /**
     * Removes a child from this family.
     *
     * @param child the child to remove
     */
    public void removeChild(final Person child) {

        if ( childList.contains(child) ) {
            final List<Person> copy = new ArrayList<>(childList);
            copy.remove(child);
            setChildren(copy);
            // With fewer than two children a manual order means nothing, so the sorting falls back
            // to AUTO.
            if ( childList.size() < 2 ) {
                setChildSorting(Sorting.AUTO);
            }
        }

    }

    /**
     * Removes all children from this family.
     */
    public void removeChildren() {

        // Passing the shared empty marker lets a later loadChild detect it and allocate a fresh
        // list.
        setChildren(EMPTY_PERSON_LIST);
        setChildSorting(Sorting.AUTO);

    }

    /**
     * Gets the children of this family, sorted according to the given sorting.
     *
     * @param sorting the requested sorting
     * @return the list of children
     */
    public List<Person> getChildren(final Sorting sorting) {

        // Always returns a copy. It is sorted only for AUTO with two or more children; MANUAL
        // keeps the stored order.
        final ArrayList<Person> copy = new ArrayList<>(childList);
        if ( sorting == Sorting.AUTO && childList.size() > 1 ) {
            AssociationSorter.sort(copy);
        }
        return copy;

    }

    /**
     * Gets the children of this family, sorted according to the child sorting of this family.
     *
     * @return the list of children
     */
    public List<Person> getChildren() {

        return getChildren(childSorting);

    }

    /**
     * Returns if the family has children.
     *
     * @return true if the family has children
     */
    public boolean hasChildren() {

        return !childList.isEmpty();

    }

    /**
     * Returns the kind of sorting of the children.
     * <p>
     * No difference is made between a manual sorting like {@link #setChildOrdering(List)},
     * and a manual sorting that happens to be the same as an automatic sorting.
     *
     * @return {@link Sorting#AUTO} or {@link Sorting#MANUAL}
     */
    public Sorting getChildSorting() {

        return childSorting;

    }

    /**
     * Sets the children sorting of the family.
     *
     * @param sorting the new sorting
     */
    public void setChildSorting(final Sorting sorting) {

        // Fires only on a real change.
        if ( childSorting != sorting ) {
            final Sorting oldSorting = childSorting;
            childSorting = sorting;
            changeHandler.firePropertyChange(
                    PROPERTY_CHILD_SORTING, oldSorting, childSorting);
        }

    }

    /**
     * Sets the children ordering of the family.
     * <p>
     * The size and contents of the given list of persons must match the current list of children
     * that would be returned by {@link #getChildren()}.
     * In other words, the order may be different, but the same children must be in the list.
     *
     * @param orderedList the ordered list of persons
     */
    public void setChildOrdering(final List<Person> orderedList) {

        // The caller's list is stored as is, not copied. The children event fires before the
        // sorting event.
        setChildren(orderedList);
        setChildSorting(Sorting.MANUAL);

    }

    /**
     * Applies an "auto" sorting to the children.
     * <p>
     * If the children list is ordered manually, this method assures that this list is retured
     * as a sorted list when {@link #getChildren()} is called.
     */
    public void removeChildOrdering() {

        // Stores the sorted order itself, so the same order remains if the sorting is later
        // switched to MANUAL.
        setChildren(getChildren(Sorting.AUTO));
        setChildSorting(Sorting.AUTO);

    }

    /**
     * Gets the member with the given id from this family.
     *
     * @param id the id of the family member to find
     * @return the family member, or null if the id is not found
     */
    public Person getMember(final int id) {

        // Partners are searched before children, so a person in both lists is found as a partner.
        for ( Person p: partnerList ) {
            if ( p.getId() == id ) {
                return p;
            }
        }
        for ( Person p: childList ) {
            if ( p.getId() == id ) {
                return p;
            }
        }
        return null;

    }

    // = Quality links ===================================================================================

    /**
     * Loads the quality link into the family.
     * <p>
     * It is supposed that the given quality link data is okay to be used.
     *
     * @param qualityLink the quality link to load
     */
    public void loadQualityLink(final QualityLink qualityLink) {

        // Loading path: no duplicate check and no change event.
        if ( qualityLinkList == EMPTY_QUALITY_LIST ) {
            qualityLinkList = new ArrayList<>();
        }
        qualityLinkList.add(qualityLink);

    }

    /**
     * Adds an uncertainty indicator to the family.
     * <p>
     * This indicates that the family is uncertain.
     *
     * @param qualityLink the quality indicator
     */
    public void addQualityLink(final QualityLink qualityLink) {

        // Duplicates are detected with QualityLink.equals.
        if ( !qualityLinkList.contains(qualityLink) ) {
            final List<QualityLink> addList = new ArrayList<>();
            addList.add(qualityLink);
            updateQualityLinkList(EMPTY_QUALITY_LIST, addList);
        }

    }

    /**
     * Removes the given uncertainty indicator from this family.
     *
     * @param qualityLink the quality indicator to remove
     */
    public void removeQualityLink(final QualityLink qualityLink) {

        if ( qualityLinkList.contains(qualityLink) ) {
            final List<QualityLink> removeList = new ArrayList<>();
            removeList.add(qualityLink);
            updateQualityLinkList(removeList, EMPTY_QUALITY_LIST);
        }

    }

    /**
     * Removes the quality link between the given partners from this family.
     *
     * @param p1 first family member
     * @param p2 second family member
     */
    public void removeQualityLink(final Person p1, final Person p2) {

        final QualityLink qualityLink = getQualityLink(p1, p2);
        if ( qualityLink != null ) {
            removeQualityLink(qualityLink);
        }

    }

    /**
     * Removes all quality links with the given person from this family.
     *
     * @param person the person whose quality links to remove
     */
    public void removeQualityLinks(final Person person) {

        // Iterates over a copy, because removeQualityLink changes the live list during the loop.
        for ( QualityLink qualityLink: getQualityLinks() ) {
            if ( qualityLink.includes(person) ) {
                removeQualityLink(qualityLink);
            }
        }

    }

    /**
     * Removes all quality links from this family.
     */
    public void removeQualityLinks() {

        if ( !qualityLinkList.isEmpty() ) {
            // A copy is passed as the remove list, so the removed links are still available to
            // listeners after the live list is emptied.
            updateQualityLinkList(new ArrayList<>(qualityLinkList), EMPTY_QUALITY_LIST);
        }

    }

    /**
     * Gets the quality links of the family.
     * <p>
     * This method returns a new list that can be used as user wishes.
     *
     * @return the quality links of the family
     */
    public List<QualityLink> getQualityLinks() {

        // A fresh copy on every call; changing it does not affect this family.
        return new ArrayList<>(qualityLinkList);

    }

    /**
     * Gets the quality link between the given partners of the family, or null if it does not exist.
     *
     * @param p1 first partner
     * @param p2 second partner
     * @return the identified quality link, otherwise null
     */
    public QualityLink getQualityLink(final Person p1, final Person p2) {

        if ( p1 == null || p2 == null ) {
            return null;
        }

        // The first link that connects both persons is returned.
        for ( QualityLink qualityLink: qualityLinkList ) {
            if ( qualityLink.connects(p1, p2) ) {
                return qualityLink;
            }
        }
        return null;

    }

    /**
     * Gets the quality of the link between the given members of the family.
     *
     * @param p1 first partner
     * @param p2 second partner
     * @return the quality
     */
    public Quality getQuality(final Person p1, final Person p2) {

        // Any link between the two persons means UNCERTAIN; no link means CERTAIN.
        if ( getQualityLink(p1, p2) != null ) {
            return Quality.UNCERTAIN;
        }
        return Quality.CERTAIN;

    }

    // = Note ============================================================================================

    public Note getNote() {

        // A family note is always the RELATIONSHIP note of the record.
        return getNote(NoteType.RELATIONSHIP);

    }

    public void setNote(final Note note) {

        setNote(NoteType.RELATIONSHIP, note);

    }

    // = General methods =================================================================================

    /**
     * Returns if this family is <i>public</i>.
     * <p>
     * A family is by definition public unless one of the partners is not public.
     * This family is only visible if both partners are visible.
     *
     * @return true if this family is public
     * @see Person#isPublic()
     */
    @Override
    public boolean isPublic() {

        // A family with no partners counts as public.
        for ( Person partner: partnerList ) {
            if ( !partner.isPublic() ) {
                return false;
            }
        }
        return true;

    }

    public boolean isRedundant() {

        // Redundant means no partners, or one partner and no children. Two partners without
        // children are not redundant.
        return partnerList.isEmpty() ||
                partnerList.size() == 1 && childList.isEmpty();

    }

    /**
     * Gets the relationship or marriage license event as the start event of this family.
     *
     * @return the relationship / marriage license event
     */
    public LifeEvent getStartEvent() {

        // Only dated events count, and a divorce is never a start event, unlike in
        // getRelationshipDate.
        LifeEvent event = getLifeEvent(Relationship.class);
        if ( event != null && event.hasDate() ) {
            return event;
        }
        event = getLifeEvent(MarriageLicense.class);
        if ( event != null && event.hasDate() ) {
            return event;
        }
        return null;

    }

    /**
     * Compares the given family with this family.
     * <p>
     * It compares the dates of the families.
     *
     * @param other the other family
     * @return a negative integer, zero, or a positive integer
     * as this object is less than, equal to, or greater than the specified object.
     */
    @Override
    public int compareTo(final Family other) {

        // Order of keys: relationship date, then the start date of the first child with one, then
        // presence of a Relationship event, then id. Undated families sort before dated ones.
        DateInfo thisDate = getRelationshipDate();
        DateInfo otherDate = other.getRelationshipDate();
        if ( thisDate != null && otherDate != null ) {
            final int value = thisDate.compareWith(otherDate);
            if ( value != 0 ) { // one date is lower than the other date
                return value;
            }
            // Equal dates are ordered by id, so distinct families never compare as 0.
            return getId() - other.getId();
        }
        // At least one family with no dates

        // Use first child of family if no relationship date available
        if ( thisDate == null && hasChildren() ) {
            // Uses getChildren, so the child order follows this family's child sorting.
            thisDate = getFirstChildStartDate(getChildren());
        }
        if ( otherDate == null && other.hasChildren() ) {
            otherDate = getFirstChildStartDate(other.getChildren());
        }
        if ( thisDate != null && otherDate != null ) {
            final int value = thisDate.compareWith(otherDate);
            if ( value != 0 ) { // one date is lower than the other date
                return value;
            }
            return getId() - other.getId();
        }

        // At least two families with no dates
        if ( thisDate == null && otherDate == null ) {
            // Among undated families, one without a Relationship event comes first.
            if ( getRelationship() == null && other.getRelationship() != null ) {
                return -1;
            }
            if ( getRelationship() != null && other.getRelationship() == null ) {
                return 1;
            }
            return getId() - other.getId();  // id used as most-stable tie-breaker
        }

        // At least one family has a date
        if ( thisDate == null ) {
            return -1;
        }
        return 1;

    }

    /**
     * Returns if this family is equal to the given object, based on id comparison.
     *
     * @param obj object to compare with
     * @return true if both are the same object
     */
    @Override
    public boolean equals(final Object obj) {

        // Equality is by id alone, so all unsaved families (id -1) are equal to each other.
        if ( obj == this ) {
            return true;
        }
        if ( obj instanceof Family ) {
            return getId() == ((Family)obj).getId();
        }
        return false;

    }

    /**
     * @return a string representation of this family
     */
    @Override
    public String toString() {

        final Person husband = getHusband();
        final Person wife = getWife();
        // "?" stands for a missing partner, for example "? x Anna".
        String s = husband != null ? husband + "" : "?";
        s += " x ";
        s += wife != null ? wife : "?";
        return s;

    }

    // Partners ----------------------------------------------------------------------------------------

    /**
     * Loads the given partner into the family.
     * <p>
     * It is supposed that the given partner data is okay. This method is to be used for loading a family from a database.
     *
     * @param partner the partner to load
     */
    public void loadPartner(final Person partner) {

        // Loading path: no limit of two, no duplicate check, no event.
        partnerList.add(partner);

    }

    /**
     * Adds a partner to this family. A partner is added only if less than two partners are already registered.
     *
     * @param partner the partner to add
     */
    public void addPartner(final Person partner) {

        // A third partner is silently ignored.
        if ( partnerList.size() < 2 ) {
            if ( !partnerList.contains(partner) ) {
                partnerList.add(partner);
            }
        }

    }

    /**
     * Removes a partner from this family.
     *
     * @param partner the partner to remove
     */
    public void removePartner(final Person partner) {

        // No change event is fired, and children and quality links are left as they are.
        partnerList.remove(partner);

    }

    // Children ----------------------------------------------------------------------------------------

    private void setChildren(final List<Person> newChildren) {

        // childList is swapped before the loops, and the loops then compare old and new. Only
        // children added gain this family as parent; only children dropped lose it. Children
        // present in both keep their parent.
        final List<Person> oldChildren = childList;
        childList = newChildren;

        for ( Person child: newChildren ) {
            if ( !oldChildren.contains(child) ) {
                child.setParentFamily(this);
            }
        }
        for ( Person child: oldChildren ) {
            if ( !newChildren.contains(child) ) {
                child.setParentFamily(null);
            }
        }

        // The old and new values are distinct list objects, because children lists are replaced
        // rather than changed in place.
        changeHandler.firePropertyChange(
                PROPERTY_CHILDREN, oldChildren, childList);

    }

    // Quality links -----------------------------------------------------------------------------------

    private void updateQualityLinkList(
            final List<QualityLink> removeList, final List<QualityLink> addList) {

        // The shared empty marker cannot be changed, so a real list is created first.
        if ( qualityLinkList == EMPTY_QUALITY_LIST ) {
            qualityLinkList = new ArrayList<>();
        }
        qualityLinkList.removeAll(removeList);
        qualityLinkList.addAll(addList);

        // The event carries the removed and the added links, not the old and new full lists.
        changeHandler.firePropertyChange(
                PROPERTY_QUALITY_LINK_LIST, removeList, addList);

    }

    // Misc --------------------------------------------------------------------------------------------

    private DateInfo getRelationshipDate() {

        // Priority: dated Relationship, then dated MarriageLicense, then the date of a Divorce,
        // which may itself be null.
        LifeEvent event = getLifeEvent(Relationship.class);
        if ( event != null && event.hasDate() ) {
            return event.getDate();
        }
        event = getLifeEvent(MarriageLicense.class);
        if ( event != null && event.hasDate() ) {
            return event.getDate();
        }
        event = getLifeEvent(Divorce.class);
        if ( event != null ) {
            return event.getDate();
        }

        return null;

    }

    private static DateInfo getFirstChildStartDate(final List<Person> children) {

        // Returns the date of the first child in list order that has a start event, or null if
        // none has one.
        for ( Person person: children ) {
            if ( person.getStartEvent() != null ) {
                return person.getStartEvent().getDate();
            }
        }
        return null;

    }

}
