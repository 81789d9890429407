/*
 * Sets the shared name, tooltip, icon, command and accelerators for stepping back through matches.
 * It defines no actionPerformed, so each subclass supplies the behaviour.
 */
package nl.oblano.application.action;

import nl.oblano.application.ApplicationWindow;
import nl.oblano.application.gui.HelpUtils;
import nl.oblano.application.gui.Icons.IconKey;
import nl.oblano.text.TextKeys;

public abstract class FindPreviousAction extends BaseAction {

    public FindPreviousAction(final ApplicationWindow owner) {
        setName(TextKeys.keyOf("Action|Find|Previous"));
        // Name and tooltip use the same text key.
        setTooltip(TextKeys.keyOf("Action|Find|Previous"));
        setIconType(IconKey.FIND_PREVIOUS);
        setActionCommand("FindPreviousAction");
        setAccelerators(HelpUtils.getFindPreviousKeyStroke(),
                owner.getAcceleratorSettings().getUserAccelerator("FindPreviousAction"));
    }

}
