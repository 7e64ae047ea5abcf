/*
 * Gives the game's script layer device and app helpers: version lookups, a hashed device
 * identifier, the MAC address, network state, clipboard copy and paste, and opening links or mail.
 * All state is static, so the constructor resets the consent flags and the permission timer for
 * every caller, and stores the Activity that later calls rely on. Device identifiers are read only
 * after isGainMac() records consent and while setIsCancelImei() has not been called; otherwise
 * fixed hashed values or null come back. When consent exists but PERMISSIONS are missing, getUDID
 * and getMacAddress ask the linked user plugin to show a permission notice at most once per 48
 * hours.
 */
package org.cocos2dx.plugin;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class AppVersion implements InterfaceAnalytics {
    public final static String ANDOIRD_DEVICE_ID = "0000000000000000";
    /**
     * Fallback that randomUDID hashes when android_id cannot be read; it starts as
     * ANDOIRD_DEVICE_ID and is replaced by setDksUDID.
     */
    public static String DKS_UDID = ANDOIRD_DEVICE_ID;

    private final static String LOG_TAG = "AppVersion";

    protected static void LogE(String msg, Exception e) {
        Log.e(LOG_TAG, msg, e);
        e.printStackTrace();
    }

    /**
     * Writes only while isDebug is true, which setDebugMode changes; LogE above logs regardless.
     */
    protected static void LogD(String msg) {
        if (isDebug) {
            Log.d(LOG_TAG, msg);
        }
    }

    private static Activity mContext = null;
    private static InterfaceAnalytics mAdapter = null;
    private static ClipboardManager mClipboardManager = null;

    /**
     * Set true only by isGainMac(); while false, getUDID, getMacAddress and isNetworkAvailable
     * skip every device or network query.
     */
    public static boolean isGainMac;//获取Mac地址
    /**
     * Set together with isGainMac; combined with missing PERMISSIONS it sends getUDID and
     * getMacAddress down the permission-notice path.
     */
    public static boolean isagree;  //同意用户协议
    /**
     * Set true by the constructor; while true, the lacking-permission path may show the notice.
     */
    public static boolean isClaim;
    /**
     * Returned by getClaimState: "0" after construction, "1" once a notice has been requested.
     */
    public static String ClaimState;

    /**
     * Epoch milliseconds of the last permission prompt; 0 means none yet, which getPowerTime
     * treats as due.
     */
    private static Long powerTime;//上次申请权限的时间

    /**
     * User plugin that receives the permission JSON messages; while null, none are sent.
     */
    public static InterfaceUser userClass;
    /**
     * Once true, identifiers are never read from the device until the constructor resets it.
     */
    public static Boolean isCancelImei = false;
    private static boolean isDebug = true;

    /**
     * The context must be an Activity, since it is cast and later used to start activities. Every
     * static flag is reset here, so creating a second instance discards consent given to the first
     * and unlinks userClass. The clipboard manager is fetched on the main thread; until that runs,
     * copy and paste do nothing.
     */
    public AppVersion(Context context) {
        LogD("AppVersion init");
        mContext = (Activity) context;
        mAdapter = this;
        isGainMac = false;
        isagree = false;
        isClaim = true;
        ClaimState = "0";
        powerTime = 0L;
        userClass = null;
        isCancelImei = false;
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mClipboardManager == null) {
                        mClipboardManager = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void startSession(String appKey) {
    }

    @Override
    public void stopSession() {
    }

    @Override
    public void setSessionContinueMillis(int millis) {
    }

    @Override
    public void setCaptureUncaughtException(boolean isEnabled) {
    }

    @Override
    public void setDebugMode(boolean isDebugMode) {
        isDebug = isDebugMode;
    }

    @Override
    public void logEvent(String eventId) {
    }

    @Override
    public void logEvent(String eventId, Hashtable<String, String> paramMap) {
    }

    @Override
    public void logTimedEventBegin(String eventId) {
    }

    @Override
    public void logTimedEventEnd(String eventId) {
    }

    @Override
    public void logError(String errorId, String message) {
    }


    @Override
    public String getSDKVersion() {
        return "1.0.0";
    }

    @Override
    public String getPluginVersion() {
        return "1.0.0";
    }

    /* 获取VersionCode */
    public String getVersionCode() {
        // Returns the integer versionCode as text, or an empty string if the package lookup fails.
        try {
            PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(
                    mContext.getPackageName(), 0);
            return packageInfo.versionCode + "";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    /* 获取VersionName */
    public String getVersionName() {
        // Returns versionName, or an empty string if the package lookup fails.
        try {
            PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(
                    mContext.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    /* UDID 摘要用的盐 */
    private final static String DKS_CHANNEL = "survive-udid";

    /**
     * Hex-encodes the 16-byte MD5 digest of the string's default-charset bytes into 32 lowercase
     * characters; any exception, including a null input, yields an empty string.
     */
    public static String md5(final String inputString) {
        String md5 = "";
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(inputString.getBytes());
            byte[] messageDigest = digest.digest();
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                // Pads single-digit bytes so every byte takes two characters: 0x0A gives "a",
                // written as "0a".
                if (h.length() == 1) {
                    hexString.append("0");
                }
                hexString.append(h);
            }
            return hexString.toString();
        } catch (Exception e) {
        }
        return md5;
    }

    /**
     * Every path returns "droid-" + md5(udid + md5(DKS_CHANNEL)) except one: when consent was
     * given, the IMEI was not cancelled and udid is ANDOIRD_DEVICE_ID or 020000000000, it hashes
     * android_id instead and uses the "dksudid-" prefix.
     */
    public static String randomUDID(String udid) {
        String devUDID = null;
        if (isCancelImei) {  //取消获取imei权限
            devUDID = "droid-" + md5(udid + md5(DKS_CHANNEL));
        } else {
            if (!isGainMac) {
                devUDID = "droid-" + md5(udid + md5(DKS_CHANNEL));
            } else {
                //没有可用的设备标识时改用 android_id
                if (udid.equals(ANDOIRD_DEVICE_ID) || udid.equals("020000000000")) {
                    String android_id = "";
                    // android_id is read from Settings.System through the stored Activity; a null,
                    // empty or failed read falls back to DKS_UDID, so setDksUDID decides the hash
                    // in that case.
                    try {
                        android_id = android.provider.Settings.System.getString(
                                mContext.getContentResolver(), "android_id");
                        if (android_id == null) {
                            android_id = DKS_UDID;
                        } else if (android_id.equals("")) {
                            android_id = DKS_UDID;
                        }
                    } catch (Exception e) {
                        android_id = DKS_UDID;
                    }
                    devUDID = "dksudid-" + md5(android_id + md5(DKS_CHANNEL));
                } else {
                    devUDID = "droid-" + md5(udid + md5(DKS_CHANNEL));
                }
            }
        }

        return devUDID;
    }

    //判断网络状态
    public String isNetworkAvailable() {
        // Returns the strings "true" or "false". Without consent it answers "true" with no check;
        // otherwise it needs an active network that is both connected and in the CONNECTED state,
        // and a missing context or service gives "false".
        String isNet = "false";
        if(!isGainMac) {
            return "true";
        }
        if (mContext != null) {
            ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo netWorkInfo = cm.getActiveNetworkInfo();
                if (netWorkInfo != null && netWorkInfo.isConnected()) {
                    if (netWorkInfo.getState() == NetworkInfo.State.CONNECTED) {
                        isNet = "true";
                    }
                }
            }
        }
        return isNet;
    }


    //获取UDID
    public String getUDID() {
        // Starts from ANDOIRD_DEVICE_ID so the catch block and every early exit still return a
        // hashed value, never a raw one or null.
        String devUDID = ANDOIRD_DEVICE_ID;
        try {
            if (isCancelImei) {
                devUDID = randomUDID(ANDOIRD_DEVICE_ID);
                return devUDID;
            }
            if (!isGainMac) {
                devUDID = randomUDID(ANDOIRD_DEVICE_ID);
                return devUDID;
            }

            //已同意用户协议但缺少权限
            if (isagree && PluginWrapper.lacksPermissions(PERMISSIONS)) {
                //isClaim 为 true 时显示申请权限描述 每48小时申请一次
                if (isClaim) {
                    // If the 48-hour window has not elapsed, returns the droid- hash of the
                    // default at once; the randomUDID call below differs, because with consent
                    // given it takes the android_id branch and returns a dksudid- value.
                    if (!getPowerTime()) {
                        return "droid-" + md5(ANDOIRD_DEVICE_ID + md5(DKS_CHANNEL));
                    }
                    // When due, the notice is sent and ClaimState becomes "1"; getPowerTime has
                    // already stored the new prompt time.
                    openPowerDescShow();
                    ClaimState = "1";
                }
                devUDID = randomUDID(ANDOIRD_DEVICE_ID);
                return devUDID;
            }

            // The TelephonyManager device ID comes first; only if it is null does the Wi-Fi MAC,
            // stripped of ':' and '.', stand in.
            TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            String deviceId = null;
            if (tm != null) {
                deviceId = tm.getDeviceId();
            }
            if (deviceId == null) {
                WifiManager mWifiManager = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo info = mWifiManager.getConnectionInfo();
                String macAddress = null;
                if (info != null) {
                    macAddress = info.getMacAddress().replace(":", "").replace(".", "");
                }
                if (macAddress != null) {
                    deviceId = macAddress;
                }
            }

            if (deviceId != null) {
                devUDID = deviceId;
            }

            // Whatever raw value was found, or the default if none, goes through randomUDID, so
            // callers never receive the IMEI or MAC itself.
            devUDID = randomUDID(devUDID);
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception hashes the value collected so far, which may still be the default.
            devUDID = randomUDID(devUDID);
        }
        return devUDID;
    }


    //获取MAC地址
    public String getMacAddress() {
        // Unlike getUDID, returns the raw MAC without hashing. Returns null when consent is
        // missing, the IMEI was cancelled, permissions are lacking, or anything throws.
        String mac = null;
        try {
            if (isCancelImei) {
                return null;
            }
            if (!isGainMac) {
                return null;
            }

            //已同意用户协议但缺少权限
            if (isagree && PluginWrapper.lacksPermissions(PERMISSIONS)) {
                //isClaim 为 true 时显示申请权限描述 每48小时申请一次
                if (isClaim) {
                    // Same 48-hour notice gate as getUDID, but every branch here returns null.
                    if (!getPowerTime()) {
                        return null;
                    }
                    openPowerDescShow();
                    ClaimState = "1";
                }
                return null;
            }

            WifiManager mWifiManager = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = mWifiManager.getConnectionInfo();
            String macAddress = "";
            if (info != null) {
                macAddress = info.getMacAddress().replace(":", "");
                macAddress = macAddress.replace(".", "");
                // When the Wi-Fi service reports 020000000000, the address is read from the
                // network interface files instead, with ':' and '.' removed; that read may give
                // null.
                if (macAddress.equalsIgnoreCase("020000000000"))
                {
                    String macLinux = getMacFromLinux();
                    if (macLinux != null) {
                        macLinux = macLinux.replace(":", "");
                        macLinux = macLinux.replace(".", "");
                    }
                    macAddress = macLinux;
                }
            }

            mac = macAddress;
        } catch (Exception e) {
            e.printStackTrace();
            mac = null;
        }

        return mac;
    }


    /**
     * Runs cat on the wlan0 address and keeps the first line, trimmed. If that yields nothing, it
     * reads the eth0 address file, upper-cases it and keeps the first 17 characters, the length of
     * a six-byte colon form such as AA:BB:CC:DD:EE:FF. Returns null or empty if both reads fail.
     */
    private static String getMacFromLinux() {
        String mac = null;
        try {
            String command = "cat /sys/class/net/wlan0/address ";
            Process pp = Runtime.getRuntime().exec(command);

            InputStreamReader ir = new InputStreamReader(pp.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);
            String line = "";

            // Ends at the first non-null line; a process with no output leaves mac null.
            while (line != null) {
                line = input.readLine();
                if (line != null){
                    mac = line.trim();
                    break;
                }
            }
            input.close();
            pp.destroy();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        if (mac == null || "".equals(mac)){
            try{
                // loadFileAsString returns empty text on failure, so substring then throws and is
                // caught, leaving mac unchanged.
                mac = loadFileAsString("/sys/class/net/eth0/address").toUpperCase().substring(0, 17);
            }catch(Exception e){
                e.printStackTrace();
            }
        }

        return mac;
    }




    //打开邮件或链接
    public String getShowEmail(String mailtoUrl) {
        // Always returns an empty string. A mailto: URL opens a chooser of ACTION_SENDTO apps, an
        // fb: URL returns without launching anything, and any other URL is opened with
        // ACTION_VIEW. A missing handler or a bad URL is caught and only logged.
        try {
            LogD("getShowEmail-->" + mailtoUrl);
            Uri uri = Uri.parse(mailtoUrl);
            if (uri != null) {
                if (mailtoUrl.startsWith("mailto:")) {
                    Intent mailIntent = new Intent(Intent.ACTION_SENDTO, uri);
                    mContext.startActivity(Intent.createChooser(mailIntent, "Send email"));
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    if (mailtoUrl.startsWith("fb:")) {
                        return "";
                    }
                    intent.setData(Uri.parse(mailtoUrl));  // url为你要链接的地址
                    mContext.startActivity(intent);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    //打开链接
    public String openDksUrl(String url) {
        // Opens any URL with ACTION_VIEW and returns an empty string; launch failures are caught
        // and logged.
        try {
            LogD("openDksUrl-->" + url);
            Uri uri = Uri.parse(url);
            if (uri != null) {
                Intent mailIntent = new Intent(Intent.ACTION_VIEW, uri);
                mContext.startActivity(mailIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    //复制
    public String copyDksString(String str) {
        // Returns the input even when mClipboardManager is still null and nothing was copied; only
        // an exception while copying gives an empty string.
        try {
            if (mClipboardManager != null) {
                ClipData myClip = ClipData.newPlainText("Copied Text", str);
                mClipboardManager.setPrimaryClip(myClip);
                Log.d("copyDksString:", str);
            }
            return str;
        } catch (Exception e) {
            return "";
        }
    }

    //开机以来的毫秒时间，按日期格式输出
    public String elapsedRealtimeDks(String map) {
        // Formats the milliseconds since boot as a UTC date counted from the epoch. For example,
        // 90,061,000 ms is 1 day, 1 hour, 1 minute and 1 second, giving "1970-01-02 01:01:01"; the
        // UTC zone keeps a local offset from being added.
        try {
            long time = SystemClock.elapsedRealtime();
            Log.d("elapsedRealtime:", "" + time);
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
            return formatter.format(new Date(time));
        } catch (Exception e) {
            return "elapsedRealtimeDks error";
        }
    }

    //粘贴
    public String pasteDksString(String str) {
        // Takes the text of the last item in the primary clip; with no clip or a non-text item,
        // the exception is caught and an empty string is returned.
        String pasteData = "";
        try {
            if (mClipboardManager != null) {
                ClipData.Item item = mClipboardManager.getPrimaryClip().getItemAt(
                        mClipboardManager.getPrimaryClip().getItemCount() - 1);
                pasteData = item.getText().toString();
                Log.d("pasteDksString:", pasteData);
            }
            return pasteData;
        } catch (Exception e) {
            return pasteData;
        }
    }


    //设置UDID
    public String setDksUDID(String str) {
        // Changes only the android_id fallback for later randomUDID calls; identifiers already
        // returned stay as they were.
        DKS_UDID = str;
        Log.d("DKS_UDID:", str);
        return str;
    }


    /**
     * Returns the whole file as text, or an empty string if opening or reading fails, since every
     * exception is caught here.
     */
    public static String loadFileAsString(String filePath) throws Exception {
        try {
            FileReader reader = new FileReader(filePath);
            String text = loadReaderAsString(reader);
            reader.close();
            return text;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Appends 4096-character chunks until read returns -1; an empty reader or any read failure
     * yields an empty string. The caller owns the reader, and loadFileAsString closes it
     * afterwards.
     */
    public static String loadReaderAsString(Reader reader) throws Exception {
        try {
            StringBuilder fileData = new StringBuilder();
            char[] buf = new char[4096];
            int readCount = reader.read(buf);

            while (readCount >= 0) {
                fileData.append(buf, 0, readCount);
                readCount = reader.read(buf);
            }
            return fileData.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }


    //允许获取设备信息
    public String isGainMac() {
        // Consent call that enables every device-ID path and the permission-notice check; it stays
        // on until the constructor runs again.
        isGainMac = true;
        isagree = true;
        return "";
    }

    //设置上次申请权限的时间
    public String setPowerData(String string) throws JSONException {
        // The text "0" keeps the stored time, so a stored zero leaves the next getPowerTime call
        // due; any other text must parse as a long, or NumberFormatException reaches the caller.
        if(!string.equals("0")) {
            powerTime = Long.parseLong(string);
        }
        return "";
    }

    /**
     * Decides whether a permission prompt is due and, if so, records now as the prompt time, so
     * each due result consumes the window. Due means no time stored yet, or at least 172,800,000
     * ms (48 hours) since the stored time: stored 1,000,000 and now 173,800,000 differ by exactly
     * 172,800,000, so it returns true. The new time is also sent to userClass when one is linked.
     */
    public Boolean getPowerTime(){
        long nativeTime = System.currentTimeMillis();
        Boolean openPower = false;
        if (powerTime == 0){
            openPower = true;
            powerTime = nativeTime;
        }
        if (openPower || (nativeTime - powerTime) >= 172800000) {
            if(userClass != null) {
                setPowerTime(nativeTime);
            }
            powerTime = nativeTime;
            return true;
        }
        return false;
    }

    public void setPowerTime(long curTime){
        // Sends {"isPower":1,"curTime":...} to userClass with action code 2; getPowerTime calls it
        // only when userClass is set.
        JSONObject results = new JSONObject();
        try {
            results.put("isPower", 1);
            results.put("curTime", curTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        UserWrapper.onActionResult(userClass, 2, results.toString());
    }

    public void openPowerDescShow(){
        // Does nothing without a linked user plugin, yet the callers in getUDID and getMacAddress
        // still set ClaimState to "1".
        if(userClass != null) {
            openPowerDescShowNew();
        }
    }

    public void openPowerDescShowNew(){
        // Sends {"isPower":1,"openPowerShow":1} with action code 2, the same message that
        // UserXiaomi.openPowerDescShow builds.
        JSONObject results = new JSONObject();
        try {
            results.put("isPower", 1);
            results.put("openPowerShow", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        UserWrapper.onActionResult(userClass, 2, results.toString());
    }
    //申请的权限
    static final String[] PERMISSIONS = new String[]{
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_WIFI_STATE,
    };
    /**
     * Requests the same PERMISSIONS that getUDID, getMacAddress and getPowerState check.
     */
    public void gainPower(){
        PluginWrapper.startRequestPermissionsActivity(PERMISSIONS);
    }

    public String getPowerState(){//权限状态
        // Returns "1" only when PERMISSIONS are missing and getPowerTime says a prompt is due;
        // that check also resets the prompt time, so a second call within 48 hours returns "0".
        String str = "0";
        boolean lacksPermission = PluginWrapper.lacksPermissions(PERMISSIONS);
        if (lacksPermission) {
            str = "1";
        }
        if (str == "1" && !getPowerTime()){
            str = "0";
        }
        return str;
    }

    public String getClaimState(){
        return ClaimState;
    }

    //设置声明父类user
    public static void setUserClass(InterfaceUser user) {
        // Links the plugin that receives permission JSON; the constructor sets it back to null, so
        // link it after construction.
        userClass = user;
    }

    public String setIsClaim(String claim) {
        return "";
    }


    public String setIsCancelImei() {
        // From now on getUDID returns hashed defaults and getMacAddress returns null; only a new
        // instance clears this.
        isCancelImei = true;
        return "";
    }

}
