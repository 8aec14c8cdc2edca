/*
 * Shows the permanent-fruit bonus page: initViews wires each tappable area to a handler, then
 * loadBonusInfo fetches the page data once and fills the button, the progress text and bar, the
 * latest-winner message and the two statistics. The fetched bonusNum is kept in a field so the
 * intro click can pass it on to the introduction page. Winner messages are cached in Pref under
 * "msg_cache", so a response without a user or time still shows the last one. WebLifecycle
 * registration in initViews is paired with unregistration in onDestroy.
 */
package com.yc.klct.about_cocos.pager.bonus;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.android.base.util.StringUtils;
import com.android.base.helper.Pref;
import com.android.base.helper.SpannableBuilder;
import com.android.base.view.ColorfulButton;
import com.yc.klct.R;
import com.yc.klct.about_cocos.base.BaseActivity;
import com.yc.klct.remote.callback.ApiCallback;
import com.yc.klct.remote.model.VmBonusPageInfo;
import com.yc.klct.remote.report.BonusPageApi;
import com.yc.klct.share.WebLifecycle;
import com.yc.klct.share.ShareHelper;
import com.yc.klct.common.share.stats.Analytics;
import com.yc.klct.views.dialog.OverlayDialogs;
import com.yc.klct.views.view.ContrastBar;

import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.text.NumberFormat;

