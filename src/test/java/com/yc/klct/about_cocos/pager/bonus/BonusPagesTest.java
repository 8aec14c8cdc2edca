/*
 * Covers the bonus page, its list of today's dividends and the intro page, each built with
 * Robolectric against a fresh BackendServer and a signed-up user. Server state comes either from
 * the app's own API calls run through TestSupport.call, or from a route replaced with a canned
 * reply. openBonusPage waits until the headline button text is filled before returning, so the
 * checks on the page run after its data has arrived. The @Config qualifier gives a 320x200 dp
 * screen.
 */
package com.yc.klct.about_cocos.pager.bonus;

import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.yc.klct.R;
import com.yc.klct.TestSupport;
import com.yc.klct.remote.report.IncomeApi;
import com.yc.klct.remote.report.TaskRewardApi;
import com.yc.klct.views.view.ContrastBar;

import org.cocos2dx.javascript.AppActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.BackendServer;

import static com.yc.klct.TestSupport.call;
import static com.yc.klct.TestSupport.count;
import static com.yc.klct.TestSupport.scrollToEnd;
import static com.yc.klct.TestSupport.signUp;
import static com.yc.klct.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h200dp")
public class BonusPagesTest {
    /**
     * Inline image data URI used as every row's picture, so avatar loading needs no network.
     */
    private static final String PIXEL = "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==";
    private BackendServer server;

