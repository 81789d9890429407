package nl.oblano.atm.data.general;

import nl.oblano.atm.helpers.WebLinks;

/**
 * The products whose latest version the program looks up: the program itself and Java.
 */
public enum VersionProduct {

  ATM,
  JAVA;

  /**
   * Returns the address of the text file that holds the latest version number of this product.
   *
   * @return the address of the version file
   */
  public String getUrl() {
    return this == ATM ? WebLinks.getVersionUrl() : WebLinks.getJavaVersionUrl();
  }

}
