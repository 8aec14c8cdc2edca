/*
 * Checks BaseDialogFragment through Probe, which supplies a layout and turns off cancel on outside
 * touch. A shown Probe must keep showing after a back key press. dismiss must hide it, call
 * dismissListener exactly once and remove the fragment from the manager.
 */
package com.yc.klct.about_cocos.base;

import android.app.Dialog;
import android.view.KeyEvent;

import androidx.fragment.app.FragmentActivity;

import com.yc.klct.R;
import com.yc.klct.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class BaseDialogFragmentTest {

    /**
     * Public and static with a no-argument constructor, so the fragment manager can instantiate
     * it.
     */
    public static class Probe extends BaseDialogFragment {
        int dismissed;

        public Probe() {
            // The listener counts calls, so the test can check that dismissal is reported exactly
            // once.
            dismissListener = () -> dismissed++;
        }

        @Override
        protected boolean isCanceledOnTouchOutside() {
            return false;
        }

        @Override
        protected int getLayoutId() {
            return R.layout.overlay_alert;
        }
    }

    @Test
    public void opensKeepsBackKeyAndTellsDismiss() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Probe probe = new Probe();
        probe.show(host.getSupportFragmentManager(), "probe");
        // Advancing the looper lets the fragment transaction commit, so getDialog returns the
        // shown dialog.
        TestSupport.idleFor(100);
        Dialog dialog = probe.getDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(R.id.btn));

        // Both down and up are sent, as in a real key press, before checking that the dialog still
        // shows.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        TestSupport.idleFor(100);
        assertTrue(dialog.isShowing());

        probe.dismiss();
        TestSupport.idleFor(100);
        assertFalse(dialog.isShowing());
        assertEquals(1, probe.dismissed);
        // After dismiss, no fragment remains under the tag.
        assertNull(host.getSupportFragmentManager().findFragmentByTag("probe"));
    }
}
