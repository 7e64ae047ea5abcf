/*
 * Checks the IAPXiaomi pay plugin against the SDK double. It covers the order built from cpInfo,
 * how pay codes become codes and messages on IAPWrapper, and how getCertification reports a login
 * to the user plugin. setUp builds a UserXiaomi first, and certification answers are expected
 * under its class name.
 */
package org.cocos2dx.plugin;

import static org.junit.Assert.assertEquals;

import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.Arrays;
import java.util.Hashtable;

import org.junit.Before;
import org.junit.Test;

public class IAPXiaomiTest extends PluginTestBase {
    private static final String NAME = "org.cocos2dx.plugin.IAPXiaomi ";
    /**
     * Certification answers arrive as user results with code 2 under UserXiaomi's class name.
     */
    private static final String USER = "org.cocos2dx.plugin.UserXiaomi 2 ";

    private IAPXiaomi plugin;

    @Before
    public void setUp() {
        new UserXiaomi(activity);
        plugin = new IAPXiaomi(activity);
    }

    private void pay(int code) {
        MiCommplatform.getInstance().setPayResult(code);
        Hashtable<String, String> cpInfo = new Hashtable<>();
        cpInfo.put("requestId", "order-7");
        cpInfo.put("productCode", "gem_60");
        // Count is text in cpInfo; the order carries it as the int 3.
        cpInfo.put("Count", "3");
        cpInfo.put("cpprivate", "server=2");
        plugin.payForProduct(cpInfo);
        // Runs any main-thread work the plugin queued before the result list is read.
        idle();
    }

    private void certify(int code) {
        answerLogin(code);
        plugin.getCertification();
        idle();
    }

    @Test
    public void payOrdersProductAndAnswersPaid() {
        pay(0);
        MiBuyInfo order = MiCommplatform.getInstance().getLastOrder();
        assertEquals(Arrays.asList("order-7", "gem_60", 3, "server=2"),
                Arrays.asList(order.getCpOrderId(), order.getProductCode(), order.getCount(), order.getCpUserInfo()));
        assertEquals(Arrays.asList(NAME + "0 购买成功"), payResults);
    }

    @Test
    public void payCodesMapToPendingCancelledAndFailed() {
        // -18006 counts as success (0) with a pending note, -18004 as cancel (2), and -18003 or
        // any other code, such as -1, as failure (1).
        pay(-18006);
        pay(-18004);
        pay(-18003);
        pay(-1);
        assertEquals(Arrays.asList(NAME + "0 购买成功，操作正在执行", NAME + "2 取消购买", NAME + "1 购买失败",
                NAME + "1 购买失败"), payResults);
    }

    @Test
    public void certificationAnswersUserPluginWithState() {
        // Only login code 0 sends uid, session and state "1"; -102, -12 and -1 each send state
        // "0", and -18006 sends nothing, so five calls give four results.
        certify(0);
        certify(-102);
        certify(-12);
        certify(-1);
        certify(-18006);
        String refused = USER + "{\"state\":\"0\"}";
        assertEquals(Arrays.asList(USER + "{\"uid\":\"u1001\", \"session\":\"s-abc\",\"state\":\"1\"}",
                refused, refused, refused), userResults);
    }
}
