/*
 * 替身：计费 SDK 的 GoogleBillingUtil（SDK 不在此项目中），按 GooglePay 的调用写成。
 * 谷歌商店是其中的内存替身：没有商品上架信息，玩家不付款（取消）；
 * 只有测试代码会把 paid 设为 true。
 */
package com.yifants.sdk.purchase;

import android.app.Activity;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GoogleBillingUtil {
    private static final GoogleBillingUtil instance = new GoogleBillingUtil();
    //商店替身：玩家是否付款，只有测试代码设置
    private static boolean paid = false;

    private String[] inAppSKUS;
    private String[] subsSKUS;
    private boolean autoConsumeAsync;
    //已拥有且未消耗的购买，以sku为键
    private final Map<String, GooglePurchase> inAppOwned = new LinkedHashMap<>();
    private final Map<String, GooglePurchase> subsOwned = new LinkedHashMap<>();
    private int purchaseCount;
    private int queryUnConsumeTimes;

    private OnStartSetupFinishedListener mOnStartSetupFinishedListener;
    private OnQueryFinishedListener mOnQueryFinishedListener;
    private OnQueryUnConsumeOrderListener mOnQueryUnConsumeOrderListener;
    private OnPurchaseFinishedListener mOnPurchaseFinishedListener;
    private OnConsumeFinishedListener mOnConsumeFinishedListener;
    private OnQueryHistoryQurchaseListener mOnQueryHistoryQurchaseListener;

    public static GoogleBillingUtil getInstance() {
        return instance;
    }

    public GoogleBillingUtil setDebugAble(boolean debugAble) {
        return this;
    }

    public GoogleBillingUtil setAutoVerifyPurchase(Object verifyPurchase) {
        return this;
    }

    public GoogleBillingUtil setInAppSKUS(String[] inAppSKUS) {
        this.inAppSKUS = inAppSKUS;
        return this;
    }

    public GoogleBillingUtil setSubsSKUS(String[] subsSKUS) {
        this.subsSKUS = subsSKUS;
        return this;
    }

    public GoogleBillingUtil setAutoConsumeAsync(boolean autoConsumeAsync) {
        this.autoConsumeAsync = autoConsumeAsync;
        return this;
    }

    public GoogleBillingUtil setOnStartSetupFinishedListener(OnStartSetupFinishedListener listener) {
        mOnStartSetupFinishedListener = listener;
        return this;
    }

    public GoogleBillingUtil setOnQueryFinishedListener(OnQueryFinishedListener listener) {
        mOnQueryFinishedListener = listener;
        return this;
    }

    public GoogleBillingUtil setOnQueryUnConsumeOrderListener(OnQueryUnConsumeOrderListener listener) {
        mOnQueryUnConsumeOrderListener = listener;
        return this;
    }

    public GoogleBillingUtil setOnPurchaseFinishedListener(OnPurchaseFinishedListener listener) {
        mOnPurchaseFinishedListener = listener;
        return this;
    }

    public GoogleBillingUtil setOnConsumeFinishedListener(OnConsumeFinishedListener listener) {
        mOnConsumeFinishedListener = listener;
        return this;
    }

    public GoogleBillingUtil setOnQueryHistoryQurchaseListener(OnQueryHistoryQurchaseListener listener) {
        mOnQueryHistoryQurchaseListener = listener;
        return this;
    }

    /**
     * 连接商店：初始化成功，查询商品详情、未消耗的购买和购买记录
     */
    public GoogleBillingUtil build(Activity activity) {
        // Unlike the SDK, whose connection to Google Play completes asynchronously and can fail,
        // this stub always reports success and fires every query listener before build returns.
        mOnStartSetupFinishedListener.onSetupSuccess();
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : inAppSKUS) {
            //替身没有商品上架信息：标题即sku，没有价格
            details.add(new SkuDetails(sku, sku, ""));
        }
        mOnQueryFinishedListener.onQuerySuccess("inapp", details);
        mOnQueryUnConsumeOrderListener.onQueryUnConsumeSuccess(++queryUnConsumeTimes, new ArrayList<>(inAppOwned.values()));
        mOnQueryHistoryQurchaseListener.onPurchaseHistoryResponse("inapp", 0, queryPurchasesInApp());
        return this;
    }

    public void purchaseInApp(Activity activity, String skuId) {
        purchase(skuId, inAppSKUS, inAppOwned);
    }

    public void purchaseSubs(Activity activity, String skuId) {
        purchase(skuId, subsSKUS, subsOwned);
    }

    /**
     * The SDK opens Google Play's purchase screen and reports later; this stub answers
     * synchronously and never reports pending or error.
     */
    private void purchase(String skuId, String[] skus, Map<String, GooglePurchase> owned) {
        if (skus == null || !Arrays.asList(skus).contains(skuId)) {
            mOnPurchaseFinishedListener.onPurchaseFailed(4); //4：商品不可购买
        } else if (owned.containsKey(skuId)) {
            mOnPurchaseFinishedListener.onPurchaseFailed(7); //7：商品已拥有
        } else if (!paid) {
            mOnPurchaseFinishedListener.onPurchaseCanceled();
        } else {
            GooglePurchase purchase = new GooglePurchase(skuId, "token." + (++purchaseCount));
            owned.put(skuId, purchase);
            mOnPurchaseFinishedListener.onPurchaseCompleted(0, purchase);
            if (autoConsumeAsync)
                consumeAsync(purchase.getPurchaseToken());
        }
    }

    /**
     * 消耗一次性购买的商品
     */
    public void consumeAsync(String purchaseToken) {
        // Despite the name, the consumption and its callback happen synchronously here, unlike the
        // asynchronous library call.
        for (GooglePurchase purchase : inAppOwned.values()) {
            if (purchase.getPurchaseToken().equals(purchaseToken)) {
                inAppOwned.remove(purchase.getSku());
                mOnConsumeFinishedListener.onConsumeSuccess(purchase.getSku());
                return;
            }
        }
        mOnConsumeFinishedListener.onConsumeFail(8, "not owned: " + purchaseToken); //8：商品未拥有
    }

    public List<Purchase> queryPurchasesInApp() {
        // Reads the in-memory map, not Google Play's purchase cache.
        return new ArrayList<Purchase>(inAppOwned.values());
    }

    public List<Purchase> queryPurchasesSubs() {
        return new ArrayList<Purchase>(subsOwned.values());
    }

    public interface OnStartSetupFinishedListener {
        void onSetupSuccess();

        void onSetupFail(int responseCode);

        void onSetupError();
    }

    public interface OnQueryFinishedListener {
        void onQuerySuccess(String skuType, List<SkuDetails> list);

        void onQueryFail(int responseCode, String errorMessage, List<SkuDetails> list);

        void onQueryError();
    }

    public interface OnQueryUnConsumeOrderListener {
        void onQueryUnConsumeSuccess(int times, List<GooglePurchase> purchaseList);

        void onQueryUnConsumeFail(int responseCode, String errorMessage);
    }

    public interface OnPurchaseFinishedListener {
        void onPurchaseCompleted(int responseCode, Purchase purchase);

        void onPurchasePending(int responseCode, Purchase purchase);

        void onPurchaseCanceled();

        void onPurchaseFailed(int responseCode);

        void onPurchaseError(String errorMessage);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeSuccess(String skuId);

        void onConsumeFail(int responseCode, String message);

        void onRepeatConsume(String skuId);
    }

    public interface OnQueryHistoryQurchaseListener {
        void onPurchaseHistoryResponse(String skuType, int responseCode, List<Purchase> purchaseList);
    }
}
