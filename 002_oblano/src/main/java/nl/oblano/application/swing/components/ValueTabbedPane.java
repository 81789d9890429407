/*
 * Tabbed pane that keeps each tab's Translatable title, icon and Translatable tooltip in a map
 * keyed by the tab's component, and rewrites them into the tabs on each UI update. Tabs need a map
 * entry, made by addNamedTab or addNamedTabWithIcon, for the per-tab setters to work.
 * setComponentAt and removeTabAt keep the map in step with the tabs.
 */
package nl.oblano.application.swing.components;

import java.awt.Component;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JTabbedPane;

import nl.oblano.messages.Translatable;

public class ValueTabbedPane extends JTabbedPane {

    /**
     * Keyed by the tab's component, since each tab's component is what identifies it here.
     */
    private final Map<Component, TabInfo> tabInfos;

    public ValueTabbedPane() {
        tabInfos = new HashMap<>();
    }

    // Public methods

    @Override
    public void updateUI() {
        super.updateUI();
        // Called from the super constructor before the map exists
        if(tabInfos != null) {
            for(int i = 0; i < getTabCount(); i++) {
                // Tabs added without a map entry are skipped and keep their current strings.
                TabInfo tabInfo = tabInfos.get(getComponentAt(i));
                if(tabInfo != null) {
                    super.setTitleAt(i, tabInfo.getTitle());
                    super.setIconAt(i, tabInfo.getIcon());
                    super.setToolTipTextAt(i, tabInfo.getToolTip());
                }
            }
        }
    }

    public void addNamedTab(final Translatable tabTitle, final Component component) {
        addNamedTabWithIcon(tabTitle, null, component, null, -1);
    }

    public void addNamedTabWithIcon(
            final Translatable tabTitle,
            final Icon tabIcon,
            final Component component,
            final Translatable tabToolTip,
            final int index
    ) {
        TabInfo tabInfo = new TabInfo(tabTitle, tabIcon, tabToolTip);
        // -1 appends the tab; any other index inserts it there, so 0 makes it the first tab.
        if(index == -1) {
            super.addTab(tabInfo.getTitle(), tabInfo.getIcon(), component, tabInfo.getToolTip());
        }
        else {
            super.insertTab(tabInfo.getTitle(), tabInfo.getIcon(), component, tabInfo.getToolTip(), index);
        }
        // Adding the same component again replaces its earlier entry.
        tabInfos.put(component, tabInfo);
    }

    public void setTabTitle(final int index, final Translatable text) {
        // The tab must have been added through the named methods; otherwise the lookup returns
        // null and the next line throws a NullPointerException.
        TabInfo tabInfo = tabInfos.get(getComponentAt(index));
        tabInfo.title = text;
        super.setTitleAt(index, tabInfo.getTitle());
    }

    @Override
    public void setIconAt(final int index, final Icon icon) {
        TabInfo tabInfo = tabInfos.get(getComponentAt(index));
        // The icon is stored as given and reapplied on each UI update.
        tabInfo.icon = icon;
        super.setIconAt(index, tabInfo.getIcon());
    }

    public void setTabToolTip(final int index, final Translatable text) {
        TabInfo tabInfo = tabInfos.get(getComponentAt(index));
        tabInfo.toolTip = text;
        super.setToolTipTextAt(index, tabInfo.getToolTip());
    }

    @Override
    public void setComponentAt(
            final int index,
            final Component component
    ) {
        // The old component is read before the replacement, because afterwards this index returns
        // the new one.
        final Component oldComponent = getComponentAt(index);
        super.setComponentAt(index, component);
        TabInfo tabInfo = tabInfos.get(oldComponent);
        tabInfos.remove(oldComponent);
        // The entry moves to the new component unchanged, so the tab keeps its title, icon and
        // tooltip.
        tabInfos.put(component, tabInfo);
    }

    @Override
    public void removeTabAt(final int index) {
        Component component = getComponentAt(index);
        // A tab whose component is null is left in place and is not removed.
        if(component != null) {
            super.removeTabAt(index);
            // The entry is dropped only after the tab is gone, so the map holds no entry for a
            // removed tab.
            tabInfos.remove(component);
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "@" + System.identityHashCode(this);
    }

    // Inner classes

    private static class TabInfo {

        private Translatable title;
        private Icon icon;
        private Translatable toolTip;

        TabInfo(final Translatable title, final Icon icon, final Translatable toolTip) {
            this.title = title;
            this.icon = icon;
            this.toolTip = toolTip;
        }

        public String getTitle() {
            // A null title gives Swing a null string, which shows an empty tab title.
            if(title != null) {
                return title.toString();
            }
            return null;
        }

        public Icon getIcon() {
            return icon;
        }

        public String getToolTip() {
            if(toolTip != null) {
                return toolTip.toString();
            }
            return null;
        }

    }

}
