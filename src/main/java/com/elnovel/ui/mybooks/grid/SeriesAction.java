/*
 * Names the whole-series actions that a series cell's menu can broadcast.
 */
package com.elnovel.ui.mybooks.grid;

/** The actions a series cell's menu offers on the whole series. */
public enum SeriesAction {
  ARCHIVE,
  DOWNLOAD,
  REMOVE_FROM_DEVICE,
  RETURN_BOOK,
  SERIES_DETAIL
}
