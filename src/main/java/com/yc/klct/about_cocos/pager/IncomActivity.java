/*
 * An invite-income screen. initViews wires the click targets, builds the invite-code label, sets
 * the rules text and starts the carousel. Every onResume refetches the income page and the invite
 * page. A successful income response is stored in the income field, and renderIncome then fills
 * amounts, the friend list and the master section, and may show a one-time reward dialog. The
 * carousel takes items off the front of a fetched list, shows each for 3000 ms, slides it out and
 * shows the next, and refetches when the list runs out; onDestroy stops this loop.
 */
package com.yc.klct.about_cocos.pager;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.text.SpannableString;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.base.helper.ClipboardHelper;
import com.android.base.helper.MoneyFormatter;
import com.android.base.helper.Pref;
import com.android.base.helper.SpannableBuilder;
import com.android.base.helper.ToastHelper;
import com.android.base.helper.ViewHelper;
import com.android.base.net.error.ApiError;
import com.android.base.util.ListUtil;
import com.android.base.view.DialogBuilder;
import com.yc.klct.R;
import com.yc.klct.about_cocos.base.BaseActivity;
import com.yc.klct.application.App;
import com.yc.klct.share.ImageLoader;
import com.yc.klct.share.PrivacyUrls;
import com.yc.klct.share.ShareHelper;
import com.yc.klct.common.share.stats.Analytics;
import com.yc.klct.remote.callback.ApiCallback;
import com.yc.klct.remote.model.VmCarousel;
import com.yc.klct.remote.model.VmConf;
import com.yc.klct.remote.model.VmIncome;
import com.yc.klct.remote.model.VmInvitePage;
import com.yc.klct.remote.report.FriendApi;
import com.yc.klct.remote.report.IncomeApi;
import com.yc.klct.utils.AnimationHelper;
import com.yc.klct.views.dialog.InviteMasterDialog;
import com.yc.klct.views.dialog.OverlayDialogs;
import com.yc.klct.views.view.IncomeFriendView;

import java.util.List;

import org.cocos2dx.javascript.bridge.Plugin;

/***
 * 收益页面
 */
public class IncomActivity extends BaseActivity implements View.OnClickListener {
    private TextView inviteCodeInput;
    private RelativeLayout masterContainer;
    private ImageView masterAvatar;
    private TextView masterInfo;
    private TextView totalIncomeView;
    private TextView yearIncomeView;
    private TextView todayTotalView;
    private TextView todayApprenticeView;
    private TextView todayDiscipleView;
    private TextView broadcastView;
    private TextView friendCountView;
    private TextView inviteCodeView;
    private View inviteContainer;
    private IncomeFriendView friendView;

    private Animator broadcastAnimator;
    /**
     * Kept in a field so postDelayed and onDestroy's removeCallbacks use the same Runnable
     * instance; a fresh lambda would not match the pending post.
     */
    private final Runnable nextCarousel = this::playNextCarousel;
    private VmIncome income;
    /**
     * Used as a queue that is consumed from the front: loadCarousels replaces it and
     * playNextCarousel removes one item per step.
     */
    private List<VmCarousel> carousels;

    public static void start(Context context) {
        //打开收益页面
        context.startActivity(new Intent(context, IncomActivity.class));
    }

