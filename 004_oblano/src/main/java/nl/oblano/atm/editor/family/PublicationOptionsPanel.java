/*
 * Panel for a person's publication type, chosen from a radio group, and one deselectable item per
 * Person.Option. A refresh resets the controls to STANDARD, enables them only when a person is
 * present, and loads the person's type and options into them. Each radio or option change becomes
 * its own document edit. Property changes of PublicationType or Options on the current person
 * trigger a refresh. A popup menu offers the options action on the platform popup trigger.
 */
package nl.oblano.atm.editor.family;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import javax.swing.JSeparator;

import net.miginfocom.swing.MigLayout;

import nl.oblano.application.widgets.EnumButtonGroup;
import nl.oblano.application.widgets.EnumRadioButton;
import nl.oblano.application.swing.components.ActionPopupMenu;
import nl.oblano.application.swing.components.TooltipPanel;
import nl.oblano.application.widgets.TitledPanel;
import nl.oblano.application.ui.PopupMenuRegistry;
import nl.oblano.application.ui.SelectionHistory.SelectionEvent;
import nl.oblano.atm.FamilyTreeDocument;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.Family;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.PublicationType;
import nl.oblano.atm.data.general.ActionType;
import nl.oblano.atm.editor.field.EnumDeselectableItem;
import nl.oblano.atm.editor.lifeevent.LifeEventPanel;
import nl.oblano.messages.EnumLabel;
import nl.oblano.messages.Literals;

/**
 * Class for creating a panel with publication options.
 */
public final class PublicationOptionsPanel extends LifeEventPanel {

    /**
     * Property names that reload the controls, but only when the current person fired them.
     */
    private static final List<String> REFRESH_PROPERTIES = new ArrayList<>();

    static {
        REFRESH_PROPERTIES.add("PublicationType");
        REFRESH_PROPERTIES.add("Options");
    }

    private final EnumButtonGroup<PublicationType> publicationTypeBox;
    private final List<EnumDeselectableItem<Person.Option>> optionBoxes = new ArrayList<>();


    public PublicationOptionsPanel(final MainWindow application) {
        super(application);

        publicationTypeBox = new EnumButtonGroup<>(PublicationType.class.getEnumConstants());
        // STANDARD is selected before any person is loaded, and again on every reset.
        publicationTypeBox.selectValue(PublicationType.STANDARD);

        // One item per option constant, in declaration order.
        for (final Person.Option option : Person.Option.class.getEnumConstants()) {
            optionBoxes.add(new EnumDeselectableItem<>(option));
        }

        final TooltipPanel optionPanel = new TooltipPanel(
                new MigLayout("insets 0, gapy 2!, flowy")
        );
        for (final EnumRadioButton<PublicationType> item : publicationTypeBox.getButtons()) {
            optionPanel.add(item);
        }
        optionPanel.add(new JSeparator(), "growx, pushx");
        for (final EnumDeselectableItem<Person.Option> optionBox : optionBoxes) {
            // A separator goes above the RESEARCH item, dividing the options into two groups below
            // the separator that follows the radio buttons.
            if (optionBox.getValue() == Person.Option.RESEARCH) {
                optionPanel.add(new JSeparator(), "growx, pushx");
            }
            optionPanel.add(optionBox);
        }

        add(new TitledPanel(Literals.literal("Header|Options"), optionPanel));

        addMouseListener(new PopupMenuHandler(application));

        final List<Class<? extends EventObject>> listeners = new ArrayList<>();
        listeners.add(SelectionEvent.class);
        listeners.add(PropertyChangeEvent.class);
        registerListeners(listeners);
    }

    @Override
    public void handleEvent(final EventObject event) {
        if (event instanceof PropertyChangeEvent) {
            final PropertyChangeEvent propertyChangeEvent = (PropertyChangeEvent)event;
            // Changes from other persons or families are ignored even when the property name
            // matches.
            if (propertyChangeEvent.getSource() == getPerson() && REFRESH_PROPERTIES.contains(propertyChangeEvent.getPropertyName())) {
                refresh(getPerson(), getFamily(), UpdateType.REFRESH);
            }
        }
        else {
            super.handleEvent(event);
        }
    }

    @Override
    protected void reset() {
        super.reset();
        publicationTypeBox.selectValue(PublicationType.STANDARD);
    }

    @Override
    protected void refresh(final Person person, final Family family, final UpdateType changeType) {
        if (isSuspended()) {
            return;
        }
        reset();
        setEnabled(person != null);
        if (person == null) {
            return;
        }
        publicationTypeBox.selectValue(person.getPublicationType());
        for (final EnumDeselectableItem<?> optionBox : optionBoxes) {
            // Each box mirrors whether the person has that option enabled.
            optionBox.setSelected(person.isOptionEnabled((Person.Option)optionBox.getValue()));
        }
    }

    @Override
    protected void applyEdit(final Person person, final Family family, final Component component) {
        final FamilyTreeDocument dataModel = getDocument();
        // The component is identified by membership in the radio buttons or the option boxes.
        // Anything else returns before beginEdit, so endEdit only runs after a matching beginEdit.
        if (publicationTypeBox.getButtons().contains(component)) {
            dataModel.beginEdit("Edit|OptionPublication", person);
            person.setPublicationType(publicationTypeBox.getSelectedValue());
        }
        else if (optionBoxes.contains(component)) {
            final EnumDeselectableItem<?> optionBox = (EnumDeselectableItem<?>)component;
            // The edit label carries the option's name, so each option change is named separately.
            dataModel.beginEdit("Edit|Option", new EnumLabel<>((Person.Option)optionBox.getValue()), person);
            person.setOptionEnabled((Person.Option)optionBox.getValue(), optionBox.isSelected());
        }
        else {
            return;
        }
        dataModel.endEdit();
    }

    /**
     * Listener for showing a popup menu with the option actions.
     */
    private static class PopupMenuHandler extends MouseAdapter {

        private final ActionPopupMenu popupMenu;


        /**
         * The menu is built once per handler and registered with the popup registry.
         */
        public PopupMenuHandler(final MainWindow application) {
            super();
            popupMenu = new ActionPopupMenu();
            popupMenu.add(application.getViewModel().actionFor(ActionType.OPTIONS, false));
            PopupMenuRegistry.getInstance().register(popupMenu);
        }

        /**
         * The popup trigger is checked on click, press and release because platforms differ in
         * which mouse event reports it.
         */
        @Override
        public void mouseClicked(final MouseEvent event) {
            showPopup(event);
        }

        @Override
        public void mousePressed(final MouseEvent event) {
            showPopup(event);
        }

        @Override
        public void mouseReleased(final MouseEvent event) {
            showPopup(event);
        }

        private void showPopup(final MouseEvent event) {
            if (event.isPopupTrigger()) {
                popupMenu.showAt(event);
            }
        }
    }

}
