/*
 * The two sort directions. MapSorter treats any value other than ASCENDING as descending.
 */
package com.elnovel.list;

/** Direction of a sorted list. */
public enum SortOrder {
  ASCENDING,
  DESCENDING
}