    @Override
    protected void initViews() {
        //初始化控件

        //左上角关闭的X
        findView(R.id.toolbar_back).setOnClickListener(this);
        //分享
        ImageView share = findView(R.id.share);
        share.setOnClickListener(this);

        //邀请奖励播报
        broadcastView = findView(R.id.invite_reward_broadcast);
        //我的好友
        friendCountView = findView(R.id.tv_my_friends);
        // 要复制的邀请码
        inviteCodeView = findView(R.id.tv_my_invite_code);
        //好友列表
        friendView = findView(R.id.friend_view);
        //底部邀请按钮
        inviteContainer = findView(R.id.cl_invite);
        inviteContainer.setOnClickListener(this);
        String inputCode = "我的邀请码：" + App.userId();
        // The colour and size span runs from where the user id starts to the end of the text. For
        // an id "12345", the prefix is 6 characters, so the span covers 6 to 11.
        SpannableString inputCodedBuilder = SpannableBuilder.of(inputCode)
                .color(Color.parseColor("#FCFF00"),
                        inputCode.indexOf(App.userId()), inputCode.length())
                .textSize(14,inputCode.indexOf(App.userId()), inputCode.length())
                .build();

        inviteCodeView.setText(inputCodedBuilder);
        // Copies the raw user id, not the label text with its prefix.
        inviteCodeView.setOnClickListener((view) -> copyInviteCode(view));
        //收益说明
        findView(R.id.help).setOnClickListener(this);
        //赚钱的说明
        findView(R.id.total_income_explain).setOnClickListener(this);
        //累积收益
        totalIncomeView = findView(R.id.total_income);
        //年度预计收益
        yearIncomeView = findView(R.id.year_income);
        //收益明细入口
        findView(R.id.income_top).setOnClickListener(this);
        findView(R.id.income_today).setOnClickListener(this);
        //今日总收益
        todayTotalView = findView(R.id.today_total_income);
        //徒弟收益
        todayApprenticeView = findView(R.id.today_apprentice_income);
        //徒孙收益
        todayDiscipleView = findView(R.id.today_disciple_income);
        //立即提现
        findView(R.id.withdraw_btn).setOnClickListener(this);
        //输入邀请码
        inviteCodeInput = findView(R.id.input_invite_code);
        //我的师傅
        masterContainer = findView(R.id.master_container);
        //师傅头像
        masterAvatar = findView(R.id.master_avatar);
        //师傅名称和收益
        masterInfo = findView(R.id.master_info);

        //邀请活动规则说明
        TextView rulesView = findView(R.id.textView21);
        // The server-supplied description comes first, followed by the fixed rules, separated by
        // blank lines.
        String text = VmConf.getInstance().invitePageDescription + "\n" +
                "\n" +
                "1.只有有效的好友才能为你带来收益；\n" +
                "\n" +
                "2.好友活跃收益：根据直邀好友、扩散好友的「活跃时长」、「任务完成情况」、「看视频贡献比例」 、「邀请好友数量」等因素综合计算;好友越多,每天坐享活跃收益越多；\n" +
                "\n" +
                "3.梦想花园的邀请收益不用等待，不卡阶段，每一分钱都直接到钱包，直接可提现，提现完全无门槛；\n" +
                "\n" +
                "4.梦想花园保留对本活动的最终解释权，并将严查恶意刷好友等虚假邀请行为，一经发现一律封禁账号并扣除账户所有余额。";
        rulesView.setText(text);


        //加载走马灯
        loadCarousels();

    }

    private static void copyInviteCode(View view) {
        //点击copy邀请码
        ClipboardHelper.copy(App.userId()); //复制邀请码到粘帖板
        ToastHelper.show("已复制邀请码");
    }

    @Override
    protected int getLayoutId() {

        return R.layout.home_income;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetching on every resume shows fresh numbers after returning from the income detail,
        // the invite dialog or the team page.
        loadIncomeData();
        Analytics.pageView("邀请");
    }

    @Override
    public void onClick(View v) {
        //点击事件
        switch (v.getId()) {
            case R.id.share: //分享
                ShareHelper.requestShareUrl(this, "wechat", "share_invite_bg.webp", 0);
                Analytics.click("邀请", "邀请好友");
                break;
            case R.id.help: //收益说明
                BrowserManorActvity.start(this, PrivacyUrls.getHelpUrl(), true);
                Analytics.click("邀请", "收益说明");
                break;
            case R.id.total_income_explain: //赚钱的说明
                showIncomeExplain();
                break;
            case R.id.income_top: //我的收益
            case R.id.income_today: //我的收益
                MyIncomActivity.start(this);
                Analytics.click("邀请", "收益明细");
                break;
            case R.id.toolbar_back: //关闭
                finish();
                break;
            case R.id.withdraw_btn: //立即提现
                finish();
                Plugin.openCoCosPage("openGameCashout");
                Analytics.click("邀请", "立即提现");
                break;
            case R.id.cl_invite: //底部邀请
                TeamActivity.start(this);
                break;
        }
    }

