/*
 * Offer kinds chooseOffer can pick for a book; null means none.
 */
package com.elnovel.catalog.merchandising;

public enum UnlimitedOffer {
    CU_READ_FOR_FREE_ENTICE,
    CU_A_LA_CARTE_DISCOUNT_ENTICE,
    CU_INCLUDES_A_LA_CARTE_DISCOUNT,
}
