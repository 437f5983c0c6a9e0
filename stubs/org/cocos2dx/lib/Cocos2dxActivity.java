/*
 * 替身：Cocos2d-x 引擎的 Activity（引擎不在此项目中）。
 * 这里没有 GL 线程，runOnGLThread 把任务交给主线程执行。
 */
package org.cocos2dx.lib;

import android.app.Activity;

/**
 * Unlike the engine's activity, creates no GL view.
 */
public class Cocos2dxActivity extends Activity {

    public void runOnGLThread(Runnable runnable) {
        runOnUiThread(runnable);
    }
}
