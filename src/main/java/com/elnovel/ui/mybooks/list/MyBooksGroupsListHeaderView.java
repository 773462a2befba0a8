/*
 * A text label for the first row of the groups list. showHeader and hideHeader switch it between
 * VISIBLE and GONE, so a hidden header takes no space.
 */
package com.elnovel.ui.mybooks.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.elnovel.ui.widget.CXTextView;

/** The groups list's first row (the downloads entry): a label that is shown or hidden. */
public class MyBooksGroupsListHeaderView extends CXTextView {

  public MyBooksGroupsListHeaderView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setLabel(int labelRes) {
    setText(labelRes);
  }

  public void showHeader() {
    setVisibility(View.VISIBLE);
  }

  public void hideHeader() {
    setVisibility(View.GONE);
  }

  public boolean isHeaderShown() {
    // Only VISIBLE counts as shown; both GONE and INVISIBLE count as hidden.
    return getVisibility() == View.VISIBLE;
  }
}
