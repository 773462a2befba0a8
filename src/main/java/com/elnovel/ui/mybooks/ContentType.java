/*
 * Names the two library sources. label and value carry the same string, "All" or "Device", which
 * MyBooksMenuView also shows as button text.
 */
package com.elnovel.ui.mybooks;

/** Which books My Books shows: all owned books, or only those on the device. */
public enum ContentType {
  ALL("All"),
  DEVICE("Device");

  /** Name sent with analytics events. */
  public final String label;
  /** The same name as {@link #label}. */
  public final String value;

  ContentType(String label) {
    this.label = label;
    this.value = label;
  }
}
