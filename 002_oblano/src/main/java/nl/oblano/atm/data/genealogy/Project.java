/*
 * Bundles one fixed family tree with replaceable settings, navigation items and administration
 * data. New projects start with the standard navigation items and a fresh Administration.
 * Replacing the settings or the navigation items fires a named property change through the
 * project's own change support. Listeners added to the project are also registered with the family
 * tree, so one listener receives both project-level and tree-level changes.
 */
package nl.oblano.atm.data.genealogy;

import java.beans.PropertyChangeListener;
import java.util.List;

import nl.oblano.atm.reporting.NavigationReport;
import nl.oblano.util.VetoablePropertyChangeSupport;

/**
 * Container for the genealogical data and settings of a project.
 */
public final class Project {

    private final FamilyTree genealogyData;
    private DatabaseInfo settings;
    private List<NavigationItem> navigationItems;
    private Administration administration;
    /**
     * Serves only project-level properties; changes inside the family tree reach listeners through
     * the tree's own registration.
     */
    private final VetoablePropertyChangeSupport changeHandler = new VetoablePropertyChangeSupport(this);

    public Project(final FamilyTree genealogyData, final DatabaseInfo settings) {
        this.genealogyData = genealogyData;
        this.settings = settings;
        // Starts from the standard navigation items, so a new project has a navigation list before
        // any is set.
        navigationItems = NavigationReport.getStandardNavigationItems();
        administration = new Administration();
    }

    /**
     * Returns the genealogical data of this project.<br>
     * @return  the genealogical data of this project.
     */
    public FamilyTree getGenealogyData() {
        return genealogyData;
    }

    public DatabaseInfo getFamilyTreeSettings() {
        return settings;
    }

    public void setFamilyTreeSettings(final DatabaseInfo settings) {
        final DatabaseInfo oldSettings = this.settings;
        // The field is assigned before the event fires, so a listener that calls the getter
        // already sees the new value.
        this.settings = settings;
        changeHandler.firePropertyChange("FamilyTreeSettings", oldSettings, settings);
    }

    public List<NavigationItem> getNavigationItems() {
        return navigationItems;
    }

    public void setNavigationItems(final List<NavigationItem> navigationItems) {
        final List<NavigationItem> oldNavigationItems = this.navigationItems;
        this.navigationItems = navigationItems;
        changeHandler.firePropertyChange("NavigationItems", oldNavigationItems, navigationItems);
    }

    public Administration getAdministration() {
        return administration;
    }

    /**
     * Unlike the settings and navigation setters, this one fires no change event.
     */
    public void setAdministration(final Administration administration) {
        this.administration = administration;
    }

    public void addPropertyChangeListener(final PropertyChangeListener listener) {
        // Registers with both the project and the family tree; the removal method mirrors this so
        // the listener is detached from both.
        changeHandler.addPropertyChangeListener(listener);
        genealogyData.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(final PropertyChangeListener listener) {
        changeHandler.removePropertyChangeListener(listener);
        genealogyData.removePropertyChangeListener(listener);
    }

}
