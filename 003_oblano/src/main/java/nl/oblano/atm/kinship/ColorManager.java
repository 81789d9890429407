/*
 * Picks a name color for each person from how they relate to the genealogy's reference person: an
 * ancestor, a sibling of an ancestor, or neither. The manager registers itself with the main
 * window's event dispatcher and keeps three pieces of state that events update: the current
 * genealogy, the color map and a per-person cache of match results. getPersonColor fills the cache
 * lazily. Property changes and closing the document empty the cache. A stack overflow while
 * checking ancestry marks the tree as looped, and from then on every call returns null.
 */
package nl.oblano.atm.kinship;

import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.oblano.event.ColorListener;
import nl.oblano.application.document.DocumentStateEvent;
import nl.oblano.application.document.state.DocumentState;
import nl.oblano.application.data.ColorCollection;
import nl.oblano.application.gui.Dialogs;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.GenealogyData;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.text.Messages;
import nl.oblano.text.TextKeys;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class handles the colors for producing the family tree.
 */
public final class ColorManager implements ColorListener {

    private static final Logger logger = LoggerFactory.getLogger(ColorManager.class);

    /**
     * NONE is cached as well, so a person with no color is not checked again on later calls.
     */
    private enum MatchType {ANCESTOR, SIBLING, NONE}

    private final MainWindow mainWindow;
    private final Map<Person, MatchType> matches = new HashMap<>();
    private GenealogyData genealogy;
    /**
     * Replaced as a whole from the options when a color changes, rather than updated entry by
     * entry.
     */
    private Map<String, Color> colors;

    /**
     * Constructor.
     *
     * @param mainWindow the main window of the application
     */
    public ColorManager( final MainWindow mainWindow ) {
        this.mainWindow = mainWindow;
        this.genealogy = mainWindow.getGenealogyData();
        this.colors = mainWindow.getOptions().getColors();
        final List<Class<? extends EventObject>> eventClasses = new ArrayList<>();
        eventClasses.add(ColorCollection.ColorChangedEvent.class);
        eventClasses.add(DocumentStateEvent.class);
        eventClasses.add(PropertyChangeEvent.class);
        // The manager receives only these three event classes, which are exactly the ones
        // handleEvent tests for.
        mainWindow.getEventDispatcher().addListener(this, eventClasses);
    }

    @Override
    public void handleEvent( final EventObject event ) {
        if (event instanceof PropertyChangeEvent) {
            final PropertyChangeEvent pcEvent = (PropertyChangeEvent)event;
            // Changing the reference person, partner families or children can change who counts as
            // an ancestor or as a sibling of one, so every cached match is dropped.
            if (pcEvent.getPropertyName().equals("ReferencePerson") ||
                    pcEvent.getPropertyName().equals("PartnerFamilies") ||
                    pcEvent.getPropertyName().equals("Children")) {
                this.matches.clear();
            }
        } else if (event instanceof ColorCollection.ColorChangedEvent) {
            final ColorCollection.ColorChangedEvent e = (ColorCollection.ColorChangedEvent)event;
            // Only keys with the "Color." prefix reload the map; other color changes leave it as
            // it is.
            if (e.getKey().startsWith("Color.")) {
                this.colors = this.mainWindow.getOptions().getColors();
            }
        } else if (event instanceof DocumentStateEvent) {
            final DocumentStateEvent e = (DocumentStateEvent)event;
            // Opening a document only swaps the genealogy; the cache was already emptied when the
            // previous document was closed.
            if (e.getState() == DocumentState.OPENED) {
                this.genealogy = this.mainWindow.getGenealogyData();
            } else if (e.getState() == DocumentState.CLOSED) {
                this.genealogy = null;
                this.matches.clear();
            }
        }
    }

    /**
     * Returns the color of the person name, when connected to the reference person.
     *
     * @param person the person to test
     * @return the personal color or null when there is no new color
     */
    public Color getPersonColor( final Person person ) {
        if (this.genealogy != null && this.genealogy.getReferencePerson() != null) {
            // The loop flag outlives this call, so once set it turns off coloring for every
            // person.
            if (this.mainWindow.getFamilyTree().getAdministration().hasLoopError()) {
                // no colors once a loop in the tree has been detected
                return null;
            }
            final MatchType matchType = this.matches.get(person);
            if (matchType != null) {
                return switch (matchType) {
                    case ANCESTOR -> this.getNamedColor("Color.Ancestor");
                    case SIBLING -> this.getNamedColor("Color.SiblingOfAncestor");
                    case NONE -> null;
                };
            }
            try {
                if (person.isReferenceAncestor()) {
                    this.matches.put(person, MatchType.ANCESTOR);
                    return this.getNamedColor("Color.Ancestor");
                } else {
                    // For example, a person who is not an ancestor but has a sister who is gets
                    // the sibling-of-ancestor color.
                    for (final Person sibling : person.getSiblings()) {
                        if (sibling.isReferenceAncestor()) {
                            this.matches.put(person, MatchType.SIBLING);
                            return this.getNamedColor("Color.SiblingOfAncestor");
                        }
                    }
                    this.matches.put(person, MatchType.NONE);
                    return null;
                }
            } catch ( StackOverflowError ex ) {
                this.mainWindow.getFamilyTree().getAdministration().setLoopError(true);
                logger.error(Messages.translate("Msg|LoopErrorDetected", new Object[0]));
                Dialogs.showError(this.mainWindow, TextKeys.keyOf("Msg|LoopErrorDetected"));
                return null;
            }
        }
        return null;
    }

    /**
     * Returns a color with the specified name.
     *
     * @param name the key of the color
     * @return the wanted color or null if the color doesn't exist
     */
    public Color getNamedColor( final String name ) {
        // Returns null for any name that has no entry in the current map.
        return this.colors.get(name);
    }

}
