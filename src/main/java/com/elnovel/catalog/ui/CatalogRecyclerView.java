package com.elnovel.catalog.ui;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ViewGroup;

import app.resources.IntegerResources;
import app.util.AppLog;

import com.elnovel.catalog.model.Type;
import com.elnovel.catalog.ui.view.BaseCatalogItemView;
import com.elnovel.catalog.ui.view.BookCatalogItemView;
import com.elnovel.catalog.ui.view.CreatorCatalogItemView;
import com.elnovel.catalog.ui.view.GenreCatalogItemView;
import com.elnovel.catalog.ui.view.HeaderCatalogItemView;
import com.elnovel.catalog.ui.view.ProgressBarCatalogItemView;
import com.elnovel.catalog.ui.view.PublisherCatalogItemView;
import com.elnovel.catalog.ui.view.SeriesCatalogItemView;
import com.elnovel.catalog.ui.view.StoryArcCatalogItemView;
import com.elnovel.catalog.ui.view.CatalogItemViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView used to display a list of catalog items.
 *
 * <p>
 * Uses a GridLayoutManager by default.
 * </p>
 */
public class CatalogRecyclerView extends RecyclerView {
  // region Interfaces

  /**
   * Listener for CatalogRecyclerView events.
   */
  public interface CatalogListener {
    /**
     * The minimum number of elements between the end of the list and the currently scrolled view
     * that will trigger the {@code onNearEnd} callback.
     */
    int getEndThreshold();

    /**
     * Executed when the currently scrolled view is near the end threshold.
     */
    void onNearEnd(int position);

    /**
     * Executed when the scrolling direction changes to downwards.
     */
    public void onScrollDown();

    /**
     * Executed when the scrolling direction changes to upwards.
     */
    public void onScrollUp();
  }

  // endregion

  /**
   * Adapter that creates and binds views for display in a CatalogRecyclerView.
   */
  public static class CatalogAdapter extends RecyclerView.Adapter<CatalogItemViewHolder> {
    /**
     * The adapter keeps its own copy, so later changes to the caller's list do not affect it.
     */
    private final List<CatalogModel> models;
    /**
     * Expected total number of items, or -1 when unknown. While it is larger than the loaded
     * count, one extra progress row is shown.
     */
    private int totalCount;

    public CatalogAdapter(List<CatalogModel> models) {
      this(models, -1);
    }

    public CatalogAdapter(List<CatalogModel> models, int totalCount) {
      this.models = new ArrayList<>(models);
      this.totalCount = totalCount;
    }

    @Override
    public void onBindViewHolder(CatalogItemViewHolder holder, int position) {
      // A position past the loaded models is the progress row, so there is no model to bind.
      if (position < models.size()) {
        holder.bind(models.get(position));
      }
    }

    @Override
    public CatalogItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      final Context context = parent.getContext();

      BaseCatalogItemView view;

      // 1000 is the header view type, 2000 the progress bar view type
      if (1000 == viewType) {
        view = new HeaderCatalogItemView(context);
      } else if (2000 == viewType) {
        view = new ProgressBarCatalogItemView(context);
      } else {
        // Apart from 1000 and 2000, view types are Type ordinals from getItemViewType. The two
        // special codes must stay outside the range of ordinals or they would collide.
        final Type type = Type.from(viewType);

        switch (type) {
          case BOOK:
            view = new BookCatalogItemView(context);
            break;
          case SERIES:
            view = new SeriesCatalogItemView(context);
            break;
          case STORY_ARC:
            view = new StoryArcCatalogItemView(context);
            break;
          case PUBLISHER:
            view = new PublisherCatalogItemView(context);
            break;
          case CREATOR_:
            view = new CreatorCatalogItemView(context);
            break;
          case GENRE:
            view = new GenreCatalogItemView(context);
            break;
          default:
            AppLog.verbose("CatalogRecyclerView.Adapter",
                "Cannot display item type. [type=" + type.name() + "]");
            view = null;
            break;
        }
      }

      return new CatalogItemViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
      int type;

      // Only the trailing progress row can sit at or beyond models.size().
      if (position >= models.size()) {
        type = 2000;
      } else {
        final CatalogModel model = models.get(position);
        type = model.isHeader ? 1000 : model.catalogId.type.ordinal();
      }

