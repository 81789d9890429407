/*
 * Shows a person as a text label whose colour comes from the ancestor highlighter, and lets the
 * user open that person or use parent-related actions on it. setPerson stores the person in the
 * label and in its mouse handler, which share it for menu actions and clicks. The event bus drives
 * updates: relation changes and colour settings trigger a recolour, and a locale change rebuilds
 * the text and tooltip. The mouse handler opens a popup on the platform's popup trigger; any other
 * click opens the person if it matches the selection style.
 */
package nl.oblano.atm.editor.field;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import nl.oblano.application.data.AppSettings;
import nl.oblano.application.data.ApplicationSettings;
import nl.oblano.application.swing.components.ActionPopupMenu;
import nl.oblano.application.swing.components.ActionTextField;
import nl.oblano.application.ui.KeyboardShortcuts;
import nl.oblano.application.ui.PopupMenuRegistry;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.action.AddParentAction;
import nl.oblano.atm.action.DeleteParentAction;
import nl.oblano.atm.action.DisconnectParentAction;
import nl.oblano.atm.action.PersonAction;
import nl.oblano.atm.action.QualityUncertainAction;
import nl.oblano.atm.data.general.ActionType;
import nl.oblano.atm.data.general.RelationRole;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.Sex;
import nl.oblano.atm.relatives.RelativeData;
import nl.oblano.atm.filter.AncestorColorHighlighter;
import nl.oblano.event.EventListener;

/**
 * This class represents a person label field component.
 */
public final class PersonLabel extends ActionTextField implements EventListener, Resettable {

    /**
     * handleEvent checks these event types one by one with instanceof and acts on each separately.
     */
    private static final List<Class<? extends EventObject>> eventTypes = new ArrayList<>();
    /**
     * Only property change events with one of these names trigger a recolour; others are ignored.
     */
    private static final List<String> propertyNames = new ArrayList<>();

    static {
        eventTypes.add(ApplicationSettings.PropertyEvent.class);
        eventTypes.add(AppSettings.PropertyEvent.class);
        eventTypes.add(PropertyChangeEvent.class);
    }

    static {
        propertyNames.add("ReferencePerson");
        propertyNames.add("PartnerFamilies");
        propertyNames.add("Children");
    }

    /**
     * The handler keeps its own copy of the person, and setPerson keeps both copies in step.
     */
    private final PersonMouseHandler mouseHandler;
    private final AncestorColorHighlighter colorScheme;
    private Person person;

    /**
     * Constructor.
     *
     * @param app the main application
     * @param sex Sex type of the value of the label
     */
    public PersonLabel(final MainWindow app, final Sex sex) {
        super();
        // The label keeps this highlighter for its whole lifetime and uses it for every recolour.
        this.colorScheme = app.getFileHandler().getHighlighter();
        this.mouseHandler = new PersonMouseHandler(app, sex);
        this.addMouseListener(mouseHandler);
        app.getEventBus().registerForTypes(this, eventTypes);
    }

    /**
     * Handles an event.
     *
     * @param event the event
     */
    @Override
    public void handleEvent(final EventObject event) {
        if (event instanceof final PropertyChangeEvent propertyChangeEvent) {
            if (propertyNames.contains(propertyChangeEvent.getPropertyName())) {
                updateColor();
            }
        } else if (event instanceof final AppSettings.PropertyEvent propEvent) {
            // On a locale change the text and tooltip are rebuilt in the new language; the colour
            // is left as is. With no person there is nothing to rebuild.
            if (propEvent.getProperty() == AppSettings.PropertyKey.LOCALE && person != null) {
                setTextValue(RelativeData.createLabel(person));
                setToolTipText(RelativeData.describe(person));
            }
        } else if (event instanceof final ApplicationSettings.PropertyEvent propEvent) {
            // Any setting whose name begins with "Color.", such as "Color.Warning", causes a
            // recolour.
            if (propEvent.getPropertyName().startsWith("Color.")) {
                updateColor();
            }
        }
    }

    @Override
    public void reset() {
        // Resetting goes through setPerson, so the mouse handler's person is cleared too.
        setPerson(null);
    }

    @Override
    public String toString() {
        if (person != null) {
            return this.getClass().getSimpleName() + " - " + person;
        } else {
            return this.getClass().getSimpleName();
        }
    }

