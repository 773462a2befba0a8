/*
 * Maps each guide kind to the string key the server uses, for example STORY_ARCS to "storyline".
 */
package com.elnovel.client.guides;

/** Kind of the guides a guides page lists, with the key the server knows it by. */
public enum GuideType {
  SERIES("series"),
  STORY_ARCS("storyline"),
  CREATORS("creator");

  private final String key;

  GuideType(String key) {
    this.key = key;
  }

  public String getKey() {
    return key;
  }
}
