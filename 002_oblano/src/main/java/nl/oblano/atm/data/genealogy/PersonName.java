package nl.oblano.atm.data.genealogy;

import java.io.Serializable;
import java.util.Objects;

import nl.oblano.messages.AccentCollator;
import nl.oblano.util.Equality;
import nl.oblano.util.TextUtils;

/**
 * This class contains a person name.
 */
@SuppressWarnings({"WeakerAccess", "UnusedDeclaration"})
public final class PersonName implements Serializable, Comparable {

  // All ordering in compareNames goes through this one shared collator instead of
  // String.compareTo.
  private static final AccentCollator collator = AccentCollator.getInstance();

  // The constructors and setters pass every part through trimOrEmpty, so the getters return ""
  // rather than null.
  private String forenames;
  private String surnamePrefix;
  private String surname;
  // Derived from surnamePrefix and surname by computeFullSurname. It must be rebuilt whenever
  // either of those changes.
  private String fullSurname;
  private String callName;
  private String patronymic;

  // Lazily built results that clearCache drops whenever a part changes. The field names do not
  // match the getters that fill them. Because they are transient, a deserialized name starts with
  // all of them null and rebuilds them on demand.
  private transient String displayNameCache;
  private transient String fullNameCache;
  private transient String fullNameWithCallCache;
  private transient String initialsNameCache;
  private transient String shortNameCache;
  private transient String listNameCache;
  private transient String sortNameCache;
  private transient String shortDisplayCache;

  /**
   * Constructs a person name.
   *
   * @param forenames     the forenames
   * @param surnamePrefix the prefix of the surname
   * @param surname       the surname
   */
  public PersonName(final String forenames, final String surnamePrefix, final String surname) {
    this.forenames = trimOrEmpty(forenames);
    this.surnamePrefix = trimOrEmpty(surnamePrefix);
    this.surname = trimOrEmpty(surname);
    this.fullSurname = "";
    this.callName = "";
    this.patronymic = "";
    // Runs after prefix and surname are set, so "van" and "Dijk" give "van Dijk".
    computeFullSurname();
  }

  /**
   * Constructs an empty person name.
   */
  public PersonName() {
    this.forenames = "";
    this.surname = "";
    this.surnamePrefix = "";
    this.fullSurname = "";
    this.callName = "";
    this.patronymic = "";
  }

  /**
   * Constructs a person name as copy of the given person name.
   *
   * @param name the person name to copy
   */
  public PersonName(final PersonName name) {
    // Copies only the stored parts; the copy's caches start null and are rebuilt on first use.
    this.forenames = name.forenames;
    this.surnamePrefix = name.surnamePrefix;
    this.surname = name.surname;
    this.fullSurname = name.fullSurname;
    this.callName = name.callName;
    this.patronymic = name.patronymic;
  }

  /**
   * Returns the forenames as a space-delimited list of names.
   *
   * @return the forenames
   */
  public String getForenames() {
    return forenames;
  }

  /**
   * Sets the forenames.
   *
   * @param forenames the forenames
   */
  public void setForenames(final String forenames) {
    this.forenames = trimOrEmpty(forenames);
    clearCache();
  }

  /**
   * Returns the surname prefix.
   *
   * @return the surname prefix
   */
  public String getSurnamePrefix() {
    return surnamePrefix;
  }

  /**
   * Sets the surname prefix.
   *
   * @param surnamePrefix the surname prefix
   */
  public void setSurnamePrefix(final String surnamePrefix) {
    this.surnamePrefix = trimOrEmpty(surnamePrefix);
    // fullSurname depends on the prefix, so it is rebuilt here; the cleared caches then pick up
    // the new value.
    computeFullSurname();
    clearCache();
  }

  /**
   * Returns the surname.
   *
   * @return the surname
   */
  public String getSurname() {
    return surname;
  }

  /**
   * Sets the surname.
   *
   * @param surname the surname
   */
  public void setSurname(final String surname) {
    this.surname = trimOrEmpty(surname);
    computeFullSurname();
    clearCache();
  }

  /**
   * Returns the full surname, i.e. the prefix followed by the surname. The result will have a space between the prefix and the surname, except for prefixes that
   * end with an apostrophe.
   *
   * @return the full surname
   */
  public String getFullSurname() {
    return fullSurname;
  }

  /**
   * Returns the call name.
   *
   * @return the call name
   */
  public String getCallName() {
    return callName;
  }

  /**
   * Sets the call name.
   *
   * @param callName the call name
   */
  public void setCallName(final String callName) {
    this.callName = trimOrEmpty(callName);
    clearCache();
  }

  /**
   * Returns the patronymic.
   *
   * @return the patronymic
   */
  public String getPatronymic() {
    return patronymic;
  }

  /**
   * Sets the patronymic.
   *
   * @param patronymic the patronymic
   */
  public void setPatronymic(final String patronymic) {
    this.patronymic = trimOrEmpty(patronymic);
    clearCache();
  }

