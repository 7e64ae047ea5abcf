/*
 * Exercises the AppVersion plugin on a Robolectric Activity: package version, the salted UDID and
 * the order of its sources, MAC address, network check, links, clipboard, uptime formatting, the
 * 48-hour permission prompt and per-plugin debug logging. The tests treat a call to isGainMac as
 * the player's consent, and grant permissions by giving all of AppVersion.PERMISSIONS to the
 * shadow application. Most UDID and MAC answers depend on both. Notices meant for the user plugin
 * are read from userResults in PluginTestBase.
 */
package org.cocos2dx.plugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

public class AppVersionTest extends PluginTestBase {
    //"droid-"/"dksudid-" 之后的部分：md5(标识 + md5("survive-udid"))
    private static final String ZEROS_HASH = "bec5680f72134d2fb9854e8c859e8356";
    /**
     * Milliseconds in one hour; 49 * HOURS puts a saved time one hour beyond the 48-hour interval.
     */
    private static final long HOURS = 3600000L;

    private AppVersion plugin;

    @Before
    public void setUp() {
        // DKS_UDID is static and keeps its value across tests, so it is reset before every plugin
        // is built.
        AppVersion.DKS_UDID = AppVersion.ANDOIRD_DEVICE_ID;
        plugin = new AppVersion(activity);
        // Runs any main-thread work queued while the plugin was built, so it cannot fire in the
        // middle of a test.
        idle();
    }

    private void grantPermissions() {
        shadowOf(activity.getApplication()).grantPermissions(AppVersion.PERMISSIONS);
    }

    private void setWifiMac(String mac) {
        WifiManager wifi = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // A WifiInfo carrying mac becomes the shadow WifiManager's connection info, the source the
        // MAC cases vary.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setMacAddress(mac);
        shadowOf(wifi).setConnectionInfo(info);
    }

    @Test
    public void versionComesFromPackageInfo() throws Exception {
        // Edits the installed PackageInfo and reinstalls it in the shadow PackageManager; the
        // plugin answers with strings, so versionCode 42 comes back as "42".
        PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
        info.versionCode = 42;
        info.versionName = "4.2.0";
        shadowOf(activity.getPackageManager()).installPackage(info);
        assertEquals("42", plugin.getVersionCode());
        assertEquals("4.2.0", plugin.getVersionName());
    }

    @Test
    public void udidWithoutConsentOrWithImeiCancelledIsSaltedZeros() {
        assertEquals("droid-" + ZEROS_HASH, plugin.getUDID());
        grantPermissions();
        // Even with consent and permissions, setIsCancelImei brings back the same fallback UDID.
        plugin.isGainMac();
        plugin.setIsCancelImei();
        assertEquals("droid-" + ZEROS_HASH, plugin.getUDID());
    }

    @Test
    public void udidWithPermissionsUsesImeiThenMacThenAndroidIdThenGivenId() {
        grantPermissions();
        // Removes one source at a time to show precedence: IMEI, then Wi-Fi MAC, then android_id,
        // then the ID given to setDksUDID. The prefix switches from droid- to dksudid- once
        // neither IMEI nor MAC is usable.
        plugin.isGainMac();
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setDeviceId("864000000000001");
        assertEquals("droid-da867f9972565f9379719045d99d946e", plugin.getUDID());

        shadowOf(tm).setDeviceId(null);
        setWifiMac("a4:50:46:00:00:01");
        assertEquals("droid-d928981dd6296c7e62054a6977fa7bb1", plugin.getUDID());

        // 02:00:00:00:00:00 is the placeholder Android reports when the real MAC is withheld; here
        // it leaves no usable MAC for the UDID.
        setWifiMac("02:00:00:00:00:00");
        plugin.setDksUDID("given-udid");
        assertEquals("dksudid-60501d3c2e12de27edb8af5b268d61ef", plugin.getUDID());

        // Writing android_id changes the dksudid hash although the given ID is still set, so
        // android_id wins over it.
        Settings.System.putString(activity.getContentResolver(), "android_id", "9774d56d682e549c");
        assertEquals("dksudid-8985f8d0867009a371efca88978ca580", plugin.getUDID());
    }

    @Test
    public void macAddressNeedsConsentAndPermissions() throws Exception {
        // Null without consent, still null with consent but no permissions; with both it is the
        // Wi-Fi address with colons dropped and case kept, so a4:50:46:00:00:01 gives
        // a45046000001.
        assertNull(plugin.getMacAddress());
        plugin.isGainMac();
        assertNull(plugin.getMacAddress());
        grantPermissions();
        setWifiMac("a4:50:46:00:00:01");
        assertEquals("a45046000001", plugin.getMacAddress());

        //Wi-Fi 给出 02:00:00:00:00:00 时读 Linux 网卡文件（这里没有 wlan0，读 eth0）
        setWifiMac("02:00:00:00:00:00");
        // The expectation comes from the machine running the test: the file is trimmed,
        // upper-cased and stripped of colons (aa:bb gives AABB), or null when there is no eth0
        // file.
        File eth0 = new File("/sys/class/net/eth0/address");
        String expected = eth0.exists()
                ? new String(Files.readAllBytes(eth0.toPath())).trim().toUpperCase().replace(":", "") : null;
        assertEquals(expected, plugin.getMacAddress());
    }

