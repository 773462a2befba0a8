/*
 * Adapts a list of comic id strings to BookItemView rows. A recycled view is reused when it is a
 * BookItemView; otherwise list_item_book is inflated. Each row gets the adapter's location and its
 * own id.
 */
package com.elnovel.ui.mybooks;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elnovel.R;
import com.elnovel.ui.smartlists.views.BookItemView;

import java.util.List;

/** The books of one group, one BookItemView per comic id; the style is the list's or the grid's. */
public class MyBooksIssuesAdapter extends BaseAdapter {

  public enum DisplayStyle {
    LIST,
    GRID
  }

  private final List<String> items;
  private final String location;

  public MyBooksIssuesAdapter(List<String> items, DisplayStyle style, String location) {
    this.items = items;
    this.location = location;
  }

  @Override public int getCount() {
    return items.size();
  }

  @Override public String getItem(int position) {
    return items.get(position);
  }

  @Override public long getItemId(int position) {
    // Ids are positions, so an id follows the row's place and not its comic when the list changes.
    return position;
  }

  @Override public View getView(int position, View view, ViewGroup parent) {
    BookItemView item = view instanceof BookItemView ? (BookItemView) view
        : (BookItemView) LayoutInflater.from(parent.getContext())
            .inflate(R.layout.list_item_book, parent, false);
    // Set on every bind because a recycled view may still carry another row's values.
    item.setLocation(location);
    item.setBookId(getItem(position));
    return item;
  }
}
