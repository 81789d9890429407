/*
 * Decides which persons get a highlight colour relative to the current reference person. Direct
 * ancestors get the ancestor colour, and persons whose parents are all ancestors get the sibling
 * colour. The constructor subscribes to the event bus. The handler keeps a cached ancestor list,
 * colour map and enabled flag, which refresh() rebuilds when the reference person, colour settings
 * or application state change. getHighlightColor reads only that cached state, so its answers
 * follow the last refresh or structural event.
 */
package nl.oblano.atm.filter;

import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import nl.oblano.application.undo.ApplicationEvent;
import nl.oblano.application.data.ApplicationSettings.PropertyEvent;
import nl.oblano.event.EventListener;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.Person;

public final class AncestorColorHighlighter implements EventListener {

    private final MainWindow application;
    /**
     * Starts as an empty list so getHighlightColor never sees null before the first refresh; later
     * holds what LoopDetector.getAncestors returns for the reference person.
     */
    private List<Person> referencePersons = Collections.emptyList();
    /**
     * Keyed by setting names such as "Color.Ancestor"; reloaded whenever a setting starting with
     * "Color." changes.
     */
    private Map<String, Color> colors;
    /**
     * Set by refresh() only when a family tree with a reference person exists and at least one
     * highlight colour is not dark.
     */
    private boolean highlightingEnabled;

    public AncestorColorHighlighter(final MainWindow application) {
        this.application = application;
        this.colors = application.getSettings().getColorMap();
        final List<Class<? extends EventObject>> eventTypes = new ArrayList<>();
        eventTypes.add(PropertyEvent.class);
        eventTypes.add(ApplicationEvent.class);
        eventTypes.add(PropertyChangeEvent.class);
        // The three registered types are exactly the ones handleEvent branches on.
        application.getEventBus().registerForTypes(this, eventTypes);
    }

    @Override
    public void handleEvent(final EventObject event) {

        if(event instanceof PropertyChangeEvent) {
            final PropertyChangeEvent pce = (PropertyChangeEvent)event;
            // A new reference person changes both the enabled flag and the ancestor set, so a full
            // refresh is needed.
            if (pce.getPropertyName().equals("ReferencePerson")) {
                refresh();
            }
            else if(highlightingEnabled
                    && (pce.getPropertyName().equals("PartnerFamilies")
                            || pce.getPropertyName().equals("Children"))) {
                // Partner or child edits can change the ancestor set without changing the
                // reference person, so only the list is rebuilt; while highlighting is off the
                // list stays as refresh left it.
                referencePersons = LoopDetector.getAncestors(application.getGenealogyData().getReferencePerson());
            }
        }

        else if(event instanceof PropertyEvent) {
            final PropertyEvent propertyEvent = (PropertyEvent)event;
            // The map is reloaded before refresh() because refresh tests the new colours for
            // darkness.
            if(propertyEvent.getPropertyName().startsWith("Color.")) {
                colors = application.getSettings().getColorMap();
                refresh();
            }
        }

        else if(event instanceof ApplicationEvent) {
            refresh();
        }

    }

    public boolean isEnabled() {
        return highlightingEnabled;
    }

    /**
     * Returns null when highlighting is off or the person matches neither rule.
     */
    public Color getHighlightColor(final Person person) {
        if(highlightingEnabled) {
           /* Color direct ancestors (parents, grandparents, etc) with the ancestor color and
           siblings of direct ancestors with siblings of ancestor color */
           if(referencePersons.contains(person)) {
                return getColor("Color.Ancestor");
           }
           else if(person.hasParent()) {
                /* If all parent of person are ancestors, colour person as sibling of ancestor */
                int parentCount = 0;
               // Counts how many of the person's parents are ancestors. Example: two parents, one
               // of them an ancestor, gives 1, which differs from 2, so no colour.
               for(Person parent: person.getParents()) {
                   if(referencePersons.contains(parent)) {
                        parentCount++;
                   }
               }
               if(parentCount == person.getParents().size()) {
                    return getColor("Color.SiblingOfAncestor");
               }
           }
        }
        return null;
    }

    public Color getColor(final String property) {
        return colors.get(property);
    }

    private void refresh() {
        // Highlighting first requires a loaded family tree with a reference person.
        highlightingEnabled =
                application.getFamilyTree() != null && application.getFamilyTree().getGenealogyData().getReferencePerson() != null;
        if(highlightingEnabled) {
            /* Disable highlighting if both highlighting options are set to black */
            final Color ancestorColor = getColor("Color.Ancestor");
            // A colour counts as dark when no channel exceeds 60. For example (40, 50, 60) is dark
            // and (61, 0, 0) is not. Highlighting stays on if either colour is not dark.
            final boolean ancestorNotBlack = ancestorColor.getRed() > 60 || ancestorColor.getGreen() > 60
                    || ancestorColor.getBlue() > 60;

            final Color siblingColor = getColor("Color.SiblingOfAncestor");
            final boolean siblingNotBlack = siblingColor.getRed() > 60 || siblingColor.getGreen() > 60
                    || siblingColor.getBlue() > 60;

            highlightingEnabled = ancestorNotBlack || siblingNotBlack;
        }

        // Without a file handler the ancestor list is left untouched, although the enabled flag
        // has already been updated above.
        if(application.getFileHandler() == null) {
            return;
        }
        if(highlightingEnabled) {
            referencePersons = LoopDetector.getAncestors(application.getGenealogyData().getReferencePerson());
        }
        else {
            referencePersons = Collections.emptyList();
        }
    }

}
