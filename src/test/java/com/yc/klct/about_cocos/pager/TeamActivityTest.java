/*
 * Exercises TeamActivity's three tabs and InviteFriendsPageActivity against a local BackendServer,
 * building the friend graph with raw HTTP POSTs before the activity opens. signIn registers the
 * app's own user. friend registers another account, optionally binds it with a code so it counts
 * as active, then ties it to an inviter; nesting friend calls therefore gives friends of friends.
 * Paging is checked through the page numbers of the recorded requests, and scrollToEnd fires the
 * scroll callback the list's load-more waits for.
 */
package com.yc.klct.about_cocos.pager;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.base.helper.ClipboardHelper;
import com.android.base.view.RecyclerView;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonParser;
import com.yc.klct.R;
import com.yc.klct.TestSupport;
import com.yc.klct.application.App;
import com.yc.klct.remote.model.VmConf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.stream.Collectors;

import backend.BackendServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TeamActivityTest {
    private BackendServer server;

    @Before
    public void setUp() {
        server = BackendServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void directFriendsComeFifteenAPageUntilAnEmptyPage() throws Exception {
        String me = signIn();
        // Sixteen active friends and one inactive one: the first tab lists only the sixteen,
        // fifteen on page 1 and one on page 2.
        for (int i = 0; i < 16; i++) friend(me, true);
        friend(me, false);
        TeamActivity a = open(null);
        TabLayout tabs = a.findViewById(R.id.tabs);
        assertEquals("直邀好友 扩散好友 待激活", tabs.getTabAt(0).getText() + " " + tabs.getTabAt(1).getText() + " " + tabs.getTabAt(2).getText());
        assertEquals(0, tabs.getSelectedTabPosition());
        RecyclerView list = a.findViewById(R.id.team_index_recycler);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 15);
        // An active friend's levels text is empty; on the not-active tab the same view shows the
        // configured description.
        assertEquals("", text(row(list, 0).findViewById(R.id.levels)));

        scrollToEnd(list);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 16);
        scrollToEnd(list);
        // Reaching the end again asks for page 3, which is empty.
        TestSupport.waitFor(() -> pages("/user/apprentices").size() == 3);
        scrollToEnd(list);
        TestSupport.idleFor(100);
        // After the empty page 3, a further scroll asks for nothing more, so the pages stay [1, 2,
        // 3].
        assertEquals("[1, 2, 3]", pages("/user/apprentices").toString());
        assertEquals(16, list.getAdapter().getItemCount());

        SwipeRefreshLayout swipe = a.findViewById(R.id.team_index_swipe);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        // The refreshed page's last row is in view (the list was at its end), so page 2 follows.
        TestSupport.waitFor(() -> pages("/user/apprentices").size() == 5 && list.getAdapter().getItemCount() == 16);
        TestSupport.idleFor(100);
        assertEquals("[1, 2, 3, 1, 2]", pages("/user/apprentices").toString());
        // The fourth request (index 3) is the refresh: page 1, size 15 and status 1 for direct
        // friends.
        BackendServer.Request refresh = TestSupport.sent(server, "/user/apprentices").get(3);
        assertEquals("1 15 1", refresh.params.get("page") + " " + refresh.params.get("size") + " " + refresh.params.get("status"));
        assertEquals(View.GONE, a.findViewById(R.id.none_tip).getVisibility());
    }

    @Test
    public void openTabSelectsNotActiveWithTheConfigTexts() throws Exception {
        // The config is saved before the activity opens, so the activity shows these texts.
        VmConf conf = VmConf.getInstance();
        conf.friendDescription = "还未登录";
        conf.realNameAuthentication = "<b>有效好友</b>说明";
        conf.save();
        friend(signIn(), false);
        TeamActivity a = open(TeamActivity.NOT_ACTIVE);
        assertEquals(2, ((TabLayout) a.findViewById(R.id.tabs)).getSelectedTabPosition());
        // The bold tags are rendered, not shown, so only the plain text remains.
        assertEquals("有效好友说明", text(a.findViewById(R.id.explain)));
        RecyclerView list = a.findViewById(R.id.team_index_recycler);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("还未登录", text(row(list, 0).findViewById(R.id.levels)));
        // The not-active tab asks with status 0.
        assertEquals("0", server.requests().get(server.requests().size() - 1).params.get("status"));
    }

    @Test
    public void diffuseTabListsFriendsOfFriendsAndAnEmptyTabShowsItsTip() throws Exception {
        String me = signIn();
        // friend(friend(me)) yields a friend of a friend, which is what the TUSUN tab lists.
        String grandchild = friend(friend(me, true), true);
        TeamActivity a = open(TeamActivity.TUSUN);
        RecyclerView list = a.findViewById(R.id.team_index_recycler);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 1);
        // The row's name is a fixed prefix plus the account id.
        assertEquals("微信用户" + grandchild, text(row(list, 0).findViewById(R.id.name)));
        TestSupport.waitFor(() -> pages("/user/tusun").size() == 2);
        // Even with a single row, page 2 is still requested and comes back empty.
        assertEquals("[1, 2]", pages("/user/tusun").toString());

        ((TabLayout) a.findViewById(R.id.tabs)).getTabAt(TeamActivity.NOT_ACTIVE).select();
        // A tab with no friends shows none_tip and keeps an empty adapter.
        TestSupport.waitFor(() -> a.findViewById(R.id.none_tip) != null && a.findViewById(R.id.none_tip).getVisibility() == View.VISIBLE);
        assertEquals(0, ((RecyclerView) a.findViewById(R.id.team_index_recycler)).getAdapter().getItemCount());
    }

    @Test
    public void inviteFriendsPageShowsCodeCountsRulesAndOpensRecords() throws Exception {
        String me = signIn();
        friend(me, true);
        friend(friend(me, true), true);
        // Three direct friends, two of them active and one with an active friend of its own, plus
        // one inactive.
        friend(me, false);
        InviteFriendsPageActivity a = Robolectric.buildActivity(InviteFriendsPageActivity.class).setup().get();
        assertEquals(me, text(a.findViewById(R.id.user_id)));
        // The first total counts the two active direct friends, and the second counts the single
        // friend of a friend.
        TestSupport.waitFor(() -> text(a.findViewById(R.id.invite_total_apprentice_number)).equals("2"));
        assertEquals("1", text(a.findViewById(R.id.invite_total_disciples_number)));
        assertTrue(text(a.findViewById(R.id.textView21)).startsWith(VmConf.getInstance().invitePageDescription + "\n\n1.只有有效的好友才能为你带来收益；"));

        a.findViewById(R.id.copy_button).performClick();
        assertEquals(me, ClipboardHelper.getText());
        assertEquals("已复制邀请码", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.invite_total_apprentice).performClick();
        // Each total opens TeamActivity on the matching tab through the openTab extra.
        assertEquals(TeamActivity.APPRENTICE, shadowOf(a).getNextStartedActivity().getIntExtra("openTab", -1));
        a.findViewById(R.id.invite_total_disciples).performClick();
        assertEquals(TeamActivity.TUSUN, shadowOf(a).getNextStartedActivity().getIntExtra("openTab", -1));
        a.findViewById(R.id.invite_open_web_page).performClick();
        TestSupport.waitFor(() -> "未安装微信".equals(ShadowToast.getTextOfLatestToast()));
        // The share button makes one /share/url request, then toasts that the share app is
        // missing.
        assertEquals(1, pages("/share/url").size());
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    private TeamActivity open(Integer tab) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeamActivity.class);
        // With null, no extra is put, and the activity opens on tab 0.
        if (tab != null) intent.putExtra("openTab", tab);
        return Robolectric.buildActivity(TeamActivity.class, intent).setup().get();
    }

    private static View row(RecyclerView list, int position) {
        // Idling first lets the RecyclerView lay out and bind the row, since
        // findViewHolderForAdapterPosition gives null for rows not yet bound.
        TestSupport.idleFor(100);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void scrollToEnd(RecyclerView list) {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        TestSupport.idleFor(100);
        // Calls the load-more listener's onScrolled with dy 1 by hand, as for a downward scroll,
        // after the last row has been scrolled into view.
        list.getLoadMore().onScrolled(list, 0, 1);
    }

    private List<String> pages(String path) {
        // The page parameter of each recorded request, in the order sent, e.g. [1, 2, 3].
        return TestSupport.sent(server, path).stream().map(r -> r.params.get("page")).collect(Collectors.toList());
    }

    private static String signIn() {
        TestSupport.signUp();
        return App.userId();
    }

    /** A new account invited by the given user; an active one has logged in with WeChat. Returns its id. */
    private String friend(String inviter, boolean active) throws Exception {
        // The register response carries the new account's key at result.accessKey.
        String key = JsonParser.parseString(post("user/register")).getAsJsonObject()
                .getAsJsonObject("result").get("accessKey").getAsString();
        // Binding with a code derived from the key is what makes the friend active.
        if (active) post("user/bindWechat?code=wx" + key + "&accessKey=" + key);
        post("friend/bindMaster?inviteCode=" + inviter + "&accessKey=" + key);
        // The id is the segment after the first underscore, e.g. "klct_7_new" gives "7".
        return key.split("_")[1];
    }

    private String post(String pathAndQuery) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + pathAndQuery).openConnection();
        c.setRequestMethod("POST");
        // getInputStream throws an IOException on a 4xx or 5xx reply, so a failed setup call fails
        // the test.
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
