/*
 * Edits the relationship, marriage banns and divorce of a family through three groups of date,
 * place and source fields, with type buttons heading the relationship group. refresh empties every
 * field through reset, then fills them from the family and turns on date warnings where the dates
 * clash with each other or with the partners' lives. applyEdit receives the component that changed
 * and finds the group it belongs to. It then opens a named edit on the document, rebuilds that one
 * event from the fields, stores it on the family and closes the edit. A property change on the
 * shown family or person, or a change of the date style setting, triggers a refresh; other
 * registered events go to the superclass.
 */
package nl.oblano.atm.editor.family;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import net.miginfocom.swing.MigLayout;

import nl.oblano.application.widgets.EnumButtonGroup;
import nl.oblano.application.swing.components.TooltipPanel;
import nl.oblano.application.swing.components.ValueLabel;
import nl.oblano.application.widgets.TitledPanel;
import nl.oblano.application.data.ApplicationSettings;
import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.application.ui.SelectionHistory.SelectionEvent;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.FamilyTreeDocument;
import nl.oblano.atm.event.RelativeSelectedEvent;
import nl.oblano.atm.data.genealogy.QualifiedDate;
import nl.oblano.atm.data.genealogy.Divorce;
import nl.oblano.atm.data.genealogy.Family;
import nl.oblano.atm.data.genealogy.LifeEvent;
import nl.oblano.atm.data.genealogy.MarriageBanns;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.Relationship;
import nl.oblano.atm.data.genealogy.Source;
import nl.oblano.atm.data.general.EventType;
import nl.oblano.atm.editor.field.DateField;
import nl.oblano.atm.editor.field.PlaceEditor;
import nl.oblano.atm.editor.field.SourceEventGroup;
import nl.oblano.atm.editor.field.TipComponent;
import nl.oblano.atm.editor.lifeevent.LifeEventPanel;
import nl.oblano.atm.filter.DateComparison;
import nl.oblano.messages.Literals;

/**
 * This class implements a panel showing the events of a family.
 */
public final class FamilyRelationshipPanel extends LifeEventPanel {

  /**
   * The type buttons offer the types in this order. NONE is the entry that, once applied, removes
   * the relationship data in applyEdit.
   */
  private static final Relationship.Type[] relationshipTypes =
      new Relationship.Type[]{Relationship.Type.MARRIAGE, Relationship.Type.RELIGIOUS, Relationship.Type.PARTNERSHIP,
          Relationship.Type.RELATIONSHIP, Relationship.Type.NONE};
  /**
   * The selected type decides the path in applyEdit: NONE removes stored relationship data, any
   * other value rebuilds the relationship.
   */
  private final EnumButtonGroup<Relationship.Type> relationshipType;
  private final DateField relationshipDate;
  private final PlaceEditor relationshipPlace;
  private final SourceEventGroup relationshipSource;
  private final DateField marriageBannsDate;
  private final PlaceEditor marriageBannsPlace;
  private final SourceEventGroup marriageBannsSource;
  private final DateField divorceDate;
  private final PlaceEditor divorcePlace;
  private final SourceEventGroup divorceSource;
  /**
   * These membership lists route a changed component in applyEdit to its event; each holds the
   * date field, the place text field and the source reference field. Place buttons and the source
   * enter and view fields are not listed, so applyEdit returns without an edit for them.
   */
  private final List<Component> relationshipComponents = new ArrayList<>();
  private final List<Component> marriageBannsComponents = new ArrayList<>();
  private final List<Component> divorceComponents = new ArrayList<>();
  /**
   * Shared by all instances; handleEvent refreshes only when a property change names one of these
   * and comes from the shown family or person.
   */
  private static final List<String> refreshPropertyNames = new ArrayList<>();
  /**
   * Kept as the parent window of the confirmation dialog shown before relationship data is
   * removed.
   */
  private final MainWindow application;

  static {
    refreshPropertyNames.add("LifeEventList");
  }

