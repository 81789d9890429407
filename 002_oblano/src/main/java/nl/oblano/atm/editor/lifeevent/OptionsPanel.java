package nl.oblano.atm.editor.lifeevent;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import net.miginfocom.swing.MigLayout;

import nl.oblano.application.ui.SelectionHistory.SelectionEvent;
import nl.oblano.application.swing.components.TooltipPanel;
import nl.oblano.application.widgets.EnumButtonGroup;
import nl.oblano.application.widgets.EnumRadioButton;
import nl.oblano.application.widgets.TitledPanel;
import nl.oblano.atm.FamilyTreeDocument;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.Family;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.PublicationType;
import nl.oblano.atm.editor.field.EnumDeselectableItem;
import nl.oblano.atm.event.RelativeSelectedEvent;
import nl.oblano.messages.Literals;

/**
 * This panel shows and edits the options and the publication type of a person.
 */
public final class OptionsPanel extends LifeEventPanel {

    /**
     * Names of properties on the shown person that cause a reload. Change events for other
     * properties are ignored.
     */
    private static final List<String> REFRESH_PROPERTIES = new ArrayList<>();

    static {
        REFRESH_PROPERTIES.add("Options");
        REFRESH_PROPERTIES.add("PublicationType");
    }

    private final List<EnumDeselectableItem<Person.Option>> optionBoxes = new ArrayList<>();
    private final EnumButtonGroup<PublicationType> publicationSelector =
            new EnumButtonGroup<>(PublicationType.class.getEnumConstants());

    public OptionsPanel(final MainWindow application) {

        super(application);

        final TooltipPanel optionsPanel = new TooltipPanel(new MigLayout("insets 0, gapy 2!, flowy"));
        for (final Person.Option option: Person.Option.values()) {
            final EnumDeselectableItem<Person.Option> box = new EnumDeselectableItem<>(option);
            this.optionBoxes.add(box);
            optionsPanel.add(box);
        }
        final TooltipPanel publicationPanel = new TooltipPanel(new MigLayout("insets 0, gapy 2!, flowy"));
        for (final EnumRadioButton<PublicationType> button: this.publicationSelector.getButtons()) {
            publicationPanel.add(button);
        }
        optionsPanel.add(publicationPanel, "gaptop 5");

        add(new TitledPanel(Literals.literal("Header|Options"), optionsPanel));

        reset();
        final List<Class<? extends EventObject>> events = new ArrayList<>();
        events.add(SelectionEvent.class);
        events.add(RelativeSelectedEvent.class);
        events.add(PropertyChangeEvent.class);
        registerListeners(events);

    }

    @Override
    public void handleEvent(final EventObject event) {
        if (event instanceof PropertyChangeEvent evt) {
            if (evt.getSource() == getPerson() && REFRESH_PROPERTIES.contains(evt.getPropertyName())) {
                refresh(getPerson(), getFamily(), UpdateType.REFRESH);
            }
        } else {
            super.handleEvent(event);
        }
    }

    @Override
    protected void reset() {
        super.reset();
        this.publicationSelector.selectValue(PublicationType.STANDARD);
    }

    @Override
    protected void refresh(final Person person, final Family family, final UpdateType updateType) {

        if (isSuspended()) {
            return;
        }

        // A FAMILY update leaves the fields as they are, because the options belong to the person.
        if (updateType == UpdateType.PERSON || updateType == UpdateType.REFRESH) {
            reset();
            setEnabled(person != null);
            if (person == null) {
                return;
            }
            for (final EnumDeselectableItem<Person.Option> box: this.optionBoxes) {
                box.setSelected(person.isOptionEnabled(box.getValue()));
            }
            this.publicationSelector.selectValue(person.getPublicationType());
        }
    }

    @Override
    protected void applyEdit(final Person person, final Family family, final Component field) {
        final FamilyTreeDocument document = getMainFrame();
        if (this.publicationSelector.getButtons().contains(field)) {
            document.beginEdit("Edit|PublicationType", person);
            person.setPublicationType(this.publicationSelector.getSelectedValue());
        } else if (field instanceof EnumDeselectableItem<?> box && this.optionBoxes.contains(box)) {
            document.beginEdit("Edit|Option", person);
            person.setOptionEnabled((Person.Option)box.getValue(), box.isSelected());
        } else {
            return;
        }
        document.endEdit();
    }

}
