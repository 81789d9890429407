/*
 * Keeps the list of configured sites, hands out new site ids and merges imported sites into the
 * list. setSites replaces the list: it marks the collection modified, resets the id cache and
 * sends a "Sites" change to listeners registered through addChangeListener. addSite appends
 * without doing any of that. importSites builds the merged list, giving each imported site a fresh
 * id from nextId and a unique name before calling setSites.
 */
package nl.oblano.fth.data;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import nl.oblano.util.VetoablePropertyChangeSupport;

/**
 * Site collection.
 */
public class SiteCollection {

    private final VetoablePropertyChangeSupport changeSupport;

    private List<Site> sites;
    /**
     * -1 means the highest id is not known yet, so nextId rescans the sites.
     */
    private int lastId;
    private boolean modified;

    public SiteCollection() {
        this.changeSupport = new VetoablePropertyChangeSupport(this);
        this.sites = new ArrayList<>();
        this.lastId = -1;
    }

    public void addSite(final Site site) {
        this.sites.add(site);
    }

    /**
     * Returns a copy, so callers changing it do not change the collection.
     */
    public List<Site> getSites() {
        return new ArrayList<>(this.sites);
    }

    public void setSites(final List<Site> newValue) {
        final List<Site> oldValue = this.sites;
        this.sites = newValue;
        this.lastId = -1;
        this.modified = true;
        this.changeSupport.firePropertyChange("Sites", oldValue, newValue);
    }

    public void importSites(final SiteCollection imports) {
        // With no existing sites the imported ones are taken as they are, keeping their ids and
        // names.
        if (this.sites.isEmpty()) {
            setSites(imports.getSites());
        } else {
            final List<Site> allSites = new ArrayList<>(this.sites);
            final List<String> names = new ArrayList<>();
            for (final Site s : allSites) {
                names.add(s.getName());
            }
            // The imported Site objects themselves are changed by setId and setName. Example: with
            // "Home" present, an imported "Home" becomes "Home-1", or "Home-2" if "Home-1" is also
            // taken; each suffix is built from the original name. New names join the list, so two
            // imported sites named alike also end up distinct.
            for (final Site s : imports.getSites()) {
                s.setId(nextId());
                String name = s.getName();
                int counter = 1;
                while (names.contains(name)) {
                    name = s.getName() + "-" + counter++;
                }
                s.setName(name);
                allSites.add(s);
                names.add(s.getName());
            }
            setSites(allSites);
        }
    }

    public boolean hasSites() {
        return !this.sites.isEmpty();
    }

    // Recomputes the highest id from the sites when no id has been handed out yet
    public int nextId() {
        // Any value below 1 triggers the scan, so it also reruns when no site holds an id above 0.
        // Example: ids 3 and 7 give lastId 7, so this call returns 8 and the next 9 without
        // rescanning.
        if (this.lastId < 1) {
            this.lastId = 0;
            for (final Site s : this.sites) {
                if (this.lastId < s.getId()) {
                    this.lastId = s.getId();
                }
            }
        }
        return ++this.lastId;
    }

    public boolean isModified() {
        return this.modified;
    }

    public void setModified(final boolean flag) {
        this.modified = flag;
    }

    public void addChangeListener(final PropertyChangeListener listener) {
        this.changeSupport.addPropertyChangeListener(listener);
    }

}
