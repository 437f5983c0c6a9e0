/*
 * 替身：计费 SDK 的未消耗购买记录（SDK 不在此项目中），即一条谷歌支付的购买记录。
 */
package com.yifants.sdk.purchase;

import com.android.billingclient.api.Purchase;

public class GooglePurchase extends Purchase {

    public GooglePurchase(String sku, String purchaseToken) {
        super(sku, purchaseToken);
    }
}