    private void loadIncomeData() {
        //请求网络，加载收益数据
        IncomeApi.getInstance().fetchIncomePage().subscribe(new ApiCallback<VmIncome>(disposable) {
            @Override
            public void onSuccess(VmIncome income) {
                // 页面数据返回
                IncomActivity.this.income = income;
                renderIncome();
            }
        });
        FriendApi.getInstance().fetchInvitePage().subscribe(new ApiCallback<VmInvitePage>(disposable) {
            @SuppressLint("SetTextI18n")
            @Override
            public void onSuccess(VmInvitePage data) {
                // A null payload leaves the previous friend count on screen.
                if (data == null) {
                    return;
                }
                friendCountView.setText("好友数：" + data.validPrenticeNum);

            }
        });


    }

    private void renderIncome() {
        //初始化徒弟，累积收益的显示
        if (income == null) {
            return;
        }

        if (friendView != null) {
            // The friend list is replaced with the list from each new response.
            friendView.setDatas(income.friendList);
        }

        //累积收益
        setMoneyText(totalIncomeView, income.countDay.total, 12);

        //年度预计收益
        setMoneyText(yearIncomeView, income.yearIncome, 12);
        //今日总收益
        setMoneyText(todayTotalView, income.today.total, 12);
        //徒弟收益
        setMoneyText(todayApprenticeView, income.today.prenticeMoney, 12);
        //徒孙收益
        setMoneyText(todayDiscipleView, income.today.discipleMoney, 12);
        //师傅不为null
        if (income.master != null) {
            // With a master, the avatar and info are shown and the invite-code input is hidden.
            ViewHelper.visible(masterContainer, masterAvatar, masterInfo);
            ViewHelper.gone(inviteCodeInput);
            //显示头像
            ImageLoader.loadImage(this, income.master.photoUrl, masterAvatar, false);
            //师傅名称和收益
            masterInfo.setText(Html.fromHtml("他邀请了<font color='#FF843A'>" + income.masterValidPrentice
                    + "</font>个有效好友，累计收益<font color='#FF843A'>" +
                    MoneyFormatter.formatMoney(income.masterCount.total) + "</font>元"));
        } else {
            //师傅为null的情况
            if (VmConf.getInstance().isShow) {
                //显示填写邀请码的输入框
                ViewHelper.visible(masterContainer, inviteCodeInput);
                // With no master and the config's isShow set, the container shows only the
                // invite-code input; otherwise the whole master section is hidden.
                ViewHelper.gone(masterAvatar, masterInfo);
                //点击填写邀请码
                inviteCodeInput.setOnClickListener(this::showInviteCodeDialog);
            } else {
                ViewHelper.gone(masterContainer);
            }
        }
        //显示提现的弹框
        showInviteAmountDialog();
    }

    private void showInviteCodeDialog(View v) {
        //弹框展示
        Analytics.click("邀请", "填写邀请码");
        // Hands loadIncomeData to the dialog as its callback, so the page can be refetched from
        // there, for example after a master is bound.
        InviteMasterDialog.showInviteCodeDialog(this, this::loadIncomeData);
    }

    private void showInviteAmountDialog() {
        //显示提现的弹框
        int amount = Pref.getInt("invite_amount", 0);
        // Only a positive stored amount shows the dialog; a missing key reads as 0.
        if (amount > 0) {
            DialogBuilder.with(R.layout.__overlay_baishi)
                    .setCancelable(false)
                    .setCallback(new DialogBuilder.Callback() {
                        @Override
                        public void back(final DialogBuilder dialog, final View view) {
                            final View.OnClickListener listener =
                                    v -> onButtonClick(dialog, v);
                            view.findViewById(R.id.close).setOnClickListener(listener);
                            view.findViewById(R.id.withdraw_btn).setOnClickListener(listener);
                            TextView amountView = view.findViewById(R.id.amount);
                            // Shows the stored amount through MoneyFormatter.formatAmount; the key
                            // is cleared below once the dialog is shown.
                            amountView.setText(MoneyFormatter.formatAmount(amount));
                        }

                        // Close only dismisses. Withdraw also finishes this page and opens the
                        // cocos cash-out page, the same as the page's own withdraw button.
                        private void onButtonClick(final DialogBuilder dialog, final View view) {
                            switch (view.getId()) {
                                case R.id.close:
                                    OverlayDialogs.dismissOverlay(dialog);
                                    break;
                                case R.id.withdraw_btn:
                                    OverlayDialogs.dismissOverlay(dialog);
                                    finish();
                                    Plugin.openCoCosPage("openGameCashout");
                                    Analytics.click("邀请", "立即提现");
                                    break;
                            }
                        }
                    })
                    .show(this);
            // Removing the key right after showing means the dialog appears at most once per
            // stored amount, even though renderIncome runs on every resume.
            Pref.edit().remove("invite_amount").apply();
        }
    }

