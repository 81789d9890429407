package nl.oblano.atm.data.genealogy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import nl.oblano.atm.filter.PersonComparators;

/**
 * This class contains a family with two parents and optional several children.
 */
public final class Family extends GenealogyEntity implements Comparable<Family> {

    /**
     * Property names used in the change events fired by this family.
     */
    public static final String PROPERTY_CHILDREN = "Children";
    public static final String PROPERTY_CHILD_SORTING = "ChildSorting";
    public static final String PROPERTY_QUALITY_LINK_LIST = "QualityLinkList";

    // No children list.
    private static final List<Person> EMPTY_PERSON_LIST = Collections.emptyList();

    /**
     * Shared empty lists used as the initial value. Each loader and updater replaces them with a
     * new list before adding anything.
     */
    private static final List<QualityLink> EMPTY_QUALITY_LIST = Collections.emptyList();

    // List with partners. At most two.
    private final List<Person> partnerList = new ArrayList<>(2);

    // List with children.
    private List<Person> childList = EMPTY_PERSON_LIST;

    // List with links of which at least one of them has an uncertain
    // quality regarding this family.
    private List<QualityLink> qualityLinkList = EMPTY_QUALITY_LIST;

    // Order of the children.
    private Sorting childSorting = Sorting.AUTO;

    /**
     * Constructor without an ID.
     */
    public Family() {
        // -1 marks a family without an ID.
        this(-1);
    }

    /**
     * Constructor.
     * @param id the ID
     */
    public Family(final int id) {
        super(id);
    }

