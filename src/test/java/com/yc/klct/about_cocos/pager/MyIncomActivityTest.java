/*
 * Tests the paged income list of MyIncomActivity against a local BackendServer.
 * openWithSixteenRecords builds real data through the APIs: an inviter, a friend bound to that
 * inviter, and 15 daily tasks by the friend. It then signs back in as the inviter and opens the
 * screen. Tests check rows through cell() and the page requests through pagesAsked(). The small
 * default screen makes scrolling necessary, while the tall-screen test shows that the pages load
 * without any scrolling.
 */
package com.yc.klct.about_cocos.pager;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.yc.klct.R;
import com.yc.klct.TestSupport;
import com.yc.klct.application.App;
import com.yc.klct.remote.report.FriendApi;
import com.yc.klct.remote.report.TaskRewardApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import backend.BackendServer;

import static com.yc.klct.TestSupport.call;
import static com.yc.klct.TestSupport.scrollToEnd;
import static com.yc.klct.TestSupport.sent;
import static com.yc.klct.TestSupport.signIn;
import static com.yc.klct.TestSupport.signUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h200dp")
public class MyIncomActivityTest {
    private BackendServer server;

    @Before
    public void setUp() {
        server = BackendServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private List<String> pagesAsked() {
        // Turns each records request into "page/size", for example "1/15", so the whole request
        // history can be compared as one list.
        return sent(server, "/income/records").stream()
                .map(r -> r.params.get("page") + "/" + r.params.get("size")).collect(Collectors.toList());
    }

    private static String cell(RecyclerView list, int row, int id) {
        // The row has to be scrolled into view and laid out before its view holder exists, which
        // is why the test idles briefly.
        list.scrollToPosition(row);
        TestSupport.idleFor(100);
        return ((TextView) list.findViewHolderForAdapterPosition(row).itemView.findViewById(id)).getText().toString();
    }

    /** The records screen of an inviter whose friend brought 16 records (the bind and 15 tasks). */
    private static MyIncomActivity openWithSixteenRecords() {
        String inviter = signUp();
        // Taken right after the inviter signs up, so it is the inviter's id, used by the friend as
        // the invite code.
        String code = App.userId();
        signUp();
        call(FriendApi.getInstance().bindMaster(code));
        for (int i = 0; i < 15; i++) {
            call(TaskRewardApi.getInstance().finishDailyTask("t" + i));
        }
        signIn(inviter);
        return Robolectric.buildActivity(MyIncomActivity.class).setup().get();
    }

    @Test
    public void recordsLoadFifteenAPageUntilAnEmptyPage() throws InterruptedException {
        MyIncomActivity a = openWithSixteenRecords();
        RecyclerView list = a.findViewById(R.id.income_index_recycler);
        // A page holds 15 records, so the first load stops at 15 of the 16 rows.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 15);
        assertEquals(View.GONE, a.findViewById(R.id.none_tip).getVisibility());
        // Row 0 is dated today in MM-dd form and shows 0.1元 direct, 0元 second-level and 0.1元
        // total.
        assertEquals(new SimpleDateFormat("MM-dd").format(new Date()), cell(list, 0, R.id.date));
        assertEquals("0.1元", cell(list, 0, R.id.apprentice_income));
        assertEquals("0元", cell(list, 0, R.id.tusun_income));
        assertEquals("0.1元", cell(list, 0, R.id.total_income));

        scrollToEnd(list);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 16);
        // The sixteenth row, which arrives on page 2, totals 2元.
        assertEquals("2元", cell(list, 15, R.id.total_income));
        scrollToEnd(list);
        // Page 2 returns 1 record and page 3 returns none. The empty page is what stops paging.
        TestSupport.waitFor(() -> pagesAsked().size() == 3);
        scrollToEnd(list);
        // A further scroll with a real sleep must not ask for page 4 or add rows.
        Thread.sleep(300);
        assertEquals(List.of("1/15", "2/15", "3/15"), pagesAsked());
        assertEquals(16, list.getAdapter().getItemCount());
    }

    @Test
    @Config(qualifiers = "w600dp-h960dp")
    public void aTallScreenAsksForTheNextPageWhileTheLastRowIsInView() throws InterruptedException {
        RecyclerView list = openWithSixteenRecords().findViewById(R.id.income_index_recycler);
        // On a 960dp-tall screen the last row stays in view, so all three pages are asked for
        // without any scrolling.
        TestSupport.waitFor(() -> pagesAsked().size() == 3);
        Thread.sleep(300);
        TestSupport.idleFor(100);
        assertEquals(List.of("1/15", "2/15", "3/15"), pagesAsked());
        assertEquals(16, list.getAdapter().getItemCount());
    }

    @Test
    public void emptyTipWhenThereIsNoRecord() {
        signUp();
        MyIncomActivity a = Robolectric.buildActivity(MyIncomActivity.class).setup().get();
        TestSupport.waitFor(() -> a.findViewById(R.id.none_tip).isShown());
        // A single empty first page is enough to show the empty tip.
        assertEquals(1, pagesAsked().size());
        a.findViewById(R.id.base_actionbar_up).performClick();
        assertTrue(a.isFinishing());
    }
}
