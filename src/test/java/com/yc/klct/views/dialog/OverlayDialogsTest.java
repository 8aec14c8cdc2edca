/*
 * Tests of the OverlayDialogs helpers on an AdActivity, with no backend. Each helper is shown, a
 * button is tapped through click, and the test checks the dialog afterwards. Callbacks append a
 * label to backs in call order, so comparing backs.toString() checks both which handlers ran and
 * their order. Stored choices are read either through Pref or straight from the base_pref
 * SharedPreferences file.
 */
package com.yc.klct.views.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.base.helper.Pref;
import com.android.base.view.DialogBuilder;
import com.yc.klct.R;
import com.yc.klct.TestSupport;
import com.yc.klct.about_cocos.pager.AdActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class OverlayDialogsTest {
    private Activity activity;
    /**
     * JUnit makes a new test instance per test, so this list starts empty in each one.
     */
    private final List<String> backs = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AdActivity.class).setup().get();
    }

    /**
     * Idles 100 ms so the dialog is showing, then taps the view on the latest dialog. The dialog
     * is returned so the caller can inspect it after the tap has closed it.
     */
    private Dialog click(int id) {
        TestSupport.idleFor(100);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        d.findViewById(id).performClick();
        return d;
    }

    /**
     * Opens the base_pref file in mode 0 (private) to read raw keys the dialogs write, such as the
     * long under is_open_noti_dialog.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("base_pref", 0);
    }

    @Test
    public void adActivityShowsItsLayout() {
        View content = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // assertEquals on the class means the first content child must be exactly a FrameLayout,
        // not a subclass.
        assertEquals(FrameLayout.class, content.getClass());
    }

    @Test
    public void notificationTaskStoresDontTipAndCallsBack() {
        OverlayDialogs.showNotificationTask(activity, () -> backs.add("open"), 0);
        // With type 0, showing the dialog alone stores a positive long under is_open_noti_dialog.
        assertTrue(prefs().getLong("is_open_noti_dialog", 0) > 0);
        // dontTip is tapped first; gotoReceive then closes the dialog, runs the callback once and
        // leaves notification_dont_tip true.
        click(R.id.dontTip);
        Dialog d = click(R.id.gotoReceive);
        assertEquals("[open]", backs.toString());
        assertTrue(Pref.getBoolean("notification_dont_tip"));
        assertFalse(d.isShowing());
        // getCurrent() takes the drawable for the button's current state. That drawable must be a
        // GradientDrawable filled with colorAccent.
        int accent = activity.getResources().getColor(R.color.colorAccent);
        assertEquals(accent, ((GradientDrawable) d.findViewById(R.id.gotoReceive).getBackground().getCurrent()).getColor().getDefaultColor());
    }

    @Test
    public void taskHallNotificationHidesDontTipAndDismisses() {
        // In the type 1 variant the dontTip view ends up GONE. Closing through dismissOverlay runs
        // no callback, and is_open_noti_dialog keeps its default of 0.
        DialogBuilder b = OverlayDialogs.showNotificationTask(activity, () -> backs.add("open"), 1);
        Dialog d = click(R.id.dontTip);
        assertEquals(View.GONE, d.findViewById(R.id.dontTip).getVisibility());
        OverlayDialogs.dismissOverlay(b);
        assertFalse(d.isShowing());
        assertEquals(0, prefs().getLong("is_open_noti_dialog", 0));
        assertTrue(backs.isEmpty());
    }

    @Test
    public void readGuideStoresItsDontTipThenCallsBack() {
        // The last argument picks the key suffix: tapping dontTip with 2 sets
        // read_guide_dont_tip2. The "15" is placed into the description text.
        OverlayDialogs.showReadGuide(activity, () -> backs.add("read"), "15", 2);
        Dialog d = click(R.id.dontTip);
        assertEquals("温馨提示", ((TextView) d.findViewById(R.id.title)).getText().toString());
        assertEquals("跳转浏览器，认真阅读15秒即可获得奖励!", ((TextView) d.findViewById(R.id.descText)).getText().toString());
        click(R.id.gotoReceive);
        assertTrue(Pref.getBoolean("read_guide_dont_tip2"));
        assertEquals("[read]", backs.toString());
        assertFalse(d.isShowing());

        // With a null callback, gotoReceive still closes the dialog. Without a dontTip tap,
        // read_guide_dont_tip3 stays false.
        OverlayDialogs.showReadGuide(activity, null, "15", 3);
        assertFalse(click(R.id.gotoReceive).isShowing());
        assertFalse(Pref.getBoolean("read_guide_dont_tip3"));
    }

    @Test
    public void checkAppTaskOpensOrCloses() {
        // close dismisses the dialog without the callback, and the builder then reports it is not
        // added. Only the second dialog's gotoReceive adds "check".
        DialogBuilder b = OverlayDialogs.showCheckAppTask(activity, () -> backs.add("check"));
        assertFalse(click(R.id.close).isShowing());
        assertFalse(b.isAdded());
        OverlayDialogs.showCheckAppTask(activity, () -> backs.add("check"));
        assertFalse(click(R.id.gotoReceive).isShowing());
        assertEquals("[check]", backs.toString());
    }

    @Test
    public void twoButtonCallsTheHandlerOfEachButton() {
        // Each pass opens a new dialog and taps one button. close runs neither handler, so three
        // passes leave just [left, right].
        String[] ids = {"left", "right", "close"};
        for (String which : ids) {
            OverlayDialogs.showTwoButton(activity, "标题", "<b>说明</b>", "取消", "确定", true,
                    () -> backs.add("left"), () -> backs.add("right"));
            Dialog d = click(which.equals("left") ? R.id.btn_left : which.equals("right") ? R.id.btn_right : R.id.close);
            assertFalse(d.isShowing());
            TextView title = d.findViewById(R.id.title);
            assertEquals(View.VISIBLE, title.getVisibility());
            assertEquals("标题", title.getText().toString());
            // The description is given as HTML "<b>说明</b>", but the view's text is "说明": the
            // markup is parsed, not shown.
            assertEquals("说明", ((TextView) d.findViewById(R.id.desc)).getText().toString());
            assertEquals("取消", ((TextView) d.findViewById(R.id.btn_left)).getText().toString());
        }
        assertEquals("[left, right]", backs.toString());
    }
}
