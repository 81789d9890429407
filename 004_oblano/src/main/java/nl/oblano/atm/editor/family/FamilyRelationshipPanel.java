package nl.oblano.atm.editor.family;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import net.miginfocom.swing.MigLayout;

import nl.oblano.application.gui.component.ComboBoxModel;
import nl.oblano.application.gui.component.FormPanel;
import nl.oblano.application.gui.component.LabelComponent;
import nl.oblano.application.gui.component.TitledPanel;
import nl.oblano.application.data.event.DataEvent;
import nl.oblano.application.util.Dialogs;
import nl.oblano.application.util.event.Listener;
import nl.oblano.atm.Application;
import nl.oblano.atm.ActionLogger;
import nl.oblano.atm.event.RelationshipEvent;
import nl.oblano.atm.data.genealogy.Date;
import nl.oblano.atm.data.genealogy.Divorce;
import nl.oblano.atm.data.genealogy.Family;
import nl.oblano.atm.data.genealogy.LifeEvent;
import nl.oblano.atm.data.genealogy.MarriageBanns;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.Relationship;
import nl.oblano.atm.data.genealogy.Source;
import nl.oblano.atm.data.general.EventType;
import nl.oblano.atm.editor.field.PlaceEditor;
import nl.oblano.atm.editor.field.PropertyEditor;
import nl.oblano.atm.editor.field.SourceEditor;
import nl.oblano.atm.util.EventComparator;
import nl.oblano.text.Translator;

/**
 * This class implements a panel showing the events of a family.
 */
public final class FamilyRelationshipPanel extends EditorPanel {

  /**
   * The combo box offers the types in this order. NONE is the entry that, once applied, removes
   * the relationship data in applyEdit.
   */
  private static final Relationship.Type[] relationshipTypes =
      new Relationship.Type[]{Relationship.Type.MARRIAGE, Relationship.Type.PARTNERSHIP,
          Relationship.Type.RELATIONSHIP, Relationship.Type.NONE};
  private final ComboBoxModel<Relationship.Type> relationshipType;
  private final PropertyEditor relationshipDate;
  private final PlaceEditor relationshipPlace;
  private final SourceEditor relationshipSource;
  private final PropertyEditor marriageBannsDate;
  private final PlaceEditor marriageBannsPlace;
  private final SourceEditor marriageBannsSource;
  private final PropertyEditor divorceDate;
  private final PlaceEditor divorcePlace;
  private final SourceEditor divorceSource;
  private final List<Component> relationshipComponents = new ArrayList<>();
  private final List<Component> marriageBannsComponents = new ArrayList<>();
  private final List<Component> divorceComponents = new ArrayList<>();
  /**
   * Shared by all instances. Only property changes with one of these names cause a refresh in
   * handleEvent.
   */
  private static final List<String> refreshPropertyNames = new ArrayList<>();
  private final Application application;

  static {
    refreshPropertyNames.add("LifeEventList");
  }

