/*
 * Turns a MerchandisingResult into this view's text. A null offer clears the text, and the
 * read-for-free offer shows a fixed string. Every other offer formats the item's percentSaved into
 * one of two strings.
 */
package com.elnovel.unlimited.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;

import app.resources.StringResources2;

import com.elnovel.catalog.merchandising.MerchandisingResult;
import com.elnovel.ui.widget.CXTextView;

/**
 * A book's Unlimited offer in words: free with a membership, or the share a member saves.
 * No offer leaves it empty.
 */
public class CuMerchandisingView extends CXTextView {

  public CuMerchandisingView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setMerchandising(@NonNull MerchandisingResult result) {
    if (result.offer == null) {
      setText(null);
      return;
    }
    switch (result.offer) {
      case CU_READ_FOR_FREE_ENTICE:
        setText(StringResources2.free_with_unlimited_membership);
        break;
      case CU_A_LA_CARTE_DISCOUNT_ENTICE:
        setText(getContext().getString(StringResources2.issue_detail_cu_alc_save_upsell,
            result.item.percentSaved));
        break;
      // Every offer value other than the two named above lands here and, like the discount case,
      // reads result.item.percentSaved.
      default:
        setText(getContext().getString(StringResources2.issue_detail_cu_alc_save_percent,
            result.item.percentSaved));
        break;
    }
  }

  /** Empties the view for its next book. */
  public void recycle() {
    setText(null);
  }
}
