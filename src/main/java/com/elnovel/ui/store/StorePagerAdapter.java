/*
 * Builds tab titles and letter ranges for a store pager and keeps them in two parallel lists,
 * where index i of each belongs to page i; subclasses add non-letter tabs and make the fragments.
 */
package com.elnovel.ui.store;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of a store list by letter range: "#" (names that don't start with a letter) and A to Z
 * split into the given number of tabs, in order, titled by their first and last character. A
 * subclass may add other tabs and makes each page's fragment.
 */
public abstract class StorePagerAdapter extends FragmentStatePagerAdapter {
  static final String ALPHABET = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

  /** A letter range, both ends included. */
  public static class Range {
    private final char start;
    private final char end;

    Range(char start, char end) {
      this.start = start;
      this.end = end;
    }

    public char getStart() {
      return start;
    }

    public char getEnd() {
      return end;
    }
  }

  private final List<CharSequence> titles = new ArrayList<>();
  private final List<Range> ranges = new ArrayList<>();

  public StorePagerAdapter(@NonNull Context context, @NonNull FragmentManager fm, int tabCount) {
    super(fm);
    int letters = ALPHABET.length();
    for (int i = 0; i < tabCount; i++) {
      Range range = new Range(ALPHABET.charAt(i * letters / tabCount),
          ALPHABET.charAt((i + 1) * letters / tabCount - 1));
      ranges.add(range);
      titles.add(range.start == range.end ? String.valueOf(range.start)
          : range.start + "\u2013" + range.end);
    }
  }

  /** Inserts a tab that is no letter range at the given position. */
  protected void addTab(@NonNull CharSequence title, int position) {
    titles.add(position, title);
    // A null range at the same position keeps both lists aligned, so page titles and ranges still
    // match.
    ranges.add(position, null);
  }

  /** The letter range of the page, or null for a page that is none. */
  @Nullable
  public Range getRange(int position) {
    // Positions out of range give null, as non-letter tabs do.
    return position >= 0 && position < ranges.size() ? ranges.get(position) : null;
  }

  @Override
  public int getCount() {
    return titles.size();
  }

  @Override
  public CharSequence getPageTitle(int position) {
    return titles.get(position);
  }
}