  /**
   * Returns a name to use as key for sorting purposes. This name is the surname, followed by a comma and the surname prefix if both are present.<br><br> This
   * name is meant for sorting purposes and should not be used for presenting person's names.
   *
   * @return the sort name
   */
  public String getSortName() {
    // Filled into displayNameCache. The prefix is appended only when a surname exists: "Dijk" with
    // prefix "van" gives "Dijk, van", while an empty surname gives "" even when a prefix is set.
    if (displayNameCache == null) {
      displayNameCache = this.surname;
      if (!displayNameCache.isEmpty() && !this.surnamePrefix.isEmpty()) {
        displayNameCache += ", " + this.surnamePrefix;
      }
    }
    return displayNameCache;
  }

  /**
   * Returns a person's name suitable for display: the forenames (or the call name if there are no forenames) followed by the full surname, or by the patronymic if
   * there is no surname.
   *
   * @return the display name
   */
  public String getDisplayName() {
    if (fullNameCache == null) {
      String name = this.forenames;
      // The call name is used only when there are no forenames.
      if (name.isEmpty() && !this.callName.isEmpty()) {
        name = this.callName;
      }
      // The patronymic appears only when there is no full surname.
      if (!this.fullSurname.isEmpty()) {
        name += " " + this.fullSurname;
      }
      else if (!this.patronymic.isEmpty()) {
        name += " " + this.patronymic;
      }
      // The trim removes the leading space when both the forenames and the call name are empty.
      fullNameCache = name.trim();
    }
    return fullNameCache;
  }

  /**
   * Returns the person's forenames (or the call name if there are no forenames), followed by the patronymic and the full surname.
   *
   * @return the full name
   */
  public String getFullName() {
    if (fullNameWithCallCache == null) {
      String name = this.forenames;
      if (name.isEmpty() && !this.callName.isEmpty()) {
        name = this.callName;
      }
      // Unlike getDisplayName, both the patronymic and the surname may appear, with the patronymic first:
      // "Jan", "Jr.", "van Dijk" gives "Jan Jr. van Dijk".
      if (!this.patronymic.isEmpty()) {
        name += " " + this.patronymic;
      }
      if (!this.fullSurname.isEmpty()) {
        name += " " + this.fullSurname;
      }
      fullNameWithCallCache = name.trim();
    }
    return fullNameWithCallCache;
  }

  /**
   * Returns the full name with the call name between brackets. Note that is possible that the forenames are absent while the call name exist; then the call name
   * is used without brackets.
   *
   * @return the full name with the call name between brackets
   */
  public String getFullNameWithCall() {
    if (initialsNameCache == null) {
      String name = this.forenames;
      // "Johannes" with call name "Jan" gives "Johannes (Jan) van Dijk". With no forenames, "Jan"
      // is used without brackets.
      if (!this.callName.isEmpty()) {
        if (name.isEmpty()) {
          name = this.callName;
        }
        else {
          name += String.format(" (%s)", this.callName);
        }
      }
      if (!this.patronymic.isEmpty()) {
        name += " " + this.patronymic;
      }
      if (!this.fullSurname.isEmpty()) {
        name += " " + this.fullSurname;
      }
      initialsNameCache = name.trim();
    }
    return initialsNameCache;
  }

  /**
   * Returns a short name with abbreviated forenames, if any.
   *
   * @return a short name with abbreviated forenames
   */
  public String getInitialsName() {
    if (shortNameCache == null) {
      // The first forename is kept whole. Later forenames shrink to an uppercase initial plus a
      // period, and any not starting with an uppercase letter are dropped: "Johannes Petrus Maria"
      // gives "Johannes P.M.".
      String[] parts = TextUtils.split(this.forenames, ' ');
      String name = "";
      for (int i = 0; i < parts.length; i++) {
        if (i == 0) {
          name = parts[i] + " ";
        }
        else {
          char c = parts[i].charAt(0);
          if (Character.isAlphabetic(c) && Character.isUpperCase(c)) {
            name += c + ".";
          }
        }
      }
      // Removes the trailing space left after the first forename.
      name = name.trim();
      if (!this.patronymic.isEmpty()) {
        name += " " + this.patronymic;
      }
      if (!this.fullSurname.isEmpty()) {
        name += " " + this.fullSurname;
      }
      shortNameCache = name;
    }
    return shortNameCache;
  }

  /**
   * Returns the forenames with all but the first forename abbreviated to initials. Forenames with fewer than three parts are returned unchanged.
   *
   * @return a short name with abbreviated forenames, the surname excluded
   */
  public String getShortName() {
    if (listNameCache == null) {
      String[] parts = TextUtils.split(this.forenames, ' ');
      // Fewer than three forenames are returned as they are, and this result is not cached.
      if (parts.length < 3) {
        return this.forenames;
      }
      String name = "";
      for (int i = 0; i < parts.length; i++) {
        if (i == 0) {
          name = parts[i] + " ";
        }
        else {
          char c = parts[i].charAt(0);
          if (Character.isAlphabetic(c) && Character.isUpperCase(c)) {
            name += c + ".";
          }
        }
      }
      listNameCache = name.trim();
    }
    return listNameCache;
  }

