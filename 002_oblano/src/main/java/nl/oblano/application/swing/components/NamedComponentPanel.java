package nl.oblano.application.swing.components;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

/**
 * Panel showing a row of components, each known by a name. A component added with the constraint
 * "*" takes the remaining width; any other constraint keeps the component at its preferred width.
 */
public class NamedComponentPanel extends TooltipPanel {

    private final List<NamedComponent> components = new ArrayList<>();

    public NamedComponentPanel() {
        super(new GridBagLayout());
    }

    // Public methods

    /**
     * Adds a component at the end of the row.
     */
    public void addComponent(final String name, final Component component, final String constraint) {
        components.add(new NamedComponent(name, component, constraint));
        layoutComponents();
    }

    /**
     * Inserts a component before the component with the given name; when there is no such
     * component, it is added at the end of the row.
     */
    public void insertComponent(
            final String beforeName,
            final String name,
            final Component component,
            final String constraint
    ) {
        final int index = indexOf(beforeName);
        final NamedComponent namedComponent = new NamedComponent(name, component, constraint);
        if(index == -1) {
            components.add(namedComponent);
        }
        else {
            components.add(index, namedComponent);
        }
        layoutComponents();
    }

    /**
     * Removes the component with the given name, if present.
     */
    public void removeComponent(final String name) {
        final int index = indexOf(name);
        if(index != -1) {
            components.remove(index);
            layoutComponents();
        }
    }

    /**
     * Returns the component with the given name, or null if there is none.
     */
    public Component findComponent(final String name) {
        final int index = indexOf(name);
        if(index == -1) {
            return null;
        }
        return components.get(index).component;
    }

    // Private methods

    private int indexOf(final String name) {
        for(int i = 0; i < components.size(); i++) {
            if(components.get(i).name.equals(name)) {
                return i;
            }
        }
        return -1;
    }

    private void layoutComponents() {
        removeAll();
        for(int i = 0; i < components.size(); i++) {
            final NamedComponent namedComponent = components.get(i);
            final boolean fill = "*".equals(namedComponent.constraint);
            final GridBagConstraints constraints = new GridBagConstraints();
            constraints.gridx = i;
            constraints.gridy = 0;
            constraints.weightx = fill ? 1.0 : 0.0;
            constraints.fill = fill ? GridBagConstraints.HORIZONTAL : GridBagConstraints.NONE;
            constraints.anchor = GridBagConstraints.WEST;
            constraints.insets = new Insets(1, 4, 1, 4);
            add(namedComponent.component, constraints);
        }
        revalidate();
        repaint();
    }

    // Inner classes

    private static final class NamedComponent {

        private final String name;
        private final Component component;
        private final String constraint;

        private NamedComponent(final String name, final Component component, final String constraint) {
            this.name = name;
            this.component = component;
            this.constraint = constraint;
        }

    }

}
