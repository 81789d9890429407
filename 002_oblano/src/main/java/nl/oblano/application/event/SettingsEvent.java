package nl.oblano.application.event;

import nl.oblano.event.BaseEvent;

/**
 * Event sent when settings have been saved.
 */
public class SettingsEvent extends BaseEvent {

    public SettingsEvent(final Object source) {
        super(source);
    }

}