  /**
   * Creates a new instance of this class.
   * @param application the application
   */
  public FamilyRelationshipPanel(final MainWindow application) {
    super(application);

    this.application = application;

    // The buttons follow the order of relationshipTypes, so NONE comes last.
    relationshipType = new EnumButtonGroup<>(relationshipTypes);
    relationshipDate = new DateField(application);
    relationshipPlace = new PlaceEditor(application);
    // The event type given here marks which kind of event each source group belongs to, and it
    // differs between the three groups.
    relationshipSource = new SourceEventGroup(application, EventType.RELATIONSHIP);
    marriageBannsDate = new DateField(application);
    marriageBannsPlace = new PlaceEditor(application);
    marriageBannsSource = new SourceEventGroup(application, EventType.MARRIAGE_BANNS);
    divorceDate = new DateField(application);
    divorcePlace = new PlaceEditor(application);
    divorceSource = new SourceEventGroup(application, EventType.DIVORCE);

    // The lists are filled only after all fields exist, because they hold the same component
    // instances that applyEdit later compares by identity.
    relationshipComponents.addAll(relationshipType.getButtons());
    relationshipComponents.add(relationshipDate);
    relationshipComponents.add(relationshipPlace.getPlaceField());
    relationshipComponents.add(relationshipSource.getReferenceField());
    marriageBannsComponents.add(marriageBannsDate);
    marriageBannsComponents.add(marriageBannsPlace.getPlaceField());
    marriageBannsComponents.add(marriageBannsSource.getReferenceField());
    divorceComponents.add(divorceDate);
    divorceComponents.add(divorcePlace.getPlaceField());
    divorceComponents.add(divorceSource.getReferenceField());

    // Columns: date label, date field, place label, growing place field, place button; on the
    // second row the source reference field spans three columns and the enter and view fields
    // share the last cell.
    final TooltipPanel relationshipPanel = new TooltipPanel(
        new MigLayout("insets 0, gapx 10!, gapy 2!", "[pref][][][grow][]"));
    relationshipPanel.add(new TipComponent(Literals.literal("Field|Date")));
    relationshipPanel.add(relationshipDate);
    relationshipPanel.add(new ValueLabel(Literals.literal("Field|Place")));
    relationshipPanel.add(relationshipPlace.getPlaceField(), "growx, pushx");
    relationshipPanel.add(relationshipPlace.getPlaceButton(), "wrap");
    relationshipPanel.add(new TipComponent(Literals.literal("Field|Source")));
    relationshipPanel.add(relationshipSource.getReferenceField(), "spanx 3, growx, pushx");
    relationshipPanel.add(relationshipSource.getEnterField(), "split2, gapafter 5");
    relationshipPanel.add(relationshipSource.getViewField());

    // Same layout as the relationship group, so the three groups line up column by column.
    final TooltipPanel marriageBannsPanel = new TooltipPanel(
        new MigLayout("insets 0, gapx 10!, gapy 2!", "[pref][][][grow][]"));
    marriageBannsPanel.add(new TipComponent(Literals.literal("Field|Date")));
    marriageBannsPanel.add(marriageBannsDate);
    marriageBannsPanel.add(new ValueLabel(Literals.literal("Field|Place")));
    marriageBannsPanel.add(marriageBannsPlace.getPlaceField(), "growx, pushx");
    marriageBannsPanel.add(marriageBannsPlace.getPlaceButton(), "wrap");
    marriageBannsPanel.add(new TipComponent(Literals.literal("Field|Source")));
    marriageBannsPanel.add(marriageBannsSource.getReferenceField(), "spanx 3, growx, pushx");
    marriageBannsPanel.add(marriageBannsSource.getEnterField(), "split2, gapafter 5");
    marriageBannsPanel.add(marriageBannsSource.getViewField());

    final TooltipPanel divorcePanel =
        new TooltipPanel(new MigLayout("insets 0, gapx 10!, gapy 2!", "[pref][][][grow][]"));
    divorcePanel.add(new TipComponent(Literals.literal("Field|Date")));
    divorcePanel.add(divorceDate);
    divorcePanel.add(new ValueLabel(Literals.literal("Field|Place")));
    divorcePanel.add(divorcePlace.getPlaceField(), "growx, pushx");
    divorcePanel.add(divorcePlace.getPlaceButton(), "wrap");
    divorcePanel.add(new TipComponent(Literals.literal("Field|Source")));
    divorcePanel.add(divorceSource.getReferenceField(), "spanx 3, growx, pushx");
    divorcePanel.add(divorceSource.getEnterField(), "split2, gapafter 5");
    divorcePanel.add(divorceSource.getViewField());

    // flowy stacks the three titled groups vertically, one under another.
    setLayout(new MigLayout("insets 0, gapy 5, flowy"));
    // Uses the lifeevent TitledPanel with the type buttons as its title; the imported TitledPanel
    // used below takes a text header instead.
    add(new nl.oblano.atm.editor.lifeevent.TitledPanel(relationshipType, relationshipPanel), "growx, pushx");
    add(new TitledPanel(Literals.literal("Header|MarriageBanns"), marriageBannsPanel),
        "growx, push");
    add(new TitledPanel(Literals.literal("Header|Divorce"), divorcePanel), "growx, push");

    // Runs only after every field exists, since reset selects NONE and clears all three source
    // groups.
    reset();

    // Of these event types, PropertyChangeEvent and ApplicationSettings.PropertyEvent are handled here; the rest go to the
    // superclass.
    final List list = new ArrayList<>();
    // SelectionEvent and RelativeSelectedEvent are not handled in this class and reach the
    // superclass through handleEvent.
    list.add(SelectionEvent.class);
    list.add(RelativeSelectedEvent.class);
    list.add(PropertyChangeEvent.class);
    list.add(ApplicationSettings.PropertyEvent.class);
    registerListeners(list);

  }