import org.cocos2dx.javascript.AppActivity;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BonusPageActivity extends BaseActivity {
    private ColorfulButton colorfulButton;
    private TextView bonusMsgView, webAllCountView, moneyPerDogView, progressText;
    private ContrastBar contrastBar;
    /**
     * Rule text shown by onBonusRuleClick; it mixes font tags with newline breaks and is passed
     * unchanged to OverlayDialogs.showAlert.
     */
    private final String introText = "<font color=\"black\">一、永久如意果获取途径</font>\n" +
            "1.水果成熟时抽奖，有概率获得\n" +
            "2.集齐10个水果可直接兑换\n" +
            "3.通过个人持续努力必定产出\n\n" +
            "<font color=\"black\">二、必得永久如意果</font>\n" +
            "<font color = 'red'>[必得如意果]</font>" +
            "是属于第3种获取途径。进度是根据您个人行为和好友行为两大维度综合计算。" +
            "其中，个人行为包括但不限于：签到天数、每天看视频数、升级次数、在线时长、邀请人数、广告下载次数等因素。";

    /**
     * Bonus percentage from the last successful fetch; it stays 0 until loadBonusInfo succeeds, so
     * an early intro click passes 0.
     */
    private int bonusNum;

    public static void start(Context context) {
        context.startActivity(new Intent(context, BonusPageActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.page_bonus;
    }

    @Override
    protected void initViews() {
        WebLifecycle.register(this);
        View backBtn = findView(R.id.page_bonus_back_btn);
        findView(R.id.page_bonus_intro).setOnClickListener(view->this.onIntroClick(view));
        backBtn.setOnClickListener(view->this.onBackClick(view));

        colorfulButton = findView(R.id.colorfulButton);
        bonusMsgView = findView(R.id.bonus_msg);
        webAllCountView = findView(R.id.web_all_count);
        moneyPerDogView = findView(R.id.money_per_dog);
        findView(R.id.global_container).setOnClickListener(view->this.onBonusListClick(view));

        progressText = findView(R.id.progress_text);
        contrastBar = findView(R.id.contrast_bar);
        contrastBar.setGapColor(Color.WHITE);
        ((TextView) findView(R.id.dog_container_tip)).setOnClickListener(view->this.onBonusRuleClick(view));

        View secretContainer = findView(R.id.secret_container);
        View upActive = findView(R.id.up_active_container);

        secretContainer.setOnClickListener(view->this.onInviteFriendClick(view));
        upActive.setOnClickListener(view->this.onUpgradeClick(view));

        // The fetch starts once per creation and nothing requests it again, so the views keep
        // their layout defaults until the response arrives.
        loadBonusInfo();

        Analytics.pageView("分红详情页");
    }

    private void onIntroClick(View view) {
        BonusDogIntroducePageActivity.start(BonusPageActivity.this, bonusNum);
        Analytics.click("分红详情页", "了解更多");
    }

    private void onBackClick(View view) {
        finish();
    }

    private void onBonusListClick(View view) {
        BonusListPageActivity.start(this);
        Analytics.click("分红详情页", "永久如意果");
    }

    private void onBonusRuleClick(View view) {
        OverlayDialogs.showAlert(this, "我的永久如意果", introText, "确定", true, null);
        Analytics.click("分红详情页", "我的永久如意果");
    }

    private void onInviteFriendClick(View view) {
        ShareHelper.requestShareUrl(BonusPageActivity.this, "wechat", "share_invite_bg.webp", 0);
        Analytics.click("分红详情页", "邀请好友");
    }

    /**
     * Closes this page first, then notifies WebLifecycle of the upgrade request.
     */
    private void onUpgradeClick(View view) {
        finish();
        WebLifecycle.notifyUpgrade();
        Analytics.click("分红详情页", "提升活跃");
    }

    /**
     * Delivered on the main thread; only "FINISH_BROWSER" acts, by starting AppActivity, and any
     * other string is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventArrive(String evt) {
        switch (evt) {
            case "FINISH_BROWSER":
                AppActivity.start(this);
                break;
        }
    }

    private void loadBonusInfo() {
        // The callback is tied to the inherited disposable, and only onSuccess is overridden here,
        // so a failed request leaves the page as laid out.
        BonusPageApi.getInstance().fetchDragonPage().subscribe(new ApiCallback<VmBonusPageInfo>(disposable) {
            @SuppressLint("SetTextI18n")
            @Override
            public void onSuccess(VmBonusPageInfo vo) {
                bonusNum = vo.bonusNum;
                colorfulButton.setText("永久获得平台" + vo.bonusNum + "%广告分红");
                // schedule is read in thousandths of a percent: 45678 gives 45.678, shown as
                // "45.678%", and after the division by 100 the bar receives 0.45678.
                float percent = (float) vo.dragonVo.schedule / 1000;

                NumberFormat ddf1 = new DecimalFormat("0.000");
                progressText.setText(MessageFormat.format("{0}%", ddf1.format(percent)));
                contrastBar.setProgress(percent / 100);

                // A fresh message needs both user and time to be non-empty; otherwise the last
                // cached message is shown, or "暂无消息" when none was ever cached.
                if (StringUtils.isNotEmpty(vo.user) && StringUtils.isNotEmpty(vo.time)) {
                    int timeLen = vo.time.length();
                    // The substring drops the first five and the last three characters of time:
                    // for a 19-character value it keeps indexes 5 to 15.
                    String bonusMsg = "恭喜" + StringUtils.abbreviate(vo.user, 5) + "于" + vo.time.substring(5, timeLen - 3) + "获得一颗如意果";
                    bonusMsgView.setText(bonusMsg);
                    // commit writes synchronously, so the message is stored before the callback
                    // returns.
                    Pref.edit().putString("msg_cache", bonusMsg).commit();
                } else {
                    String bonusMsg = Pref.getString("msg_cache", "暂无消息");
                    bonusMsgView.setText(bonusMsg);
                }

                String count = String.valueOf(vo.count);
                String moneyPerDog = String.valueOf(vo.singleIncome);

                String countContent = count + "\n全网总数";
                String moneyContent = moneyPerDog + "\n今日每颗分红(元)";

                // Only the leading count digits are set to size 30 and black; the label after the
                // newline keeps the view's own style.
                webAllCountView.setText(SpannableBuilder.of(countContent)
                        .size(30, 0, count.length())
                        .color(Color.BLACK, 0, count.length())
                        .build());

                // Same styling as the count, but the per-fruit income number uses the color
                // 0xFFF44142.
                moneyPerDogView.setText(SpannableBuilder.of(moneyContent)
                        .size(30, 0, moneyPerDog.length())
                        .color(0xFFF44142, 0, moneyPerDog.length())
                        .build());
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters after super.onDestroy, balancing the register call in initViews.
        WebLifecycle.unregister(this);
    }
}
