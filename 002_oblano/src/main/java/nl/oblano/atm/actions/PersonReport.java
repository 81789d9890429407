/*
 * Builds a multi-section plain-text dump of one person for inspection. describePerson writes, in
 * order: the person's parent family with its quality links, life events with their sources,
 * associations, facts, portraits, options, notes and each partner family. Sources are expanded by
 * describeSource, which hands material-based sources to describeSourceMaterial with a deeper
 * indent. Quality links and associations are sorted before printing, using the two shared
 * comparators, so the output order is stable from run to run.
 */
package nl.oblano.atm.actions;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import nl.oblano.atm.data.genealogy.Association;
import nl.oblano.atm.data.genealogy.Fact;
import nl.oblano.atm.data.genealogy.Family;
import nl.oblano.atm.data.genealogy.LifeEvent;
import nl.oblano.atm.data.genealogy.MediaPath;
import nl.oblano.atm.data.genealogy.Note;
import nl.oblano.atm.data.genealogy.NoteCategory;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.Portrait;
import nl.oblano.atm.data.genealogy.QualityLink;
import nl.oblano.atm.data.genealogy.Source;
import nl.oblano.atm.data.genealogy.SourceMaterial;
import nl.oblano.atm.data.genealogy.SourceRecord;
import nl.oblano.messages.Messages;

/**
 * Holds only static members. The comparator instances are created once and shared by every call.
 */
public final class PersonReport {

    private static final QualityLinkComparator qualityLinkComparator = new QualityLinkComparator();

    private static final AssociationComparator associationComparator = new AssociationComparator();


    public static String describePerson(final Person person) {
        // Only these four categories are reported, in this order. Notes of any other category are
        // left out.
        NoteCategory[] noteTypes = {
                NoteCategory.PERSON, NoteCategory.BIRTH, NoteCategory.DEATH, NoteCategory.INTERNAL
        };
        StringBuilder buf = new StringBuilder();
        buf.append(person.getName()).append(" - ID ").append(person.getId()).append("\n");
        buf.append("\nParent family:\n");
        if(person.getParentFamily() != null) {
            Family f = person.getParentFamily();
            buf.append("   ").append(f).append(" - ").append(f.getId()).append("\n");
            buf.append("\n   Quality links:\n");
            List<QualityLink> links = f.getQualityLinks();
            // Collections.sort reorders the returned list in place. The getter must therefore
            // return a modifiable list, or UnsupportedOperationException ends the report.
            Collections.sort(links, qualityLinkComparator);
            for(QualityLink link: links) {
                buf.append("      ").append(link).append("\n");
            }
        }
        buf.append("\nLife events:\n");
        for(LifeEvent lifeEvent: person.getLifeEvents()) {
            buf.append("   ").append(lifeEvent).append("\n");
            // The source is placed under its event at the event's indent, and describeSource
            // indents its details further.
            if(lifeEvent.hasSource()) {
                buf.append(describeSource(lifeEvent.getSource(), "   "));
            }
        }
        buf.append("\nDeceased: ").append(person.isDeceased()).append("\n");
        buf.append("\nActive associations:\n");
        List<Association> aas = person.getActiveAssociations();
        Collections.sort(aas, associationComparator);
        for(Association a: aas) {
            buf.append("   ").append(a).append("\n");
        }
        buf.append("\nPassive associations:\n");
        List<Association> pas = person.getPassiveAssociations();
        Collections.sort(pas,  associationComparator);
        for(Association a: pas) {
            buf.append("   ").append(a).append("\n");
        }
        buf.append("\nFacts:\n");
        for(Fact fact: person.getFacts()) {
            // The translated type is the label, except for MISCELLANEOUS, where the fact's own
            // category replaces it. For example, a fact with period P and data D prints "label - P
            // - D". Note text is used only when data is null.
            String t = Messages.getText(fact.getType());
            if(fact.getType() == Fact.Type.MISCELLANEOUS) {
                t = fact.getCategory();
            }
            if(fact.getPeriod() != null) {
                t += " - " + fact.getPeriod();
            }
            buf.append("   ").append(t);
            if(fact.getData() != null) {
                buf.append("  - ").append(fact.getData());
            } else if(fact.getNote() != null) {
               buf.append(" -  ").append(fact.getNote().getText());
            }
            buf.append("\n");
            if(fact.hasSource()) {
                buf.append(describeSource(fact.getSource(), "   "));
            }
        }
        buf.append("\nPortraits:\n");
        for(Portrait portrait: person.getPortraits()) {
            buf.append("   ").append(portrait.getMaterial()).append("\n");
            for(String x: portrait.getTitleLines()) {
                buf.append("      ").append(x).append("\n");
            }
        }
        buf.append("\nOptions:\n");
        buf.append("   Publication type: ").append(person.getPublicationType()).append("\n");
        // Every Person.Option constant is listed with its state, so this section grows with the
        // enum.
        for(Person.Option o: Person.Option.class.getEnumConstants()) {
            buf.append("   ").append(o.name()).append(": ").append(person.isOptionEnabled(o)).append("\n");
        }
        buf.append("\nNotes:\n");
        for(NoteCategory t: noteTypes) {
            Note n = person.getNote(t);
            if(n != null) {
                buf.append("   ").append(t).append(":\n");
                for(String x: n.getLines()) {
                    buf.append("      ").append(x).append("\n");
                }
            }
        }
        // Each partner family gets its own header and subsections. A person with no partner
        // families ends the report after the notes.
        for(Family f: person.getPartnerFamilies()) {
            buf.append("\nPartner family:\n");
            buf.append("   ").append(f).append(" - ").append(f.getId()).append("\n");
            buf.append("\n   Life events:\n");
            for(LifeEvent lifeEvent: f.getLifeEvents()) {
                buf.append("      ").append(lifeEvent.toString()).append("\n");
                if(lifeEvent.hasSource()) {
                    buf.append(describeSource(lifeEvent.getSource(), "      "));
                }
            }
            buf.append("\n   Passive associations:\n");
            List<Association> af = f.getPassiveAssociations();
            Collections.sort(af,  associationComparator);
            for(Association a: af) {
                buf.append("      ").append(a).append("\n");
            }
            buf.append("\n   Children:\n");
            for(Person child: f.getChildren()) {
                buf.append("      ").append(child).append("\n");
            }
            buf.append("\n   Quality links:\n");
            List<QualityLink> links = f.getQualityLinks();
            Collections.sort(links, qualityLinkComparator);
            for(QualityLink link: links) {
                buf.append("      ").append(link).append("\n");
            }
            buf.append("\n   Family note:\n");
            if(f.getNote() != null) {
                for(String x: f.getNote().getLines()) {
                    buf.append("   ").append(x).append("\n");
                }
            }
        }
        buf.append("\n");
        return buf.toString();
    }


