/*
 * Connects Google Play one-off purchases to the Cocos2d-x JavaScript game. initGooglePay sets up
 * the billing helper singleton with the product list and the listener objects declared below. pay
 * records the requested product and starts the purchase flow. Each result comes back through a
 * listener, which builds a JTcallBack.paymentCallBack or paymentCallBack1 call string holding a
 * status code and product ids, then evaluates it on the GL thread. Every delivered item except the
 * remove-ads product is consumed after the game has been told, so it can be bought again.
 * initGooglePay must run before pay, subPay or any query, because they all use googleBillingUtil.
 */
package com.Pay;

import android.util.Log;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.yifants.sdk.purchase.GoogleBillingUtil;
import com.yifants.sdk.purchase.GooglePurchase;

import java.util.List;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

/**
 * 谷歌支付工具类
 */
public class GooglePay {
    private static final String TAG = "GooglePay";
    //购买商品相关的sku
    public static String[] inAppSKUS = {"gp.cpt.diamond10.199", "gp.cpt.diamond55.799", "gp.cpt.diamond120.1699", "gp.cpt.diamond250.3099", "gp.cpt.diamond550.6499", "gp.cpt.diamond1200.9999", "gp.cpt.operatorpack.7999", "gp.cpt.managerpack.4999", "gp.cpt.protocolpack.2499", "gp.cpt.guardpack.1299", "gp.cpt.waiterpack.299", "gp.cpt.removeads.299",
            "gp.cpt.novicepack.199", "gp.cpt.exclusive.799", "gp.cpt.comeonpack.299", "gp.cpt.specialpack.1299", "gp.cpt.piggybank.199"};
    static final String SKU_DIAMOND1 = "gp.cpt.diamond10.199";
    static final String SKU_DIAMOND2 = "gp.cpt.diamond55.799";
    static final String SKU_DIAMOND3 = "gp.cpt.diamond120.1699";
    static final String SKU_DIAMOND4 = "gp.cpt.diamond250.3099";
    static final String SKU_DIAMOND5 = "gp.cpt.diamond550.6499";
    static final String SKU_DIAMOND6 = "gp.cpt.diamond1200.9999";
    static final String SKU_PACK1 = "gp.cpt.operatorpack.7999";
    static final String SKU_PACK2 = "gp.cpt.managerpack.4999";
    static final String SKU_PACK3 = "gp.cpt.protocolpack.2499";
    static final String SKU_PACK4 = "gp.cpt.guardpack.1299";
    static final String SKU_PACK5 = "gp.cpt.waiterpack.299";
    /**
     * No listener ever consumes this product, so it stays owned and getIsBuyCloseAd can still find
     * it through queryPurchasesInApp.
     */
    static final String SKU_REMOVE_ADS = "gp.cpt.removeads.299";
    static final String Novice_Pack = "gp.cpt.novicepack.199";
    static final String Exclusive_Pack = "gp.cpt.exclusive.799";
    static final String Comeon_Pack = "gp.cpt.comeonpack.299";
    static final String Special_Pack = "gp.cpt.specialpack.1299";
    static final String Piggy_Pack = "gp.cpt.piggybank.199";

    //订阅商品相关的sku
    private static String[] subsSKUS = {};
    //当前正在购买的商品sku
    private static String currentPurchaseSKU;

    //自动续约
    boolean mAutoRenewEnabled = true;

    private static GoogleBillingUtil googleBillingUtil;
    /**
     * Only onSetupSuccess sets this to true, and nothing resets it to false. pay does not check
     * it.
     */
    static boolean initGoogleSuccess = false;

    /**
     * 初始化SDK
     */
    public static void initGooglePay() {
        // The listener fields are static initializers that run when the class loads, before this
        // method can be called, so none of them is null here. setAutoConsumeAsync(false) is the
        // reason the listeners call consumeAsync themselves, and only after the game has been
        // notified.
        googleBillingUtil = GoogleBillingUtil.getInstance()
                .setDebugAble(false) // 关闭debug模式
                .setAutoVerifyPurchase(null) // 不做二次验证
                .setInAppSKUS(inAppSKUS) // 一次性购买商品的sku
                .setSubsSKUS(null) // 无订阅商品
                .setAutoConsumeAsync(false) // 不自动消耗
                .setOnStartSetupFinishedListener(mOnStartSetupFinishedListener) // 初始化监听器
                .setOnQueryFinishedListener(mOnQueryFinishedListener) // 查询结果监听器
                .setOnQueryUnConsumeOrderListener(mOnQueryUnConsumeOrderListener) // 查询已经购买但是没有消耗的道具监听器
                .setOnPurchaseFinishedListener(mOnPurchaseFinishedListener) // 购买道具监听器
                .setOnConsumeFinishedListener(mOnConsumeFinishedListener) // 商品消耗监听器
                .setOnQueryHistoryQurchaseListener(mOnQueryHistoryPurchaseListener)
                .build(AppActivity.getApp());
    }

