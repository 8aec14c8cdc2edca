/*
 * Tests of Plugin.openNativePage called from the game screen with a local backend. A known page
 * name starts its activity and an unknown one starts nothing. The readTask page receives the JSON
 * parameters; when that started intent is fed into BroserReadTaskActivity, it toasts the reading
 * time. After that time it evaluates readTaskCallback("success") in the game and asks /task/reward
 * for the given taskId.
 */
package org.cocos2dx.javascript.bridge;

import android.content.Intent;

import com.yc.klct.TestSupport;
import com.yc.klct.about_cocos.pager.BroserReadTaskActivity;
import com.yc.klct.about_cocos.pager.MineActivity;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PluginTest {
    private BackendServer server;

    @Before
    public void setUp() {
        server = BackendServer.start();
        // Clears what the bridge has recorded, so evaluated() holds only scripts from this test.
        Cocos2dxJavascriptJavaBridge.clear();
        TestSupport.signUp();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theGameOpensMineAndAReadingTaskThatTellsItsReward() {
        ShadowActivity game = shadowOf(Robolectric.buildActivity(AppActivity.class).setup().get());
        // The call passes no activity; the start is recorded on the AppActivity just built.
        Plugin.openNativePage("mine", null);
        assertEquals(MineActivity.class.getName(), game.getNextStartedActivity().getComponent().getClassName());
        Plugin.openNativePage("unknown", null);
        assertNull(game.getNextStartedActivity());

        // time 5 and rewardType 2 lead to the toast "认真阅读5秒即可领取加速剂!" below. taskId 3 is what
        // /task/reward must receive.
        Plugin.openNativePage("readTask", "{\"url\":\"https://h5.example/read\",\"time\":5,\"taskId\":3,"
                + "\"gold\":10,\"rewardType\":\"2\",\"skip\":0}");
        Intent read = game.getNextStartedActivity();
        // The started intent is used to build the read activity, so it receives the extras the
        // plugin put in.
        Robolectric.buildActivity(BroserReadTaskActivity.class, read).setup();
        assertEquals("认真阅读5秒即可领取加速剂!", ShadowToast.getTextOfLatestToast());
        TestSupport.idleFor(5000);
        TestSupport.waitFor(() -> Cocos2dxJavascriptJavaBridge.evaluated()
                .contains("window.readTaskCallback && window.readTaskCallback(\"success\");"));
        assertTrue(TestSupport.requested(server, "/task/reward", "taskId", "3"));
    }
}
