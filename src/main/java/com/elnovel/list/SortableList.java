package com.elnovel.list;

import java.util.ArrayList;

/**
 * A list of items grouped under one key, such as a series id or a first letter, with the label
 * shown for the group.
 */
public class SortableList<K, E> extends ArrayList<E> {
  private final K key;
  private final String label;

  public SortableList(K key, String label) {
    this.key = key;
    this.label = label;
  }

  public SortableList(K key, String label, int capacity) {
    super(capacity);
    this.key = key;
    this.label = label;
  }

  public K getKey() {
    return key;
  }

  /** The group's id, which is its key. */
  public K getId() {
    return key;
  }

  public String getLabel() {
    return label;
  }

  /** The key the group sorts by, which is its key. */
  public K getSortKey() {
    return key;
  }
}
