package nl.oblano.atm.kinship;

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
import nl.oblano.atm.data.genealogy.NoteType;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.PersonName;
import nl.oblano.atm.data.genealogy.Portrait;
import nl.oblano.atm.data.genealogy.QualityLink;
import nl.oblano.atm.data.genealogy.Source;
import nl.oblano.atm.data.general.FactList;
import nl.oblano.text.Messages;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class handles the copying of objects to and from the system clipboard.
 */
public final class ClipboardManager {

    private static final Logger logger = LoggerFactory.getLogger(ClipboardManager.class);
    /**
     * The system clipboard is shared with other applications, so its contents can change between
     * any two calls.
     */
    private static final Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
    /**
     * Static, but filled only by the constructor of the single instance. A class that failed there
     * has no entry.
     */
    private static final Map<Class<?>, DataFlavor> flavors = new HashMap<>();

    /**
     * The instance, and with it the flavor map, is created on the first getInstance call.
     */
    private static class Holder {
        private static final ClipboardManager INSTANCE = new ClipboardManager();
    }

    /**
     * Returns the ClipboardManager instance.
     *
     * @return the ClipboardManager
     */
    public static ClipboardManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Indicates whether the clipboard contains an object that can be converted to
     * the object with the specified class.
     *
     * @param objectClass class of the wanted object
     * @return true if the clipboard can contain an object of the wanted class;
     * false otherwise
     */
    @SuppressWarnings("CatchMayIgnoreException")
    public boolean isAvailable(final Class<?> objectClass) {
        try {
            // A class without a flavor passes null, which the clipboard rejects with an exception.
            // That exception, like an unavailable clipboard, yields false.
            return clipboard.isDataFlavorAvailable(flavors.get(objectClass));
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Returns the object of the specified class on the clipboard.
     * <p>
     * Use the method "isAvailable" to test in advance whether the clipboard
     * can supply the requested object.
     * </p>
     *
     * @param objectClass class of the wanted object
     * @param <T>         type of the wanted object
     * @return the object on the clipboard or null when the clipboard is empty
     */
    @SuppressWarnings("unchecked")
    public <T> T getFromClipboard(final Class<T> objectClass) {
        try {
            if (!isAvailable(objectClass)) {
                return null;
            }
            // The contents are read again after the check, so they may have been replaced in
            // between.
            final Transferable contents = clipboard.getContents(null);
            if (contents == null) {
                return null;
            }
            // The jvm-local-objectref flavor hands over the same object reference within this JVM
            // only.
            final Object object = contents.getTransferData(flavors.get(objectClass));
            // The clipboard holds one shared instance, so each paste clones it again. Otherwise
            // two pastes would be the same object.
            if (object instanceof Person) {
                return (T)clonePerson((Person)object);
            }
            if (object instanceof Family) {
                return (T)cloneFamily((Family)object);
            }
            return (T)object;
        } catch (Exception ex) {
            // Any failure is logged and null is returned. Callers cannot tell it apart from an
            // empty clipboard.
            logger.error(Messages.translate("Msg|UnexpectedError", new Object[0]), ex);
        }
        return null;
    }

    /**
     * Copies a person to the clipboard.
     *
     * @param person the person to be copied
     */
    public void setPersonContents(final Person person) {
        // A clone is stored so later edits to the original do not change what is pasted.
        clipboard.setContents(new ClipboardTransferable(clonePerson(person), flavors.get(Person.class)), null);
    }

    /**
     * Copies a family to the clipboard.
     *
     * @param family the family to be copied
     */
    public void setFamilyContents(final Family family) {
        clipboard.setContents(new ClipboardTransferable(cloneFamily(family), flavors.get(Family.class)), null);
    }

    /**
     * Copies a list of facts to the clipboard.
     *
     * @param facts the facts to be copied
     */
    public void setFactsContents(final List<Fact> facts) {
        clipboard.setContents(new ClipboardTransferable(new FactList(cloneFacts(facts)),
                flavors.get(FactList.class)), null);
    }

    /**
     * Copies a portrait to the clipboard.
     *
     * @param portrait the portrait to be copied
     */
    public void setPortraitContents(final Portrait portrait) {
        clipboard.setContents(new ClipboardTransferable(new Portrait(portrait),
                flavors.get(Portrait.class)), null);
    }

    /**
     * Copies a source to the clipboard.
     *
     * @param source the source to be copied
     */
    public void setSourceContents(final Source source) {
        clipboard.setContents(new ClipboardTransferable(new Source(source), flavors.get(Source.class)), null);
    }

    /**
     * Creates a clone of the specified person.
     *
     * @param person the person to clone
     * @return a person clone
     */
    private static Person clonePerson(final Person person) {
        // Copies the person's own data only. Family links and associations are not copied;
        // cloneFamily rebuilds those it can.
        final Person clone = new Person();
        clone.setName(new PersonName(person.getName()));
        clone.setSex(person.getSex());
        for (final LifeEvent lifeEvent : person.getLifeEvents()) {
            clone.loadLifeEvent(AssociationSorter.copyLifeEvent(lifeEvent));
        }
        clone.setDeceased(person.isDeceased());
        for (final Fact fact : person.getFacts()) {
            clone.loadFact(new Fact(fact));
        }
        for (final Portrait portrait : person.getPortraits()) {
            clone.loadPortrait(new Portrait(portrait));
        }
        clone.setPublicationType(person.getPublicationType());
        // Every option is copied explicitly, including disabled ones, so the clone does not keep
        // its defaults.
        for (final Person.Option option : Person.Option.class.getEnumConstants()) {
            clone.setOptionEnabled(option, person.isOptionEnabled(option));
        }
        // Only note types that are present are copied.
        for (final NoteType noteType : NoteType.class.getEnumConstants()) {
            if (person.getNote(noteType) != null) {
                clone.setNote(noteType, new Note(person.getNote(noteType)));
            }
        }
        return clone;
    }

    /**
     * Creates a clone of the specified family.
     *
     * @param family the family to clone
     * @return a family clone
     */
    private static Family cloneFamily(final Family family) {
        // Maps each original partner or child to its clone. Links and associations are rewired
        // through this map.
        final Map<Person, Person> r = new HashMap<>();
        final Family clone = new Family();
        for (final Person p : family.getPartners()) {
            final Person c = clonePerson(p);
            c.loadPartnerFamily(clone);
            r.put(p, c);
        }
        for (final LifeEvent lifeEvent : family.getLifeEvents()) {
            clone.loadLifeEvent(AssociationSorter.copyLifeEvent(lifeEvent));
        }
        for (final Person p : family.getChildren()) {
            final Person c = clonePerson(p);
            clone.loadChild(c);
            r.put(p, c);
        }
        clone.setChildSorting(family.getChildSorting());
        for (final QualityLink qualityLink : family.getQualityLinks()) {
            final List<Person> persons = qualityLink.getPersons();
            // Assumes each link holds at least two persons. A person outside this family maps to
            // null in the clone.
            clone.addQualityLink(new QualityLink(r.get(persons.get(0)), r.get(persons.get(1))));
        }
        if (family.getNote() != null) {
            clone.setNote(new Note(family.getNote()));
        }
        // Family associations survive only when the participant is a partner or child of this
        // family; all others are dropped.
        for (final Association passiveAssociation : family.getUnsortedPassiveAssociations()) {
            if (r.containsKey(passiveAssociation.getParticipant())) {
                final Person passiveParticipant = r.get(passiveAssociation.getParticipant());
                final Association association = new Association(passiveParticipant, clone,
                        passiveAssociation.getRole());
                association.setComment(passiveAssociation.getComment());
                clone.addPassiveAssociation(association);
                passiveParticipant.addActiveAssociation(association);
            }
        }
        // Person-to-person associations are kept only when both people belong to this family.
        for (final Person p : r.keySet()) {
            for (final Association passiveAssociation : p.getUnsortedPassiveAssociations()) {
                if (r.containsKey(passiveAssociation.getParticipant())) {
                    final Person activePerson = r.get(p);
                    final Person passivePerson = r.get(passiveAssociation.getParticipant());
                    final Association association = new Association(passivePerson, activePerson,
                            passiveAssociation.getRole());
                    association.setComment(passiveAssociation.getComment());
                    activePerson.addPassiveAssociation(association);
                    passivePerson.addActiveAssociation(association);
                }
            }
        }
        return clone;
    }

    /**
     * Creates a clone of the specified list of facts.
     *
     * @param facts the list of facts to clone
     * @return a new list with clones of the specified facts
     */
    private static List<Fact> cloneFacts(final List<Fact> facts) {
        final List<Fact> newList = new ArrayList<>();
        for (final Fact fact : facts) {
            newList.add(new Fact(fact));
        }
        return newList;
    }

    /**
     * Constructor.
     */
    private ClipboardManager() {
        // Each class gets a local object reference flavor keyed by its full class name.
        for (final Class<?> objectClass : new Class[]{Person.class, Family.class, FactList.class,
                Portrait.class, Source.class}) {
            try {
                flavors.put(objectClass,
                        new DataFlavor("application/x-java-jvm-local-objectref;class=" + objectClass.getName()));
            } catch (ClassNotFoundException ex) {
                // On failure the class stays out of the map, so isAvailable reports false for it.
                logger.error("Unable to create data flavor for " + objectClass.getName());
            }
        }
    }

    /**
     * This class is used for temporarily putting an object into the clipboard.
     */
    private static class ClipboardTransferable implements Transferable {

        private final Object value;
        private final DataFlavor flavor;

        @Override
        public DataFlavor[] getTransferDataFlavors() {
            // One flavor per transferable: the flavor of the class it was created for.
            return new DataFlavor[]{flavor};
        }

        @Override
        public boolean isDataFlavorSupported(final DataFlavor flavor) {
            return this.flavor.equals(flavor);
        }

        @Override
        public Object getTransferData(final DataFlavor flavor) throws UnsupportedFlavorException {
            // Any other flavor is refused, as the Transferable contract requires.
            if (!isDataFlavorSupported(flavor)) {
                throw new UnsupportedFlavorException(flavor);
            }
            return value;
        }

        /**
         * Constructor.
         *
         * @param value  the value to be transferred
         * @param flavor the data flavor of the value
         */
        public ClipboardTransferable(final Object value, final DataFlavor flavor) {
            this.value = value;
            this.flavor = flavor;
        }

    }

}
