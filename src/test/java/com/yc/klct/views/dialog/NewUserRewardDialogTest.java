/*
 * Robolectric tests of the new-user red packet flow on an AdActivity. Each test starts a local
 * backend, signs up, saves VmConf with newUser false and builds the activity. The spin helper then
 * opens the coin dialog, taps it twice, lets the spin run and waits for the n-th /income/redBag
 * request. One test checks the reward dialog that follows and the mall page it opens. The other
 * spins a second time and checks that no new dialog appears.
 */
package com.yc.klct.views.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.android.base.helper.Pref;
import com.yc.klct.R;
import com.yc.klct.TestSupport;
import com.yc.klct.about_cocos.pager.AdActivity;
import com.yc.klct.about_cocos.pager.BrowserManorActvity;
import com.yc.klct.remote.model.VmConf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewUserRewardDialogTest {
    private BackendServer server;
    private Activity activity;

    @Before
    public void setUp() {
        server = BackendServer.start();
        TestSupport.signUp();
        VmConf conf = VmConf.getInstance();
        // The flag is saved false before the activity is built. This lets the first test see it
        // turn true once the reward is shown.
        conf.newUser = false;
        conf.save();
        activity = Robolectric.buildActivity(AdActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Shows the red packet, taps the coin twice, lets the spin end and waits for the n-th redBag request. */
    private Dialog spin(int n) {
        NewUserRewardDialog.showNewUserReward(activity);
        Dialog coin = ShadowDialog.getLatestDialog();
        coin.findViewById(R.id.button).performClick();
        // The 100 ms between the two taps lets the first click be handled before the second one.
        TestSupport.idleFor(100);
        coin.findViewById(R.id.button).performClick();
        // Together with the 100 ms above, 2000 ms of clock pass before the redBag request is
        // expected.
        TestSupport.idleFor(1900);
        // n counts every redBag request on this server since it started. A second spin in the same
        // test must therefore wait for 2, not 1.
        TestSupport.waitFor(() -> TestSupport.count(server, "/income/redBag") == n);
        TestSupport.idleFor(100);
        assertFalse(coin.isShowing());
        return coin;
    }

    @Test
    public void spinFetchesRedBagAndOpensMall() {
        Dialog coin = spin(1);
        // The reward dialog can appear after the request is counted, so the test waits until the
        // latest dialog is no longer the coin.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != coin);
        Dialog open = ShadowDialog.getLatestDialog();
        assertNotSame(coin, open);
        assertTrue(open.isShowing());
        assertEquals("30元", ((TextView) open.findViewById(R.id.home_me_money)).getText().toString());
        assertTrue(Pref.get(VmConf.class).newUser);

        open.findViewById(R.id.button).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowserManorActvity.class.getName(), next.getComponent().getClassName());
        // Only the prefix is checked: the server's own URL plus mall.html. Any query that follows
        // is free.
        assertTrue(next.getStringExtra("url").startsWith(server.url() + "mall.html"));
        assertFalse(open.isShowing());
        // Opening the mall sends no further redBag request, so the count stays at 1.
        assertEquals(1, TestSupport.count(server, "/income/redBag"));
    }

    @Test
    public void zeroRedBagShowsNothing() {
        Dialog first = spin(1);
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != first);
        // The first reward is closed and newUser is cleared again. The second spin then starts
        // from the same flag state as the first.
        ShadowDialog.getLatestDialog().findViewById(R.id.close).performClick();
        VmConf conf = VmConf.getInstance();
        conf.newUser = false;
        conf.save();
        Dialog coin = spin(2);
        // After the second request no dialog replaces the closed coin dialog, and the flag stays
        // false.
        assertSame(coin, ShadowDialog.getLatestDialog());
        assertFalse(Pref.get(VmConf.class).newUser);
    }
}