  /**
   * Creates a new instance of this class.
   * @param application the application
   */
  public FamilyRelationshipPanel(final Application application) {
    super(application);

    this.application = application;

    relationshipType = new ComboBoxModel<>(relationshipTypes);
    relationshipDate = new PropertyEditor(application);
    relationshipPlace = new PlaceEditor(application);
    relationshipSource = new SourceEditor(application, EventType.RELATIONSHIP);
    marriageBannsDate = new PropertyEditor(application);
    marriageBannsPlace = new PlaceEditor(application);
    marriageBannsSource = new SourceEditor(application, EventType.MARRIAGE_BANNS);
    divorceDate = new PropertyEditor(application);
    divorcePlace = new PlaceEditor(application);
    divorceSource = new SourceEditor(application, EventType.DIVORCE);

    relationshipComponents.addAll(relationshipType.getChoiceComponents());
    relationshipComponents.add(relationshipDate);
    relationshipComponents.add(relationshipPlace.getTextField());
    relationshipComponents.add(relationshipSource.getTextField());
    marriageBannsComponents.add(marriageBannsDate);
    marriageBannsComponents.add(marriageBannsPlace.getTextField());
    marriageBannsComponents.add(marriageBannsSource.getTextField());
    divorceComponents.add(divorceDate);
    divorceComponents.add(divorcePlace.getTextField());
    divorceComponents.add(divorceSource.getTextField());

    final FormPanel relationshipPanel = new FormPanel(
        new MigLayout("insets 0, gapx 10!, gapy 2!", "[pref][][][grow][]"));
    relationshipPanel.add(new LabelComponent(Translator.translate("Field|Date")));
    relationshipPanel.add(relationshipDate);
    relationshipPanel.add(new LabelComponent(Translator.translate("Field|Place")));
    relationshipPanel.add(relationshipPlace.getTextField(), "growx, pushx");
    relationshipPanel.add(relationshipPlace.getButton(), "wrap");
    relationshipPanel.add(new LabelComponent(Translator.translate("Field|Source")));
    relationshipPanel.add(relationshipSource.getTextField(), "spanx 3, growx, pushx");
    relationshipPanel.add(relationshipSource.getSelectButton(), "split2, gapafter 5");
    relationshipPanel.add(relationshipSource.getEditButton());

    final FormPanel marriageBannsPanel = new FormPanel(
        new MigLayout("insets 0, gapx 10!, gapy 2!", "[pref][][][grow][]"));
    marriageBannsPanel.add(new LabelComponent(Translator.translate("Field|Date")));
    marriageBannsPanel.add(marriageBannsDate);
    marriageBannsPanel.add(new LabelComponent(Translator.translate("Field|Place")));
    marriageBannsPanel.add(marriageBannsPlace.getTextField(), "growx, pushx");
    marriageBannsPanel.add(marriageBannsPlace.getButton(), "wrap");
    marriageBannsPanel.add(new LabelComponent(Translator.translate("Field|Source")));
    marriageBannsPanel.add(marriageBannsSource.getTextField(), "spanx 3, growx, pushx");
    marriageBannsPanel.add(marriageBannsSource.getSelectButton(), "split2, gapafter 5");
    marriageBannsPanel.add(marriageBannsSource.getEditButton());

    final FormPanel divorcePanel =
        new FormPanel(new MigLayout("insets 0, gapx 10!, gapy 2!", "[pref][][][grow][]"));
    divorcePanel.add(new LabelComponent(Translator.translate("Field|Date")));
    divorcePanel.add(divorceDate);
    divorcePanel.add(new LabelComponent(Translator.translate("Field|Place")));
    divorcePanel.add(divorcePlace.getTextField(), "growx, pushx");
    divorcePanel.add(divorcePlace.getButton(), "wrap");
    divorcePanel.add(new LabelComponent(Translator.translate("Field|Source")));
    divorcePanel.add(divorceSource.getTextField(), "spanx 3, growx, pushx");
    divorcePanel.add(divorceSource.getSelectButton(), "split2, gapafter 5");
    divorcePanel.add(divorceSource.getEditButton());

    setLayout(new MigLayout("insets 0, gapy 5, flowy"));
    add(new RelationshipTypePanel(relationshipType, relationshipPanel), "growx, pushx");
    add(new TitledPanel(Translator.translate("Header|MarriageBanns"), marriageBannsPanel),
        "growx, push");
    add(new TitledPanel(Translator.translate("Header|Divorce"), divorcePanel), "growx, push");

    // Fields start cleared with NONE selected before any listener is registered, so no event
    // reaches a half-built panel.
    reset();

    // Of these event types, PropertyChangeEvent and DataEvent are handled here; the rest go to the
    // superclass.
    final List list = new ArrayList<>();
    list.add(Listener.class);
    list.add(RelationshipEvent.class);
    list.add(PropertyChangeEvent.class);
    list.add(DataEvent.class);
    registerListeners(list);

  }

  /**
   * Handles an event.
   * @param event the event
   */
  @Override
  public void handleEvent(final EventObject event) {

    if(event instanceof PropertyChangeEvent) {
      final PropertyChangeEvent pce = (PropertyChangeEvent)event;
      // Changes to any other family or person, or to other property names, are ignored.
      if((pce.getSource() == getFamily() || pce.getSource() == getPerson()) &&
          refreshPropertyNames.contains(pce.getPropertyName())) {
        updateFields(getPerson(), getFamily(), ChangeType.REFRESH);
      }
    }

    else if(event instanceof DataEvent) {
      final DataEvent de = (DataEvent)event;
      // Only the DateStyle setting matters here, because it changes how the shown dates are
      // rendered.
      if(de.getName().equals("DateStyle")) {
        updateFields(getPerson(), getFamily(), ChangeType.REFRESH);
      }
    }

    else {
      super.handleEvent(event);
    }

  }

  /**
   * Resets all fields.
   */
  @Override
  protected void reset() {

    super.reset();
    relationshipType.setSelectedValue(Relationship.Type.NONE);
    relationshipSource.clear();
    marriageBannsSource.clear();
    divorceSource.clear();

  }

