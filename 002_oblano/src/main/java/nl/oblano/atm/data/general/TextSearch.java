package nl.oblano.atm.data.general;

import nl.oblano.application.data.TextFilter;

/**
 * Contains data for a text search: the find options and the text filter.
 */
public final class TextSearch {

  /**
   * Both values are stored as given, with no null check.
   */
  private final TextFindOptions options;
  private final TextFilter filter;

  /**
   * Constructs an object with the given parameters.
   *
   * @param options the options for the search
   * @param filter  the text filter
   */
  public TextSearch(final TextFindOptions options, final TextFilter filter) {
    this.options = options;
    this.filter = filter;
  }

  /**
   * Returns the options for the search.
   *
   * @return the options to search as
   */
  public TextFindOptions getOptions() {
    return options;
  }

  /**
   * Returns the text filter.
   *
   * @return the filter
   */
  public TextFilter getFilter() {
    return filter;
  }

}
