/*
 * Resolves each person's active associations to their owning person or family and registers the
 * reverse, passive link on that owner. Associations whose owner id cannot be resolved are dropped.
 * It also clears creation dates that are later than change dates. For persons whose partner
 * families are sorted manually, it rebuilds the order of those families from the stored id list.
 * The class is stateless and only its static entry point is public.
 */
package nl.oblano.atm.io;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import nl.oblano.atm.data.genealogy.Association;
import nl.oblano.atm.data.genealogy.DatedItem;
import nl.oblano.atm.data.genealogy.Family;
import nl.oblano.atm.data.genealogy.FamilyTree;
import nl.oblano.atm.data.genealogy.GenealogyEntity;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.RecordType;
import nl.oblano.atm.data.genealogy.Sorting;
import nl.oblano.messages.Messages;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Links the associations of persons and restores the manual order of their partner families.
 */
public final class PersonLinker {

    private static final Logger logger = LoggerFactory.getLogger(PersonLinker.class);

    private PersonLinker() {
    }

    /**
     * Links persons with their associations.
     *
     * @param familyTree the family tree
     * @param familyMap  the family map
     */
    public static void linkAssociations(final FamilyTree familyTree,
                                        final Map<Integer, Family> familyMap) {

        for (final Person person : familyTree.getPersons()) {
            // Drop a creation date that lies after the change date
            final DatedItem cDateTime = person.getCreationDateTime();
            final DatedItem mDateTime = person.getChangeDateTime();
            if (cDateTime != null && mDateTime != null && cDateTime.compareItems(mDateTime) > 0) {
                person.setCreationDateTime(null);
            }
            // Iterates over an array copy because unresolved associations are removed from the
            // person's live list inside the loop.
            for (final Association association : person.getActiveAssociations().toArray(new Association[0])) {
                final GenealogyEntity associateEntity;
                if (association.getTargetType() == RecordType.PERSON) {
                    associateEntity = familyTree.getPerson(association.getOwnerId());
                } else {
                    associateEntity = familyMap.get(association.getOwnerId());
                }
                // On success the owner is set and the same association object is also registered
                // as passive on the owner, so both sides share one instance.
                if (associateEntity != null) {
                    association.setOwner(associateEntity);
                    associateEntity.loadPassiveAssociation(association);
                } else {
                    logger.error(Messages.getText("Msg|NoOwnerFoundForAssociation", association.getOwnerId()));
                    // Remove link from person
                    person.removeActiveAssociation(association);
                }
            }
            if (person.getPartnerFamilySorting() == Sorting.MANUAL) {
                final List<Family> unsortedPartnerFamilies = person.getPartnerFamilies(Sorting.MANUAL);
                final List<Integer> partnerFamilyIds = person.getPartnerFamilyIds();
                // Reordering is needed only when there are at least two partner families, since a
                // single family has only one order.
                if (unsortedPartnerFamilies.size() > 1) {
                    person.setPartnerFamilyOrdering(sortPartnerFamilies(unsortedPartnerFamilies, partnerFamilyIds));
                }
            }
        }
    }

    /**
     * Builds the result in the order of partnerFamilyIds, for example ids [7, 3] with families [3,
     * 7] give [7, 3]. Ids that match no family are skipped and families missing from the id list
     * are left out. A repeated id adds the same family again.
     */
    private static List<Family> sortPartnerFamilies(final List<Family> unsortedPartnerFamilies,
                                                    final List<Integer> partnerFamilyIds) {

        final List<Family> sortedPartnerFamilies = new ArrayList<>();
        for (final int partnerFamilyId : partnerFamilyIds) {
            for (final Family partnerFamily : unsortedPartnerFamilies) {
                if (partnerFamily.getId() == partnerFamilyId) {
                    sortedPartnerFamilies.add(partnerFamily);
                    break;
                }
            }
        }
        return sortedPartnerFamilies;
    }

}
