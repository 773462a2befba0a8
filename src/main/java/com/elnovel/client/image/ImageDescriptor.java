package com.elnovel.client.image;

/** An image of the store: the uri of its scalable representation and its size in pixels. */
public class ImageDescriptor {
  private final String uri;
  private final int width;
  private final int height;

  public ImageDescriptor(String uri, int width, int height) {
    this.uri = uri;
    this.width = width;
    this.height = height;
  }

  public String getUri() {
    return uri;
  }

  public int getWidth() {
    return width;
  }

  public int getHeight() {
    return height;
  }
}
