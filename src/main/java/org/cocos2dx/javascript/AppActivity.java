/*
 * Game activity that, after the base activity is created, keeps itself as the instance getApp
 * returns and starts Google payment setup.
 */
package org.cocos2dx.javascript;

import android.os.Bundle;

import com.Pay.GooglePay;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * 游戏的 Activity：启动时初始化谷歌支付
 */
public class AppActivity extends Cocos2dxActivity {
    /**
     * Null until the first onCreate, and replaced on each later one.
     */
    private static AppActivity app;

    public static AppActivity getApp() {
        return app;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = this;
        GooglePay.initGooglePay();
    }
}