    /**
     * 支付
     *
     * @param productId 商品sku
     */
    public static void pay(String productId) {
        Log.d(TAG, "pay: " + productId);
        // This is stored before purchaseInApp so that the asynchronous cancel and failure
        // callbacks can report which product was requested.
        currentPurchaseSKU = productId;
        googleBillingUtil.purchaseInApp(AppActivity.getApp(), productId);
    }

    /**
     * 订阅商品
     *
     * @param productId 商品sku
     */
    public static void subPay(String productId) {
        // Subscriptions are set to null in initGooglePay, and this path changes no shared state
        // here.
        googleBillingUtil.purchaseSubs(AppActivity.getApp(), productId);

    }


    /**
     * 获取谷歌支付初始化状态
     *
     * @return boolean
     */
    private static boolean googlePayInitStatus() {
        // This reflects only a successful setup. A failed or erroring setup leaves it false.
        return initGoogleSuccess;
    }

    /**
     * 设置初始化状态监听器
     */
    private static GoogleBillingUtil.OnStartSetupFinishedListener mOnStartSetupFinishedListener = new GoogleBillingUtil.OnStartSetupFinishedListener() {
        @Override
        public void onSetupSuccess() {
            initGoogleSuccess = true;
            Log.d(TAG, "onSetupSuccess: ");
            Log.d(TAG, "初始化成功: ");
        }

        @Override
        public void onSetupFail(int responseCode) {
            // Setup failure and setup error only log. The game gets no callback and
            // initGoogleSuccess stays false.
            Log.d(TAG, "onSetupFail: " + responseCode);
            Log.d(TAG, "初始化失败: " + responseCode);
        }

        @Override
        public void onSetupError() {
            Log.d(TAG, "onSetupError: ");
            Log.d(TAG, "初始化错误: ");
        }
    };

