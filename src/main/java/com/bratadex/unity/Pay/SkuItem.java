/*
 * Holds one product's store details, filled from billing query results and sent to Unity as JSON.
 */
package com.bratadex.unity.Pay;

import java.io.Serializable;

public class SkuItem implements Serializable {
    public String productId;
    public String title;
    public String desc;
    public String price;
    public String formatPrice;
    public String priceCurrencyCode;
    public String skuType;
}