    @Before
    public void setUp() {
        server = BackendServer.start();
        signUp();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static BonusPageActivity openBonusPage() {
        BonusPageActivity a = Robolectric.buildActivity(BonusPageActivity.class).setup().get();
        // Returns only once the button text has its prefix, which marks the page data as shown.
        TestSupport.waitFor(() -> text(a, R.id.colorfulButton).startsWith("永久获得平台"));
        return a;
    }

    @Test
    public void bonusPageShowsProgressTotalsAndKeepsTheLatestWinner() {
        call(IncomeApi.getInstance().fetchRedBag());
        BonusPageActivity a = openBonusPage();
        assertEquals("永久获得平台0%广告分红", text(a, R.id.colorfulButton));
        // One fraction in two forms: three-decimal percent text, and bar progress 0.3.
        assertEquals("30.000%", text(a, R.id.progress_text));
        assertEquals(0.3f, ((ContrastBar) a.findViewById(R.id.contrast_bar)).getProgress(), 1e-6);
        assertEquals("暂无消息", text(a, R.id.bonus_msg));
        assertEquals("0\n全网总数", text(a, R.id.web_all_count));
        Spanned money = (Spanned) ((TextView) a.findViewById(R.id.money_per_dog)).getText();
        assertEquals("0.3\n今日每颗分红(元)", money.toString());
        // Only the first three characters, "0.3", are enlarged to 30 and coloured; the label after
        // the newline has no colour span.
        assertEquals(30, money.getSpans(0, 3, AbsoluteSizeSpan.class)[0].getSize());
        assertEquals(0xFFF44142, money.getSpans(0, 3, ForegroundColorSpan.class)[0].getForegroundColor());
        assertEquals(0, money.getSpans(4, money.length(), ForegroundColorSpan.class).length);

        for (int i = 0; i < 35; i++) {
            // Thirty-five daily rewards, for days 0 to 34, are what produce a winner: the total
            // becomes 1 and the progress falls back to 0.000%.
            call(TaskRewardApi.getInstance().fetchDailyReward(i));
        }
        BonusPageActivity won = openBonusPage();
        String line = text(won, R.id.bonus_msg);
        // The winner's id is cut to "100..." and the time is shown as MM-dd HH:mm.
        assertTrue(line, line.matches("恭喜用户100\\.\\.\\.于\\d\\d-\\d\\d \\d\\d:\\d\\d获得一颗如意果"));
        assertEquals("1\n全网总数", text(won, R.id.web_all_count));
        assertEquals("0.000%", text(won, R.id.progress_text));

        // A reply with a count but no winner details still shows the previous winner line, so that
        // line is kept from the earlier opening.
        server.route("bonus/page", r -> server.ok(Map.of("count", 1, "dragonVo", Map.of("schedule", 5))));
        assertEquals(line, text(openBonusPage(), R.id.bonus_msg));
    }

    @Test
    public void bonusPageActionsAndUpgradeOpensTheGame() {
        BonusPageActivity a = openBonusPage();
        a.findViewById(R.id.dog_container_tip).performClick();
        Dialog rules = ShadowDialog.getLatestDialog();
        assertEquals("我的永久如意果", ((TextView) rules.findViewById(R.id.title)).getText().toString());
        assertTrue(((TextView) rules.findViewById(R.id.desc)).getText().toString().contains("[必得如意果]是属于第3种获取途径"));

        a.findViewById(R.id.page_bonus_intro).performClick();
        Intent intro = shadowOf(a).getNextStartedActivity();
        assertEquals(BonusDogIntroducePageActivity.class.getName(), intro.getComponent().getClassName());
        // The intro gets bonusNum 0 because the new user holds none.
        assertEquals(0, intro.getIntExtra("bonusNum", -1));
        a.findViewById(R.id.global_container).performClick();
        assertEquals(BonusListPageActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        a.findViewById(R.id.secret_container).performClick();
        TestSupport.waitFor(() -> "未安装微信".equals(ShadowToast.getTextOfLatestToast()));

        a.findViewById(R.id.up_active_container).performClick();
        // Upgrading finishes this page and opens the game activity.
        assertTrue(a.isFinishing());
        assertEquals(AppActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bonusListLoadsFifteenAPageWithLoadMoreAndRows() throws InterruptedException {
        server.route("income/bonusList", r -> {
            int page = Integer.parseInt(r.params.get("page"));
            List<Map<String, Object>> rows = new ArrayList<>();
            // Page 1 gets 15 rows, page 2 one row, and every later page none, the same shape as
            // the friend list.
            for (int i = 0; i < (page == 1 ? 15 : page == 2 ? 1 : 0); i++) {
                rows.add(Map.of("name", "n" + page + "-" + i, "picture", PIXEL, "money", 0.3));
            }
            return server.ok(rows);
        });
        BonusListPageActivity a = Robolectric.buildActivity(BonusListPageActivity.class).setup().get();
        assertEquals("今日分红纪录", text(a, R.id.base_actionbar_title));
        RecyclerView list = a.findViewById(R.id.bonus_index_recycler);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 15);
        assertFalse(a.findViewById(R.id.none_tip).isShown());
        TestSupport.idleFor(100);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        assertEquals("n1-0", ((TextView) row.itemView.findViewById(R.id.nickname)).getText().toString());
        assertEquals("1", ((TextView) row.itemView.findViewById(R.id.dog_num)).getText().toString());
        assertEquals("¥0.3", ((TextView) row.itemView.findViewById(R.id.today_income)).getText().toString());
        ImageView avatar = row.itemView.findViewById(R.id.avatar);
        // The avatar loads asynchronously, so its drawable is awaited rather than checked at once.
        TestSupport.waitFor(() -> avatar.getDrawable() != null);

        scrollToEnd(list);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 16);
        scrollToEnd(list);
        // A second scroll to the end asks for page 3, which is empty.
        TestSupport.waitFor(() -> asked() == 3);
        Thread.sleep(200);
        TestSupport.waitFor(() -> true);
        scrollToEnd(list);
        Thread.sleep(300);
        // After the empty page, a third scroll adds no request, so the count stays at 3 and the
        // rows at 16.
        assertEquals(3, asked());
        assertEquals(16, list.getAdapter().getItemCount());
    }

    private int asked() {
        // Counts every request to this path, whatever its page.
        return count(server, "/income/bonusList");
    }

    @Test
    public void bonusListShowsTheEmptyTip() {
        // With the default list route, the list stays empty and the empty tip shows.
        BonusListPageActivity a = Robolectric.buildActivity(BonusListPageActivity.class).setup().get();
        TestSupport.waitFor(() -> a.findViewById(R.id.none_tip).isShown());
    }

    @Test
    public void introShowsTheRulesWithTheShareAndGoesBack() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BonusDogIntroducePageActivity.class).putExtra("bonusNum", 20);
        BonusDogIntroducePageActivity a = Robolectric.buildActivity(BonusDogIntroducePageActivity.class, intent).setup().get();
        // The bonusNum extra 20 appears as 20% in the first rule and as the factor 0.2 in the
        // formula.
        assertTrue(text(a, R.id.t1).startsWith("如意果每天均分全网20%的广告收益"));
        assertTrue(text(a, R.id.t3).endsWith("昨天收益*0.2/全网如意果数量*用户拥有如意果数量"));
        a.findViewById(R.id.page_bouns_intro_back_btn).performClick();
        assertTrue(a.isFinishing());
    }
}