  /**
   * Updates all fields.
   * @param person the person
   * @param family the family
   * @param changeType the type of the change
   */
  @Override
  protected void updateFields(
      final Person person, final Family family, final ChangeType changeType) {

    if(isUpdating()) {
      return;
    }

    // clear components
    reset();

    // The editors are disabled whenever a person or family is missing. Otherwise this call enables
    // them and the early return below may disable them again.
    setEnabled((person != null) && (family != null));

    if(person == null || family == null) {
      return;
    }

    // no relationship data present
    if(family.getRelationship() == null) {
      // This call must come before setChoiceEnabled, otherwise it would disable the type choice as
      // well. A relationship can only be started from the type choice, and only when the family
      // has exactly two partners.
      setEnabled(false);
      relationshipType.setChoiceEnabled(family.getPartners().size() == 2);
      return;
    }

    // relationship data present
    relationshipType.setSelectedValue(family.getRelationship().getType());
    relationshipDate.setDate(family.getRelationship().getDate());
    relationshipPlace.setPlace(family.getRelationship().getPlace());
    relationshipSource.setSource(family.getRelationship().getSource());
    // The non-short-circuit | runs every check. The relationship is flagged if a partner conflicts
    // with it, if it precedes the marriage banns, or if the divorce precedes it.
    final boolean hasConflict = hasConflicts(family, family.getRelationship())
        | EventComparator.isPositioned(family.getRelationship(),
            EventComparator.Position.BEFORE, family.getMarriageBanns())
        | EventComparator.isPositioned(family.getDivorce(),
            EventComparator.Position.BEFORE, family.getRelationship());
    relationshipDate.setConflict(hasConflict);

    // Without banns or a divorce, those fields keep the cleared state left by reset().
    if(family.getMarriageBanns() != null) {
      marriageBannsDate.setDate(family.getMarriageBanns().getDate());
      marriageBannsPlace.setPlace(family.getMarriageBanns().getPlace());
      marriageBannsSource.setSource(family.getMarriageBanns().getSource());
      // The relationship-before-banns check is the same one used above, so such a case marks both
      // date fields.
      final boolean hasBannsConflict = hasConflicts(family, family.getMarriageBanns())
          | EventComparator.isPositioned(family.getRelationship(),
          EventComparator.Position.BEFORE, family.getMarriageBanns())
          | EventComparator.isPositioned(family.getDivorce(),
          EventComparator.Position.BEFORE, family.getMarriageBanns());
      marriageBannsDate.setConflict(hasBannsConflict);
    }

    if(family.getDivorce() != null) {
      divorceDate.setDate(family.getDivorce().getDate());
      divorcePlace.setPlace(family.getDivorce().getPlace());
      divorceSource.setSource(family.getDivorce().getSource());
      // The divorce is checked against the family's start event, not against the relationship
      // alone.
      final boolean hasDivorceConflict = hasConflicts(family, family.getDivorce())
          | EventComparator.isPositioned(family.getDivorce(),
          EventComparator.Position.BEFORE, family.getStartEvent());
      divorceDate.setConflict(hasDivorceConflict);
    }

  }

  /**
   * Applies an edit.
   * @param person the person
   * @param family the family
   * @param component the changed component
   */
  @Override
  protected void applyEdit(final Person person, final Family family, final Component component) {

    // A missing family means there is nothing to edit, so no action is started.
    if(family == null) {
      return;
    }

    final ActionLogger actionLogger = getDataModel();

    // Choosing NONE while relationship data exists removes that data. Choosing NONE without
    // existing data falls through to the next branch, where buildRelationship returns null.
    if(relationshipType.getChoiceComponents().contains(component) &&
        (relationshipType.getSelectedValue() == Relationship.Type.NONE) &&
        family.getRelationship() != null) {
      // Confirmation is asked only when something besides the bare type would be lost: a date,
      // place or source, a note, banns, a divorce or passive associations.
      if(!(!family.getRelationship().hasDate() &&
          !family.getRelationship().hasPlace() && !family.getRelationship().hasSource() &&
          (family.getNote() == null) && (family.getMarriageBanns() == null) && family.getDivorce() == null &&
          family.getPassiveAssociations().isEmpty())) {
        // show confirmation dialog
        if(!Dialogs.confirm(application, Translator.translate("Confirm|RemoveRelationshipData"))) {
          // reset relationship type
          relationshipType.setSelectedValue(family.getRelationship().getType());
          // After a refusal, the combo box is set back to the stored type and no action is
          // started.
          return;
        }
      }
      actionLogger.startAction("Edit|Relationship|Delete", family);
      family.removeRelationshipData();
    }
    else if(relationshipComponents.contains(component)) {
      if(relationshipType.getChoiceComponents().contains(component)) {
        actionLogger.startAction("Edit|Relationship|Type", family);
      }
      else if(component == relationshipDate) {
        actionLogger.startAction("Edit|Relationship|Date", family);
      }
      else if(component == relationshipPlace.getTextField()) {
        actionLogger.startAction("Edit|Relationship|Place", family);
      }
      else {
        actionLogger.startAction("Edit|Relationship|Source", family);
      }
      // The stored relationship is replaced by a new instance built from it, rather than being
      // changed in place.
      family.setLifeEvent(Relationship.class, buildRelationship(family.getRelationship()));
    }
    else if(marriageBannsComponents.contains(component)) {
      if(component == marriageBannsDate) {
        actionLogger.startAction("Edit|MarriageBanns|Date", family);
      }
      else if(component == marriageBannsPlace.getTextField()) {
        actionLogger.startAction("Edit|MarriageBanns|Place", family);
      }
      else {
        actionLogger.startAction("Edit|MarriageBanns|Source", family);
      }
      family.setLifeEvent(MarriageBanns.class, buildMarriageBanns(family.getMarriageBanns()));
    }
    else if(divorceComponents.contains(component)) {
      if(component == divorceDate) {
        actionLogger.startAction("Edit|Divorce|Date", family);
      }
      else if(component == divorcePlace.getTextField()) {
        actionLogger.startAction("Edit|Divorce|Place", family);
      }
      else {
        actionLogger.startAction("Edit|Divorce|Source", family);
      }
      family.setLifeEvent(Divorce.class, buildDivorce(family.getDivorce()));
    }
    else {
      // Components not listed return here, so finishAction is only called after exactly one
      // startAction.
      return;
    }

    actionLogger.finishAction();

  }

