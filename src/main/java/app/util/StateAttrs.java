/*
 * Each array holds one attribute id, ready for View.mergeDrawableStates alongside a view's own
 * drawable state.
 */
package app.util;

/**
 * Drawable state sets that custom views merge into their drawable state; each holds the app's own
 * state attribute from the R that aapt generates (res/values/attrs.xml).
 */
public final class StateAttrs {
    public static final int[] stateCu = {com.elnovel.R.attr.state_cu};
    public static final int[] statePopup = {com.elnovel.R.attr.state_popup};
}
