/*
 * Hosts the groups list as a child fragment inside a bare FrameLayout and forwards group selection
 * and data updates to it. The child is created once, in onActivityCreated, from the arguments
 * newInstance stored, and is later found by its tag. Until it exists, the setters only record the
 * group key and position. Those values then seed the child or answer getTitleText and
 * getEmptyStateResId.
 */
package com.elnovel.ui.mybooks.list;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.resources.ViewIds;

import com.elnovel.list.SortOrder;
import com.elnovel.list.SortableList;
import com.elnovel.ui.mybooks.BaseMyBooksFragment;
import com.elnovel.ui.mybooks.ContentType;
import com.elnovel.ui.mybooks.SortMode;

import java.util.List;
import java.util.Map;

/**
 * My Books in list mode: holds the groups list; a tapped group is opened by the display fragment,
 * which hears the groups list's notifyGroupItemClicked broadcast.
 */
public class MyBooksListFragment extends BaseMyBooksFragment {

  /**
   * Tag under which the child groups fragment is added and later looked up.
   */
  private static final String TAG_GROUPS = "tag_groups";

  private String groupIndex;
  private int bookIndex;

  public static MyBooksListFragment newInstance(String groupsKey, SortMode sortMode,
      SortOrder sortOrder, ContentType source, String filter, String groupIndex, int bookIndex) {
    MyBooksListFragment fragment = new MyBooksListFragment();
    Bundle args = new Bundle();
    args.putString("itemGroupsKey", groupsKey);
    args.putSerializable("sortMode", sortMode);
    args.putString("filterGroups", filter);
    args.putString("groupIndex", groupIndex);
    args.putInt("bookIndex", bookIndex);
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * Returns null until onActivityCreated has added the child.
   */
  private MyBooksGroupsListFragment getGroupsFragment() {
    return (MyBooksGroupsListFragment) getChildFragmentManager().findFragmentByTag(TAG_GROUPS);
  }

  public void setGroupKey(String key) {
    // Records the key first, so it seeds the child if the child has not been created yet.
    groupIndex = key;
    MyBooksGroupsListFragment groups = getGroupsFragment();
    if (groups != null) {
      groups.selectGroup(key);
    }
  }

  /** Shows other groups, keeping the given group selected. */
  public void updateItems(Map<String, List<SortableList<String, String>>> groups,
      SortMode sortMode, SortOrder sortOrder, ContentType source, String filter,
      String groupIndex) {
    // Only the key is kept while no child exists yet.
    this.groupIndex = groupIndex;
    MyBooksGroupsListFragment fragment = getGroupsFragment();
    if (fragment != null) {
      fragment.applyDataAutoSelect(groups, sortMode, filter, groupIndex);
    }
  }

  @Override public void displayList(String key, int position,
      SortableList<String, String> group) {
    groupIndex = key;
    bookIndex = position;
    MyBooksGroupsListFragment fragment = getGroupsFragment();
    if (fragment != null) {
      fragment.displayList(key, position, group);
    }
  }

  @Override public int getEmptyStateResId() {
    // Returns the last position given to displayList or the arguments, not anything read from the
    // child.
    return bookIndex;
  }

  @Override public String getTitleText() {
    MyBooksGroupsListFragment fragment = getGroupsFragment();
    // Falls back to the group key while no child exists.
    return fragment != null ? fragment.getTitleText() : groupIndex;
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle args = getArguments();
    if (args != null) {
      // Only the arguments are read here, not saved state.
      groupIndex = args.getString("groupIndex");
      bookIndex = args.getInt("bookIndex");
    }
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    FrameLayout view = new FrameLayout(inflater.getContext());
    // Gives the container the id that the child transaction below adds into.
    view.setId(ViewIds.list);
    return view;
  }

  @Override public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // After recreation the child fragment manager already restores the child, so a new one is
    // created only when none is found under the tag; otherwise a second copy would be added.
    if (getGroupsFragment() == null) {
      Bundle args = getArguments();
      // groupIndex may already differ from the argument if a setter ran before this point.
      MyBooksGroupsListFragment groups = MyBooksGroupsListFragment.newInstance(
          args.getString("itemGroupsKey"), (SortMode) args.getSerializable("sortMode"),
          args.getString("filterGroups"), groupIndex);
      getChildFragmentManager().beginTransaction().add(ViewIds.list, groups, TAG_GROUPS).commit();
    }
  }
}
