/*
 * Checks UserXiaomi: the developer-info log line, login and logout through the SDK double, how
 * login codes are reported, that agreeing to the terms reaches the SDK once, and that the static
 * permission notices reach the host. login sets the double's answer, calls login, and idles the
 * main looper before results are read.
 */
package org.cocos2dx.plugin;

import static org.junit.Assert.assertEquals;

import com.xiaomi.gamecenter.sdk.MiCommplatform;

import java.util.Arrays;
import java.util.Hashtable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class UserXiaomiTest extends PluginTestBase {
    private static final String NAME = "org.cocos2dx.plugin.UserXiaomi ";

    private UserXiaomi plugin;

    @Before
    public void setUp() {
        plugin = new UserXiaomi(activity);
    }

    private void login(int code) {
        answerLogin(code);
        plugin.login();
        idle();
    }

    @Test
    public void developerInfoIsLoggedWithKeyMasked() {
        Hashtable<String, String> info = new Hashtable<>();
        info.put("AppID", "2882303761");
        info.put("AppKEY", "5812345678");
        plugin.configDeveloperInfo(info);
        idle();
        info.remove("AppKEY");
        plugin.configDeveloperInfo(info);
        idle();
        // The AppKEY value is logged as *** and a missing AppKEY as empty brackets; idle runs
        // before each read so queued logging has happened.
        assertEquals(Arrays.asList("APP_ID-->[2882303761] AppKEY-->[***]", "APP_ID-->[2882303761] AppKEY-->[]"),
                ShadowLog.getLogsForTag("UserXiaomi").stream().map(l -> l.msg).filter(m -> m.startsWith("APP_ID")).toList());
    }

    @Test
    public void loginGivesUidAndSessionAndLogoutEndsIt() {
        // getUserLogin answers "0" or "1" as text; success sends code 0 with uid and session as
        // JSON, and logout returns the state to "0".
        assertEquals("0", plugin.getUserLogin());
        login(0);
        assertEquals(Arrays.asList(NAME + "0 {\"uid\":\"u1001\", \"session\":\"s-abc\"}"), userResults);
        assertEquals("1", plugin.getUserLogin());
        plugin.logout();
        assertEquals("0", plugin.getUserLogin());
    }

    @Test
    public void failedCancelledAndPendingLoginsAreToldApart() {
        login(-102);
        login(-12);
        login(-1);
        login(-18006);
        // -102 and -1 give code 1 with the SDK code in the message, -12 gives code 1 with a cancel
        // message, and -18006 gives no result; none leaves the user logged in.
        assertEquals(Arrays.asList(NAME + "1 {\"msg\":\"登录失败:-102\"}", NAME + "1 {\"msg\":\"取消登录\"}",
                NAME + "1 {\"msg\":\"登录失败:-1\"}"), userResults);
        assertEquals("0", plugin.getUserLogin());
    }

    @Test
    public void termsAreToldToSdkOnce() {
        // The double's count is shared across tests, so the test compares against the count read
        // first rather than zero.
        int agreed = MiCommplatform.getInstance().getUserAgreedCount();
        assertEquals("0", plugin.greeDeal());
        assertEquals("0", plugin.greeDeal());
        // greeDeal answers "0" both times but tells the SDK only on the first call.
        assertEquals(agreed + 1, MiCommplatform.getInstance().getUserAgreedCount());
    }

    @Test
    public void permissionNoticesReachHost() {
        UserXiaomi.openPowerDescShow();
        UserXiaomi.setPowerTime(1765800000000L);
        // Both notices come from static calls yet arrive under UserXiaomi's name with code 2;
        // curTime is a bare number and isPower is 1 in both.
        assertEquals(Arrays.asList(NAME + "2 {\"isPower\":1,\"openPowerShow\":1}",
                NAME + "2 {\"isPower\":1,\"curTime\":1765800000000}"), userResults);
    }
}
