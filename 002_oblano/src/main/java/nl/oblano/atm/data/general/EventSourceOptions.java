package nl.oblano.atm.data.general;

/**
 * The choices of an event source overview: the kinds of life events and sources, the material
 * data to show and the place (event description) to show the events of.
 */
public final class EventSourceOptions {

  private LifeEventOptions lifeEventOptions = new LifeEventOptions();
  private SourceOptions sourceOptions = new SourceOptions();
  private MaterialDataOptions materialDataOptions = new MaterialDataOptions();
  private String description;

  public LifeEventOptions getLifeEventOptions() {
    return lifeEventOptions;
  }

  public void setLifeEventOptions(final LifeEventOptions lifeEventOptions) {
    this.lifeEventOptions = lifeEventOptions;
  }

  public SourceOptions getSourceOptions() {
    return sourceOptions;
  }

  public void setSourceOptions(final SourceOptions sourceOptions) {
    this.sourceOptions = sourceOptions;
  }

  public MaterialDataOptions getMaterialDataOptions() {
    return materialDataOptions;
  }

  public void setMaterialDataOptions(final MaterialDataOptions materialDataOptions) {
    this.materialDataOptions = materialDataOptions;
  }

  /**
   * Returns the event description (place) the events must have, or null for all events.
   *
   * @return the description to filter on, or null
   */
  public String getDescription() {
    return description;
  }

  public void setDescription(final String description) {
    this.description = description;
  }

}
