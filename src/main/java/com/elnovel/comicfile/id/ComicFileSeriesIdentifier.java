/*
 * Wraps a series id as a key equal by id alone; the instanceof check keeps it from equalling an
 * issue identifier that holds the same string.
 */
package com.elnovel.comicfile.id;

/** Identifies the stored files of every issue of one series by the series id. */
public class ComicFileSeriesIdentifier {
  public final String id;

  public ComicFileSeriesIdentifier(String id) {
    this.id = id;
  }

  @Override
  public boolean equals(Object obj) {
    return obj instanceof ComicFileSeriesIdentifier
        && id.equals(((ComicFileSeriesIdentifier) obj).id);
  }

  @Override
  public int hashCode() {
    return id.hashCode();
  }
}
