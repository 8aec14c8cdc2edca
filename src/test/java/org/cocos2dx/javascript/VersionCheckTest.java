/*
 * Tests of the version check AppActivity runs at start against the local backend. openGame builds
 * the activity, waits for a condition showing the answer was handled and checks that one
 * /user/version request was sent. An optional update posts a cancelable upgrade dialog 2000 ms
 * later. A forced update (updateFlag 1) shows a dialog that cannot be cancelled and stays open
 * while downloading; only exit finishes the activity.
 */
package org.cocos2dx.javascript;

import android.app.Dialog;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.widget.TextView;

import com.yc.klct.R;
import com.yc.klct.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VersionCheckTest {
    private BackendServer server;

    @Before
    public void setUp() {
        server = BackendServer.start();
        TestSupport.signUp();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void optionalUpdateShowsItsDialogTwoSecondsLater() {
        // 103 is shown as "新版本 1.0.3", one digit per part.
        server.latestVersion = 103;
        // The wait ends once a message due exactly 2000 ms from now sits in the main queue, so the
        // dialog is posted with that delay.
        openGame(() -> scheduledIn(2000));
        // At 1999 ms there is no dialog yet; one more millisecond shows it.
        TestSupport.idleFor(1999);
        assertNull(ShadowDialog.getLatestDialog());
        TestSupport.idleFor(1);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertTrue(shadowOf(d).isCancelable());
        assertEquals("新版本 1.0.3", ((TextView) d.findViewById(R.id.upgrade_desc)).getText().toString());
    }

    @Test
    public void forcedUpdateCannotBeDismissedOnlyDownloadedOrExited() {
        Map<String, Object> version = new HashMap<>();
        version.put("version", "103");
        version.put("updateFlag", 1);
        version.put("url", server.url() + "apk/klct-1.0.3.apk");
        // Replaces the server's answer with a forced update pointing at an apk on this server.
        server.route("user/version", r -> server.ok(version));
        AppActivity a = openGame(() -> ShadowDialog.getLatestDialog() != null);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertFalse(shadowOf(d).isCancelable());
        // The download tap shows "正在更新" but leaves the dialog open.
        d.findViewById(R.id.btn).performClick();
        assertEquals("正在更新", ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());
        d.findViewById(R.id.exit).performClick();
        assertTrue(a.isFinishing());
    }

    /** Opens the game's screen and waits for the answer to its version check. */
    private AppActivity openGame(BooleanSupplier answered) {
        AppActivity a = Robolectric.buildActivity(AppActivity.class).setup().get();
        TestSupport.waitFor(answered);
        // Exactly one version request is expected per opened screen.
        assertEquals(1, TestSupport.count(server, "/user/version"));
        return a;
    }

    /**
     * Walks the main looper's message list through its private mMessages and next fields. It needs
     * an exact match of when with now plus delay, so a message posted at any other clock time does
     * not count.
     */
    private static boolean scheduledIn(long delay) {
        long at = SystemClock.uptimeMillis() + delay;
        for (Message m = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages"); m != null; m = ReflectionHelpers.getField(m, "next")) {
            if (m.getWhen() == at) return true;
        }
        return false;
    }
}
