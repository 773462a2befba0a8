/*
 * An immutable panel rectangle given by the corners (x1, y1) and (x2, y2) in page coordinates,
 * with a mask colour that may be null.
 */
package com.elnovel.library.model;

/** A panel of a page: its rectangle in page coordinates and its mask colour, if any. */
public class Hotspot {
  public final float x1;
  public final float y1;
  public final float x2;
  public final float y2;
  public final ResourceId maskColor;

  public Hotspot(float x1, float y1, float x2, float y2, ResourceId maskColor) {
    this.x1 = x1;
    this.y1 = y1;
    this.x2 = x2;
    this.y2 = y2;
    this.maskColor = maskColor;
  }
}
