package org.cocos2dx.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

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
    protected final List<String> userResults = new ArrayList<>();
    protected final List<String> payResults = new ArrayList<>();

    @Before
    public void setUpHost() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        PluginWrapper.init(activity);
        UserWrapper.setListener((name, code, msg) -> userResults.add(name + " " + code + " " + msg));
        IAPWrapper.setListener((name, code, msg) -> payResults.add(name + " " + code + " " + msg));
    }

    //执行主线程上排队的任务
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
