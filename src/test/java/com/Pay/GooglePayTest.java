/*
 * Robolectric tests that drive GooglePay's static entry points the way the game script reaches
 * them through JNI. Each test checks the scripts sent back to the game, which it reads from the
 * log that the bridge stub writes. Every test starts from a store that is unpaid and owns nothing,
 * and from a freshly created AppActivity whose onCreate runs the payment setup. setPaid flips the
 * store stub's private paid flag by reflection, and private GooglePay methods are invoked by name.
 * The store stub is one static instance for the whole JVM, so purchases owned at the end of one
 * test are still owned in the next and must be consumed first.
 */
package com.Pay;

import static com.Pay.GooglePay.SKU_DIAMOND1;
import static com.Pay.GooglePay.SKU_REMOVE_ADS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.Purchase;
import com.yifants.sdk.purchase.GoogleBillingUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * 游戏脚本经 JNI 调用 GooglePay 的各项工作，读取交给游戏的脚本
 */
@RunWith(RobolectricTestRunner.class)
public class GooglePayTest {

    @Before
    public void start() throws Exception {
        // paid is static in the stub, so a previous test may have left it true.
        setPaid(false);
        //商店在整个 JVM 中存活：先消耗上一个测试留下的购买
        GoogleBillingUtil store = GoogleBillingUtil.getInstance();
        // queryPurchasesInApp returns a new list, so consuming, which removes entries from the
        // stub's owned map, does not disturb this loop.
        for (Purchase purchase : store.queryPurchasesInApp())
            store.consumeAsync(purchase.getPurchaseToken());
        // Runs onCreate and therefore initGooglePay against the now empty store.
        startApp();
    }

    @Test
    public void startLogsSkuDetailsAndSendsNoUnconsumedItems() {
        // With nothing owned at start, the resend callback is expected with an empty sku. In
        // nextStartResendsRemoveAdsAndKeepsIt, the owned remove-ads sku fills it instead.
        assertTrue(scripts().contains("JTcallBack.paymentCallBack1(-1000,'');"));
        int details = 0;
        // The stub's build reports one SkuDetails per configured in-app sku, so one success log
        // per sku is expected under this tag.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("YiFans_PurchaseActivity"))
            if (item.msg.contains("查询商品详情成功"))
                details++;
        assertEquals(GooglePay.inAppSKUS.length, details);
    }

    @Test
    public void billingIsReadyAfterStart() throws Exception {
        // The stub's build always reports setup success, so the status read here should be true.
        assertEquals(true, call("googlePayInitStatus"));
    }

    @Test
    public void payNotPaidSendsCancel() {
        // paid is false, so the stub calls onPurchaseCanceled, which is expected to reach the game
        // as -99 with the sku.
        GooglePay.pay(SKU_DIAMOND1);
        assertEquals("JTcallBack.paymentCallBack(-99,'" + SKU_DIAMOND1 + "');", lastScript());
    }

    @Test
    public void payPaidSendsSuccessAndConsumesAllButRemoveAds() throws Exception {
        setPaid(true);
        GooglePay.pay(SKU_DIAMOND1);
        assertEquals("JTcallBack.paymentCallBack(10,'" + SKU_DIAMOND1 + "');", lastScript());
        GooglePay.pay(SKU_REMOVE_ADS);
        assertEquals("JTcallBack.paymentCallBack(10,'" + SKU_REMOVE_ADS + "');", lastScript());
        // Both purchases are expected to report 10, but only remove-ads should still be owned
        // afterwards. The diamond must have been consumed and remove-ads kept.
        List<Purchase> owned = GoogleBillingUtil.getInstance().queryPurchasesInApp();
        assertEquals(1, owned.size());
        assertEquals(SKU_REMOVE_ADS, owned.get(0).getSku());
    }

    @Test
    public void payOwnedRemoveAdsResendsItAndFails() throws Exception {
        setPaid(true);
        GooglePay.pay(SKU_REMOVE_ADS);
        // The second purchase of an owned sku makes the stub fail with 7.
        GooglePay.pay(SKU_REMOVE_ADS);
        List<String> scripts = scripts();
        // Expected order: first a callback1 -1000 resend of the owned sku, then -100 for the
        // failed purchase.
        assertEquals("JTcallBack.paymentCallBack1(-1000,'" + SKU_REMOVE_ADS + "');", scripts.get(scripts.size() - 2));
        assertEquals("JTcallBack.paymentCallBack(-100,'" + SKU_REMOVE_ADS + "');", lastScript());
    }

    @Test
    public void payUnsoldSkuFails() {
        // This sku is not in the in-app list, so the stub fails with 4, which is expected to reach
        // the game as -100.
        GooglePay.pay("gp.cpt.nothing");
        assertEquals("JTcallBack.paymentCallBack(-100,'gp.cpt.nothing');", lastScript());
    }

    @Test
    public void subPayFailsForUnsoldSubscription() {
        // Only the -100 code is asserted, not the sku echoed in the script.
        GooglePay.subPay("gp.cpt.vip");
        assertTrue(lastScript().startsWith("JTcallBack.paymentCallBack(-100,'"));
    }

    @Test
    public void isBuyCloseAdOnlyWhileRemoveAdsIsOwned() throws Exception {
        // The store is empty here, so remove-ads is not yet owned.
        assertEquals(false, call("getIsBuyCloseAd"));
        setPaid(true);
        GooglePay.pay(SKU_REMOVE_ADS);
        assertEquals(true, call("getIsBuyCloseAd"));
    }

    @Test
    public void nextStartResendsRemoveAdsAndKeepsIt() throws Exception {
        setPaid(true);
        GooglePay.pay(SKU_REMOVE_ADS);
        // A second onCreate builds the store again, and its unconsumed-order query finds
        // remove-ads still owned.
        startApp();
        assertEquals("JTcallBack.paymentCallBack1(-1000,'" + SKU_REMOVE_ADS + "');", lastScript());
        assertEquals(true, call("getIsBuyCloseAd"));
    }

    private static void startApp() {
        // setup() drives create, start and resume, so each call runs onCreate and the payment
        // setup again.
        Robolectric.buildActivity(AppActivity.class).setup();
    }

    private static void setPaid(boolean paid) throws Exception {
        // The field is static, so it is set with a null target, and the name must match the stub's
        // private field.
        Field field = GoogleBillingUtil.class.getDeclaredField("paid");
        field.setAccessible(true);
        field.set(null, paid);
    }

    //像 JNI 一样调用私有方法
    private static Object call(String name) throws Exception {
        // Only methods with no parameters are found this way.
        Method method = GooglePay.class.getDeclaredMethod(name);
        method.setAccessible(true);
        return method.invoke(null);
    }

    private static List<String> scripts() {
        List<String> scripts = new ArrayList<>();
        // The bridge stub logs every evalString call under this tag, so this list holds the
        // scripts in the order they were sent.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos2dxJavascriptJavaBridge"))
            scripts.add(item.msg);
        return scripts;
    }

    private static String lastScript() {
        List<String> scripts = scripts();
        // Throws if no script has been sent yet, because get(-1) on an empty list fails.
        return scripts.get(scripts.size() - 1);
    }
}
