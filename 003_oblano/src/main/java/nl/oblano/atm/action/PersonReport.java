package nl.oblano.atm.action;

import java.util.Comparator;
import java.util.List;

import nl.oblano.atm.data.genealogy.Association;
import nl.oblano.atm.data.genealogy.Fact;
import nl.oblano.atm.data.genealogy.Family;
import nl.oblano.atm.data.genealogy.LifeEvent;
import nl.oblano.atm.data.genealogy.Material;
import nl.oblano.atm.data.genealogy.Note;
import nl.oblano.atm.data.genealogy.NoteType;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.Portrait;
import nl.oblano.atm.data.genealogy.QualityLink;
import nl.oblano.atm.data.genealogy.Source;
import nl.oblano.atm.data.genealogy.SourceDetails;
import nl.oblano.atm.data.genealogy.SourceMaterial;
import nl.oblano.text.Messages;

/**
 * Utility methods.
 */
public final class PersonReport {

  /**
   * The comparators hold no state, so one shared instance each serves every call.
   */
  private static final QualityLinkComparator qualityLinkOrder = new QualityLinkComparator();
  private static final AssociationComparator associationOrder = new AssociationComparator();

  /**
   * Builds a plain-text dump of one person: parent family, life events, associations, facts,
   * portraits, options, notes and then one block per partner family. The person must not be null.
   * Empty sections keep their heading.
   */
  public static String describe(final Person person) {

    // Data to be included in the summary.
    NoteType[] noteTypes =
            new NoteType[]{NoteType.PERSON, NoteType.BIRTH, NoteType.DEATH, NoteType.INTERNAL};

    StringBuilder out = new StringBuilder();
    out.append(person.getName()).append(" - ID ").append(person.getId()).append("\n");

    // Parent family
    out.append("\nParent family:\n");
    // Without a parent family only the heading is written, with no quality-link heading.
    if (person.getParentFamily() != null) {
      Family family = person.getParentFamily();
      out.append("   ").append(family).append(" - ").append(family.getId()).append("\n");

      // Quality links
      out.append("\n   Quality links:\n");
      List<QualityLink> links = family.getQualityLinks();
      // The list returned by the getter is sorted in place on every call.
      links.sort(qualityLinkOrder);
      for (QualityLink link : links) {
        out.append("      ").append(link).append("\n");
      }
    }

    // Life events
    out.append("\nLife events:\n");
    for (LifeEvent event : person.getLifeEvents()) {
      out.append("   ").append(event).append("\n");
      if (event.hasSource()) {
        out.append(describeSource(event.getSource(), "   "));
      }
    }

    // Deceased
    out.append("\nDeceased: ").append(person.isDeceased()).append("\n");

    // Active associations
    out.append("\nActive associations:\n");
    List<Association> assoc = person.getActiveAssociations();
    assoc.sort(associationOrder);
    for (Association a : assoc) {
      out.append("   ").append(a).append("\n");
    }

    // Passive associations
    out.append("\nPassive associations:\n");
    assoc = person.getPassiveAssociations();
    assoc.sort(associationOrder);
    for (Association a : assoc) {
      out.append("   ").append(a).append("\n");
    }

    // Facts
    out.append("\nFacts:\n");
    for (Fact f : person.getFacts()) {
      String data = Messages.translateEnum(f.getType());
      // Miscellaneous facts are labelled by their free category instead of the translated type.
      if (f.getType() == Fact.Type.MISCELLANEOUS) {
        data = f.getCategory();
      }
      if (f.getPeriod() != null) {
        data += " - " + f.getPeriod();
      }
      out.append("   ").append(data);
      // Data takes precedence, so the note text appears only when there is no data.
      if (f.getData() != null) {
        out.append("  - ").append(f.getData());
      } else if (f.getNote() != null) {
        out.append(" -  ").append(f.getNote().getText());
      }
      out.append("\n");
      if (f.hasSource()) {
        out.append(describeSource(f.getSource(), "   "));
      }
    }

    // Portraits
    out.append("\nPortraits:\n");
    for (Portrait p : person.getPortraits()) {
      out.append("   ").append(p.getMaterial()).append("\n");
      for (String line : p.getTitleLines()) {
        out.append("      ").append(line).append("\n");
      }
    }

    // Options
    out.append("\nOptions:\n");
    out.append("   Publication type: ").append(person.getPublicationType()).append("\n");
    // Every option is listed, enabled or not, in enum declaration order.
    for (Person.Option option : Person.Option.class.getEnumConstants()) {
      out.append("   ").append(option.name()).append(": ").append(person.isOptionEnabled(option)).append("\n");
    }

    // Notes
    out.append("\nNotes:\n");
    // Only these four note types are reported, in this order, and absent notes are skipped.
    for (NoteType nt : noteTypes) {
      Note note = person.getNote(nt);
      if (note != null) {
        out.append("   ").append(nt).append(":\n");
        for (String line : note.getLines()) {
          out.append("      ").append(line).append("\n");
        }
      }
    }
    // One block per partner family, so a person with none gets no partner section.
    for (Family family : person.getPartnerFamilies()) {
      out.append("\nPartner family:\n");
      out.append("   ").append(family).append(" - ").append(family.getId()).append("\n");

      // Life events
      out.append("\n   Life events:\n");
      for (LifeEvent event : family.getLifeEvents()) {
        out.append("      ").append(event.toString()).append("\n");
        if (event.hasSource()) {
          out.append(describeSource(event.getSource(), "      "));
        }
      }

      // Passive associations
      out.append("\n   Passive associations:\n");
      assoc = family.getPassiveAssociations();
      assoc.sort(associationOrder);
      for (Association a : assoc) {
        out.append("      ").append(a).append("\n");
      }

      // Children
      out.append("\n   Children:\n");
      for (Person child : family.getChildren()) {
        out.append("      ").append(child).append("\n");
      }

      // Quality links
      out.append("\n   Quality links:\n");
      List<QualityLink> links = family.getQualityLinks();
      links.sort(qualityLinkOrder);
      for (QualityLink link : links) {
        out.append("      ").append(link).append("\n");
      }

      out.append("\n   Family note:\n");
      if (family.getNote() != null) {
        for (String line : family.getNote().getLines()) {
          out.append("   ").append(line).append("\n");
        }
      }
    }
    out.append("\n");

    return out.toString();
  }

