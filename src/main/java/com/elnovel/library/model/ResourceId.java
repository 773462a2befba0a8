/*
 * Wraps a stored int. of always creates a new instance and equals is not overridden, so two ids
 * are equal only when they are the same object.
 */
package com.elnovel.library.model;

/** A colour or mask resource of a book, page or panel, by its stored value. */
public class ResourceId {
  public final int value;

  private ResourceId(int value) {
    this.value = value;
  }

  public static ResourceId of(int value) {
    return new ResourceId(value);
  }
}