      return type;
    }

    @Override
    public int getItemCount() {
      final int realSize = models.size();
      // Example: 20 models loaded with a total of 50 gives 21 items, the last being the progress
      // row. A total of -1 or 20 gives 20 items.
      return totalCount > realSize ? realSize + 1 : realSize;
    }

    public void appendModels(List<CatalogModel> moreModels) {
      // Keeps the current total, so the progress row disappears once the loaded count reaches it.
      appendModelsWithTotal(moreModels, totalCount);
    }

    public void appendModelsWithTotal(List<CatalogModel> moreModels, int newTotalCount) {
      models.addAll(moreModels);
      totalCount = newTotalCount;

      notifyDataSetChanged();
    }

    public void setModels(List<CatalogModel> newModels, int newTotalCount) {
      models.clear();
      models.addAll(newModels);
      totalCount = newTotalCount;

      notifyDataSetChanged();
    }

    @Override
    public void onViewRecycled(CatalogItemViewHolder holder) {
      // The holder clears its content before RecyclerView puts it back in the pool.
      holder.clear();
      super.onViewRecycled(holder);
    }
  }

  private CatalogListener listener;

  @SuppressWarnings("unused")
  public CatalogRecyclerView(Context context) {
    this(context, null);
  }

  @SuppressWarnings("unused")
  public CatalogRecyclerView(Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, -1);
  }

  @SuppressWarnings("unused")
  public CatalogRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    // The column count comes from resources, so it can differ by screen configuration.
    final int colCount = getResources().getInteger(IntegerResources.list_widget_column_count);

    final GridLayoutManager layoutManager = new GridLayoutManager(context, colCount);
    // Headers and the progress row take the full row width; every other item takes one column.
    layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
      @Override
      public int getSpanSize(int position) {
        final int viewType =
            ((CatalogAdapter) CatalogRecyclerView.this.getAdapter()).getItemViewType(position);

        // Headers (1000) and the progress bar (2000) span all columns; other items span one
        return (1000 == viewType || 2000 == viewType) ? layoutManager.getSpanCount() : 1;
      }
    });

    setLayoutManager(layoutManager);

    /*
     * When the list view scrolls this will determine if the end of the list has almost been
     * reached.  If it has the {@code onNearEnd} callback will be triggered.
     */
    CatalogRecyclerView.this.addOnScrollListener(new OnScrollListener() {
      // Starts true, so the first direction event that can fire is onScrollDown.
      private boolean visible = true;
      private int accumulatedScroll = 0;

      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        // With no listener set, neither near-end checks nor direction tracking happen, and the
        // accumulated scroll stays unchanged.
        if (listener != null) {
          final int totalItemCount = recyclerView.getAdapter().getItemCount();

          final int lastVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition();
          // Near the end means fewer than the threshold items remain after the last fully visible
          // one. Example: 21 items, last fully visible 18, threshold 5 gives 3 < 5, so onNearEnd
          // fires. It fires on every scroll event while this holds, not just once.
          final boolean lastItemVisible = lastVisibleItem == -1
              ? false
              : totalItemCount - lastVisibleItem < listener.getEndThreshold();

          if (lastItemVisible) {
            listener.onNearEnd(lastVisibleItem);
          }

          // Only movement toward the opposite state accumulates. Scrolling back does not reduce or
          // reset the total.
          if ((visible && dy > 0) || (!visible && dy < 0)) {
            // Accumulate scrolling in the current direction
            accumulatedScroll += dy;
          }

          // Over 10 pixels in the new direction flips the state once and restarts the count, so
          // small jitters do not toggle it.
          if (accumulatedScroll > 10 && visible) {
            listener.onScrollDown();
            visible = false;
            accumulatedScroll = 0;
          } else if (accumulatedScroll < -10 && !visible) {
            listener.onScrollUp();
            visible = true;
            accumulatedScroll = 0;
          }
        }
      }
    });
  }

  /**
   * Passing null turns off all callbacks.
   */
  public void setListener(CatalogListener listener) {
    this.listener = listener;
  }
}
