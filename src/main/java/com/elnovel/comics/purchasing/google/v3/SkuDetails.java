/*
 * Parses one product-details JSON string from the billing service and keeps the raw text, product
 * id and price for later lookup.
 */
package com.elnovel.comics.purchasing.google.v3;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {

    String productId, json, price;
    public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {

        json = jsonSkuDetails;
        // A malformed string throws JSONException, so no half-built object is returned.
        JSONObject  o = new JSONObject(json);
        productId = o.optString("productId");
        String type = o.optString("type");
        price = o.optString("price");
        String title = o.optString("title");
        String description = o.optString("description");
        String currency = o.optString("price_currency_code");
    }

    public String getPrice() { return price; }
    public String getProductId() { return productId; }
    @Override
    public String toString() { return "SkuDetails:" + json; }

}
