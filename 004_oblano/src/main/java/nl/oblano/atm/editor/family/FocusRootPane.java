package nl.oblano.atm.editor.family;

import nl.oblano.application.swing.components.TooltipPanel;

/**
 * Base class for panels that form a focus cycle root.
 */

public abstract class FocusRootPane extends TooltipPanel {

    /**
     * Creates this object.
     */

    public FocusRootPane() {
        // Focus traversal wraps inside this panel, in the order EditorFocusPolicy decides.
        setFocusCycleRoot(true);
        setFocusTraversalPolicy(new EditorFocusPolicy());
    }

}
