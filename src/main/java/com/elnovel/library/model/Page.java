/*
 * Holds a page's colours, panels, flow and image representations, all stored by reference as
 * given. Callers choose an image by its kind through getRepresentation.
 */
package com.elnovel.library.model;

import com.elnovel.protobuf.fileformat.BinaryComicProto.BookInfo.Page.PageFlow;

import java.util.List;

/** A page of a stored book: its colours, panels, images and how it flows. */
public class Page {
  public final ResourceId backgroundColor;
  public final ResourceId maskColor;
  public final List<Hotspot> panels;
  private final List<ImageRepresentation> representations;
  public final PageFlow flow;

  public Page(ResourceId backgroundColor, ResourceId maskColor, List<Hotspot> panels,
      List<ImageRepresentation> representations, PageFlow flow) {
    this.backgroundColor = backgroundColor;
    this.maskColor = maskColor;
    this.panels = panels;
    this.representations = representations;
    this.flow = flow;
  }

  /** The page's image of the given kind, or null when it has none. */
  public ImageRepresentation getRepresentation(ImageRepresentation.ImageType type) {
    // Returns the first match. A null type matches a representation whose type is null, such as
    // one built from an UNKNOWN proto type.
    for (ImageRepresentation representation : representations) {
      if (representation.getType() == type) {
        return representation;
      }
    }
    return null;
  }
}
