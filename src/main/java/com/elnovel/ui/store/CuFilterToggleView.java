/*
 * Wraps a SwitchCompat that fills the view, passes the user's flips to one listener, and slides
 * itself in and out by animating its vertical translation.
 */
package com.elnovel.ui.store;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import app.resources.StringResources2;

/**
 * The "Comics Unlimited only" switch of a list or of the search refinement. The listener hears the
 * user's flips; {@link #setIsCuToggled(boolean)} sets the state without telling it.
 */
public class CuFilterToggleView extends FrameLayout implements CompoundButton.OnCheckedChangeListener {

  public interface Listener {
    void onCuToggled(boolean cuOnly);
  }

  private final SwitchCompat toggle;
  private Listener listener;

  public CuFilterToggleView(Context context) {
    this(context, null);
  }

  public CuFilterToggleView(Context context, AttributeSet attrs) {
    super(context, attrs);
    toggle = new SwitchCompat(context);
    toggle.setText(StringResources2.refine_cu_toggle);
    toggle.setOnCheckedChangeListener(this);
    addView(toggle, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
  }

  public void setListener(Listener listener) {
    this.listener = listener;
  }

  public boolean isCuToggled() {
    return toggle.isChecked();
  }

  public void setIsCuToggled(boolean cuToggled) {
    // Detaching the listener around setChecked keeps this call from reaching onCheckedChanged; it
    // must be attached again afterwards, or later user flips would go unheard.
    toggle.setOnCheckedChangeListener(null);
    toggle.setChecked(cuToggled);
    toggle.setOnCheckedChangeListener(this);
  }

  /** Slides the view back into place. */
  public void show() {
    // Translation 0 returns the view to its layout position, however far hide moved it.
    animate().translationY(0);
  }

  /** Slides the view up out of sight, above the list it filters. */
  public void hide() {
    // The distance is the current height, so a view that has not yet been laid out, with height 0,
    // does not move.
    animate().translationY(-getHeight());
  }

  @Override
  public void onCheckedChanged(CompoundButton button, boolean isChecked) {
    if (listener != null) {
      listener.onCuToggled(isChecked);
    }
  }
}
