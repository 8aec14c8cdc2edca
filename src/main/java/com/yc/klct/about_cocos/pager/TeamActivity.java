/*
 * Hosts three tabs of invited-friend lists, each backed by a TeamIndexFragment. The start methods
 * put the opening tab index in the intent, and initViews reads it, builds the tabs and selects
 * that one. The tab listener then swaps the matching fragment into the content area. Fragments are
 * created on first selection and cached per tab, so switching back reuses the same instance.
 */
package com.yc.klct.about_cocos.pager;

import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.yc.klct.R;
import com.yc.klct.about_cocos.base.BaseActivity;
import com.yc.klct.about_cocos.pager.team.TeamIndexFragment;
import com.yc.klct.about_cocos.view.ActionBarView;
import com.yc.klct.common.share.stats.Analytics;
import com.yc.klct.remote.model.VmConf;

public class TeamActivity extends BaseActivity {
    /**
     * These are tab positions and are also passed to TeamIndexFragment as its list type, so they
     * must match the order of tabTitles.
     */
    public static final int APPRENTICE = 0;
    public static final int TUSUN = 1;
    public static final int NOT_ACTIVE = 2;
    private TeamIndexFragment[] fragments;
    private final String[] tabTitles = {"直邀好友", "扩散好友", "待激活"};
    private int selectedTab;
    private int fragmentCount;

    public static void start(Context ctx) {
        Intent intent = new Intent(ctx, TeamActivity.class);
        intent.putExtra("openTab", APPRENTICE);
        ctx.startActivity(intent);
    }

    /**
     * tab must be a valid tab position (0..2); otherwise getTabAt in initViews yields no tab
     * to select.
     */
    public static void start(Context ctx, int tab) {
        Intent intent = new Intent(ctx, TeamActivity.class);
        intent.putExtra("openTab", tab);
        ctx.startActivity(intent);
    }


    @Override
    protected void initViews() {
        // Falls back to the first tab when the intent carries no index extra.
        this.selectedTab = getIntent().getIntExtra("openTab", APPRENTICE);
        ((ActionBarView) findView(R.id.actionbar)).setTitle("邀请记录")
                .setUpClickListener(v -> onBackClick(v));
        fragments = new TeamIndexFragment[tabTitles.length];

        TabLayout tabLayout = findView(R.id.tabs);
        TextView tvExplain = findView(R.id.explain);
        tvExplain.setText(Html.fromHtml(VmConf.getInstance().realNameAuthentication));
        // The listener is registered before any tab exists, so the select() call below reaches
        // showTab.
        tabLayout.addOnTabSelectedListener(new TabLayout.BaseOnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        for (String tabTitle : tabTitles) {
            // Each tab is added unselected, so adding never picks a tab by itself; only the
            // explicit select below decides what is shown.
            tabLayout.addTab(tabLayout.newTab().setText(tabTitle), false);
        }
        // For the default index 0, this selects the first tab and fires onTabSelected(0), which
        // shows the direct-invite list.
        tabLayout.getTabAt(this.selectedTab).select();
    }

    private void onBackClick(View v) {
        finish();
    }

    private void showTab(int tabIndex) {
        TeamIndexFragment fragment = getFragment(tabIndex);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // replace removes whichever list fragment was showing; the cached instance keeps its
        // arguments, so re-showing a tab rebuilds its view and reloads from page 1.
        ft.replace(R.id.fl_content, fragment).commit();
    }

    private TeamIndexFragment getFragment(int tab) {
        // tab indexes the three-slot array, so it must be 0..2; each position gets at most one
        // fragment for the activity's lifetime.
        if (fragments[tab] != null) return fragments[tab];
        fragmentCount++;
        switch (tab) {
            case TUSUN:
                return (fragments[tab] = TeamIndexFragment.newInstance(TUSUN));
            case NOT_ACTIVE:
                return (fragments[tab] = TeamIndexFragment.newInstance(NOT_ACTIVE));
            default:
                return (fragments[tab] = TeamIndexFragment.newInstance(APPRENTICE));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.team;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.trackPage("福利");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
