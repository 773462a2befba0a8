/*
 * Holds the My Books display settings in one immutable DisplayConfig and shows them on four
 * equal-width buttons. Each click builds a new config with one setting changed, relabels the
 * buttons through update, and then tells the listener. setDisplayConfig and the two
 * WithoutCallback setters change the config and labels without telling the listener, so restoring
 * settings triggers no handlers. The config is Parcelable so it can travel in a Bundle or an
 * Intent.
 */
package com.elnovel.ui.mybooks;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import app.resources.StringResources2;

import com.elnovel.list.SortOrder;

/**
 * The My Books menu bar: one button each for the sort mode (cycles series, title, purchase date),
 * the sort order, the content type (all or on device) and the view mode (grid or list).
 */
public class MyBooksMenuView extends LinearLayout {

    /** Told when the user changes a setting. */
    public interface MenuListener {
        void onViewModeChanged(DisplayMode viewMode);

        void onSortOrderChanged(SortOrder sortOrder);

        void onContentTypeChanged(ContentType contentType);

        void onSortModeChanged(SortMode sortMode);
    }

    /** The settings the menu shows. */
    public static class DisplayConfig implements Parcelable {
        /**
         * All fields are final, so changing a setting always means building a new DisplayConfig.
         */
        public final SortMode sortMode;
        public final SortOrder sortOrder;
        public final DisplayMode viewMode;
        public final ContentType contentType;

        public DisplayConfig(SortMode sortMode, SortOrder sortOrder, DisplayMode viewMode,
                             ContentType contentType) {
            this.sortMode = sortMode;
            this.sortOrder = sortOrder;
            this.viewMode = viewMode;
            this.contentType = contentType;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The enums are written by name in this fixed order, and createFromParcel must read
            // them back in the same order.
            dest.writeString(sortMode.name());
            dest.writeString(sortOrder.name());
            dest.writeString(viewMode.name());
            dest.writeString(contentType.name());
        }

        public static final Creator<DisplayConfig> CREATOR = new Creator<DisplayConfig>() {
            @Override
            public DisplayConfig createFromParcel(Parcel in) {
                // valueOf throws IllegalArgumentException for a name that matches no constant.
                return new DisplayConfig(SortMode.valueOf(in.readString()),
                        SortOrder.valueOf(in.readString()), DisplayMode.valueOf(in.readString()),
                        ContentType.valueOf(in.readString()));
            }

            @Override
            public DisplayConfig[] newArray(int size) {
                return new DisplayConfig[size];
            }
        };
    }

    private final Button sortModeButton;
    private final Button sortOrderButton;
    private final Button contentTypeButton;
    private final Button viewModeButton;
    /**
     * Default until a config is set: series, ascending, grid, all.
     */
    private DisplayConfig config =
            new DisplayConfig(SortMode.SERIES, SortOrder.ASCENDING, DisplayMode.GRID, ContentType.ALL);
    private MenuListener listener;

    public MyBooksMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        sortModeButton = addButton(v -> {
            SortMode[] modes = SortMode.values();
            // Moves to the next sort mode by ordinal and wraps around. With three modes, ordinal 2
            // goes to (2 + 1) % 3 = 0.
            config = new DisplayConfig(modes[(config.sortMode.ordinal() + 1) % modes.length],
                    config.sortOrder, config.viewMode, config.contentType);
            update();
            // The listener is told after the labels are updated and receives the new mode.
            if (listener != null) listener.onSortModeChanged(config.sortMode);
        });
        sortOrderButton = addButton(v -> {
            // Reuses the no-callback setter to flip the order and relabel, then notifies here, so
            // the listener is told exactly once.
            setSortDirectionWithoutCallback(config.sortOrder == SortOrder.ASCENDING
                    ? SortOrder.DESCENDING : SortOrder.ASCENDING);
            if (listener != null) listener.onSortOrderChanged(config.sortOrder);
        });
        contentTypeButton = addButton(v -> {
            setSourceWithoutCallback(config.contentType == ContentType.ALL
                    ? ContentType.DEVICE : ContentType.ALL);
            if (listener != null) listener.onContentTypeChanged(config.contentType);
        });
        viewModeButton = addButton(v -> {
            config = new DisplayConfig(config.sortMode, config.sortOrder,
                    config.viewMode == DisplayMode.GRID ? DisplayMode.LIST : DisplayMode.GRID,
                    config.contentType);
            update();
            if (listener != null) listener.onViewModeChanged(config.viewMode);
        });
        update();
    }

    private Button addButton(View.OnClickListener onClick) {
        Button button = new Button(getContext());
        button.setOnClickListener(onClick);
        // Zero width with weight 1 shares the bar's width equally among the buttons.
        addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    private void update() {
        // The sort modes' names, in SortMode's order (its labels are the analytics names).
        int[] sortModeNames = {StringResources2.purchases_sort_mode_series,
                StringResources2.purchases_sort_mode_title,
                StringResources2.purchases_sort_mode_purchase_date};
        // Indexed by ordinal, so this array must list names in SortMode's declared order with one
        // entry per mode. Otherwise the wrong name shows or the index goes out of bounds.
        sortModeButton.setText(sortModeNames[config.sortMode.ordinal()]);
        // Any order other than ascending shows as Z-A.
        sortOrderButton.setText(config.sortOrder == SortOrder.ASCENDING ? "A-Z" : "Z-A");
        contentTypeButton.setText(config.contentType.label);
        viewModeButton.setText(config.viewMode.label);
    }

    public void setListener(MenuListener listener) {
        this.listener = listener;
    }

    public DisplayConfig getDisplayConfig() {
        // Returns the current config object; later clicks replace it rather than change it, so a
        // caller's copy stays as it was.
        return config;
    }

    public void setDisplayConfig(DisplayConfig config) {
        this.config = config;
        update();
    }

    public void setShowSortMode(boolean show) {
        // A GONE button takes no share of the weights, so the other three split the width.
        sortModeButton.setVisibility(show ? VISIBLE : GONE);
    }

    public void setSortDirectionWithoutCallback(SortOrder sortOrder) {
        setDisplayConfig(new DisplayConfig(config.sortMode, sortOrder, config.viewMode,
                config.contentType));
    }

    public void setSourceWithoutCallback(ContentType contentType) {
        setDisplayConfig(new DisplayConfig(config.sortMode, config.sortOrder, config.viewMode,
                contentType));
    }
}