  /**
   * Handles an event.
   * @param event the event
   */
  @Override
  public void handleEvent(final EventObject event) {

    // Identity comparison: a change on another family or person is ignored even if it has the same
    // property name.
    if(event instanceof PropertyChangeEvent) {
      final PropertyChangeEvent pce = (PropertyChangeEvent)event;
      if((pce.getSource() == getFamily() || pce.getSource() == getPerson()) &&
          refreshPropertyNames.contains(pce.getPropertyName())) {
        refresh(getPerson(), getFamily(), UpdateType.REFRESH);
      }
    }

    else if(event instanceof ApplicationSettings.PropertyEvent) {
      final ApplicationSettings.PropertyEvent de = (ApplicationSettings.PropertyEvent)event;
      // Dates are shown in the chosen style, so a style change redraws all fields from the same
      // person and family.
      if(de.getPropertyName().equals("DateStyle")) {
        refresh(getPerson(), getFamily(), UpdateType.REFRESH);
      }
    }

    else {
      // Covers SelectionEvent and RelativeSelectedEvent, the other two registered types.
      super.handleEvent(event);
    }

  }

  /**
   * Resets all fields.
   */
  @Override
  protected void reset() {

    super.reset();
    // NONE is the state shown when the family has no relationship, matching what refresh leaves in
    // that case.
    relationshipType.selectValue(Relationship.Type.NONE);
    relationshipSource.clearSource();
    marriageBannsSource.clearSource();
    divorceSource.clearSource();

  }

