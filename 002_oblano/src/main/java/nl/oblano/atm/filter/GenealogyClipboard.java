/*
 * Copies persons, families, fact lists, portraits and sources to the system clipboard and reads
 * them back. Each copy method stores a fresh copy inside a single-flavour Transferable. Its
 * flavour is a JVM-local object reference tied to the item's class, so the clipboard holds the
 * object itself rather than serialized data. getFromClipboard copies persons and families again on
 * the way out, so two pastes of one item give independent objects. The static flavour map is
 * filled by the private constructor of the lazily created singleton.
 */
package nl.oblano.atm.filter;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.oblano.atm.data.genealogy.Association;
import nl.oblano.atm.data.genealogy.Fact;
import nl.oblano.atm.data.genealogy.Family;
import nl.oblano.atm.data.genealogy.LifeEvent;
import nl.oblano.atm.data.genealogy.Note;
import nl.oblano.atm.data.genealogy.NoteCategory;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.PersonName;
import nl.oblano.atm.data.genealogy.Portrait;
import nl.oblano.atm.data.genealogy.QualityLink;
import nl.oblano.atm.data.genealogy.Source;
import nl.oblano.atm.data.general.FactList;
import nl.oblano.messages.Messages;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * System clipboard for genealogical items
 */
public final class GenealogyClipboard {

    ////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////// Constants /////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////

    private static final Logger LOGGER = LoggerFactory.getLogger(GenealogyClipboard.class);


    ////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////
    /////////////////////////////////////// User interface /////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////


    ////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////
    /////////////////////////////////////// Event handling /////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////


    ////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////// Data members /////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////

    private static final Clipboard systemClipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
    /**
     * Maps each supported class to its flavour. A class whose flavour could not be created is
     * absent, and lookups for it return null.
     */
    private static final Map<Class<?>, DataFlavor> dataFlavors = new HashMap<>();

    /**
     * Holder idiom: the JVM initialises this nested class on the first getInstance call. That
     * creates the single instance lazily and thread-safely, and fills the flavour map at the same
     * time.
     */
    private static class InstanceHolder {
        private static final GenealogyClipboard INSTANCE = new GenealogyClipboard();
    }


    ////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////// Constructors /////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////

    private GenealogyClipboard() {
        // Only these five classes can travel through the clipboard; any other class has no
        // flavour.
        for (Class<?> c: new Class<?>[] {Person.class, Family.class, FactList.class, Portrait.class, Source.class}) {
            try {
                // The class parameter of this MIME type makes DataFlavor load the named class,
                // which is why ClassNotFoundException can be thrown.
                dataFlavors.put(c, new DataFlavor("application/x-java-jvm-local-objectref;class=" + c.getName()));
            }
            catch(ClassNotFoundException e) {
                // A failed class is only logged, so later copy and paste calls for it work with a
                // null flavour.
                LOGGER.error("Unable to create data flavor for " + c.getName());
            }
        }
    }

    public static GenealogyClipboard getInstance() {
        return InstanceHolder.INSTANCE;
    }


    ////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////// Accessors ///////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////

    public boolean isFlavorAvailable(final Class<?> c) {
        // Any exception, such as from an unavailable clipboard or a class without a flavour, is
        // reported as not available.
        try {
            return systemClipboard.isDataFlavorAvailable(dataFlavors.get(c));
        }
        catch (Exception e) {
            return false;
        }
    }

    @SuppressWarnings("unchecked")
    public <T> T getFromClipboard(final Class<T> c) {
        try {
            if(!isFlavorAvailable(c)) {
                return null;
            }
            // The null argument is the requestor, which the system clipboard does not need.
            final Transferable t = systemClipboard.getContents(null);
            if(t == null) {
                return null;
            }
            // Throws if the contents carry a different flavour; the catch below turns that into
            // null.
            Object o = t.getTransferData(dataFlavors.get(c));
            /* Return a copy of a Person or Family */
            if(o instanceof Person) {
                // The clipboard returns the very object that was stored, so persons and families
                // are copied again to keep each paste separate. Fact lists, portraits and sources
                // are returned as received.
                o = clonePerson((Person)o);
            }
            else if(o instanceof Family) {
                o = cloneFamily((Family)o);
            }
            return (T)o;
        }
        catch (Exception e) {
            // Failures are logged and return null, the same result as an empty or unsuitable
            // clipboard.
            LOGGER.error(Messages.getText("Msg|UnexpectedError"), e);
            return null;
        }
    }

    public void copyPerson(final Person person) {
        // A copy is stored, so later edits to the person do not alter the clipboard content; the
        // null owner means no lost-ownership notice is requested.
        systemClipboard.setContents(new TransferableItem(clonePerson(person), dataFlavors.get(Person.class)), null);
    }

    public void copyFamily(final Family family) {
        systemClipboard.setContents(new TransferableItem(cloneFamily(family), dataFlavors.get(Family.class)), null);
    }

    /**
     * The facts are wrapped in a FactList because flavours are registered per class and List has
     * none.
     */
    public void copyFacts(final List<Fact> facts) {
        systemClipboard.setContents(
                new TransferableItem(new FactList(cloneFacts(facts)), dataFlavors.get(FactList.class)),
                null);
    }

    public void copyPortrait(final Portrait portrait) {
        // Portraits and sources are copied through their copy constructors rather than a helper
        // method.
        systemClipboard.setContents(
                new TransferableItem(new Portrait(portrait), dataFlavors.get(Portrait.class)), null);
    }