    /**
     * 设置商品购买监听器
     */
    private static GoogleBillingUtil.OnPurchaseFinishedListener mOnPurchaseFinishedListener = new GoogleBillingUtil.OnPurchaseFinishedListener() {
        @Override
        public void onPurchaseCompleted(int responseCode, Purchase purchase) {
            Log.d(TAG, "内购成功时回调");

            final String purchaseSkuId = purchase.getSku();//成功回调skuId
            final String className = "JTcallBack"; //所属类名
            final String paymentCallBackMethod = "paymentCallBack"; //所属方法名
            final String paymentStatus = "10"; //10表示支付成功
            //向游戏内部发送支付状态和购买商品的skuId
            final String callBackRoute = className + "." + paymentCallBackMethod + "(" + paymentStatus + ",'" + purchaseSkuId + "');";
            Log.d(TAG, "onPurchaseCompleted: " + callBackRoute);
            // Cocos2dxJavascriptJavaBridge.evalString has to run on the GL thread, so each billing
            // callback queues its script there instead of calling it directly.
            AppActivity.getApp().runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxJavascriptJavaBridge.evalString(callBackRoute);
                }
            });

            //去广告商品不消耗，其余商品消耗
            if (!purchaseSkuId.equals(SKU_REMOVE_ADS))
                googleBillingUtil.consumeAsync(purchase.getPurchaseToken());
        }

        @Override
        public void onPurchasePending(int responseCode, Purchase purchase) {
            // A pending purchase only logs. The game is not notified and nothing is consumed until
            // a later completed callback.
            Log.d(TAG, "内购未完成，需等到用户完成付费等操作时回调");
            Log.d(TAG, "onPurchasePending: ");
        }

        @Override
        public void onPurchaseCanceled() {
            Log.d(TAG, "用户放弃购买时回调");

            final String className = "JTcallBack"; //所属类名
            final String paymentCallBackMethod = "paymentCallBack"; //所属方法名
            final String paymentStatus = "-99"; //-99表示用户取消支付
            //向游戏内部发送支付状态和购买商品的skuId
            final String callBackRoute = className + "." + paymentCallBackMethod + "(" + paymentStatus + ",'" + currentPurchaseSKU + "');";
            Log.d(TAG, "onPurchaseCanceled: " + callBackRoute);
            AppActivity.getApp().runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxJavascriptJavaBridge.evalString(callBackRoute);
                }
            });
        }

        @Override
        public void onPurchaseFailed(int responseCode) {
            Log.d(TAG, " 购买时发生错误时回调（如responseCode=7 发生重复购买等）:" + responseCode);
            //7：商品已拥有
            if (responseCode == 7) {
                Purchase purchase = hasBuyInApp(currentPurchaseSKU);
                if (purchase != null) {
                    final String purchaseSkuId = purchase.getSku();
                    final String purchaseCallBackMethod = "paymentCallBack1"; //所属方法名
                    final String className = "JTcallBack"; //所属类名
                    final String paymentStatus = "-1000"; //-1000表示补发已购买的商品
                    //重复购买时向游戏内部发送已拥有商品的skuId
                    final String callBackRoute = className + "." + purchaseCallBackMethod + "(" + paymentStatus + ",'" + purchaseSkuId + "');";
                    AppActivity.getApp().runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            Cocos2dxJavascriptJavaBridge.evalString(callBackRoute);
                        }
                    });
                    //去广告商品不消耗，其余商品消耗
                    if (!purchaseSkuId.equals(SKU_REMOVE_ADS))
                        googleBillingUtil.consumeAsync(purchase.getPurchaseToken());
                }
            }

            // Every failure code reaches this point, including 7. An already-owned item therefore
            // produces two queued scripts: paymentCallBack1(-1000, ...) first, then
            // paymentCallBack(-100, ...).
            final String purchaseCallBackMethod = "paymentCallBack"; //所属方法名
            final String className = "JTcallBack"; //所属类名
            final String paymentStatus = "-100"; //-100表示支付错误
            //向游戏内部发送支付状态和购买商品的skuId
            final String callBackRoute = className + "." + purchaseCallBackMethod + "(" + paymentStatus + ",'" + currentPurchaseSKU + "');";
            AppActivity.getApp().runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxJavascriptJavaBridge.evalString(callBackRoute);
                }
            });
        }

        @Override
        public void onPurchaseError(String errorMessage) {
            Log.d(TAG, "购买时发生异常时回调：" + errorMessage);

            final String purchaseCallBackMethod = "paymentCallBack"; //所属方法名
            final String className = "JTcallBack"; //所属类名
            final String paymentStatus = "-100"; //-100表示支付错误
            //向游戏内部发送支付状态和购买商品的skuId
            final String callBackRoute = className + "." + purchaseCallBackMethod + "(" + paymentStatus + ",'" + currentPurchaseSKU + "');";
            Log.d(TAG, "onPurchaseError: " + callBackRoute);
            AppActivity.getApp().runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxJavascriptJavaBridge.evalString(callBackRoute);
                }
            });
        }
    };

    /**
     * 查询商品和订阅详情信息结果监听器
     */
    private static GoogleBillingUtil.OnQueryFinishedListener mOnQueryFinishedListener = new GoogleBillingUtil.OnQueryFinishedListener() {
        @Override
        public void onQuerySuccess(String itemType, List<SkuDetails> details) {
            Log.d(TAG, "onQuerySuccess: 查询商品和订阅详情信息结果监听器");
            // A null or empty list only logs and returns.
            if (details == null || details.size() == 0) {
                log("list is null or list size is 0");
                return;
            }
            // Product details are only logged here. Nothing is passed to the game.
            for (SkuDetails skuDetails : details) {
                log("[onQuerySuccess] 查询商品详情成功: " + skuDetails.getTitle() + " - " + skuDetails.getSku() + " - " + skuDetails.getPrice());
            }
        }

        @Override
        public void onQueryFail(int responseCode, String errorMessage, List<SkuDetails> details) {
            Log.d(TAG, "onQueryFail: 查询商品和订阅详情信息结果监听器");

        }

        @Override
        public void onQueryError() {
            Log.d(TAG, "onQueryError: 查询商品和订阅详情信息结果监听器");

        }
    };

    /**
     * 查询已经购买但是没有消耗的道具监听器
     */
    private static GoogleBillingUtil.OnQueryUnConsumeOrderListener mOnQueryUnConsumeOrderListener = new GoogleBillingUtil.OnQueryUnConsumeOrderListener() {

        @Override
        public void onQueryUnConsumeSuccess(int times, final List<GooglePurchase> purchaseList) {
            Log.d(TAG, "onQueryUnConsumeSuccess: 查询已经购买但是没有消耗的道具");
            String skuString = "";
            if (!purchaseList.isEmpty()) {
                for (int i = 0; i < purchaseList.size(); i++) {
                    String purchaseSkuId = purchaseList.get(i).getSku();
                    // The first id is stored bare and later ones are prefixed with a comma.
                    // Purchases A then B give "A,B", which the game must split.
                    if (i == 0)
                        skuString = purchaseSkuId;
                    else
                        skuString = skuString + "," + purchaseSkuId;
                    //去广告商品不消耗，其余商品消耗
                    if (!purchaseSkuId.equals(SKU_REMOVE_ADS))
                        googleBillingUtil.consumeAsync(purchaseList.get(i).getPurchaseToken());
                }
            }

            final String purchaseCallBackMethod = "paymentCallBack1"; //所属方法名
            final String className = "JTcallBack"; //所属类名
            final String paymentStatus = "-1000"; //-1000表示补发未消耗的商品
            //向游戏内部发送未消耗商品的skuId列表
            final String callBackRoute = className + "." + purchaseCallBackMethod + "(" + paymentStatus + ",'" + skuString + "');";
            AppActivity.getApp().runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxJavascriptJavaBridge.evalString(callBackRoute);
                }
            });
        }

        @Override
        public void onQueryUnConsumeFail(int responseCode, String errorMessage) {
            Log.d(TAG, "onQueryUnConsumeFail: 查询已经购买但是没有消耗的道具");

            // On query failure the game gets fixed status and id literals that never come from the
            // query, so it can tell this apart from a -1000 result.
            AppActivity.getApp().runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxJavascriptJavaBridge.evalString("JTcallBack.paymentCallBack1(999,'111');");
                }
            });

        }
    };

    /**
     * 设置商品消耗监听器
     */
    private static GoogleBillingUtil.OnConsumeFinishedListener mOnConsumeFinishedListener = new GoogleBillingUtil.OnConsumeFinishedListener() {
        // Consumption results are only logged, and the game is never told whether a consume
        // succeeded.
        @Override
        public void onConsumeSuccess(String skuId) {
            Log.d(TAG, "onConsumeSuccess: 设置商品消耗监听器");
        }

        @Override
        public void onConsumeFail(int responseCode, String message) {
            Log.d(TAG, "onConsumeFail: 设置商品消耗监听器");
        }

        @Override
        public void onRepeatConsume(String skuId) {
            Log.d(TAG, "onRepeatConsume: 设置商品消耗监听器");
        }
    };

    /**
     * 查询当前Google账户在本App中对每个产品ID的最新'购买'与'订阅'的监听器
     */
    private static GoogleBillingUtil.OnQueryHistoryQurchaseListener mOnQueryHistoryPurchaseListener = new GoogleBillingUtil.OnQueryHistoryQurchaseListener() {
        // The purchase history response is only logged. Nothing is consumed or forwarded.
        @Override
        public void onPurchaseHistoryResponse(String type, int responseCode, List<Purchase> purchaseList) {
            Log.d(TAG, "onPurchaseHistoryResponse: 查询当前Google账户在本App中对每个产品ID的最新'购买'与'订阅'的监听器");
        }
    };

    /**
     * This only logs and starts no query.
     */
    private static void queryUnConsumeOrders() {
        Log.d(TAG, "queryUnConsumeOrders: check has buy");

    }

    /**
     * Writes at info level under its own tag, which differs from TAG. The query-details listener
     * uses it.
     */
    public static void log(final String log) {
        Log.i("YiFans_PurchaseActivity", log);
    }


    /**
     * Asks the helper for the currently owned in-app purchases and returns the first one whose sku
     * equals skuId. It returns null for a null or empty list, or when nothing matches. skuId must
     * not be null because equals is called on it.
     */
    private static Purchase hasBuyInApp(String skuId) {
        List<Purchase> list = googleBillingUtil.queryPurchasesInApp();
        if (list != null && list.size() > 0) {
            for (Purchase purchase : list) {
                if (skuId.equals(purchase.getSku())) {
                    return purchase;
                }

            }
        }
        return null;
    }

    /**
     * Works like hasBuyInApp but searches the owned subscriptions from queryPurchasesSubs.
     */
    private static Purchase hasBuySub(String skuId) {
        List<Purchase> list = googleBillingUtil.queryPurchasesSubs();
        if (list != null && list.size() > 0) {
            for (Purchase purchase : list) {
                if (skuId.equals(purchase.getSku())) {
                    return purchase;
                }
            }
        }
        return null;
    }


    /**
     * Returns true while the remove-ads purchase is owned. That lasts because every consume path
     * skips SKU_REMOVE_ADS.
     */
    private static boolean getIsBuyCloseAd() {
        if (hasBuyInApp(SKU_REMOVE_ADS) != null)
            return true;
        return false;
    }

}
