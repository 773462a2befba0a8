/*
 * Wraps the colour for section header text in a Color object, so a null Color can stand for the
 * app's own colour.
 */
package com.elnovel.client.catalog.sectionedpage;

/** The colours a sectioned page shows its section headers in. */
public class Style {
  /** An ARGB colour. */
  public static class Color {
    /**
     * Kept exactly as passed, with no check.
     */
    private final int value;

    public Color(int value) {
      this.value = value;
    }

    public int getColorInt() {
      return value;
    }
  }

  private final Color textColor;

  public Style(Color textColor) {
    this.textColor = textColor;
  }

  /** The header text colour; null for the app's own. */
  public Color getTextColor() {
    return textColor;
  }
}
