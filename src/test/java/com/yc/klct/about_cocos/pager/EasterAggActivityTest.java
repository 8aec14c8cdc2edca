/*
 * Tests EasterAggActivity, a debug screen that shows account details and toggles logging and the
 * API environment. setUp logs in with key klct_42_k and stores WeChat code wx9, which the labels
 * then show. tearDown turns both log flags off so the next test starts without logging.
 */
package com.yc.klct.about_cocos.pager;

import android.content.ClipboardManager;
import android.os.Process;
import android.widget.Switch;

import com.android.base.config.ChannelInfo;
import com.android.base.helper.Pref;
import com.android.base.net.NetClient;
import com.meltezo.adsdkgroup.core.SdkLogger;
import com.yc.klct.R;
import com.yc.klct.application.App;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

import okhttp3.logging.HttpLoggingInterceptor;

import static com.yc.klct.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EasterAggActivityTest {

    @Before
    public void setUp() {
        App.user().login("klct_42_k", "", "", "n", 0, false);
        App.user().setWxCode("wx9").save();
    }

    @After
    public void tearDown() {
        App.setShowLog(false);
        SdkLogger.showLog = false;
    }

    private static EasterAggActivity open() {
        return Robolectric.buildActivity(EasterAggActivity.class).setup().get();
    }

    @Test
    public void labelsShowTheAccountAndCopyKeyAndWechatCode() {
        EasterAggActivity a = open();
        assertEquals("AccessKey：klct_42_k", text(a, R.id.easter_agg_access_key));
        assertEquals("WxCode：wx9", text(a, R.id.easter_agg_wechatId));
        // Only the start is compared: the channel from ChannelInfo followed by the updated-channel
        // label.
        assertTrue(text(a, R.id.easter_agg_market).startsWith("渠道号：" + ChannelInfo.channel + " 更新后渠道："));
        assertTrue(text(a, R.id.easter_agg_lbs).startsWith("非受限区"));
        assertEquals("游戏访问：本地", text(a, R.id.easter_agg_game_source));
        // Production is the selected environment when nothing is stored.
        assertTrue(a.findViewById(R.id.easter_agg_production).isSelected());

        ClipboardManager cm = RuntimeEnvironment.getApplication().getSystemService(ClipboardManager.class);
        // Tapping a label copies its value alone, without the label prefix.
        a.findViewById(R.id.easter_agg_access_key).performClick();
        assertEquals("klct_42_k", cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.easter_agg_wechatId).performClick();
        assertEquals("wx9", cm.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void logSwitchesApplyAndAreKept() {
        EasterAggActivity a = open();
        ((Switch) a.findViewById(R.id.app_log_switch)).setChecked(true);
        ((Switch) a.findViewById(R.id.log_switch)).setChecked(true);
        // The app log switch raises HTTP logging to BODY, and the ad log switch sets
        // SdkLogger.showLog.
        assertEquals(HttpLoggingInterceptor.Level.BODY, NetClient.getInstance().getLoggingInterceptor().getLevel());
        assertTrue(SdkLogger.showLog);
        // Both switches are stored in Pref under isShowAppLog and isShowAdLog, so a new screen
        // opens with them on.
        assertTrue(Pref.getBoolean("isShowAppLog", false) && Pref.getBoolean("isShowAdLog", false));
        a = open();
        assertTrue(((Switch) a.findViewById(R.id.app_log_switch)).isChecked());
        assertTrue(((Switch) a.findViewById(R.id.log_switch)).isChecked());
    }

    @Test
    public void environmentSwitchStoresLogsOutEndsAndShowsAtNextLaunch() throws Exception {
        EasterAggActivity a = open();
        // Choosing test stores "test" under apiEnv, clears the access key, finishes the screen and
        // kills the process, so the change takes effect on the next launch.
        a.findViewById(R.id.easter_agg_test).performClick();
        assertEquals("test", Pref.getString("apiEnv"));
        assertNull(App.user().getAccessKey());
        assertTrue(a.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        // initApiEnv is private in App; reflection calls it as a relaunch would, so apiEnv is read
        // back.
        Method launch = App.class.getDeclaredMethod("initApiEnv");
        launch.setAccessible(true);
        launch.invoke(RuntimeEnvironment.getApplication());
        a = open();
        // After the relaunch, the test button is selected and production is not.
        assertTrue(a.findViewById(R.id.easter_agg_test).isSelected());
        assertFalse(a.findViewById(R.id.easter_agg_production).isSelected());
    }
}
