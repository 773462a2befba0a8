package com.elnovel.catalog.merchandising;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.elnovel.catalog.pricing.PriceInfo;

/**
 * Represents the merchandise state of a single product, as determined by the
 * {@link MerchandisingCalculator}. Each result holds the book id, its price
 * information, the Comics Unlimited offer to show (if any) and the flags used
 * to decide which "state" should be shown when viewing an item.
 */
public class MerchandisingResult {

    public final int id;
    @NonNull public final PriceInfo item;
    @Nullable public final UnlimitedOffer offer;
    @Nullable public final MerchandisingFlags flags;

    /**
     * Full form, used by the background per-book calculation, which always supplies flags.
     */
    MerchandisingResult(final int id,
                 @NonNull final PriceInfo result,
                 @Nullable final UnlimitedOffer offer,
                 @Nullable MerchandisingFlags flags) {
        this.id = id;
        this.item = result;
        this.offer = offer;
        this.flags = flags;
    }

    /**
     * Summary form with price and offer only. Flags is always null here, so readers must check it
     * before use.
     */
    MerchandisingResult(final int id, @NonNull final PriceInfo result,
                        @Nullable UnlimitedOffer offer) {
        this.id = id;
        this.item = result;
        this.offer = offer;
        this.flags = null;
    }
}
