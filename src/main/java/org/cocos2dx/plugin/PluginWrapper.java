/*
 * Keeps the game Activity and a main-looper Handler in static fields so plugins can post work to
 * the main thread and check or request runtime permissions. init must run first, because before it
 * runOnMainThread and lacksPermissions dereference null fields.
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

//游戏的 Activity 启动时交给插件，插件经它回到主线程和申请权限
public class PluginWrapper {
    /**
     * Passed with every permission request; the player's answer comes back to the Activity's
     * onRequestPermissionsResult under this code.
     */
    private final static int REQUEST_PERMISSIONS_CODE = 0;

    /**
     * Must be an Activity whenever startRequestPermissionsActivity is used, because that method
     * casts it.
     */
    protected static Context sContext = null;
    protected static Handler sMainThreadHandler = null;

    public static void init(Context context) {
        sContext = context;
        sMainThreadHandler = new Handler(Looper.getMainLooper());
    }

    public static void runOnMainThread(Runnable r) {
        // post only queues r; it runs when the main looper next handles messages, which in the
        // tests means at idle().
        sMainThreadHandler.post(r);
    }

    //任一权限未授予时返回 true
    public static boolean lacksPermissions(String[] permissions) {
        // An empty array gives false.
        for (String permission : permissions) {
            if (sContext.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    //向玩家申请权限
    public static void startRequestPermissionsActivity(String[] permissions) {
        ((Activity) sContext).requestPermissions(permissions, REQUEST_PERMISSIONS_CODE);
    }
}
