/*
 * Names the sections a store launch can target; FEATURED is the only one.
 */
package com.elnovel.ui.store;

/** A section of the store that a store screen opens on. */
public enum StoreSection {
  FEATURED
}