    /**
     * Sets a new person label.
     *
     * @param person the new person
     */
    public void setPerson(final Person person) {
        this.person = person;
        // The handler is updated before the text, so later clicks act on the new person.
        mouseHandler.setPerson(person);
        if (person == null) {
            // With no person, the text and tooltip are cleared but the foreground keeps its last
            // colour, since updateColor also skips null.
            this.setText(null);
            this.setToolTipText(null);
        } else {
            this.setTextValue(RelativeData.createLabel(person));
            this.setToolTipText(RelativeData.describe(person));
            updateColor();
        }
    }

    /**
     * Updates the foreground color for the current person.
     */
    private void updateColor() {
        if (person != null) {
            setForeground(colorScheme.getHighlightColor(person));
        }
    }

    /**
     * This class handles mouse events.
     */
    private static class PersonMouseHandler extends MouseAdapter {

        private final MainWindow app;
        private final ActionPopupMenu popupMenu;
        private Person person;

        /**
         * Constructor.
         *
         * @param app the main application
         * @param sex the sex
         */
        public PersonMouseHandler(final MainWindow app, final Sex sex) {
            this.app = app;

            // Each label builds its own menu for its sex: add, delete, connect and disconnect
            // parent, then parent quality, then go-to and connections.
            this.popupMenu = new ActionPopupMenu();
            this.popupMenu.add(app.getViewModel().getAction(
                    AddParentAction.actionName(sex)));
            this.popupMenu.add(app.getViewModel().getAction(
                    DeleteParentAction.actionName(sex)));
            this.popupMenu.add(app.getViewModel().getAction(
                    "ParentConnectAction"));
            this.popupMenu.add(app.getViewModel().getAction(
                    DisconnectParentAction.actionName(sex)));
            this.popupMenu.addSeparator();
            this.popupMenu.add(app.getViewModel().getAction(
                    QualityUncertainAction.actionName(RelationRole.PARENT)));
            this.popupMenu.addSeparator();
            this.popupMenu.add(app.getViewModel().getAction(
                    "GoToPersonAction"));
            this.popupMenu.add(app.getViewModel().actionFor(
                    ActionType.CONNECTIONS, false));

            PopupMenuRegistry.getInstance().register(this.popupMenu);
        }

        /**
         * The press, release and click events all go to handleMouse, because Swing reports the
         * popup trigger on press on some platforms and on release on others.
         */
        @Override
        public void mouseClicked(final MouseEvent event) {
            handleMouse(event);
        }

        @Override
        public void mousePressed(final MouseEvent event) {
            handleMouse(event);
        }

        @Override
        public void mouseReleased(final MouseEvent event) {
            handleMouse(event);
        }

        public void setPerson(final Person person) {
            this.person = person;
        }

        private void handleMouse(final MouseEvent event) {
            // Nothing happens, neither popup nor open, while no person is selected in the view
            // model.
            if (app.getViewModel().getSelectedPerson() != null) {
                if (event.isPopupTrigger()) {
                    // make sure the label is focused
                    if (event.getSource() instanceof final PersonLabel label) {
                        if (!label.hasFocus()) {
                            label.requestFocus();
                        }
                    }
                    // quality
                    final QualityUncertainAction qualityAction
                            = (QualityUncertainAction)app.getViewModel().getAction(
                            QualityUncertainAction.actionName(RelationRole.PARENT));
                    // The quality and go-to actions are looked up by name each time and given this
                    // label's person right before the menu shows, so they act on the person that
                    // was clicked.
                    qualityAction.setPerson(this.person);
                    // go to
                    final PersonAction goToAction
                            = (PersonAction)app.getViewModel().getAction("GoToPersonAction");
                    goToAction.onPersonSelected(this.person);
                    // pop up menu
                    this.popupMenu.showAt(event);
                } else { // not a popup
                    if (person != null) {
                        // With SINGLE_CLICK, only a left-button release opens the person, so a
                        // click, which also fires press and click events, opens it once. With
                        // DOUBLE_CLICK, KeyboardShortcuts decides.
                        final boolean show = switch (app.getSettings().getSelectionStyle()) {
                            case SINGLE_CLICK -> event.getID() == MouseEvent.MOUSE_RELEASED && event.getButton() == MouseEvent.BUTTON1;
                            case DOUBLE_CLICK -> KeyboardShortcuts.isDoubleClick(event);
                        };
                        if (show) {
                            app.showPerson(person);
                        }
                    }
                }
            }
        }

    }

}
