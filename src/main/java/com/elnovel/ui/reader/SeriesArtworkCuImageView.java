package com.elnovel.ui.reader;

import android.content.Context;
import android.util.AttributeSet;

import app.util.StateAttrs;

import com.elnovel.ui.widget.NetworkImageView;

/**
 * Extends {@link NetworkImageView} with a drawable state for CU content.
 */
public class SeriesArtworkCuImageView extends NetworkImageView {
    private boolean showCuContent = false;

    public SeriesArtworkCuImageView(Context context) {
        super(context);
    }

    public SeriesArtworkCuImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SeriesArtworkCuImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        /*
         * Reserves one extra slot and adds the CU state when CU content is shown.
         */
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        // mergeDrawableStates writes into the spare slot reserved above. Without the +1, the merge
        // would run past the end of the array.
        if (showCuContent) {
            mergeDrawableStates(drawableState, StateAttrs.stateCu);
        }
        return drawableState;
    }

    void setShowCuContent(boolean showCuContent) {
        /*
         Sets whether the CU state applies and refreshes the drawable state.
         */
        this.showCuContent = showCuContent;
        // This makes the view rebuild its state through onCreateDrawableState, so state-dependent
        // drawables switch at once.
        refreshDrawableState();
    }
}
