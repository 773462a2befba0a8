/*
 * Holds one stored book as immutable fields set once by the constructor: its id and version,
 * book-wide colour and layout settings, and its ordered pages. The pages list is stored by
 * reference, so later changes to that list show through getPages and getPageCount.
 */
package com.elnovel.library.model;

import java.util.List;

/** A stored book: its id and version, layout flags and pages. */
public class Book2 {
  private final String bookId;
  private final String version;
  public final String nextInSeries;
  public final ResourceId backgroundColor;
  public final ResourceId maskColor;
  public final boolean rightToLeft;
  public final boolean forceGuided;
  public final boolean mangaFormat;
  public final int hdFormat;
  private final List<Page> pages;

  public Book2(String bookId, String version, String nextInSeries, ResourceId backgroundColor,
      ResourceId maskColor, boolean rightToLeft, boolean forceGuided, boolean mangaFormat,
      int hdFormat, List<Page> pages) {
    this.bookId = bookId;
    this.version = version;
    this.nextInSeries = nextInSeries;
    this.backgroundColor = backgroundColor;
    this.maskColor = maskColor;
    this.rightToLeft = rightToLeft;
    this.forceGuided = forceGuided;
    this.mangaFormat = mangaFormat;
    this.hdFormat = hdFormat;
    this.pages = pages;
  }

  public String getBookId() {
    return bookId;
  }

  public String getVersion() {
    return version;
  }

  public List<Page> getPages() {
    return pages;
  }

  /**
   * Throws NullPointerException if the book was built with null pages; toString does the same.
   */
  public int getPageCount() {
    return pages.size();
  }

  @Override
  public String toString() {
    // Prints only the number of pages, not their contents.
    return "Book2[id=" + bookId + ", version=" + version + ", pages=" + pages.size() + "]";
  }
}
