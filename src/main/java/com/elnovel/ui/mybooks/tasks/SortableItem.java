package com.elnovel.ui.mybooks.tasks;

/**
 * A data holder for products with their sortable title. Comparable implementation includes a
 * fallback compareTo which uses the sortIndex as its comparative value.
 */
public class SortableItem implements Comparable<SortableItem>{

  public final String productId;
  public final String title; // Display title of item
  public final String sortTitle; // Sortable title of item
  public final int sortIndex; // Fallback sort index of item

  /**
   * The parameter order is sortTitle before title, the reverse of the field order.
   */
  public SortableItem(String productId, String sortTitle, String title, int sortIndex) {
    this.productId = productId;
    this.title = title;
    this.sortTitle = sortTitle;
    this.sortIndex = sortIndex;
  }

  /**
   * Compare two {@code SortableItem}s using this {@code sortTitle} and the other's
   * {@code sortTitle} regardless of {@code SortOrder}.  If the title comparison is
   * zero (the titles are equal) then the {@code sortIndex} is used instead to disambiguate.
   *
   * @param other the other item to compare against
   * @return a negative number, zero or a positive number if this objects {@code sortTitle} is less
   *  than, equal to or greater than the other object's {@code sortTitle}
   */
  @Override
  public int compareTo(SortableItem other) {
    int comparison = 0;
    // A null other compares lower, so this item sorts after null.
    if (other == null) {
      comparison = 1;
    } else if (this == other) {
      comparison = 0;
    } else {
      // Both sortTitles must be non-null. String order here is case-sensitive.
      comparison = this.sortTitle.compareTo(other.sortTitle);
      if (comparison == 0) {
        // Same sort title, fall back to the sort index.
        if (this.sortIndex < other.sortIndex) {
          comparison = -1;
        } else if (this.sortIndex == other.sortIndex) {
          comparison = 0;
        } else {
          comparison = 1;
        }
      }
    }
    return comparison;
  }
}
