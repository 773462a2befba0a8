package com.elnovel.model;

/** A range of ints from start to end, such as the issue numbers a collection holds. */
public class IntRange {
  private final int start;
  private final int end;

  public IntRange(int start, int end) {
    this.start = start;
    this.end = end;
  }

  public int getStart() {
    return start;
  }

  public int getEnd() {
    return end;
  }
}
