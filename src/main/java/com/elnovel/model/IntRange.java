/*
 * An immutable start and end pair of ints, built either directly or from a network proto with null
 * fields filled in.
 */
package com.elnovel.model;

import com.elnovel.protobuf.network.IssueSummaryProto;

/** A range of ints from start to end, such as the issue numbers a collection holds. */
public class IntRange {
  private final int start;
  private final int end;

  public IntRange(int start, int end) {
    this.start = start;
    this.end = end;
  }

  /** The range of the proto; a missing end is taken as the start. */
  public IntRange(IssueSummaryProto.IntRange proto) {
    // A missing start becomes 0. The end falls back to the start, which must already be assigned,
    // so the order of these two lines matters. Example: start 5 with no end gives 5..5.
    this.start = proto.start != null ? proto.start : 0;
    this.end = proto.end != null ? proto.end : start;
  }

  public int getStart() {
    return start;
  }

  public int getEnd() {
    return end;
  }
}
