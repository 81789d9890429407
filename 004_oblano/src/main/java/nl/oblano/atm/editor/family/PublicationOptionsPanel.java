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

import nl.oblano.application.gui.components.ComboBoxModel;
import nl.oblano.application.gui.components.ComboItem;
import nl.oblano.application.gui.components.ContextMenu;
import nl.oblano.application.gui.components.FormPanel;
import nl.oblano.application.gui.components.TitledPanel;
import nl.oblano.application.util.PopupFactory;
import nl.oblano.application.util.event.Listener;
import nl.oblano.atm.ActionLogger;
import nl.oblano.atm.Application;
import nl.oblano.atm.data.genealogy.Family;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.PublicationType;
import nl.oblano.atm.data.general.ListType;
import nl.oblano.atm.editor.field.OptionCheckBox;
import nl.oblano.text.TextArgument;
import nl.oblano.text.Translator;

/**
 * Class for creating a panel with publication options.
 */
public final class PublicationOptionsPanel extends EditorPanel {

    /**
     * Person properties whose change events redraw the options.
     */
    private static final List<String> REFRESH_PROPERTIES = new ArrayList<>();

    static {
        REFRESH_PROPERTIES.add("PublicationType");
        REFRESH_PROPERTIES.add("Options");
    }

    private final ComboBoxModel<PublicationType> publicationTypeBox;
    private final List<OptionCheckBox<Person.Option>> optionBoxes = new ArrayList<>();


    public PublicationOptionsPanel(final Application application) {
        super(application);

        // Each publication type becomes its own item component, and the items are laid out one per
        // row.
        publicationTypeBox = new ComboBoxModel<>(PublicationType.class.getEnumConstants());
        publicationTypeBox.setSelected(PublicationType.STANDARD);

        for (final Person.Option option : Person.Option.class.getEnumConstants()) {
            optionBoxes.add(new OptionCheckBox<>(option));
        }

        final FormPanel optionPanel = new FormPanel(
                new MigLayout("insets 0, gapy 2!, flowy")
        );
        for (final ComboItem item : publicationTypeBox.items()) {
            optionPanel.add(item);
        }
        optionPanel.add(new JSeparator(), "growx, pushx");
        for (final OptionCheckBox<Person.Option> optionBox : optionBoxes) {
            // A separator goes in front of the RESEARCH option, splitting the check boxes at that
            // point in enum order.
            if (optionBox.getOption() == Person.Option.RESEARCH) {
                optionPanel.add(new JSeparator(), "growx, pushx");
            }
            optionPanel.add(optionBox);
        }

        add(new TitledPanel(Translator.translate("Header|Options"), optionPanel));

        // The context menu is attached to the panel itself, not to the individual check boxes.
        addMouseListener(new PopupMenuHandler(application));

        final List<Class<? extends EventObject>> listeners = new ArrayList<>();
        listeners.add(Listener.class);
        listeners.add(PropertyChangeEvent.class);
        registerListeners(listeners);
    }

    @Override
    public void handleEvent(final EventObject event) {
        if (event instanceof PropertyChangeEvent) {
            final PropertyChangeEvent propertyChangeEvent = (PropertyChangeEvent)event;
            // Unlike the note panel, only changes fired by the current person cause a refresh.
            if (propertyChangeEvent.getSource() == getPerson() && REFRESH_PROPERTIES.contains(propertyChangeEvent.getPropertyName())) {
                updateFields(getPerson(), getFamily(), ChangeType.REFRESH);
            }
        }
        else {
            super.handleEvent(event);
        }
    }

    @Override
    protected void reset() {
        super.reset();
        // The type selection goes back to STANDARD, the same default it has after construction.
        publicationTypeBox.setSelected(PublicationType.STANDARD);
    }

    @Override
    protected void updateFields(final Person person, final Family family, final ChangeType changeType) {
        if (isUpdating()) {
            return;
        }
        reset();
        setEnabled(person != null);
        if (person == null) {
            return;
        }
        publicationTypeBox.setSelected(person.getPublicationType());
        for (final OptionCheckBox<?> optionBox : optionBoxes) {
            optionBox.setSelected(person.isOptionEnabled((Person.Option)optionBox.getOption()));
        }
    }

    @Override
    protected void applyEdit(final Person person, final Family family, final Component component) {
        final ActionLogger dataModel = getDataModel();
        // The component decides what changed. Components belonging to neither group return without
        // logging or committing.
        if (publicationTypeBox.items().contains(component)) {
            dataModel.log("Edit|OptionPublication", person);
            person.setPublicationType(publicationTypeBox.selected());
        }
        else if (optionBoxes.contains(component)) {
            final OptionCheckBox<?> optionBox = (OptionCheckBox<?>)component;
            dataModel.log("Edit|Option", new TextArgument((Person.Option)optionBox.getOption()), person);
            person.setOptionEnabled((Person.Option)optionBox.getOption(), optionBox.isSelected());
        }
        else {
            return;
        }
        dataModel.commit();
    }

    /**
     * Listener for showing a popup menu with the option actions.
     */
    private static class PopupMenuHandler extends MouseAdapter {

        private final ContextMenu popupMenu;


        /**
         * One popup menu per panel, holding the option list actions and registered with the shared
         * popup factory.
         */
        public PopupMenuHandler(final Application application) {
            super();
            popupMenu = new ContextMenu();
            popupMenu.add(application.actions().item(ListType.OPTIONS, false));
            PopupFactory.instance().register(popupMenu);
        }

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

        /**
         * Platforms raise the popup trigger on press or on release, which is why every mouse
         * callback checks it.
         */
        private void showPopup(final MouseEvent event) {
            if (event.isPopupTrigger()) {
                popupMenu.show(event);
            }
        }
    }

}
