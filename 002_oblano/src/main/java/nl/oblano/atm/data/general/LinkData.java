package nl.oblano.atm.data.general;

import nl.oblano.atm.data.genealogy.Family;
import nl.oblano.atm.data.genealogy.Fact;
import nl.oblano.atm.data.genealogy.GenealogyEntity;
import nl.oblano.atm.data.genealogy.LifeEvent;
import nl.oblano.atm.data.genealogy.Portrait;
import nl.oblano.atm.data.genealogy.Sourced;
import nl.oblano.atm.ui.PanelType;

/**
 * Tells the main window where to show a linked object when it shows a person: the panel of the
 * tree view to bring forward, and the entity, event or fact for the fact editor.
 */
public final class LinkData {

  /** Only the person is shown. */
  public static final LinkData NONE = new LinkData(null, null, null, null);
  /** The person is shown with no panel brought forward. */
  public static final LinkData EMPTY = new LinkData(null, null, null, null);
  public static final LinkData PERSON = new LinkData(PanelType.PERSON, null, null, null);
  public static final LinkData DETAIL = new LinkData(PanelType.FACT_TABLE, null, null, null);
  public static final LinkData ASSOCIATION = new LinkData(PanelType.ASSOCIATION_TABLE, null, null, null);
  public static final LinkData PARTNERS = new LinkData(PanelType.PARTNER_TABLE, null, null, null);
  public static final LinkData PORTRAIT = new LinkData(PanelType.PORTRAIT, null, null, null);
  public static final LinkData RELATIONSHIP = new LinkData(PanelType.RELATIONSHIP, null, null, null);
  public static final LinkData SOURCE = new LinkData(PanelType.PERSON, null, null, null);
  public static final LinkData NOTES = new LinkData(PanelType.PERSON_NOTE, null, null, null);
  public static final LinkData INTERNAL_NOTES = new LinkData(PanelType.INTERNAL_NOTE, null, null, null);

  private final PanelType treeTarget;
  private final GenealogyEntity detailsEntity;
  private final LifeEvent detailsEvent;
  private final Object linkedObject;

  private LinkData(
      final PanelType treeTarget,
      final GenealogyEntity detailsEntity,
      final LifeEvent detailsEvent,
      final Object linkedObject) {
    this.treeTarget = treeTarget;
    this.detailsEntity = detailsEntity;
    this.detailsEvent = detailsEvent;
    this.linkedObject = linkedObject;
  }

  /**
   * Links to an entity: a family shows the relationship, a person the person panel.
   */
  public LinkData(final GenealogyEntity entity) {
    this(entity instanceof Family ? PanelType.RELATIONSHIP : PanelType.PERSON, entity, null, entity);
  }

  /**
   * Links to a fact (fact table) or a life event (shown by the fact editor).
   */
  public LinkData(final Sourced sourced) {
    this(sourced instanceof Fact ? PanelType.FACT_TABLE : null, null,
        sourced instanceof LifeEvent lifeEvent ? lifeEvent : null, sourced);
  }

  /**
   * Links to a life event of a family.
   */
  public LinkData(final Family family, final Sourced event) {
    this(PanelType.RELATIONSHIP, family, event instanceof LifeEvent lifeEvent ? lifeEvent : null, event);
  }

  /**
   * Links to a portrait.
   */
  public LinkData(final Portrait portrait) {
    this(PanelType.PORTRAIT, null, null, portrait);
  }

  /**
   * Returns the panel of the tree view to bring forward, or null to leave the tree view as it is.
   */
  public PanelType getTreeTarget() {
    return treeTarget;
  }

  public GenealogyEntity getDetailsEntity() {
    return detailsEntity;
  }

  public LifeEvent getDetailsEvent() {
    return detailsEvent;
  }

  public Object getLinkedObject() {
    return linkedObject;
  }

}
