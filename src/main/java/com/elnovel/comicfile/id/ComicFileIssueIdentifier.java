/*
 * Wraps an issue's comic id as a key whose equality and hash come from the id alone, so two
 * instances with the same id find the same map entry.
 */
package com.elnovel.comicfile.id;

/** Identifies the stored files of one issue by its comic id. */
public class ComicFileIssueIdentifier {
  public final String id;

  public ComicFileIssueIdentifier(String id) {
    this.id = id;
  }

  @Override
  public boolean equals(Object obj) {
    return obj instanceof ComicFileIssueIdentifier
        && id.equals(((ComicFileIssueIdentifier) obj).id);
  }

  @Override
  public int hashCode() {
    return id.hashCode();
  }
}
