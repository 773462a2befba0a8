package com.elnovel.ui;

/**
 * Allows views displayed in a RecyclerView to implement callbacks that are fired when the
 * view is/is not being shown to the user.
 */
public interface VisibilityAware {
    /** Fired when the view is fully visible/hidden. */
    void setVisible(boolean visible);

    /** Fired when the view is starting to/stopping to become visible/hidden. */
    void setHighlighted(boolean highlighted);
}
