/*
 * Shows the invite page: the current user id with a copy button, two friend-count rows that both
 * open TeamActivity, a share button, and a rules text built from a server-configured description
 * plus fixed numbered clauses. The counts keep their layout values until fetchInvitePage succeeds
 * and fills them in. The request's callback is built with the activity's disposable.
 */
package com.yc.klct.about_cocos.pager;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.base.helper.ClipboardHelper;
import com.android.base.helper.ToastHelper;
import com.android.base.view.ColorfulButton;
import com.yc.klct.R;
import com.yc.klct.about_cocos.base.BaseActivity;
import com.yc.klct.application.App;
import com.yc.klct.share.ShareHelper;
import com.yc.klct.common.share.stats.Analytics;
import com.yc.klct.remote.callback.ApiCallback;
import com.yc.klct.remote.model.VmConf;
import com.yc.klct.remote.model.VmInvitePage;
import com.yc.klct.remote.report.FriendApi;

public class InviteFriendsPageActivity extends BaseActivity {

    /**
     * Opens the page with no extras. Every value it shows is read or fetched in initViews.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, InviteFriendsPageActivity.class);
        context.startActivity(intent);
    }

    ImageButton backButton;
    TextView titleView;
    TextView masterView;
    TextView userIdView;

    private TextView apprenticeCountView;
    private TextView discipleCountView;

    @Override
    protected int getLayoutId() {
        return R.layout.page_invite_friends;
    }

    @Override
    protected void initViews() {
        Analytics.trackPage("邀请");
        backButton = findView(R.id.page_invite_friends_back_btn);
        backButton.setOnClickListener(this::onBackClick);

        titleView = findView(R.id.page_assets_toolbar_title);

        masterView = findView(R.id.page_invite_friends_my_master);
        userIdView = findView(R.id.user_id);
        ColorfulButton copyButton = findView(R.id.copy_button);
        // Concatenating with "" turns the user id into text whatever its type. onCopyClick copies
        // App.userId() directly, so the shown and copied values come from the same source.
        userIdView.setText(App.userId() + "");
        copyButton.setOnClickListener(InviteFriendsPageActivity::onCopyClick);

        apprenticeCountView = findView(R.id.invite_total_apprentice_number);
        findView(R.id.invite_total_apprentice).setOnClickListener(this::onDirectInviteClick);

        discipleCountView = findView(R.id.invite_total_disciples_number);
        findView(R.id.invite_total_disciples).setOnClickListener(this::onDiffuseInviteClick);

        Button openWebPage = findView(R.id.invite_open_web_page);
        openWebPage.setOnClickListener(this::onShareInviteClick);

        TextView rulesView = findView(R.id.textView21);
        StringBuilder rule = new StringBuilder();
        // The server-configured description comes first. Each fixed clause is prefixed with
        // "\n\n", so the numbered items render as separate paragraphs with blank lines between
        // them.
        rule.append(VmConf.getInstance().invitePageDescription);
        rule.append("\n\n1.只有有效的好友才能为你带来收益；");
        rule.append("\n\n2.好友活跃收益：根据直邀好友、扩散好友的「活跃时长」、「任务完成情况」、「看视频贡献比例」 、「邀请好友数量」等因素综合计算;好友越多,每天坐享活跃收益越多；");
        rule.append("\n\n3.快乐餐厅的邀请收益不用等待，不卡阶段，每一分钱都直接到钱包，直接可提现，提现完全无门槛；");
        rule.append("\n\n4.快乐餐厅保留对本活动的最终解释权，并将严查恶意刷好友等虚假邀请行为，一经发现一律封禁账号并扣除账户所有余额。");
        rulesView.setText(rule.toString());

        FriendApi.getInstance().fetchInvitePage().subscribe(new ApiCallback<VmInvitePage>(disposable) {
            @Override
            public void onSuccess(VmInvitePage data) {
                // A null body leaves both counts as the layout shows them, and no error is shown
                // to the user.
                if (data == null) {
                    return;
                }
                // For numeric fields, converting to text first matters, because
                // TextView.setText(int) reads its argument as a string resource id.
                apprenticeCountView.setText(String.valueOf(data.validPrenticeNum));
                discipleCountView.setText(String.valueOf(data.validDiscipleNum));
            }
        });
    }

    @SuppressWarnings("all")
    private void onBackClick(View v) {
        finish();
    }

    /**
     * It can be static and used as a method reference because it touches no instance state. It
     * copies the user id itself as the invite code.
     */
    private static void onCopyClick(View v) {
        ClipboardHelper.copy(App.userId());
        ToastHelper.show("已复制邀请码");
    }

    private void onDirectInviteClick(View v) {
        Analytics.trackClick("邀请", "直邀好友");
        TeamActivity.start(this);
    }

    private void onDiffuseInviteClick(View v) {
        Analytics.trackClick("邀请", "扩散好友");
        // Both count rows open TeamActivity. Only the diffuse row passes TUSUN.
        TeamActivity.start(this, TeamActivity.TUSUN);
    }

    private void onShareInviteClick(View v) {
        Analytics.trackClick("邀请", "邀请好友");
        // The share target, the background asset name and the final argument are passed unchanged
        // to ShareHelper, which builds the share URL.
        ShareHelper.requestShareUrl(this, "wechat", "share_invite_bg.webp", 0);
    }

}
