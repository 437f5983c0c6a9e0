/*
 * Runs as a Robolectric test so the activity and its payment setup can start without a device. All
 * log output, including the scripts sent to the game, goes to stdout next to each call's result.
 */
package org.cocos2dx.javascript;

import com.Pay.GooglePay;

import java.lang.reflect.Method;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * 启动命令：代替引擎。像 Android 一样启动 AppActivity，再像 jsb.reflection 一样按名字调用
 * GooglePay 的静态方法（-Dcalls="方法名[:参数] ..."），打印返回值和交给游戏的脚本。
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        Robolectric.buildActivity(AppActivity.class).setup();
        // Calls are separated by whitespace; an unset property yields one empty entry, which is
        // skipped.
        for (String call : System.getProperty("calls", "").trim().split("\\s+")) {
            if (call.isEmpty())
                continue;
            // A limit of 2 keeps later colons in the argument, so pay:a:b calls pay with "a:b".
            String[] parts = call.split(":", 2);
            Object[] args = Arrays.copyOfRange(parts, 1, parts.length);
            Class<?>[] types = new Class<?>[args.length];
            Arrays.fill(types, String.class);
            // Needs exactly that many String parameters; a wrong name or parameter count throws
            // NoSuchMethodException and fails the run.
            Method method = GooglePay.class.getDeclaredMethod(parts[0], types);
            method.setAccessible(true);
            System.out.println(call + " -> " + method.invoke(null, args));
        }
    }
}
