/*
 * Maps search category keys to display text and a sort rank. The text is looked up in the
 * translations held by the user settings. The rank is the key's place in a fixed list, so
 * categories always come out in the same order.
 */
package com.elnovel.search.model;

import app.security.UserSettings;

import java.util.Arrays;
import java.util.List;

/**
 * The display titles of the search result categories and the order they are listed in. A group's
 * title is a translation key such as "searchcategory.books"; its text comes from the server's
 * translations kept in the user settings.
 */
public class SearchTitlesRepo {
  /**
   * A key's index in this list is the rank getTitleOrder returns, so moving an entry moves that
   * category.
   */
  private static final List<String> ORDER = Arrays.asList(
      "searchcategory.top.results",
      "searchcategory.series",
      "searchcategory.books",
      "searchcategory.creators",
      "searchcategory.storyarcs",
      "searchcategory.publishers",
      "searchcategory.genres");

  private final UserSettings settings;

  private SearchTitlesRepo(UserSettings settings) {
    this.settings = settings;
  }

  public static SearchTitlesRepo getInstance(UserSettings settings) {
    // Each call builds a new repo over the given settings; nothing is cached between calls.
    return new SearchTitlesRepo(settings);
  }

  /** The translated title for the key, or null when the translations do not hold it. */
  public String getDisplayTitle(String key) {
    return settings.getApiTranslations().get(key);
  }

  /** The place of the title among the known categories; unknown titles come after them. */
  public int getTitleOrder(String key) {
    int order = ORDER.indexOf(key);
    // Unknown keys all get the list's size, 7 here, so they sort after every known key and tie
    // with each other. For example, "searchcategory.books" gives 2.
    return order < 0 ? ORDER.size() : order;
  }
}