    @Test
    public void networkIsAssumedWithoutConsentElseAskedOfConnectivity() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without consent the answer is "true" even with no active network; after isGainMac the
        // null network gives "false", and a connected Wi-Fi NetworkInfo gives "true".
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("true", plugin.isNetworkAvailable());
        plugin.isGainMac();
        assertEquals("false", plugin.isNetworkAvailable());
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("true", plugin.isNetworkAvailable());
    }

    @Test
    public void mailOpensChooserFacebookNothingOthersAView() {
        plugin.getShowEmail("mailto:help@example.com");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:help@example.com", mail.getDataString());

        plugin.getShowEmail("fb://page/1");
        assertNull(shadowOf(activity).getNextStartedActivity());

        plugin.getShowEmail("https://example.com/help");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/help", view.getDataString());

        plugin.openDksUrl("https://example.com/news");
        view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/news", view.getDataString());
    }

    @Test
    public void pasteGivesBackCopiedTextAndNothingFromEmptyClipboard() {
        ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).clearPrimaryClip();
        // The clipboard is cleared first so an empty clipboard pastes as ""; copyDksString returns
        // its argument, and a later paste returns that same text.
        assertEquals("", plugin.pasteDksString(""));
        assertEquals("兑换码 A1B2", plugin.copyDksString("兑换码 A1B2"));
        assertEquals("兑换码 A1B2", plugin.pasteDksString(""));
    }

    @Test
    public void uptimeIsFormattedAsDate() {
        TimeZone zone = TimeZone.getDefault();
        // TimeZone.setDefault is JVM-wide, so the old zone is restored in finally.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        try {
            // 3661 s is 1 h 1 min 1 s. It reads as 01:01:01 on the epoch date even with the
            // default zone at UTC+8, so the formatting does not add that offset.
            shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(3661));
            assertEquals("1970-01-01 01:01:01", plugin.elapsedRealtimeDks(""));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void permissionFlowAsksEvery48HoursAndNotifiesUserPlugin() throws Exception {
        // Builds a UserXiaomi and calls setUserClass so the notices have a user plugin to arrive
        // under.
        new UserXiaomi(activity).setUserClass();
        plugin.isGainMac();
        // The claim state moves from "0" to "1" on the first getUDID after consent, when the two
        // code-2 notices go out.
        assertEquals("0", plugin.getClaimState());

        //第一次：发出 curTime 和 openPowerShow 两个通知，改用 android_id（这里没有，用 DKS_UDID）
        assertEquals("dksudid-" + ZEROS_HASH, plugin.getUDID());
        assertEquals("1", plugin.getClaimState());
        assertEquals(2, userResults.size());
        // curTime holds the current time, so only the text before it is checked.
        assertTrue(userResults.get(0).startsWith("org.cocos2dx.plugin.UserXiaomi 2 {\"isPower\":1,\"curTime\":"));
        assertEquals("org.cocos2dx.plugin.UserXiaomi 2 {\"isPower\":1,\"openPowerShow\":1}", userResults.get(1));

        //48 小时内不再申请
        assertEquals("droid-" + ZEROS_HASH, plugin.getUDID());
        // A saved time of "0" gives power state "0" and sends no notice.
        plugin.setPowerData("0");
        assertEquals("0", plugin.getPowerState());
        assertEquals(2, userResults.size());

        // While permissions are still missing, a time 49 hours old gives state "1" and sends one
        // more notice.
        plugin.setPowerData(String.valueOf(System.currentTimeMillis() - 49 * HOURS));
        assertEquals("1", plugin.getPowerState());
        assertEquals(3, userResults.size());

        // gainPower asks the Activity for exactly AppVersion.PERMISSIONS.
        plugin.gainPower();
        assertArrayEquals(AppVersion.PERMISSIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // Once the permissions are granted, the same 49-hour-old time gives "0".
        grantPermissions();
        plugin.setPowerData(String.valueOf(System.currentTimeMillis() - 49 * HOURS));
        assertEquals("0", plugin.getPowerState());
    }

    @Test
    public void debugModeSwitchesEachPluginsDebugLog() {
        // LogD is static, and switching debug mode on a fresh instance changes it, so the switch
        // applies to the whole class.
        plugin.setDebugMode(false);
        new UserXiaomi(activity).setDebugMode(false);
        new IAPXiaomi(activity).setDebugMode(false);
        // Cleared after switching off, so the emptiness check sees only the three LogD calls.
        ShadowLog.clear();
        AppVersion.LogD("off");
        UserXiaomi.LogD("off");
        IAPXiaomi.LogD("off");
        assertTrue(ShadowLog.getLogs().isEmpty());

        plugin.setDebugMode(true);
        new UserXiaomi(activity).setDebugMode(true);
        new IAPXiaomi(activity).setDebugMode(true);
        AppVersion.LogD("on");
        UserXiaomi.LogD("on");
        IAPXiaomi.LogD("on");
        // Only messages equal to "on" are kept, so other log lines, such as those from the
        // constructors, don't affect the check.
        assertEquals(Arrays.asList("on", "on", "on"),
                ShadowLog.getLogs().stream().filter(l -> l.msg.equals("on")).map(l -> l.msg).toList());
    }
}
