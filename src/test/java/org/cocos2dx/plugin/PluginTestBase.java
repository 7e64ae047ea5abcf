/*
 * Sets up each test the way the engine does: a fresh Robolectric Activity handed to PluginWrapper,
 * and listeners on both wrappers that record every result as class name, code and message joined
 * by spaces. Subclasses set the SDK double's answer with answerLogin before an action, then call
 * idle so the queued main-thread work runs before the lists are read.
 */
package org.cocos2dx.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/* 像引擎一样接入插件：Activity 交给 PluginWrapper，两个 Wrapper 的结果记到列表里 */
@RunWith(RobolectricTestRunner.class)
public abstract class PluginTestBase {
    protected Activity activity;
    /**
     * The lists belong to one test instance while the wrapper listeners are static, so setUpHost
     * points the listeners at the current test's lists each time.
     */
    protected final List<String> userResults = new ArrayList<>();
    protected final List<String> payResults = new ArrayList<>();

    @Before
    public void setUpHost() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        PluginWrapper.init(activity);
        UserWrapper.setListener((name, code, msg) -> userResults.add(name + " " + code + " " + msg));
        IAPWrapper.setListener((name, code, msg) -> payResults.add(name + " " + code + " " + msg));
    }

    //替身 SDK 下一次登录的答复：0 时带账号 u1001 / s-abc
    protected static void answerLogin(int code) {
        // The SDK double is a singleton, so this answer holds until changed; any nonzero code
        // clears the account to null.
        MiCommplatform.getInstance().setLoginResult(code, code == 0 ? new MiAccountInfo("u1001", "s-abc") : null);
    }

    //执行主线程上排队的任务
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
