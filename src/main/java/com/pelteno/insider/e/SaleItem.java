/*
 * Builds one JSON object describing a sale item from the constructor arguments, and exposes that
 * object through getPayload.
 */
package com.pelteno.insider.e;

import org.json.JSONObject;

public class SaleItem {
    private JSONObject payload;

    public SaleItem(String sale_id, String product_id, String name, String category, String sub_category, double price, String currency) {
        // JSONObject.put rejects a NaN or infinite price by throwing. The exception is swallowed,
        // so the payload then holds only the fields put before price and has no currency.
        try {
            payload = new JSONObject();
            payload.put("sale_id", sale_id);
            payload.put("product_id", product_id);
            payload.put("name", name);
            payload.put("category", category);
            payload.put("sub_category", sub_category);
            payload.put("price", price);
            payload.put("currency", currency);
        } catch (Exception ignored) {

        }
    }

    public JSONObject getPayload() {
        return payload;
    }
}
