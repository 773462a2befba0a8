/*
 * The two layout choices; their labels are also the view mode button's text in MyBooksMenuView.
 */
package com.elnovel.ui.mybooks;

/** How My Books lays out its groups: as a grid or as a list. */
public enum DisplayMode {
  GRID("Grid"),
  LIST("List");

  /** Name sent with analytics events. */
  public final String label;

  DisplayMode(String label) {
    this.label = label;
  }
}
