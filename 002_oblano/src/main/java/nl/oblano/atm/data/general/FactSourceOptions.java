package nl.oblano.atm.data.general;

/**
 * The choices of a fact source overview: the kinds of sources and the material data to show.
 */
public final class FactSourceOptions {

  private SourceOptions sourceOptions = new SourceOptions();
  private MaterialDataOptions materialDataOptions = new MaterialDataOptions();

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
