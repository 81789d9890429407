package nl.oblano.application.support;

import java.awt.Component;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * This class keeps track of the registered components.
 * The components are held weakly, so a registered component that is no longer used can be
 * collected.
 */
public final class ComponentRegistry {

    private static final Set<Component> components =
        Collections.newSetFromMap(Collections.synchronizedMap(new WeakHashMap<Component, Boolean>()));

    private ComponentRegistry() {
    }

    /**
     * Registers a component.
     * @param component to register
     */
    public static void register(final Component component) {
        components.add(component);
    }

}
