package com.elnovel.ui;

import android.support.annotation.NonNull;
import android.view.View;

/**
 * A {@link BindableViewHolder} that also requires that the associated views implement
 * {@link VisibilityAware}.
 * @param <S> the type of data that can be bound to the child view.
 */
public class VisibleBindableViewHolder<S> extends BindableViewHolder<S> implements VisibilityAware {

    /**
     * Creates a new instance.
     * @param v the view to use. Must be both a {@link View} and implement {@link Bindable} and
     *          {@link VisibilityAware}.
     * @param <V> the type of view to use.
     */
    public <V extends View & Bindable<? extends S> & VisibilityAware>
    VisibleBindableViewHolder(V v) {
        // The bounds on V make itemView both Bindable and VisibilityAware, which the casts in
        // getBindable and getVisibilityView rely on.
        super(v);
    }

    private VisibilityAware getVisibilityView() {
        return (VisibilityAware) itemView;
    }

    @Override
    public void setVisible(boolean visible) {
        getVisibilityView().setVisible(visible);
    }

    @Override
    public void reset() {
        super.reset();
        // Clears the highlight so a recycled view does not keep its earlier highlighted look.
        // Visibility is not reset here.
        getVisibilityView().setHighlighted(false);
    }

    @Override
    public void setHighlighted(boolean highlighted) {
        getVisibilityView().setHighlighted(highlighted);
    }

    /**
     * Convenience call to bind the specified data and also set visibility data.
     * @param data the data to bind.
     * @param highlighted whether the view should be highlighted
     * @param visible whether the view should be visible.
     */
    public void bindItem(@NonNull S data, boolean highlighted, boolean visible) {
        // The item is bound first, then the highlight and visibility are applied to the view
        // holding the new content.
        super.bind(data);
        setHighlighted(highlighted);
        setVisible(visible);
    }
}
