package nl.oblano.atm.data.general;

/**
 * The choices of an event source overview: the kinds of life events and sources and the material
 * data to show.
 */
public final class EventSourceOptions {

  private LifeEventOptions lifeEventOptions = new LifeEventOptions();
  private SourceOptions sourceOptions = new SourceOptions();
  private MaterialDataOptions materialDataOptions = new MaterialDataOptions();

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

}
