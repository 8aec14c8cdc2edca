/*
 * Tests IncomActivity, the invite-and-income page. It loads /income/page and /friend/invitePage
 * and shows the user's invite code and totals, an inviter box or a code entry, and a rolling
 * carousel. It also opens dialogs for the explanation, code binding and reward. Accounts are made
 * through the real remote layer: signUp registers and signs in, so the last signUp or signIn
 * decides whose page opens. Each test gets a new BackendServer and an emptied bridge log, so any
 * CASHOUT found in the log came from the current test.
 */
package com.yc.klct.about_cocos.pager;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.android.base.helper.Pref;
import com.yc.klct.R;
import com.yc.klct.TestSupport;
import com.yc.klct.application.App;
import com.yc.klct.remote.report.FriendApi;
import com.yc.klct.remote.report.IncomeApi;
import com.yc.klct.remote.report.UserApi;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import backend.BackendServer;

import static com.yc.klct.TestSupport.call;
import static com.yc.klct.TestSupport.count;
import static com.yc.klct.TestSupport.install;
import static com.yc.klct.TestSupport.sent;
import static com.yc.klct.TestSupport.signIn;
import static com.yc.klct.TestSupport.signUp;
import static com.yc.klct.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IncomActivityTest {
    /**
     * The script the page sends to the game to open cashout, matched as an exact string in the
     * bridge log.
     */
    private static final String CASHOUT = "window.openGameCashout && window.openGameCashout();";
    private BackendServer server;
    /**
     * Kept by inviterWithFriend so tests can switch between the two accounts with signIn.
     */
    private String inviterKey, friendKey;

    @Before
    public void setUp() {
        server = BackendServer.start();
        Cocos2dxJavascriptJavaBridge.clear();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** An inviter whose friend (signed in with WeChat) bound the inviter's code; the inviter signed in. */
    private void inviterWithFriend() {
        inviterKey = signUp();
        // App.userId() right after signUp is the new user's id, which serves as the invite code.
        String code = App.userId();
        friendKey = signUp();
        // This call and the next run as the friend, the account signed in at that point.
        call(UserApi.getInstance().bindWechat("wx-friend"));
        call(FriendApi.getInstance().bindMaster(code));
        // The inviter is signed in again, so pages opened afterwards belong to the inviter.
        signIn(inviterKey);
    }

    private ActivityController<IncomActivity> open() {
        return Robolectric.buildActivity(IncomActivity.class).setup();
    }

    /** Opens the page with the config that allows entering a code, and taps the entry. */
    private IncomActivity openCodeEntry() {
        // Saving the fetched config is what allows the code entry to show; without it the entry
        // stays hidden, as the inviter-box test checks.
        call(IncomeApi.getInstance().fetchConfig()).save();
        IncomActivity a = open().get();
        // Waits until master_avatar is hidden, which for a user without an inviter marks the
        // loaded page.
        TestSupport.waitFor(() -> !shown(a, R.id.master_avatar));
        a.findViewById(R.id.input_invite_code).performClick();
        return a;
    }

    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).isShown();
    }

    private static Intent click(Activity a, int id) {
        a.findViewById(id).performClick();
        // An always-true condition makes waitFor just idle the main looper, so the click's posted
        // work runs before the intent is read.
        TestSupport.waitFor(() -> true);
        // getNextStartedActivity takes the intent off the queue, so each click is checked against
        // its own intent.
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void pageShowsCodeTotalsFriendsAndReloadsOnResume() {
        inviterWithFriend();
        call(IncomeApi.getInstance().fetchConfig()).save();
        ActivityController<IncomActivity> c = open();
        IncomActivity a = c.get();
        // Waits for both requests to land: a total of 2 from the friend and a friend count of 1.
        TestSupport.waitFor(() -> "2".equals(text(a, R.id.total_income)) && "好友数：1".equals(text(a, R.id.tv_my_friends)));

        String id = App.userId();
        Spanned code = (Spanned) ((TextView) a.findViewById(R.id.tv_my_invite_code)).getText();
        assertEquals("我的邀请码：" + id, code.toString());
        ForegroundColorSpan color = code.getSpans(0, code.length(), ForegroundColorSpan.class)[0];
        assertEquals(0xFFFCFF00, color.getForegroundColor());
        // The prefix "我的邀请码：" is 6 characters, so the coloured code starts at index 6, and the
        // size span is looked up at 6..7.
        assertEquals(6, code.getSpanStart(color));
        assertEquals(14, code.getSpans(6, 7, AbsoluteSizeSpan.class)[0].getSize());

        assertEquals("2", text(a, R.id.year_income));
        assertEquals("2", text(a, R.id.today_total_income));
        assertEquals("2", text(a, R.id.today_apprentice_income));
        assertEquals("0", text(a, R.id.today_disciple_income));
        // One friend fills the first avatar slot; the second slot stays hidden.
        assertTrue(shown(a, R.id.ri_img_1));
        assertFalse(shown(a, R.id.ri_img_2));
        assertTrue(shown(a, R.id.input_invite_code));
        // The inviter has no inviter of their own, so master_info is hidden and the code entry is
        // shown.
        assertFalse(shown(a, R.id.master_info));

        // Pause and resume reload both requests, for two of each in total.
        c.pause().resume();
        TestSupport.waitFor(() -> count(server, "/income/page") == 2 && count(server, "/friend/invitePage") == 2);
    }

    @Test
    public void inviterBoxWhenBoundElseCodeEntryOnlyWhenConfigAllows() {
        inviterWithFriend();
        // As the friend, the page shows the inviter's box with that inviter's 1 friend and 2 yuan,
        // and hides the code entry.
        signIn(friendKey);
        IncomActivity a = open().get();
        TestSupport.waitFor(() -> text(a, R.id.master_info).length() > 0);
        assertEquals("他邀请了1个有效好友，累计收益2元", text(a, R.id.master_info));
        assertTrue(shown(a, R.id.master_container));
        assertFalse(shown(a, R.id.input_invite_code));

        // A fresh user, with no saved config in this test, sees neither the inviter box nor the
        // code entry.
        signUp();
        IncomActivity b = open().get();
        TestSupport.waitFor(() -> !shown(b, R.id.master_container));
        assertFalse(shown(b, R.id.input_invite_code));
    }

    @Test
    public void copyCodeShareHelpExplainDetailsRecords() {
        signUp();
        IncomActivity a = open().get();
        a.findViewById(R.id.tv_my_invite_code).performClick();
        ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(App.userId(), cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制邀请码", ShadowToast.getTextOfLatestToast());

        // help opens BrowserManorActvity with its bar on, at the server's help.html with query
        // parameters.
        Intent help = click(a, R.id.help);
        assertEquals(BrowserManorActvity.class.getName(), help.getComponent().getClassName());
        assertTrue(help.getStringExtra("url").startsWith(server.url() + "help.html?"));
        assertTrue(help.getBooleanExtra("hasBar", false));

        assertEquals(MyIncomActivity.class.getName(), click(a, R.id.income_top).getComponent().getClassName());
        assertEquals(MyIncomActivity.class.getName(), click(a, R.id.income_today).getComponent().getClassName());
        Intent team = click(a, R.id.cl_invite);
        assertEquals(TeamActivity.class.getName(), team.getComponent().getClassName());
        // cl_invite opens TeamActivity on its APPRENTICE tab.
        assertEquals(TeamActivity.APPRENTICE, team.getIntExtra("openTab", -1));

        a.findViewById(R.id.total_income_explain).performClick();
        Dialog explain = ShadowDialog.getLatestDialog();
        assertTrue(explain.isShowing());
        assertTrue(((TextView) explain.findViewById(R.id.desc)).getText().toString().contains("活跃时长、看视频贡献比例、邀请好友数等"));
        explain.findViewById(R.id.button).performClick();
        assertFalse(explain.isShowing());

        // With the WeChat package installed, share first requests /share/url once and then starts
        // WeChat's image share screen; waitFor covers the delay between the two.
        install("com.tencent.mm");
        a.findViewById(R.id.share).performClick();
        TestSupport.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent share = shadowOf(a).getNextStartedActivity();
        assertEquals("com.tencent.mm.ui.tools.ShareImgUI", share.getComponent().getClassName());
        assertEquals(1, count(server, "/share/url"));
    }

    @Test
    public void withdrawLeavesForTheGameCashout() {
        signUp();
        IncomActivity a = open().get();
        // Withdraw finishes the page and asks the game to open cashout.
        a.findViewById(R.id.withdraw_btn).performClick();
        assertTrue(a.isFinishing());
        assertTrue(Cocos2dxJavascriptJavaBridge.evaluated().contains(CASHOUT));
    }

    @Test
    public void inviteCodeBindsReloadsAndShowsTheRewardOnce() {
        signUp();
        String code = App.userId();
        // A second user is created and signed in; this user enters the first user's id.
        signUp();
        IncomActivity a = openCodeEntry();
        Dialog entry = ShadowDialog.getLatestDialog();
        ((EditText) entry.findViewById(R.id.inputInviteCode)).setText(code);
        entry.findViewById(R.id.invite_code_button).performClick();
        // A new dialog after the entry dialog marks the answer; it names the inviter as "用户" plus
        // the code.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != entry);
        Dialog master = ShadowDialog.getLatestDialog();
        assertEquals("用户" + code, ((TextView) master.findViewById(R.id.my_master_name)).getText().toString());
        assertEquals(code, sent(server, "/friend/master").get(0).params.get("inviteCode"));

        // Confirming closes both dialogs, reloads the income page (the second /income/page), then
        // shows the reward dialog with amount 10.
        master.findViewById(R.id.invite_code_button).performClick();
        TestSupport.waitFor(() -> count(server, "/income/page") == 2 && ShadowDialog.getLatestDialog() != master);
        assertFalse(entry.isShowing() || master.isShowing());
        assertEquals("他邀请了0个有效好友，累计收益2元", text(a, R.id.master_info));
        Dialog reward = ShadowDialog.getLatestDialog();
        assertEquals("10", ((TextView) reward.findViewById(R.id.amount)).getText().toString());

        assertEquals(0, Pref.getInt("invite_amount", 0));
        reward.findViewById(R.id.withdraw_btn).performClick();
        assertFalse(reward.isShowing());
        assertTrue(a.isFinishing());
        assertTrue(Cocos2dxJavascriptJavaBridge.evaluated().contains(CASHOUT));
    }

    @Test
    public void emptyOrUnknownCodeIsRefused() {
        signUp();
        IncomActivity a = openCodeEntry();
        Dialog entry = ShadowDialog.getLatestDialog();
        // An empty code is refused locally with a toast and sends no /friend/master request.
        entry.findViewById(R.id.invite_code_button).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("请输入有效的"));
        assertEquals(0, count(server, "/friend/master"));

        ((EditText) entry.findViewById(R.id.inputInviteCode)).setText("999999");
        entry.findViewById(R.id.invite_code_button).performClick();
        // An unknown code does reach the server; the refusal toasts and leaves the same entry
        // dialog open for another try.
        TestSupport.waitFor(() -> "邀请码无效".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(entry, ShadowDialog.getLatestDialog());
        assertTrue(entry.isShowing());
    }

    @Test
    public void carouselRollsRefetchesWhenUsedUpAndStopsWithThePage() throws InterruptedException {
        inviterWithFriend();
        signIn(friendKey);
        // The friend's id becomes the code that a third, newly signed-up user binds, so the page
        // opens as that third user.
        String code = App.userId();
        signUp();
        call(FriendApi.getInstance().bindMaster(code));
        ActivityController<IncomActivity> c = open();
        TextView line = c.get().findViewById(R.id.invite_reward_broadcast);
        TestSupport.waitFor(() -> line.getText().length() > 0);
        assertEquals("“微信用户..”刚刚邀请了1个好友，预计获得奖励2元", line.getText().toString());
        // Within 100 steps of 100 ms, the line rolls on to an entry ending in 3元, still from the
        // first /friend/carousel.
        assertTrue(roll(() -> line.getText().toString().endsWith("3元"), 100));
        assertEquals(1, count(server, "/friend/carousel"));
        // When the entries are used up, the page fetches the carousel again and starts over with
        // the 2元 entry.
        assertTrue(roll(() -> count(server, "/friend/carousel") == 2 && line.getText().toString().endsWith("2元"), 100));
        assertTrue(roll(() -> line.getText().toString().endsWith("3元"), 100));

        // After destroy, 80 more steps (8 s of looper time) add no carousel request: the rolling
        // stops with the page.
        c.pause().stop().destroy();
        roll(() -> false, 80);
        assertEquals(2, count(server, "/friend/carousel"));
    }

    /** Lets the main looper's clock run on in steps of 100 ms, giving the requests real time too. */
    private static boolean roll(BooleanSupplier until, int steps) throws InterruptedException {
        // Stops as soon as until holds and returns its final value, so false means all the steps
        // passed without it.
        for (int i = 0; i < steps && !until.getAsBoolean(); i++) {
            TestSupport.idleFor(100);
            // The 10 ms real sleep lets the io threads answer requests between steps.
            Thread.sleep(10);
        }
        return until.getAsBoolean();
    }
}
