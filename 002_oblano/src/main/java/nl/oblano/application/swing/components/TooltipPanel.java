/*
 * Panel whose tooltip is kept as a Translatable and rewritten from it on each UI update. A panel
 * whose UI was updated while it had no parent registers itself with ComponentRegistry the next
 * time it is added to a displayable hierarchy, and then not again.
 */
package nl.oblano.application.swing.components;

import java.awt.BorderLayout;
import java.awt.LayoutManager;

import javax.swing.JComponent;
import javax.swing.JPanel;

import nl.oblano.application.support.ComponentRegistry;
import nl.oblano.messages.Translatable;
import nl.oblano.messages.PlainText;

/**
 * Panel with automatically updating tooltip.
 */
public class TooltipPanel extends JPanel {

    private Translatable toolTipValue;

    /**
     * Set when updateUI runs with no parent, and cleared once the panel has registered.
     */
    private boolean needsRegistration;

    public TooltipPanel() {
        this(new BorderLayout());
    }

    public TooltipPanel(final LayoutManager layoutManager) {
        super(layoutManager);
    }

    /**
     * Creates a panel that shows the given component over its whole area.
     */
    public TooltipPanel(final JComponent component) {
        this(new BorderLayout());
        add(component, BorderLayout.CENTER);
    }

    // Public methods

    @Override
    public void updateUI() {
        super.updateUI();
        if(toolTipValue != null) {
            super.setToolTipText(toolTipValue.toString());
        }
        // The JPanel constructor calls updateUI before the panel has a parent, so each new panel
        // is flagged and registers on its first addNotify.
        needsRegistration = getParent() == null;
    }

    @Override
    public void addNotify() {
        super.addNotify();
        if(needsRegistration) {
            // addNotify runs each time the panel joins a displayable hierarchy; clearing the flag
            // stops repeat registrations on later re-adds.
            ComponentRegistry.register(this);
            needsRegistration = false;
        }
    }

    @Override
    public void setToolTipText(final String text) {
        if(text == null) {
            setToolTipValue(null);
        }
        else {
            // Unlike the labels, a plain string is wrapped as PlainText here.
            setToolTipValue(new PlainText(text));
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "@" + System.identityHashCode(this);
    }

    // Getters and setters

    public void setToolTipValue(final Translatable toolTipValue) {
        this.toolTipValue = toolTipValue;
        // Both the stored value and Swing's tooltip are cleared on null, so updateUI then writes
        // nothing back.
        if(toolTipValue == null) {
            super.setToolTipText(null);
        }
        else {
            super.setToolTipText(toolTipValue.toString());
        }
    }

}
