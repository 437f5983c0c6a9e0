/*
 * 替身：谷歌支付库（Google Play Billing）的购买记录，这里没有仓库提供它。只有 GooglePay 用到的数据。
 */
package com.android.billingclient.api;

public class Purchase {
    private final String sku;
    private final String purchaseToken;

    /**
     * The library parses JSON and a signature; this stub takes values directly.
     */
    public Purchase(String sku, String purchaseToken) {
        this.sku = sku;
        this.purchaseToken = purchaseToken;
    }

    public String getSku() {
        return sku;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