  /**
   * Returns a presentation name, e.g. for use in lists. This is the full name, or the name with initials if the full name is longer than 50 characters.
   *
   * @return a presentation name, e.g. for use in lists
   */
  public String getListName() {
    if (sortNameCache == null) {
      sortNameCache = getFullName();
      // Only a full name longer than 50 characters falls back to the initials form.
      if (sortNameCache.length() > 50) {
        sortNameCache = getInitialsName();
      }
    }
    return sortNameCache;
  }

  /**
   * Returns the display name, or the abbreviated forenames followed by the full surname if the display name is longer than 50 characters.
   *
   * @return a shortened display name
   */
  public String getShortDisplayName() {
    if (shortDisplayCache == null) {
      // A display name of 50 characters or fewer is returned directly without filling
      // shortDisplayCache; only the longer form is cached.
      if (getDisplayName().length() <= 50) {
        return getDisplayName();
      }
      // Uses getShortName for the forenames; the patronymic is left out.
      shortDisplayCache = getShortName() + " " + this.fullSurname;
    }
    return shortDisplayCache;
  }

  /**
   * Returns true if the forenames, surname, call name and patronymic are all empty.
   *
   * @return true if all name parts are empty
   */
  public boolean isEmpty() {
    // The prefix is not checked, so a name holding only a prefix counts as empty.
    return this.forenames.isEmpty() && this.surname.isEmpty() && this.callName.isEmpty() && this.patronymic.isEmpty();
  }

  /**
   * Compares two person names. First the surname, then the surname prefix (only if the surname is present), then the forenames, then the patronymic.
   *
   * @param name the name to compare
   *
   * @return a negative integer, zero or a positive integer when this name is before, equal or after the supplied name.
   */
  public int compareNames(final PersonName name) {
    // The surname is compared first. The prefix counts only when there is a surname. The call name
    // is not part of the ordering.
    int compare = collator.compare(this.surname, name.surname);
    if (compare != 0) {
      return compare;
    }

    if (!this.surname.isEmpty()) {
      compare = collator.compare(this.surnamePrefix, name.surnamePrefix);
      if (compare != 0) {
        return compare;
      }
    }

    compare = collator.compare(this.forenames, name.forenames);
    if (compare != 0) {
      return compare;
    }

    return collator.compare(this.patronymic, name.patronymic);
  }

  /**
   * Returns true if both person names are equal. This method returns true if all parts are equal in value. The call name is taken into consideration.
   *
   * @param obj object to compare
   *
   * @return true if both person names are equal
   */
  @Override
  public boolean equals(final Object obj) {
    if (obj == this) {
      return true;
    }
    // All five stored parts must match, including the call name. fullSurname is derived from these
    // parts, so it is not compared.
    if (obj instanceof PersonName name) {
      if (!Equality.equal(this.forenames, name.forenames)) {
        return false;
      }
      if (!Equality.equal(this.surnamePrefix, name.surnamePrefix)) {
        return false;
      }
      if (!Equality.equal(this.surname, name.surname)) {
        return false;
      }
      if (!Equality.equal(this.callName, name.callName)) {
        return false;
      }
      return Equality.equal(this.patronymic, name.patronymic);
    }
    return false;
  }

  @Override
  public int hashCode() {
    return Objects.hash(this.forenames, this.surnamePrefix, this.surname, this.callName, this.patronymic);
  }

  @Override
  public String toString() {
    return getListName();
  }

  private void clearCache() {
    displayNameCache = null;
    fullNameCache = null;
    fullNameWithCallCache = null;
    initialsNameCache = null;
    shortNameCache = null;
    listNameCache = null;
    sortNameCache = null;
    shortDisplayCache = null;
  }

  // A space is added unless the prefix ends with an apostrophe: "van" + "Dijk" gives "van Dijk",
  // "d'" + "Artagnan" gives "d'Artagnan". The trim handles an empty surname, so "van" alone stays
  // "van".
  private void computeFullSurname() {
    fullSurname = this.surnamePrefix;
    if (!fullSurname.isEmpty() && !fullSurname.endsWith("'")) {
      fullSurname += " ";
    }
    fullSurname += this.surname;
    fullSurname = fullSurname.trim();
  }

  // null becomes "", so no name field is ever null.
  private static String trimOrEmpty(final String s) {
    return s == null ? "" : s.trim();
  }

  // Raw Comparable: an argument that is not a PersonName throws ClassCastException.
  @Override
  public int compareTo(final Object o) {
    return compareNames((PersonName)o);
  }

}
