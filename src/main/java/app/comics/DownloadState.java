package app.comics;

/** State of a book's download, with the value stored for it. */
public enum DownloadState {
  PENDING(0),
  RUNNING(1),
  PAUSED(2),
  FINISHED(3),
  FAILED(4),
  CANCELLED(5);

  public final int value;

  DownloadState(int value) {
    this.value = value;
  }
}
