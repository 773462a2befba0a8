/*
 * Drives a contextual action mode over a list of series rows, letting the user download, archive,
 * return or remove the books in the checked rows. The constructor switches the list to multiple
 * choice and routes item clicks here. onCreateActionMode, each click and each select toggle start
 * LoadSelectionTask, which gathers the checked rows off the UI thread, fills selectedIds and
 * selectedList, and hands a LoadSelectionState back to set menu visibility and titles. Menu
 * actions read selectedIds from the latest load and run MultiselectActionTask or a return task. On
 * destroy, loading stops, the old choice mode is put back and finishListener learns the last
 * action id.
 */
package com.elnovel.ui.mybooks.grid.multiselect;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v7.view.ActionMode;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Toast;

import app.resources.IdResources;
import app.resources.StringResources;
import app.resources.StringResources2;
import app.resources.ViewIds;
import app.core.analytics.Analytics;
import app.core.analytics.AnalyticsEvent;
import app.auth.TokenCredentials;
import app.comics.ImageCacheManager;
import app.network2.AppServices;
import app.network2.ConnectivityMonitor;
import app.subscription.SubscriptionManager;
import app.async.BackgroundTask;
import app.task.ReturnBorrowedBooksTask;
import app.util.AppLog;
import app.util.DeviceUtils;
import app.util.DialogHelper;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import com.elnovel.comicfile.id.ComicFileIssueIdentifier;
import com.elnovel.comics.app.ComicsApp;
import com.elnovel.library.LibraryStore;
import com.elnovel.library.index.LibraryManager;
import com.elnovel.list.SortableList;
import com.elnovel.ui.mybooks.ContentType;
import com.elnovel.ui.widget.CXSwipeRefreshLayout;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * ActionMode callback for selecting books for options such as download, archive, return and
 * remove from device.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class BookItemsActionModeCallback implements ActionMode.Callback,
    AdapterView.OnItemClickListener {

  /**
   * Only ContentType.DEVICE changes behavior here: it turns on the storage size text in
   * updateStorageTitle.
   */
  private final ContentType section;
  private Context context;
  /**
   * When empty, the action mode title shows the selection count; otherwise this is the title and
   * counts go to the subtitle.
   */
  private final String listTitle;
  /**
   * Passed to MultiselectActionTask and sent as the location value of each analytics event.
   */
  private final String location;
  /**
   * Set to null by restoreListView once the mode is torn down, which is why onDestroyActionMode
   * checks it.
   */
  private AbsListView listView;
  /**
   * Id of the last menu item clicked; restoreListView hands it to finishListener, and it stays 0
   * if no item was clicked.
   */
  private int selectedItemId;
  /**
   * Choice mode from before the action mode, restored in restoreListView and used on exit to
   * decide whether checks are cleared.
   */
  private int previousChoiceMode;
  private CXSwipeRefreshLayout swipeLayout;
  /**
   * Toggle between select all and select none; its current title decides which of the two a click
   * performs.
   */
  private MenuItem selectItem;
  /**
   * Null whenever no action mode is showing; updateTitle does nothing then.
   */
  private ActionMode actionMode;
  private ModeFinishRunnable finishListener;
  /**
   * Book ids of the checked rows, replaced on each LoadSelectionTask run; actions use whatever the
   * most recent run produced.
   */
  private Set<String> selectedIds;
  /**
   * Latest load started by startLoadTask, kept so it can be cancelled by a newer load or on
   * destroy.
   */
  private BackgroundTask loadTask;
  private ImageCacheManager imageCacheManager;
  private ConnectivityMonitor provider;

  /**
   * These four are cached in onCreateActionMode so LoadSelectionTask can hide them before its
   * result arrives.
   */
  private MenuItem returnItem;
  private MenuItem removeItem;
  private MenuItem downloadItem;
  private MenuItem archiveItem;

  /**
   * Row keys of the checked rows, one per row; its size is the series count shown in the storage
   * title.
   */
  private List<String> selectedList;

  /**
   * Records the list's choice mode and forces multiple choice so checked positions accumulate;
   * clicks come to this callback and long clicks are switched off. AppServices is initialized
   * before the image cache manager is looked up.
   */
  public BookItemsActionModeCallback(String listTitle, String location, AbsListView listView,
      ModeFinishRunnable finishListener, CXSwipeRefreshLayout swipeLayout, ContentType section,
      @NonNull ConnectivityMonitor connectivityMonitor) {
    this.listTitle = listTitle;
    this.location = location;
    this.section = section;
    this.listView = listView;
    this.context = listView.getContext();
    this.finishListener = finishListener;
    this.swipeLayout = swipeLayout;
    this.previousChoiceMode = listView.getChoiceMode();

    if (previousChoiceMode != AbsListView.CHOICE_MODE_MULTIPLE) {
      listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
    }
    listView.setOnItemClickListener(this);
    listView.setOnItemLongClickListener(null);
    AppServices.initialize(context);
    this.imageCacheManager = AppServices.getImageCacheManager(context);
    this.provider = connectivityMonitor;
  }

  /**
   * Run once the action mode has ended; actionId holds the id of the last clicked menu item.
   */
  public abstract static class ModeFinishRunnable implements Runnable {
    /**
     * Stays 0 when the mode ended without any menu click.
     */
    protected int actionId;
  }

  /**
   * Which menu actions a selection allows. It is computed off the UI thread.
   */
  public static class LoadSelectionState {
    boolean downloadable;
    boolean returnable;
    boolean removable;
    /**
     * True when the image cache holds any entry; this alone hides Archive regardless of
     * archivable.
     */
    boolean hasDownloads;
    boolean archivable;

    /** What the rows (series) allow; their keys go to selectedList, their books to selectedIds. */
    public static LoadSelectionState of(Context context, List<SortableList> rows,
        Set<String> selectedIds, List<String> selectedList) {
      // Each row is a SortableList of book ids. selectedList gets the row's list id,
      // selectedIds the union of all book ids, and totalSize the summed row sizes.
      LoadSelectionState state = new LoadSelectionState();
      ComicsApp app = (ComicsApp) context.getApplicationContext();
      // Credentials may be null when signed out; the borrowed checks below are then skipped.
      TokenCredentials token = AppServices.getAuthManager(app).getCredentials();
      LibraryManager manager = AppServices.getLibraryManager(context);
      int totalSize = 0;
      for (SortableList item : rows) {
        selectedList.add((String) item.getKey());
        selectedIds.addAll(item);
        totalSize += item.size();
      }
      // Downloaded books are counted by the row keys but compared with totalSize, the summed book
      // count: for rows of 3 and 4 books totalSize is 7, so down 0 allows only Download, down 7
      // only Remove, and down 2 both.
      int down = manager.getIndex().countDownloadedBooks(selectedList);
      state.removable = down > 0;
      state.downloadable = down < totalSize;
      int count = rows.size();
      // Without the premium branch below, Archive depends only on there being rows and on the
      // index holding any archivable book.
      state.archivable = count > 0 && manager.getIndex().hasArchivableBooks();
      SubscriptionManager subManager =
          AppServices.getSubscriptionManager(context);
      // For a premium user with credentials, borrowed books decide: selected {a,b} with borrowed
      // {b} allows Return and Archive, while borrowed {a,b} allows Return but replaces archivable
      // with false.
      if (token != null && subManager.isPremium() && count > 0) {
        Set<String> borrowedIds = new HashSet<>(
            app.getPurchaseManager().getBorrowedIds(token));
        int borrowedToReturn = Sets.intersection(selectedIds, borrowedIds).size();
        if (borrowedToReturn > 0) {
          state.returnable = true;
        }
        state.archivable = Sets.difference(selectedIds, borrowedIds).size() > 0;
      }
      state.hasDownloads = AppServices.getImageCacheManager(context).getCount() > 0;
      return state;
    }

    /** Shows, among the menu's actions, the ones allowed. */
    public void show(Menu menu) {
      menu.findItem(ViewIds.download).setVisible(downloadable);
      menu.findItem(ViewIds.remove_from_device).setVisible(removable);
      // Archive stays hidden while the image cache holds anything, even when archivable is true.
      menu.findItem(ViewIds.archive).setVisible(!hasDownloads && archivable);
      menu.findItem(ViewIds.return_book).setVisible(returnable);
    }
  }

  /**
   * Runs posted from onDestroyActionMode: puts back the previous choice mode, re-enables swipe
   * refresh, reports selectedItemId through finishListener and drops the list reference.
   */
  private void restoreListView() {
    listView.setChoiceMode(previousChoiceMode);
    if (swipeLayout != null) {
      swipeLayout.setEnabled(true);
      swipeLayout = null;
    }
    if (finishListener != null) {
      finishListener.actionId = selectedItemId;
      finishListener.run();
    }
    listView = null;
  }

  /**
   * Each call starts a fresh LoadSelectionTask and stores it as loadTask, so onDestroyActionMode
   * cancels the latest one.
   */
  private void startLoadTask() {
    BackgroundTask task = new LoadSelectionTask();
    task.execute();
    loadTask = task;
  }

  /**
   * Computes menu visibility for the current checked rows in the background and applies it on
   * completion.
   */
  private class LoadSelectionTask extends BackgroundTask<Void, Void, LoadSelectionState> {

    @Override
    protected void onPreExecute() {
      // Cancels the stored load if it is not already cancelled and records this task in its place.
      if (loadTask != null && !loadTask.isCancelled()) {
        loadTask.cancel(true);
        loadTask = this;
      }
      // All four actions stay hidden until this load reports what the new selection allows.
      downloadItem.setVisible(false);
      returnItem.setVisible(false);
      removeItem.setVisible(false);
      archiveItem.setVisible(false);
    }

    @Override
    protected LoadSelectionState doInBackground(Void... params) {
      List<SortableList> rows = Lists.newArrayList();
      // The sparse array keeps entries for positions that were checked and later unchecked, with
      // value false; only true entries become rows.
      SparseBooleanArray items = listView.getCheckedItemPositions();
      for (int i = 0; i < items.size(); i++) {
        if (items.valueAt(i)) {
          rows.add((SortableList) listView.getItemAtPosition(items.keyAt(i)));
        }
      }
      // Fresh collections each run, filled by LoadSelectionState.of; the action handlers read them
      // after the run.
      selectedIds = Sets.newHashSet();
      selectedList = Lists.newArrayList();
      return LoadSelectionState.of(listView.getContext(), rows, selectedIds, selectedList);
    }

    @Override
    protected void onPostExecute(LoadSelectionState loadSelectionState) {
      super.onPostExecute(loadSelectionState);
      // Applies the computed visibility, then may replace the count title with the storage size
      // text.
      loadSelectionState.show(actionMode.getMenu());
      updateStorageTitle();
    }
  }

  /**
   * Shows the checked row count: with no listTitle it becomes the title and the subtitle is
   * cleared, otherwise it goes to the subtitle under listTitle.
   */
  private void updateTitle() {
    if (actionMode != null) {
      int count = listView.getCheckedItemCount();
      if (TextUtils.isEmpty(listTitle)) {
        actionMode.setTitle(listView.getResources().getQuantityString(StringResources.n_selected,
            count, count));
        actionMode.setSubtitle(null);
      } else {
        actionMode.setSubtitle(listView.getResources().getQuantityString(StringResources.n_selected,
            count, count));
      }
      int total = listView.getCount();
      // With 5 of 5 rows checked the toggle offers select none; with 4 of 5 it offers select all.
      selectItem.setTitle(count == total ? StringResources2.option_select_none
          : StringResources2.option_select_all);
    }
  }

  /**
   * Acts only in the DEVICE section with a non-empty selection; count is the number of rows, not
   * books, while the size label is computed from the book ids. An empty label leaves the title
   * from updateTitle in place.
   */
  private void updateStorageTitle() {
    int count;
    // If in My Device, update the storage occupancy of the selected items
    if (section == ContentType.DEVICE && !selectedIds.isEmpty() &&
        !selectedList.isEmpty()) {
      count = selectedList.size();
      String totalOccupancy =
          AppServices.getBookStorage(context).calculateSizeLabel(selectedIds);

      if (!TextUtils.isEmpty(totalOccupancy)) {
        String storageOccupancy = context.getString(StringResources2.storage_occupancy,
            count, totalOccupancy);
        // Same placement as updateTitle: with no listTitle the storage text replaces the title,
        // else it goes to the subtitle; the n_selected string is only a fallback for empty
        // formatted text.
        if (TextUtils.isEmpty(listTitle)) {
          if (!TextUtils.isEmpty(storageOccupancy)) {
            actionMode.setTitle(storageOccupancy);
          } else {
            actionMode.setTitle(
                listView.getResources().getQuantityString(StringResources.n_selected, count, count));
          }
          actionMode.setSubtitle(null);
        } else {
          if (!TextUtils.isEmpty(storageOccupancy)) {
            actionMode.setSubtitle(storageOccupancy);
          } else {
            actionMode.setSubtitle(
                listView.getResources().getQuantityString(StringResources.n_selected, count, count));
          }
        }
      }
    }
  }

  @Override
  public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
    // Stored before any branch so the finish listener learns the action, select included.
    selectedItemId = item.getItemId();
    if (selectedItemId == ViewIds.select) {
      Resources r = listView.getResources();
      // If the toggle currently reads select all, every position is checked; otherwise every
      // position is unchecked.
      boolean select = item.getTitle().equals(r.getString(StringResources2.option_select_all));
      for (int i = 0; i < listView.getCount(); i++) {
        listView.setItemChecked(i, select);
      }
      selectItem.setTitle(select ? StringResources2.option_select_none
          : StringResources2.option_select_all);
      updateTitle();
      // Reloads menu visibility for the new selection.
      startLoadTask();
      return true;
    }

    if (selectedItemId == ViewIds.return_book) {
      // Returning needs a connection; offline, only a message is shown.
      if (!provider.isConnected()) {
        DialogHelper.showOfflineMessage(listView.getContext());
      } else {
        final Context ctx = listView.getContext();
        // Row count is taken now, before the task runs, and used in the toast after the return.
        final int checkedCount = listView.getCheckedItemCount();
        ComicsApp app = (ComicsApp) ctx.getApplicationContext();
        TokenCredentials token =
            AppServices.getAuthManager(app).getCredentials();
        SubscriptionManager subManager =
            AppServices.getSubscriptionManager(app);
        // Book ids come from the last LoadSelectionTask; the task starts only for a premium user
        // with credentials and at least one id.
        String[] bookIds = selectedIds.toArray(new String[selectedIds.size()]);
        if (token != null && subManager.isPremium() && bookIds.length > 0) {
          new ReturnBorrowedBooksTask() {
            @Override
            protected void onPostExecute(Params result) {
              super.onPostExecute(result);
              Toast.makeText(ctx, ctx.getResources()
                  .getString(StringResources2.n_series_returned,
                      checkedCount), Toast.LENGTH_LONG).show();
              // The action mode closes only once the return has finished.
              mode.finish();
            }
          }.execute(new ReturnBorrowedBooksTask.Params(ctx, token,
              false, bookIds));
        }
      }
    }

    // These three actions share MultiselectActionTask, which gets the selected ids and their count
    // as its starting result count.
    if (selectedItemId == ViewIds.remove_from_device || selectedItemId == ViewIds.archive
        || selectedItemId == ViewIds.download) {
      MultiselectActionTask multiSelectTask =
          new MultiselectActionTask(listView, mode, selectedIds.size(), listView.getContext(),
              location, selectedItemId, selectedIds);

      DialogInterface.OnClickListener listener =
          (dialog, which) -> multiSelectTask.execute();

      // Archive runs only after the user confirms the warning dialog; download and removal start
      // at once.
      if (selectedItemId == ViewIds.archive) {
        DialogHelper.showArchiveWarning(listView.getContext(), 2, provider, listener);
      } else {
        multiSelectTask.execute();
      }
      return true;
    }

    // Returning false leaves the item unhandled by this callback.
    return false;
  }

  @Override
  public boolean onCreateActionMode(ActionMode mode, Menu menu) {
    // Swipe refresh is off while selecting and is turned back on in restoreListView.
    swipeLayout.setEnabled(false);
    MenuInflater inflater = mode.getMenuInflater();
    inflater.inflate(IdResources.my_books_series, menu);

    // The shared series menu is reused without its series detail entry.
    menu.removeItem(ViewIds.series_detail);

    selectItem = menu.findItem(ViewIds.select);
    downloadItem = menu.findItem(ViewIds.download);
    returnItem = menu.findItem(ViewIds.return_book);
    removeItem = menu.findItem(ViewIds.remove_from_device);
    archiveItem = menu.findItem(ViewIds.archive);
    actionMode = mode;

    // A non-empty listTitle becomes the title; updateTitle then puts the count in the subtitle.
    if (!TextUtils.isEmpty(listTitle)) {
      actionMode.setTitle(listTitle);
    }
    updateTitle();

    // Load the menu item visibility once the list has been laid out
    listView.post(
        this::startLoadTask);

    return true;
  }

  @Override
  public void onDestroyActionMode(ActionMode mode) {
    // actionMode is cleared and the pending load cancelled, since that load's onPostExecute reads
    // actionMode.
    actionMode = null;
    if (loadTask != null) {
      loadTask.cancel(true);
    }
    if (listView != null) {
      // Checks made during the mode are removed only when the list was in single or no-choice mode
      // before; a list that was already multiple choice keeps them.
      if (previousChoiceMode == AbsListView.CHOICE_MODE_SINGLE
          || previousChoiceMode == AbsListView.CHOICE_MODE_NONE) {
        SparseBooleanArray checkedItemPositions
            = listView.getCheckedItemPositions();
        for (int i = 0; i < checkedItemPositions.size(); i++) {
          int key = checkedItemPositions.keyAt(i);
          if (checkedItemPositions.get(key)) {
            listView.setItemChecked(key, false);
          }
        }
        listView.clearChoices();
      }
      downloadItem = null;
      archiveItem = null;
      removeItem = null;
      selectItem = null;
      actionMode = null;

      // Restoring the choice mode and calling the finish listener are posted to run after this
      // teardown returns.
      listView.post(this::restoreListView);
    }
  }

  /**
   * Returns false: menu visibility is set by LoadSelectionTask, not on prepare.
   */
  @Override
  public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
    return false;
  }

  @Override
  public void onItemClick(AdapterView<?> adapterView, View view, int id, long position) {
    // In multiple choice mode the list has already toggled this position's checked state before
    // calling here; the view state is flipped to match, then the count and menu are reloaded.
    view.setSelected(!view.isSelected());
    updateTitle();
    startLoadTask();
  }

  /**
   * Performs one bulk action on a fixed set of book ids off the UI thread, holding its own
   * references to the list, mode and ids. On success publishProgress shows the toast and closes
   * the mode; on failure the exception is returned and the mode stays open.
   */
  private static class MultiselectActionTask extends BackgroundTask<Void, Void, Exception> {
    AbsListView listView;
    Context context;
    /**
     * Starts as the selected id count, is replaced by each action, and becomes 0 on any failure.
     */
    int resultCount;
    ActionMode actionMode;
    String location;
    int action;
    Set<String> selectedIds;

    MultiselectActionTask(AbsListView listView, ActionMode actionMode, int count, Context context,
        String location, int action, Set<String> selectedIds) {
      this.listView = listView;
      this.actionMode = actionMode;
      this.resultCount = count;
      this.context = context;
      this.location = location;
      this.action = action;
      this.selectedIds = selectedIds;
    }

    @Override
    protected Exception doInBackground(Void... params) {
      ComicsApp app = ((ComicsApp) context.getApplicationContext());
      LibraryStore libraryStore = app.getLibraryStore();
      app.getPurchaseManager();
      Analytics analytics = app.getAnalytics();
      Exception exception = null;
      try {
        if (action == ViewIds.archive || action == ViewIds.remove_from_device) {
          final int totalSize = selectedIds.size();
          String[] bookIds = new String[totalSize];
          Set<ComicFileIssueIdentifier> removeSet = Sets.newHashSet();
          selectedIds.toArray(bookIds);

          if (action == ViewIds.archive) {
            boolean archiveSuccess;
            // A false result is turned into an exception so it takes the same failure path as a
            // thrown one.
            archiveSuccess = app.getPurchaseManager().archiveBooks(bookIds);
            if (archiveSuccess) {
              resultCount = totalSize;
              AnalyticsEvent.AnalyticsEventBuilder builder =
                  new AnalyticsEvent.AnalyticsEventBuilder("Multiselect Marked as Archive");
              builder.put("quantity", String.valueOf(resultCount));
              builder.put("location", location);
              builder.put("type", "book");
              analytics.track(builder.build());
              // Sync refresh follows only a successful archive.
              app.getSyncManager().refresh();
            } else {
              // If failed, reset result count to 0
              resultCount = 0;
              throw new Exception("Archive failed");
            }
          } else if (action == ViewIds.remove_from_device) {
            // Each id is wrapped as an issue identifier; the size of this set becomes the result
            // count.
            for (String id : selectedIds) {
              ComicFileIssueIdentifier removeIssue;
              removeIssue = new ComicFileIssueIdentifier(id);
              removeSet.add(removeIssue);
            }
            libraryStore.remove(removeSet);
            // Set the result count to the number of files removed
            resultCount = removeSet.size();
            AnalyticsEvent.AnalyticsEventBuilder builder =
                new AnalyticsEvent.AnalyticsEventBuilder("Multiselect Remove from Device");
            builder.put("quantity", String.valueOf(resultCount));
            builder.put("location", location);
            builder.put("type", "book");
            analytics.track(builder.build());
          }
        } else if (action == ViewIds.download) {
          // Result count is the number of ids requested, as set just below.
          DeviceUtils.requestBooksDownload(context, selectedIds, true);
          // Set the result count to the number of books requested for download
          resultCount = selectedIds.size();
          AnalyticsEvent.AnalyticsEventBuilder builder =
              new AnalyticsEvent.AnalyticsEventBuilder("Multiselect Download");
          builder.put("quantity", String.valueOf(resultCount));
          builder.put("location", location);
          builder.put("type", "book");
          analytics.track(builder.build());
        }
        // Reached only when nothing was thrown, so only success shows a toast and finishes the
        // mode.
        publishProgress();
      } catch (Exception e) {
        // Any failure zeroes the count and returns the exception to onPostExecute.
        resultCount = 0;
        exception = e;
      }
      return exception;
    }

    @Override
    protected void onPostExecute(Exception exception) {
      // Logs and shows a short generic toast; actionMode.finish is not called on this path.
      if (exception != null) {
        AppLog.debugWithThrowable("BookItemsActionModeCallback",
            "multiselect failure", exception);
        Toast.makeText(context, "An error occurred, try again", Toast.LENGTH_SHORT).show();
      }
    }

    @Override
    protected void onProgressUpdate(Void... values) {
      // -1 marks an action with no toast; the quantity string follows resultCount, so 3 removed
      // books picks the form for 3.
      int toastMessageId = -1;
      if (action == ViewIds.download) {
        toastMessageId = StringResources.added_to_download_queue_toast;
      } else if (action == ViewIds.remove_from_device) {
        toastMessageId = StringResources.removed_from_device_toast;
      } else if (action == ViewIds.archive) {
        toastMessageId = StringResources.archived_toast;
      }
      if (toastMessageId != -1) {
        Resources r = listView.getResources();
        String s = r.getQuantityString(toastMessageId, resultCount, resultCount);
        Toast.makeText(context, s, Toast.LENGTH_LONG).show();
      }
      // Closes the action mode after a successful action.
      actionMode.finish();
    }
  }
}
