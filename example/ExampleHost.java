/*
 * Builds a Robolectric Activity and hands it to PluginWrapper, then creates the three plugins by
 * class name through their Context constructors and calls their methods only by name through
 * reflection, the way the engine does. Results come back through the static listeners on
 * UserWrapper and IAPWrapper, which print them. Order matters: PluginWrapper.init must run before
 * any plugin call that posts to the main thread, because runOnMainThread uses the Handler that
 * init creates. The SDK double's login answer must also be set before login is called.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;

import java.lang.reflect.Method;
import java.util.Hashtable;

import org.cocos2dx.plugin.IAPWrapper;
import org.cocos2dx.plugin.PluginWrapper;
import org.cocos2dx.plugin.UserWrapper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/* 示例宿主：像引擎一样按类名加载三个插件，按方法名调用，打印答复和回调结果 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

    /**
     * Needs a public constructor taking exactly one Context; getConstructor throws
     * NoSuchMethodException for any other shape.
     */
    private static Object load(String className, Context context) throws Exception {
        return Class.forName(className).getConstructor(Context.class).newInstance(context);
    }

    /**
     * Matches on name and argument count only and takes the first public method found, so
     * same-arity overloads are not told apart and argument types are never checked; no match
     * throws NoSuchMethodException.
     */
    private static Object call(Object plugin, String methodName, Object... args) throws Exception {
        for (Method method : plugin.getClass().getMethods()) {
            if (method.getName().equals(methodName) && method.getParameterCount() == args.length) {
                return method.invoke(plugin, args);
            }
        }
        throw new NoSuchMethodException(methodName);
    }

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PluginWrapper.init(activity);
        Object analytics = load("org.cocos2dx.plugin.AppVersion", activity);
        Object user = load("org.cocos2dx.plugin.UserXiaomi", activity);
        Object iap = load("org.cocos2dx.plugin.IAPXiaomi", activity);
        UserWrapper.setListener((name, code, msg) -> System.out.println("user result: " + name + " " + code + " " + msg));
        IAPWrapper.setListener((name, code, msg) -> System.out.println("pay result: " + name + " " + code + " " + msg));
        call(user, "setUserClass");

        System.out.println("getUDID: " + call(analytics, "getUDID"));

        //替身 SDK 的账号，由宿主给出
        MiCommplatform.getInstance().setLoginResult(0, new MiAccountInfo("example-uid", "example-session"));
        call(user, "login");

        Hashtable<String, String> cpInfo = new Hashtable<>();
        cpInfo.put("requestId", "example-order-1");
        cpInfo.put("productCode", "gem_60");
        cpInfo.put("Count", "1");
        cpInfo.put("cpprivate", "example");
        call(iap, "payForProduct", cpInfo);

        // Work the plugins queued on the main looper runs only when it is idled, so getUserLogin
        // is read after this to see the finished login.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("getUserLogin: " + call(user, "getUserLogin"));
    }
}