    /**
     * Returns true if this entity is marked as public.
     * @return true if this entity is marked as public
     */
    @Override
    public boolean isPublic() {
        // A family is public only if every partner is public. A family without partners counts as
        // public.
        for(Person partner: partnerList) {
            if(!partner.isPublic()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns a description of this family.
     * @return the description of this family
     */
    @Override
    public String getDescription() {
        return toString();
    }

    /**
     * Returns the name of this family, taken from the male partner or,
     * if there is none, from the female partner.
     * @return the name of this family
     */
    public PersonName getName() {
        // With no partners both getHusband and getWife return null, so this throws
        // NullPointerException.
        Person p = getHusband();
        if(p == null) {
            p = getWife();
        }
        PersonName name = new PersonName();
        name.setSurnamePrefix(p.getName().getSurnamePrefix());
        name.setSurname(p.getName().getSurname());
        return name;
    }

    /**
     * Returns the male partner in this family.
     * Returns the person with the lowest ID if the partners are of the same sex.
     * Returns null if the male partner can not be determined.
     * @return the male partner in this family
     */
    public Person getHusband() {

        // A single partner is the husband unless that partner is female.
        if(partnerList.size() == 0) {
            return null;
        } else {
            final Person srcPerson = partnerList.get(0);
            if(partnerList.size() == 1) {
                return switch(srcPerson.getSex()) {
                    case MALE, INTERSEX, UNKNOWN -> srcPerson;
                    case FEMALE -> null;
                };
            }
            final Person remotePerson = partnerList.get(1);
            // Partners of the same sex are split by ID, so the result does not depend on list
            // order. When the IDs are equal, the second partner is chosen.
            if(srcPerson.getSex() == remotePerson.getSex()) {
                if(srcPerson.getId() < remotePerson.getId()) {
                    return srcPerson;
                } else {
                    return remotePerson;
                }
            } else {
                // With different sexes, the husband is the partner that comes first in the order
                // MALE, INTERSEX, UNKNOWN, FEMALE.
                return switch(srcPerson.getSex()) {
                    case MALE -> srcPerson;
                    case FEMALE -> remotePerson;
                    case INTERSEX, UNKNOWN ->
                            remotePerson.getSex() == Sex.MALE || remotePerson.getSex() == Sex.INTERSEX
                                    ? remotePerson
                                    : srcPerson;
                };
            }
        }

    }

    /**
     * Returns the female partner in this family.
     * Returns the partner that is not the husband if there are two partners.
     * Returns null if the female partner can not be determined.
     * @return the female partner in this family
     */
    public Person getWife() {

        if(partnerList.size() == 0) {
            return null;
        }

        // Persons are compared by identity. A single partner is the wife only when that partner is
        // not the husband, that is, when female.
        final Person man = getHusband();
        final Person srcPerson = partnerList.get(0);
        if(partnerList.size() == 1) {
            return man == null ? srcPerson : null;
        } else {
            final Person remotePerson = partnerList.get(1);
            return srcPerson == man ? remotePerson : srcPerson;
        }

    }

    /**
     * Returns the partners in this family. The list has at most two entries.
     * @return the partners
     */
    public List<Person> getPartners() {

        // Moves the husband to the front of the internal list. The list itself is returned, so
        // changes to it change the family directly and are not limited to two partners.
        if(partnerList.size() > 1) {
            final Person husband = getHusband();
            if(partnerList.get(0) != husband) {
                partnerList.remove(husband);
                partnerList.add(0, husband);
            }
        }

        return partnerList;

    }

    /**
     * Returns the partner of a person. Returns null if the person is not
     * part of this family or if the family has less than two partners.
     * @param person the person
     * @return the partner
     */
    public Person getPartnerOf(final Person person) {
        if(partnerList.size() < 2) {
            return null;
        } else {
            final Person srcPerson = partnerList.get(0);
            final Person remotePerson = partnerList.get(1);
            // Persons are matched by identity, not by equals.
            if(person == srcPerson) {
                return remotePerson;
            } else if(person == remotePerson) {
                return srcPerson;
            } else  {
                return null;
            }
        }
    }

    /**
     * Returns the overall quality of this family.
     * Only the quality of the relation between the partners is used.
     * @return the overall quality
     * @see #getQuality(nl.oblano.atm.data.genealogy.Person,
     * nl.oblano.atm.data.genealogy.Person)
     */
    public Quality getQualityPartner() {
        // With fewer than two partners one argument is null, so the result is CERTAIN.
        return getQuality(getHusband(), getWife());
    }

    /**
     * Returns the first detected relationship event.
     * Returns null if none is found.
     * @return the relationship event
     */
    public Relationship getRelationship() {
        return getLifeEvent(Relationship.class);
    }

    /**
     * Returns the first detected marriage banns event.
     * Returns null if none is found.
     * @return the marriage banns event
     */
    public MarriageBanns getMarriageBanns() {
        return getLifeEvent(MarriageBanns.class);
    }

    /**
     * Returns the first detected divorce event.
     * Returns null if none is found.
     * @return the divorce event
     */
    public Divorce getDivorce() {
        return getLifeEvent(Divorce.class);
    }

    /**
     * Remove the data related to the relationship between the partners in this family.
     */
    public void removeRelationshipData() {
        // Each association is also removed from its active entity before the passive side is
        // cleared, so neither side keeps a link to the other.
        for(Association a: getPassiveAssociations()) {
            a.getWitness().removeActiveAssociation(a);
        }
        removePassiveAssociations();
        removeLifeEvents();
        setNote(null);
    }

    /**
     * Adds an entry to the children list.
     * Method should only be used during loading a family.
     * @param child child to add
     */
    public void loadChild(final Person child) {
        // Set external parent reference.
        child.setParentFamily(this);
        // Update the list.
        if(childList == EMPTY_PERSON_LIST) {
            // The shared empty list is replaced before the first add. Loading fires no change
            // event and does not check for duplicates.
            childList = new ArrayList<>();
        }
        childList.add(child);
    }

    /**
     * Adds a child to this family.
     * @param child the child
     */
    public void addChild(final Person child) {
        if(!childList.contains(child)) {
            // Works on a copy, so setChildren can compare the old and new lists and fire the event
            // with both.
            final List<Person> children = new ArrayList<>(childList);
            children.add(child);
            setChildren(children);
        }
    }

    /**
     * Removes a child from this family.
     * @param child a child that belongs to this family.
     */
    public void removeChild(final Person child) {
        if(childList.contains(child)) {
            final List<Person> children = new ArrayList<>(childList);
            children.remove(child);
            setChildren(children);
            // With fewer than two children a manual order has no meaning, so sorting returns to
            // AUTO.
            if(childList.size() < 2) {
                setChildSorting(Sorting.AUTO);
            }
        }
    }

    /**
     * Removes all children.
     */
    public void removeChildren() {
        setChildren(EMPTY_PERSON_LIST);
        setChildSorting(Sorting.AUTO);
    }

    /**
     * Returns the children.
     * @param sorting indicates how the list must be sorted
     * @return the children
     */
    public List<Person> getChildren(final Sorting sorting) {
        // Always returns a new list. Any sorting other than AUTO keeps the stored order.
        final ArrayList<Person> children = new ArrayList<>(childList);
        if(sorting == Sorting.AUTO) {
            if (childList.size() > 1) {
                PersonComparators.sortByStartDate(children);
            }
        }
        return children;
    }

    /**
     * Returns the children with the current sorting
     * order.
     * @return the children
     */
    public List<Person> getChildren() {
        return getChildren(childSorting);
    }

    /**
     * Returns true if there is at least one child in this family.
     * @return true if there is at least one child in this family
     */
    public boolean hasChildren() {
        return !childList.isEmpty();
    }

    /**
     * Returns the children sorting order.
     * @return the children sorting order
     */
    public Sorting getChildSorting() {
        return childSorting;
    }

    /**
     * Sets the children sorting order.
     * @param childSorting the children sorting order
     */
    public void setChildSorting(final Sorting childSorting) {
        if(this.childSorting != childSorting) {
            final Sorting s = this.childSorting;
            this.childSorting = childSorting;
            // Fires only when the sorting actually changes.
            changeHandler.firePropertyChange(PROPERTY_CHILD_SORTING, s, this.childSorting);
        }
    }

    /**
     * Sets the order in which the childeren are linked to this family.
     * @param childList the list with children
     */
    public void setChildOrdering(final List<Person> childList) {
        // The given list is kept as the children list itself and is not copied.
        setChildren(childList);
        setChildSorting(Sorting.MANUAL);
    }

    /**
     * Removes the ordering of the children in this family.
     */
    public void removeChildOrdering() {
        // Stores the children in date order, then marks the sorting AUTO.
        setChildren(getChildren(Sorting.AUTO));
        setChildSorting(Sorting.AUTO);
    }

    /**
     * Returns the member with the specified ID. Returns null if the member is
     * not present.
     * @param id the ID of the member
     * @return the member
     */
    public Person getMember(final int id) {
        for(Person person: partnerList) {
            if(person.getId() == id) {
                return person;
            }
        }
        for(Person child: childList) {
            if(child.getId() == id) {
                return child;
            }
        }
        return null;
    }

    /**
     * Links a quality-link to this entity.
     * Method should only be used during loading the data.
     * @param qualityLink quality-link to be added
     */
    public void loadQualityLink(final QualityLink qualityLink) {
        // Loading fires no change event and does not check for duplicates.
        if(qualityLinkList == EMPTY_QUALITY_LIST) {
            qualityLinkList = new ArrayList<>();
        }
        qualityLinkList.add(qualityLink);
    }

    /**
     * Links a quality link to this family.
     * @param qualityLink the quality link
     */
    public void addQualityLink(final QualityLink qualityLink) {
        if(!qualityLinkList.contains(qualityLink)) {
            // Goes through updateQualityLinkList so a change event fires carrying the added link.
            final List<QualityLink> list = new ArrayList<>();
            list.add(qualityLink);
            updateQualityLinkList(EMPTY_QUALITY_LIST, list);
        }
    }

    /**
     * Removes a quality-link from this family.
     * @param qualityLink a quality-link that is linked to this family
     */
    public void removeQualityLink(final QualityLink qualityLink) {
        if(qualityLinkList.contains(qualityLink)) {
            final List<QualityLink> list = new ArrayList<>();
            list.add(qualityLink);
            updateQualityLinkList(list, EMPTY_QUALITY_LIST);
        }
    }

    /**
     * Removes a quality-link between the indicated persons from this family.
     * @param person1 a person linked by the quality-link
     * @param person2 a person linked by the quality-link
     */
    public void removeQualityLink(final Person person1, final Person person2) {
        final QualityLink qualityLink = getQualityLink(person1, person2);
        if(qualityLink != null) {
            removeQualityLink(qualityLink);
        }
    }

    /**
     * Removes the quality links to the indicated person.
     * @param person the person
     */
    public void removeQualityLinks(final Person person) {
        // Iterates over a copy, because removeQualityLink changes the underlying list.
        for(QualityLink qualityLink: getQualityLinks()) {
            if(qualityLink.involves(person)) {
                removeQualityLink(qualityLink);
            }
        }
    }

    /**
     * Removes all quality links from this family.
     */
    public void removeQualityLinks() {
        if(!qualityLinkList.isEmpty()) {
            // The old links are copied first, because removeAll on the list itself would leave
            // nothing to report in the event.
            final List<QualityLink> oldQualityLinkList = new ArrayList<>(qualityLinkList);
            updateQualityLinkList(oldQualityLinkList, EMPTY_QUALITY_LIST);
        }
    }

    /**
     * Returns the quality-links of this family.
     * @return the quality-links of this family
     */
    public List<QualityLink> getQualityLinks() {
        return new ArrayList<>(qualityLinkList);
    }

    /**
     * Returns a quality-link between the indicated persons. Returns null if the
     * persons are not linked by a quality-link.
     * @param person1 a person linked by the quality-link
     * @param person2 a person linked by the quality-link
     * @return the quality-link
     */
    public QualityLink getQualityLink(final Person person1, final Person person2) {
        if(person1 == null || person2 == null) {
            return null;
        } else {
            for(QualityLink qualityLink: qualityLinkList) {
                if(qualityLink.matches(person1, person2)) {
                    return qualityLink;
                }
            }
            return null;
        }
    }

    /**
     * Returns the quality of this family regarding two members.
     * @param member1 member of this family
     * @param member2 member of this family
     * @return the quality
     */
    public Quality getQuality(final Person member1, final Person member2) {
        // Any quality link between the two members makes the pair UNCERTAIN. A null member gives
        // CERTAIN.
        if(getQualityLink(member1, member2) != null) {
            return Quality.UNCERTAIN;
        } else {
            return Quality.CERTAIN;
        }
    }

    /**
     * Returns the relationship note.
     * @return the relationship note
     */
    public Note getNote() {
        return getNote(NoteCategory.RELATIONSHIP);
    }

    /**
     * Sets the relationship note.
     * @param note the relationship note
     */
    public void setNote(final Note note) {
        setNote(NoteCategory.RELATIONSHIP, note);
    }

    /**
     * Returns true if this family is redundant.
     * @return true if this family is redundant
     */
    public boolean isRedundant() {
        // Redundant means no partners, or one partner and no children.
        return partnerList.isEmpty() || partnerList.size() == 1 && childList.isEmpty();
    }

    /**
     * Returns the first detected event that indicates the relation between
     * the parents started.
     * Returns null if no such event is set.
     * @return the first detected event that indicates the relation between
     * the parents started
     */
    public LifeEvent getStartEvent() {
        LifeEvent e = getLifeEvent(Relationship.class);
        if(e != null && e.hasDate()) {
            return e;
        }
        e = getLifeEvent(MarriageBanns.class);
        if(e != null && e.hasDate()) {
            return e;
        }
        return null;
    }

    // Compare two dates of two families.
    @Override
    public int compareTo(final Family f) {
        // Families are ordered by relationship date, then by the start date of the first child,
        // then by ID, so distinct IDs never compare as 0.
        QualifiedDate qd1 = getRelationshipDate();
        QualifiedDate qd2 = f.getRelationshipDate();
        int i;
        if(qd1 != null && qd2 != null) {
            i = qd1.compareQualified(qd2);
            if(i != 0) {
                return i;
            } else {
                return getId() - f.getId();
            }
        }
        if(qd1 == null && hasChildren()) {
            // Uses the children in their current sorting, so with MANUAL sorting the first child
            // listed is used.
            qd1 = getFirstChildStartDate(getChildren());
        }
        if(qd2 == null && f.hasChildren()) {
            qd2 = getFirstChildStartDate(f.getChildren());
        }
        if (qd1 != null && qd2 != null) {
            i = qd1.compareQualified(qd2);
            if(i != 0) {
                return i;
            } else {
                return getId() - f.getId();
            }
        } else if(qd1 == null && qd2 == null) {
            // Among families without any date, one without a relationship event sorts first.
            if(getRelationship() == null && f.getRelationship() !=  null) {
                return -1;
            } else if(getRelationship() != null && f.getRelationship() ==  null) {
                return 1;
            } else {
                return getId() - f.getId();
            }
        } else if(qd1 == null) {
            // A family without any date sorts before one with a date.
            return -1;
        } else {
            // qd2 == null
            return 1;
        }
    }

    // Returns true if this instance is equal to the parameter family.
    // Only the IDs are compared.
    @Override
    public boolean equals(final Object o) {
        if(o == this) {
            return true;
        } else if(o instanceof Family) {
            final Family f = (Family)o;
            // Only IDs are compared, so two families that both have ID -1 are equal.
            return getId() == f.getId();
        } else {
            return false;
        }
    }

    // Returns a string representation of this family.
    @Override
    public String toString() {
        final Person husband = getHusband();
        final Person wife = getWife();
        String s = husband != null ? husband + "" : "?";
        s += " x ";
        s += wife != null ? wife + "" : "?";
        return s;
    }

    // Loads the partner. Only used for loading.
    public void loadPartner(final Person partner) {
        // Loading does not check the partner count or duplicates.
        partnerList.add(partner);
    }

    // Adds a partner to this family.
    public void addPartner(final Person partner) {
        // The add is ignored when the family already has two partners or already contains this
        // partner.
        if(partnerList.size() < 2 && !partnerList.contains(partner)) {
            partnerList.add(partner);
        }
    }

    // Removes a partner from this family.
    public void removePartner(final Person partner) {
        partnerList.remove(partner);
    }

    // Changes the children for this family. Manages parent links for children.
    // Does not change any sorting data but does fire a change event.
    private void setChildren(final List<Person> children) {
        // A new child gets this family as parent family and a removed child gets null. The event
        // carries both the old and the new list.
        final List<Person> oldChildren = childList;
        childList = children;
        for(Person child: children) {
            if(!oldChildren.contains(child)) {
                // New child.
                child.setParentFamily(this);
            }
        }
        for(Person child: oldChildren) {
            if(!children.contains(child)) {
                // Removed child.
                child.setParentFamily(null);
            }
        }
        changeHandler.firePropertyChange(PROPERTY_CHILDREN, oldChildren, children);
    }

    // Updates the quality-link list.
    private void updateQualityLinkList(final List<QualityLink> remove, final List<QualityLink> insert) {
        // The shared empty list is replaced before it is modified.
        if(qualityLinkList == EMPTY_QUALITY_LIST) {
            qualityLinkList = new ArrayList<>();
        }
        qualityLinkList.removeAll(remove);
        qualityLinkList.addAll(insert);
        // The event's old and new values are the removed and inserted links, not the whole lists.
        changeHandler.firePropertyChange(PROPERTY_QUALITY_LINK_LIST, remove, insert);
    }

    // Returns the date of the relationship, the marriage banns or the divorce.
    private QualifiedDate getRelationshipDate() {
        LifeEvent e = getLifeEvent(Relationship.class);
        if(e != null && e.hasDate()) {
            return e.getDate();
        }
        e = getLifeEvent(MarriageBanns.class);
        if(e != null && e.hasDate()) {
            return e.getDate();
        }
        e = getLifeEvent(Divorce.class);
        if(e != null) {
            return e.getDate();
        }
        return null;
    }

    // Returns the start date of the first child in the list that has a start event.
    private static QualifiedDate getFirstChildStartDate(final List<Person> children) {
        for(Person child: children) {
            // Uses the first child in list order that has a start event.
            if(child.getStartEvent() != null) {
                return child.getStartEvent().getDate();
            }
        }
        return null;
    }

}
