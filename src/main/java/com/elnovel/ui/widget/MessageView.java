/*
 * Builds a vertical, centred stack in code and lets callers fill each part. The constructor
 * appends the title, subtitle and footer text views, inserts the icon at index 0 and appends the
 * button last, so the screen order is icon, title, subtitle, footer, button. Every text setter
 * goes through show, which hides a view that has no text. The icon is hidden when it has no
 * drawable, and the button stays hidden until setButton or setShowButton(true).
 */
package com.elnovel.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A centred message: an icon, a title, a subtitle with an optional footer, and an action button.
 * A part with nothing to show is hidden; the button shows once {@link #setButton} gives it a text
 * and an action.
 */
public class MessageView extends LinearLayout {
    private final ImageView iconView;
    private final TextView titleView;
    private final TextView subtitleView;
    private final TextView footerView;
    private final Button button;

    public MessageView(Context context) {
        this(context, null);
    }

    public MessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        iconView = new ImageView(context);
        titleView = addText(android.R.style.TextAppearance_Medium);
        subtitleView = addText(android.R.style.TextAppearance_Small);
        footerView = addText(android.R.style.TextAppearance_Small);
        button = new Button(context);
        // Index 0 places the icon above the three text views, which addText has already appended.
        addView(iconView, 0, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Every part starts hidden, so a MessageView that nothing has filled shows nothing.
        iconView.setVisibility(GONE);
        button.setVisibility(GONE);
    }

    private TextView addText(int appearance) {
        TextView view = new TextView(getContext());
        view.setTextAppearance(appearance);
        view.setGravity(Gravity.CENTER);
        view.setVisibility(GONE);
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return view;
    }

    private static void show(TextView view, CharSequence text) {
        view.setText(text);
        // TextUtils.isEmpty treats null and "" alike, so clearing a text collapses its view with
        // GONE and frees its space.
        view.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    public void setIcon(int resId) {
        // A resource id of 0 means no icon. It is passed on as a null Drawable, which hides the
        // icon.
        setIcon(resId == 0 ? null : getContext().getDrawable(resId));
    }

    public void setIcon(Drawable icon) {
        iconView.setImageDrawable(icon);
        iconView.setVisibility(icon == null ? GONE : VISIBLE);
    }

    public void setTitle(int resId) {
        setTitle(getContext().getText(resId));
    }

    public void setTitle(CharSequence title) {
        show(titleView, title);
    }

    public void setSubtitle(int resId) {
        setSubtitle(getContext().getText(resId));
    }

    /** Sets the subtitle and removes any footer. */
    public void setSubtitle(CharSequence subtitle) {
        setSubtitleAndFooter(subtitle, null);
    }

    /**
     * A null or empty footer hides the footer view independently of the subtitle.
     */
    public void setSubtitleAndFooter(CharSequence subtitle, CharSequence footer) {
        show(subtitleView, subtitle);
        show(footerView, footer);
    }

    /** Gives the button its text and action, and shows it. */
    public void setButton(int textResId, View.OnClickListener listener) {
        button.setText(textResId);
        button.setOnClickListener(listener);
        setShowButton(true);
    }

    /**
     * Changes only visibility. The text and listener from setButton remain, so hiding and then
     * showing the button keeps the same action.
     */
    public void setShowButton(boolean show) {
        button.setVisibility(show ? VISIBLE : GONE);
    }
}
