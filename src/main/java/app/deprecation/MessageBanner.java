/*
 * Holds fixed display data for a banner: title, subtitle, an optional action label and click
 * listener, and three colours parsed from strings in the constructor. A null or empty colour
 * string becomes 0, which the has-colour checks report as no colour, so callers can fall back to
 * their own defaults.
 */
package app.deprecation;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

public class MessageBanner {
  public final View.OnClickListener clickListener;
  public final String actionLabel;
  public final String title;
  public final String subtitle;
  public final int titleColor;
  public final int subtitleColor;
  public final int buttonColor;

  public MessageBanner(@NonNull String title,
                       @Nullable String titleColor,
                       @NonNull String subtitle,
                       @Nullable String subtitleColor,
                       @Nullable String actionLabel,
                       @Nullable View.OnClickListener clickListener,
                       @Nullable String buttonColor) {
    this.title = title;
    // Color.parseColor throws IllegalArgumentException for text it cannot parse; "#FF0000" gives
    // 0xFFFF0000, while "#00000000" parses to 0 and so reads as no colour.
    this.titleColor = (!TextUtils.isEmpty(titleColor)) ? Color.parseColor(titleColor) : 0;
    this.subtitle = subtitle;
    this.subtitleColor = (!TextUtils.isEmpty(subtitleColor)) ? Color.parseColor(subtitleColor) : 0;
    this.actionLabel = actionLabel;
    this.clickListener = clickListener;
    this.buttonColor = (!TextUtils.isEmpty(buttonColor)) ? Color.parseColor(buttonColor) : 0;
  }

  /**
   * True only for a non-zero parsed colour, meaning a non-empty string was given.
   */
  public boolean hasTitleColor() {
    return this.titleColor != 0;
  }

  public boolean hasSubtitleColor() {
    return this.subtitleColor != 0;
  }

  public boolean hasButtonColor() {
    return this.buttonColor != 0;
  }
}