    /**
     * TEXT and URL print the stored data one level deeper, and MATERIAL delegates with three more
     * spaces of indent. Any other type adds only the "Source" header line.
     */
    private static String describeSource(final Source source, final String indent) {
        StringBuilder buf = new StringBuilder();
        buf.append(indent).append("Source\n");
        switch(source.getType()) {
            case TEXT:
            case URL:
                buf.append(indent).append("   ").append(source.getData()).append("\n");
                break;
            case MATERIAL:
                buf.append(describeSourceMaterial(source.getSourceMaterial(), indent + "   "));
                break;
        }
        return buf.toString();
    }


    /**
     * When a source record exists, prints its scan page, its title, every media path and, six
     * spaces further in, its note lines. Otherwise only the material's first file is printed.
     */
    private static String describeSourceMaterial(final SourceMaterial material, final String indent) {
        StringBuilder buf = new StringBuilder();
        if(material.getSourceRecord() != null) {
            SourceRecord sr = material.getSourceRecord();
            buf.append(indent).append("Legacy scan page ").append(sr.getLegacyScanPage()).append("\n");
            buf.append(indent).append("Title ").append(sr.getTitle()).append("\n");
            for(MediaPath mp: sr.getMaterials()) {
                buf.append(indent).append(mp).append("\n");
            }
            if(sr.getNote() != null) {
                buf.append(indent).append("Note ").append("\n");
                for(String x: sr.getNote().getLines()) {
                    buf.append(indent+"      ").append(x).append("\n");
                }
            }
        } else {
            buf.append(indent).append("Material ").append(material.getFirstFile()).append("\n");
        }
        return buf.toString();
    }


    /**
     * Raw Comparator, so compare casts its arguments, and a list holding anything other than
     * QualityLink fails with ClassCastException.
     */
    private static class QualityLinkComparator implements Comparator {
        @Override
        public int compare(final Object x, final Object y) {
            return compareQualityLinks((QualityLink)x, (QualityLink)y);
        }
        /**
         * Walks both person lists position by position and returns the first ID difference. For
         * example, IDs [3, 8] against [3, 5] give 3, so the second link sorts first. When one list
         * is a prefix of the other, as with [3, 5] and [3, 5, 9], the result is 0, and the stable
         * sort keeps their existing order.
         */
        public int compareQualityLinks(final QualityLink q1, final QualityLink q2) {
            List<Person> p1 = q1.getPersons();
            List<Person> p2 = q2.getPersons();
            for(int i = 0; i < p1.size() && i < p2.size(); i++) {
                int d = p1.get(i).getId() - p2.get(i).getId();
                if(d != 0) {
                    return d;
                }
            }
            return 0;
        }
    }


    private static class AssociationComparator implements Comparator {
        @Override
        public int compare(final Object x, final Object y) {
            return compareAssociations((Association)x, (Association)y);
        }
        /**
         * Example: owners 10 and 10 tie, and witnesses 4 and 7 give -3, so the first association
         * sorts first and the type is never compared.
         */
        public int compareAssociations(final Association a1, final Association a2) {
            // Owner ID decides first, then witness ID, then the association type's enum name alphabetically.
            int d = a1.getOwnerId() - a2.getOwnerId();
            if(d != 0) {
                return d;
            }
            d = a1.getWitnessId() - a2.getWitnessId();
            if(d != 0) {
                return d;
            }
            return a1.getType().name().compareTo(a2.getType().name());
        }
    }

}