  /**
   * Builds a relationship with the data that is entered by the user.
   * @param relationship the relationship
   * @return a relationship
   */
  private Relationship buildRelationship(final Relationship relationship) {

    final Relationship.Type type = relationshipType.getSelectedValue();
    final Date date = relationshipDate.getDate();
    final String place = relationshipPlace.getPlace();
    final Source source = relationshipSource.getSource();

    // The fields are read first, but NONE always means no relationship.
    if(type == Relationship.Type.NONE) {
      return null;
    }

    Relationship newRelationship;
    if(relationship == null) {
      newRelationship = new Relationship();
    }
    else {
      newRelationship = new Relationship(relationship);
    }
    newRelationship.setType(type);
    newRelationship.setDate(date);
    newRelationship.setPlace(place);
    newRelationship.setSource(source);

    return newRelationship;

  }

  /**
   * Builds a marriage banns with the data that is entered by the user.
   * @param marriageBanns the marriage banns
   * @return a marriage banns
   */
  private MarriageBanns buildMarriageBanns(final MarriageBanns marriageBanns) {

    final Date date = marriageBannsDate.getDate();
    final String place = marriageBannsPlace.getPlace();
    final Source source = marriageBannsSource.getSource();

    // When nothing is stored and nothing is entered, no banns object is created.
    if(marriageBanns == null && date == null && place == null && source == null) {
      return null;
    }

    MarriageBanns newMarriageBanns;
    if(marriageBanns == null) {
      newMarriageBanns = new MarriageBanns();
    }
    else {
      newMarriageBanns = new MarriageBanns(marriageBanns);
    }
    newMarriageBanns.setDate(date);
    newMarriageBanns.setPlace(place);
    newMarriageBanns.setSource(source);

    // Clearing every field of existing banns yields null in place of an empty record.
    if(newMarriageBanns.isEmpty()) {
      return null;
    }

    return newMarriageBanns;

  }

  /**
   * Builds a divorce with the data that is entered by the user.
   * @param divorce the divorce
   * @return a divorce
   */
  private Divorce buildDivorce(final Divorce divorce) {

    final Date date = divorceDate.getDate();
    final String place = divorcePlace.getPlace();
    final Source source = divorceSource.getSource();

    // When nothing is stored and nothing is entered, no divorce object is created.
    if(divorce == null && date == null && place == null && source == null) {
      return null;
    }

    Divorce newDivorce;
    if(divorce == null) {
      newDivorce = new Divorce();
    }
    else {
      newDivorce = new Divorce(divorce);
    }
    newDivorce.setDate(date);
    newDivorce.setPlace(place);
    newDivorce.setSource(source);

    // Clearing every field of an existing divorce yields null in place of an empty record.
    if(newDivorce.isEmpty()) {
      return null;
    }

    return newDivorce;

  }

  /**
   * Returns true if any of the partners of the family has event
   * conflicts with the specified event.
   * @param family the family
   * @param lifeEvent the life event
   * @return true if any of the partners of the family has event
   * conflicts with the specified event.
   */
  private static boolean hasConflicts(final Family family, final LifeEvent lifeEvent) {

    // The result is false for a family without partners. With |, every partner is checked even
    // after a conflict is found.
    boolean result = false;
    for(final Person person: family.getPartners()) {
      // A stillborn partner always counts as a conflict. Otherwise a partner conflicts when their
      // start event falls after the event or their end event falls before it.
      result = result | person.isStillborn()
          | EventComparator.isPositioned(
          person.getStartEvent(), EventComparator.Position.AFTER, lifeEvent)
          | EventComparator.isPositioned(
          person.getEndEvent(), EventComparator.Position.BEFORE, lifeEvent);
    }

    return result;

  }

}