    public void copySource(final Source source) {
        systemClipboard.setContents(new TransferableItem(new Source(source), dataFlavors.get(Source.class)), null);
    }


    ////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////// Input / output ////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////


    ////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////
    /////////////////////////////////////// Support methods ////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////

    private static Person clonePerson(final Person person) {
        // Copies name, sex, life events, deceased flag, facts, portraits, publication type,
        // options and notes. No family links are set here, so the copy stands alone until
        // cloneFamily attaches it.
        final Person c = new Person();
        c.setName(new PersonName(person.getName()));
        c.setSex(person.getSex());
        for(LifeEvent lifeEvent: person.getLifeEvents()) {
            c.loadLifeEvent(GenealogyUtil.copyEvent(lifeEvent));
        }
        c.setDeceased(person.isDeceased());

        for(Fact fact: person.getFacts()) {
            c.loadFact(new Fact(fact));
        }

        for(Portrait portrait: person.getPortraits()) {
            c.loadPortrait(new Portrait(portrait));
        }

        c.setPublicationType(person.getPublicationType());
        // Looping over all enum constants copies every option, including ones added to the enum
        // later.
        for(Person.Option option: Person.Option.class.getEnumConstants()) {
            c.setOptionEnabled(option, person.isOptionEnabled(option));
        }

        // Only categories that hold a note get one in the copy.
        for(NoteCategory noteType: NoteCategory.class.getEnumConstants()) {
            if(person.getNote(noteType) != null) {
                c.setNote(noteType, new Note(person.getNote(noteType)));
            }
        }
        return c;
    }

    private static Family cloneFamily(final Family family) {
        // Maps each original partner or child to its copy, so quality links and associations can
        // be rebuilt between copies only.
        final Map<Person, Person> personPairs = new HashMap<>();
        final Family c = new Family();
        for(Person person: family.getPartners()) {
            Person p = clonePerson(person);
            p.loadPartnerFamily(c);
            personPairs.put(person, p);
        }
        for(LifeEvent lifeEvent: family.getLifeEvents()) {
            c.loadLifeEvent(GenealogyUtil.copyEvent(lifeEvent));
        }

        for(Person child: family.getChildren()) {
            Person p = clonePerson(child);
            c.loadChild(p);
            personPairs.put(child, p);
        }
        c.setChildSorting(family.getChildSorting());

        // Each link is rebuilt between the copies of its first two persons; a person who is not a
        // partner or child of this family maps to null.
        for(QualityLink qualityLink: family.getQualityLinks()) {
            List<Person> persons = qualityLink.getPersons();
            QualityLink q = new QualityLink(personPairs.get(persons.get(0)), personPairs.get(persons.get(1)));
            c.addQualityLink(q);
        }

        if(family.getNote() != null) {
            c.setNote(new Note(family.getNote()));
        }

        // Passive associations of the family are kept only when the witness is a member; they are
        // recreated between the witness's copy and the family copy, and all others are dropped.
        for(Association association: family.getUnsortedPassiveAssociations()) {
            if (personPairs.containsKey(association.getWitness())) {
                Person p = personPairs.get(association.getWitness());
                Association a = new Association(p, c, association.getType());
                a.setQuality(association.getQuality());
                c.addPassiveAssociation(a);
                p.addActiveAssociation(a);
            }
        }

        // Person-to-person associations are recreated only when both ends are members of this
        // family.
        for (Person person: personPairs.keySet()) {
            for (Association association: person.getUnsortedPassiveAssociations()) {
                if (personPairs.containsKey(association.getWitness())) {
                    Person p = personPairs.get(person);
                    Person witness = personPairs.get(association.getWitness());
                    // The association's own person stays the active side (witness), and the member
                    // that holds it stays the passive side (p).
                    Association a = new Association(witness, p, association.getType());
                    a.setQuality(association.getQuality());
                    p.addPassiveAssociation(a);
                    witness.addActiveAssociation(a);
                }
            }
        }

        return c;
    }

    /**
     * Copies each fact; the returned list is new and separate from the input.
     */
    private static List<Fact> cloneFacts(final List<Fact> facts) {
        final List<Fact> list = new ArrayList<>();
        for(Fact fact: facts) {
            list.add(new Fact(fact));
        }
        return list;
    }


    ////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////// Inner classes ////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////

    private static class TransferableItem implements Transferable {

        /**
         * Holds the copied item and the one flavour it can be read with.
         */
        private final Object data;
        private final DataFlavor flavor;

        public TransferableItem(final Object data, final DataFlavor flavor) {
            this.data = data;
            this.flavor = flavor;
        }

        @Override
        public DataFlavor[] getTransferDataFlavors() {
            return new DataFlavor[] {flavor};
        }

        @Override
        public boolean isDataFlavorSupported(final DataFlavor flavor) {
            // Matches only the single flavour given at construction.
            return this.flavor.equals(flavor);
        }

        @Override
        public Object getTransferData(final DataFlavor flavor) throws UnsupportedFlavorException {
            // A request for any other flavour fails with UnsupportedFlavorException, which
            // getFromClipboard catches.
            if(!isDataFlavorSupported(flavor)) {
                throw new UnsupportedFlavorException(flavor);
            }
            // Returns the stored object itself, not a copy.
            return data;
        }

    }

}
