/*
 * 替身：Cocos2d-x 引擎的 JavaScript 桥（引擎不在此项目中）。
 * evalString 不执行脚本，只用自己的 TAG 记下交给游戏的脚本，运行和测试在那里读取。
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {
    private static final String TAG = "Cocos2dxJavascriptJavaBridge";

    public static void evalString(String value) {
        Log.d(TAG, value);
    }
}