  /**
   * Writes a Source heading. Only text, URL and material sources get a body, and other types print
   * the heading alone.
   */
  private static String describeSource(final Source source, final String indent) {

    StringBuilder out = new StringBuilder();
    out.append(indent).append("Source\n");
    switch (source.getType()) {

      case TEXT:
      case URL:
        out.append(indent).append("   ").append(source.getData()).append("\n");
        break;

      case MATERIAL:
        out.append(describeScan(source.getSourceMaterial(), indent + "   "));
        break;

      default:
        break;

    }

    return out.toString();
  }

  /**
   * A scan takes precedence over migration data. With neither, only the page is written.
   */
  public static String describeScan(final SourceMaterial sourceMaterial,
                                    final String indent) {

    StringBuilder out = new StringBuilder();

    if (sourceMaterial.getScan() != null) {
      SourceDetails details = sourceMaterial.getScan();
      out.append(indent).append("Scan page ").append(sourceMaterial.getPage()).append("\n");
      out.append(indent + "   ").append("Title ").append(details.getTitle()).append("\n");
      for (Material m : details.getMaterials()) {
        out.append(indent + "   ").append(m).append("\n");
      }
      if (details.getNote() != null) {
        out.append(indent + "   ").append("Note ").append("\n");
        for (String line : details.getNote().getLines()) {
          out.append(indent + "      ").append(line).append("\n");
        }
      }
    } else if (sourceMaterial.getMigration() != null) {
      SourceDetails details = sourceMaterial.getMigration();
      out.append(indent).append("Migration data ").append("\n");
      out.append(indent + "   ").append("Title ").append(details.getTitle()).append("\n");
      for (Material m : details.getMaterials()) {
        out.append(indent + "   ").append(m).append("\n");
      }
      if (details.getNote() != null) {
        out.append(indent + "   ").append("Note ").append("\n");
        for (String line : details.getNote().getLines()) {
          out.append(indent + "      ").append(line).append("\n");
        }
      }
    } else {
      out.append(indent).append("Material ").append(sourceMaterial.getPage()).append("\n");
    }

    return out.toString();
  }

  // Inner classes

  /**
   * Order of the quality link objects.
   */
  private static class QualityLinkComparator implements Comparator {

    /**
     * Compares its two quality link objects for order.
     * @param o1      The first object to be compared.
     * @param o2      The second object to be compared.
     * @return                a negative integer,
     *                        zero, or a positive integer
     *                        if the first argument is less than,
     *                        equal to, or greater than the second.
     * @throws ClassCastException if the arguments' types prevent
     *                            them from being compared by this Comparator.
     */
    @Override
    public int compare(final Object o1, final Object o2) {
      // Raw Comparator, so anything other than QualityLink fails with ClassCastException.
      return compareLinks((QualityLink) o1, (QualityLink) o2);
    }

    /**
     * Compares its two quality link objects for order.
     * @param l1      The first object to be compared.
     * @param l2      The second object to be compared.
     * @return                a negative integer,
     *                        zero, or a positive integer
     *                        if the first argument is less than,
     *                        equal to, or greater than the second.
     */
    public int compareLinks(final QualityLink l1, final QualityLink l2) {

      List<Person> p1 = l1.getPersons();
      List<Person> p2 = l2.getPersons();
      // Persons are compared pairwise by id up to the shorter list, and the first difference
      // decides. When one list is a prefix of the other, or both are empty, the links compare
      // equal and the stable List.sort keeps their original order. For example, ids 3,7 against
      // 3,9 give -2.
      for (int i = 0; i < p1.size() && i < p2.size(); i++) {
        int diff = p1.get(i).getId() - p2.get(i).getId();
        if (diff != 0) {
          return diff;
        }
      }

      return 0;
    }

  }

  /**
   * Order of the association objects.
   */
  private static class AssociationComparator implements Comparator {

    /**
     * Compares its two association objects for order.
     * @param o1      The first object to be compared.
     * @param o2      The second object to be compared.
     * @return                a negative integer,
     *                        zero, or a positive integer
     *                        if the first argument is less than,
     *                        equal to, or greater than the second.
     * @throws ClassCastException if the arguments' types prevent
     *                            them from being compared by this Comparator.
     */
    @Override
    public int compare(final Object o1, final Object o2) {
      return compareAssociations((Association) o1, (Association) o2);
    }

    /**
     * Compares its two association objects for order.
     * @param a1      The first object to be compared.
     * @param a2      The second object to be compared.
     * @return                a negative integer,
     *                        zero, or a positive integer
     *                        if the first argument is less than,
     *                        equal to, or greater than the second.
     */
    public int compareAssociations(final Association a1, final Association a2) {

      // Order is rank, then id, then type name. Ranks 1 and 3 give -2, so the first comes earlier
      // whatever the ids.
      final int rankDiff = a1.getRank() - a2.getRank();
      if (rankDiff != 0) {
        return rankDiff;
      }

      final int idDiff = a1.getId() - a2.getId();
      if (idDiff != 0) {
        return idDiff;
      }

      // Types are ordered alphabetically by constant name, not by enum declaration order.
      return a1.getType().name().compareTo(a2.getType().name());
    }

  }

}