  /**
   * Updates all fields.
   * @param person the person
   * @param family the family
   * @param changeType the type of the change
   */
  @Override
  protected void refresh(
      final Person person, final Family family, final UpdateType changeType) {

    // While suspended the fields keep whatever they showed before, because reset is skipped too.
    if(isSuspended()) {
      return;
    }

    // clear components
    reset();

    // With no person or no family the fields stay empty and disabled.
    setEnabled((person != null) && (family != null));

    if(person == null || family == null) {
      return;
    }

    // no relationship data present
    if(family.getRelationship() == null) {
      // This call must come before setAllEnabled, otherwise it would disable the type choice as
      // well. A relationship can only be started from the type choice, and only when the family
      // has exactly two partners.
      setEnabled(false);
      // Example: a family with one partner gets every field and button disabled, so nothing can be
      // entered there.
      relationshipType.setAllEnabled(family.getPartners().size() == 2);
      return;
    }

    // relationship data present
    relationshipType.selectValue(family.getRelationship().getType());
    relationshipDate.setDate(family.getRelationship().getDate());
    relationshipPlace.setPlace(family.getRelationship().getPlace());
    relationshipSource.linkSource(family.getRelationship().getSource());
    // The non-short-circuit | evaluates every check. The date warns on a partner conflict, on a
    // relationship dated before the banns, or on a divorce dated before the relationship.
    final boolean hasConflict = hasConflicts(family, family.getRelationship())
        | DateComparison.isOnSide(family.getRelationship(),
            DateComparison.DateSide.BEFORE, family.getMarriageBanns())
        | DateComparison.isOnSide(family.getDivorce(),
            DateComparison.DateSide.BEFORE, family.getRelationship());
    relationshipDate.setWarning(hasConflict);

    if(family.getMarriageBanns() != null) {
      marriageBannsDate.setDate(family.getMarriageBanns().getDate());
      marriageBannsPlace.setPlace(family.getMarriageBanns().getPlace());
      marriageBannsSource.linkSource(family.getMarriageBanns().getSource());
      // The relationship-before-banns check is the same one used above, so such a clash warns on
      // both date fields.
      final boolean hasBannsConflict = hasConflicts(family, family.getMarriageBanns())
          | DateComparison.isOnSide(family.getRelationship(),
          DateComparison.DateSide.BEFORE, family.getMarriageBanns())
          | DateComparison.isOnSide(family.getDivorce(),
          DateComparison.DateSide.BEFORE, family.getMarriageBanns());
      marriageBannsDate.setWarning(hasBannsConflict);
    }

    // Banns and divorce fields are filled only when the event exists; otherwise they keep the
    // empty state from reset.
    if(family.getDivorce() != null) {
      divorceDate.setDate(family.getDivorce().getDate());
      divorcePlace.setPlace(family.getDivorce().getPlace());
      divorceSource.linkSource(family.getDivorce().getSource());
      // The divorce is compared with the family's start event rather than directly with the
      // relationship.
      final boolean hasDivorceConflict = hasConflicts(family, family.getDivorce())
          | DateComparison.isOnSide(family.getDivorce(),
          DateComparison.DateSide.BEFORE, family.getStartEvent());
      divorceDate.setWarning(hasDivorceConflict);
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

    if(family == null) {
      return;
    }

    // Each branch below calls beginEdit on this document with a key naming the event and field,
    // and endEdit at the end closes it.
    final FamilyTreeDocument document = getDocument();

    // Removal path: a type button was used to pick NONE while a relationship is still stored.
    if(relationshipType.getButtons().contains(component) &&
        (relationshipType.getSelectedValue() == Relationship.Type.NONE) &&
        family.getRelationship() != null) {
      // Confirmation is asked only if something would be lost: a relationship date, place or
      // source, a family note, banns, a divorce, or passive associations. A bare relationship with
      // none of these is removed without asking.
      if(!(!family.getRelationship().hasDate() &&
          !family.getRelationship().hasPlace() && !family.getRelationship().hasSource() &&
          (family.getNote() == null) && (family.getMarriageBanns() == null) && family.getDivorce() == null &&
          family.getPassiveAssociations().isEmpty())) {
        // show confirmation dialog
        if(!MessageDialogs.confirm(application, Literals.literal("Confirm|RemoveRelationshipData"))) {
          // reset relationship type
          relationshipType.selectValue(family.getRelationship().getType());
          // After a refusal, the type buttons are set back to the stored type and no action is
          // started.
          return;
        }
      }
      document.beginEdit("Edit|Relationship|Delete", family);
      // Runs inside the edit opened just above, so the removal is recorded under the Delete key.
      family.removeRelationshipData();
    }
    else if(relationshipComponents.contains(component)) {
      // The branches differ only in the edit key; every field of the group leads to the same
      // rebuild below.
      if(relationshipType.getButtons().contains(component)) {
        document.beginEdit("Edit|Relationship|Type", family);
      }
      else if(component == relationshipDate) {
        document.beginEdit("Edit|Relationship|Date", family);
      }
      else if(component == relationshipPlace.getPlaceField()) {
        document.beginEdit("Edit|Relationship|Place", family);
      }
      else {
        // Reached only by the source reference field, the one remaining member of
        // relationshipComponents.
        document.beginEdit("Edit|Relationship|Source", family);
      }
      // Reaching here with NONE selected means no relationship was stored, and buildRelationship
      // then returns null.
      family.setLifeEvent(Relationship.class, buildRelationship(family.getRelationship()));
    }
    else if(marriageBannsComponents.contains(component)) {
      if(component == marriageBannsDate) {
        document.beginEdit("Edit|MarriageBanns|Date", family);
      }
      else if(component == marriageBannsPlace.getPlaceField()) {
        document.beginEdit("Edit|MarriageBanns|Place", family);
      }
      else {
        document.beginEdit("Edit|MarriageBanns|Source", family);
      }
      // buildMarriageBanns returns null when nothing is stored and nothing is entered, or when the
      // rebuilt banns report themselves empty.
      family.setLifeEvent(MarriageBanns.class, buildMarriageBanns(family.getMarriageBanns()));
    }
    else if(divorceComponents.contains(component)) {
      if(component == divorceDate) {
        document.beginEdit("Edit|Divorce|Date", family);
      }
      else if(component == divorcePlace.getPlaceField()) {
        document.beginEdit("Edit|Divorce|Place", family);
      }
      else {
        document.beginEdit("Edit|Divorce|Source", family);
      }
      // Same rule as the banns: buildDivorce can return null when the fields hold nothing.
      family.setLifeEvent(Divorce.class, buildDivorce(family.getDivorce()));
    }
    else {
      // Components not listed return here, so endEdit is only called after exactly one
      // beginEdit.
      return;
    }

    // Reached only after exactly one of the branches above, each of which opened an edit.
    document.endEdit();

  }

  /**
   * Builds a relationship with the data that is entered by the user.
   * @param relationship the relationship
   * @return a relationship
   */
  private Relationship buildRelationship(final Relationship relationship) {

    // All field values are read before the type check, although NONE discards them.
    final Relationship.Type type = relationshipType.getSelectedValue();
    final QualifiedDate date = relationshipDate.getDate();
    final String place = relationshipPlace.getPlace();
    final Source source = relationshipSource.getSource();

    // NONE never produces a relationship object.
    if(type == Relationship.Type.NONE) {
      return null;
    }

    Relationship newRelationship;
    if(relationship == null) {
      newRelationship = new Relationship();
    }
    else {
      // Copying the stored relationship keeps its other data; only type, date, place and source
      // are overwritten below.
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

    final QualifiedDate date = marriageBannsDate.getDate();
    final String place = marriageBannsPlace.getPlace();
    final Source source = marriageBannsSource.getSource();

    // Nothing stored and nothing entered: no object is created at all.
    if(marriageBanns == null && date == null && place == null && source == null) {
      return null;
    }

    MarriageBanns newMarriageBanns;
    if(marriageBanns == null) {
      newMarriageBanns = new MarriageBanns();
    }
    else {
      // Starting from a copy keeps the banns' other data, while date, place and source are
      // replaced by the field values.
      newMarriageBanns = new MarriageBanns(marriageBanns);
    }
    newMarriageBanns.setDate(date);
    newMarriageBanns.setPlace(place);
    newMarriageBanns.setSource(source);

    // Example: the user clears the only filled field of stored banns; the copy then reports itself
    // empty and null is returned instead of an empty event.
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

    final QualifiedDate date = divorceDate.getDate();
    final String place = divorcePlace.getPlace();
    final Source source = divorceSource.getSource();

    // Same rule as for the banns: no stored divorce and empty fields give null at once.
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

    // A divorce whose fields were all cleared comes back as null rather than an empty object.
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

    // An empty partner list gives false.
    boolean result = false;
    for(final Person person: family.getPartners()) {
      // A stillborn partner counts as a conflict whatever the dates. Otherwise a partner conflicts
      // when their start event falls after the event or their end event falls before it; | keeps
      // checking every partner.
      result = result | person.isStillborn()
          | DateComparison.isOnSide(
          person.getStartEvent(), DateComparison.DateSide.AFTER, lifeEvent)
          | DateComparison.isOnSide(
          person.getEndEvent(), DateComparison.DateSide.BEFORE, lifeEvent);
    }

    return result;

  }

}
