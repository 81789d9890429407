package nl.oblano.atm.data.general;

import java.util.List;

import nl.oblano.util.VersionUtils;

/**
 * A released version of a product with the notes about its changes. Versions sort by product
 * (the program first) and then newest first.
 */
public final class Version implements Comparable<Version> {

  private final VersionProduct product;
  private final String versionNumber;
  private final List<String> changes;

  public Version(final VersionProduct product, final String versionNumber, final List<String> changes) {
    this.product = product;
    this.versionNumber = versionNumber;
    this.changes = changes;
  }

  public VersionProduct getProduct() {
    return product;
  }

  public String getVersionNumber() {
    return versionNumber;
  }

  public List<String> getChanges() {
    return changes;
  }

  /**
   * A negative result means this version comes first: it belongs to an earlier product or it is
   * newer than the other version of the same product.
   */
  @Override
  public int compareTo(final Version other) {
    if (product != other.product) {
      return product.compareTo(other.product);
    }
    return VersionUtils.compareVersions(other.versionNumber, versionNumber);
  }

  @Override
  public String toString() {
    return product + " " + versionNumber;
  }

}