    /***
     * 加载网络请求的走马灯信息
     */
    private void loadCarousels() {
        FriendApi.getInstance().fetchCarousel()
                .subscribe(new ApiCallback<List<VmCarousel>>(disposable) {
                    @Override
                    public void onSuccess(List<VmCarousel> t) {
                        carousels = t;
                        // The first item is taken off the list and shown at once. An empty or null
                        // list shows nothing and does not start the loop.
                        if (ListUtil.isNotEmpty(carousels)) {
                            VmCarousel vmCarousel = carousels.remove(0);
                            showCarousel(vmCarousel);
                        }

                    }

                    // On failure the loop does not start or resume, so the broadcast stops until
                    // the page is created again.
                    @Override
                    public void onFailure(ApiError e) {
                        // 走马灯加载失败时不做处理
                    }
                });
    }

    /***
     * 展示一次走马灯信息
     */
    private void showCarousel(VmCarousel vmCarousel) {
        // Also covers the null element that remove(0) could return.
        if (broadcastView == null || vmCarousel == null) {
            return;
        }
        broadcastView.setText(
                "“" + vmCarousel.shortenNickName() + "”刚刚邀请了" +
                        vmCarousel.friendNum + "个好友，预计获得奖励" +
                        vmCarousel.money + "元");

        AnimationHelper.animateIn(broadcastView);
        // This delayed post is the only thing that advances the carousel.
        broadcastView.postDelayed(nextCarousel, 3000);
    }

    private void playNextCarousel() {
        // While items remain, the current one slides out and the next is taken off the front when
        // the animation ends. An empty list triggers a refetch, whose success shows a new first
        // item and restarts the cycle.
        if (ListUtil.isNotEmpty(carousels)) {
            // Kept so onDestroy can cancel it.
            broadcastAnimator = AnimationHelper.animateOut(broadcastView);
            broadcastAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(final Animator animation) {
                    VmCarousel vmCarousel = carousels.remove(0);
                    showCarousel(vmCarousel);
                }
            });
        } else {
            loadCarousels();
        }
    }


    /**
     * The amount is formatted with MoneyFormatter.formatMoney before display.
     */
    private void setMoneyText(final TextView tv, final long money, final int sp) {
        tv.setText(MoneyFormatter.formatMoney(money));
    }

    private void showIncomeExplain() {
        //点击收益的说明
        DialogBuilder.with(R.layout.overaly_income_explain)
                .setCallback(IncomActivity::bindIncomeExplain)
                .show(this);
    }

    /**
     * Html.fromHtml renders the strong tags in the explanation as bold. Only the button and the
     * description are bound here.
     */
    private static void bindIncomeExplain(DialogBuilder dialog, View view) {
        final View.OnClickListener onClickListener =
                v -> dismissOnButtonClick(dialog, v);
        view.findViewById(R.id.button).setOnClickListener(onClickListener);
        final TextView title = view.findViewById(R.id.title);
        final TextView desc = view.findViewById(R.id.desc);
        final TextView time = view.findViewById(R.id.time);
        String explain = "收入来源于好友活跃收益。好友活跃收益根据直邀好友、扩散好友的<strong>活跃时长、看视频贡献比例、邀请好友数</strong>等因素综合计算，直邀好友、扩散好友越多，每天坐享活跃收益越多";
        desc.setText(Html.fromHtml(explain));
    }

    private static void dismissOnButtonClick(final DialogBuilder dialog, final View v) {

        // Only the bound button dismisses the overlay.
        if (v.getId() == R.id.button) {
            OverlayDialogs.dismissOverlay(dialog);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the running slide-out and removes the pending nextCarousel post, so the carousel
        // cycle ends with the page.
        if (broadcastAnimator != null) {
            broadcastAnimator.cancel();
            broadcastAnimator = null;
        }
        broadcastView.removeCallbacks(nextCarousel);
    }

}
