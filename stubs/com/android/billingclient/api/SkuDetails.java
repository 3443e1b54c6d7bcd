// Play Billing 库的替身：一个商品的信息，标题和说明即商品 id。
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;
    private final String type;

    public SkuDetails(String sku, String type) {
        this.sku = sku;
        this.type = type;
    }

    public String getType() {
        return type;
    }

    /**
     * A fixed price here, unlike Play Billing, which reads it from the product's JSON.
     */
    public String getPrice() {
        return "US$0.99";
    }

    public String getPriceCurrencyCode() {
        return "USD";
    }

    public String getTitle() {
        return sku;
    }

    public String getDescription() {
        return sku;
    }
}
