/*
 * Shows the user's profile page (avatar, nickname, invite code and gold balance), a menu of
 * account and app actions, and a template ad slot. Every onResume calls refreshUserInfo, which
 * requests the homepage account from UserApi and then rebuilds the ad, so the page reloads each
 * time it returns to the foreground. Pull-to-refresh runs the same path. The fetched nickname and
 * photo are written into App.user() before showAccount reads them back into the views. Network
 * callbacks are built with the inherited disposable, and the current TemplateAdLoader is kept in a
 * field so it can be destroyed before each reload and in onDestroy.
 */
package com.yc.klct.about_cocos.pager;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.base.common.BackHandler;
import com.android.base.glide.GlideHelper;
import com.android.base.helper.BackgroundTask;
import com.android.base.helper.ClipboardHelper;
import com.android.base.helper.Logger;
import com.android.base.helper.MoneyFormatter;
import com.android.base.helper.ThreadHelper;
import com.android.base.helper.ToastHelper;
import com.android.base.helper.ViewHelper;
import com.android.base.helper.download.DownloadHelper;
import com.android.base.net.error.ApiError;
import com.android.base.view.ColorfulButton;
import com.android.base.view.DialogBuilder;
import com.android.base.view.RadiusImageView;
import com.android.base.x5.X5Helper;
import com.meltezo.adsdkgroup.callback.DislikeListener;
import com.meltezo.adsdkgroup.model.CAdData;
import com.yc.klct.R;
import com.yc.klct.about_cocos.base.BaseActivity;
import com.yc.klct.application.App;
import com.yc.klct.common.share.stats.Analytics;
import com.yc.klct.core.helper.CacheManager;
import com.yc.klct.share.ShareHelper;
import com.yc.klct.share.PrivacyUrls;
import com.yc.klct.ad.AdSdk;
import com.yc.klct.ad.loader.TemplateAdLoader;
import com.yc.klct.ad.core.config.AdPosition;
import com.yc.klct.remote.callback.ApiCallback;
import com.yc.klct.remote.report.UserApi;
import com.yc.klct.remote.model.VmAccount;
import com.yc.klct.remote.model.VmConf;
import com.yc.klct.remote.model.VmVersion;
import com.yc.klct.utils.EventRegistry;
import com.yc.klct.views.dialog.OverlayDialogs;

import org.cocos2dx.javascript.bridge.Plugin;

public class MineActivity extends BaseActivity {

    private SwipeRefreshLayout swipeRefresh;
    private ImageView withdrawView;
    private RadiusImageView avatarView;
    private TextView nicknameView;
    private TextView inviteCodeView;

    private ViewGroup adParent;
    private TextView logoutButton;

    /**
     * Loader for the ad slot. loadAd destroys the previous one before creating its replacement,
     * and onDestroy releases the last one.
     */
    private TemplateAdLoader adLoader;
    private TextView moneyView;

    public static void start(Context context) {
        context.startActivity(new Intent(context, MineActivity.class));
    }


    @Override
    protected int getLayoutId() {
        return R.layout.home_me;
    }

    @Override
    protected void initViews() {
        swipeRefresh = findView(R.id.home_me_swipe);
        moneyView = findView(R.id.tv_money);
        withdrawView = findView(R.id.iv_with_draw);
        swipeRefresh.setColorSchemeResources(R.color.color);
        // Pull-to-refresh re-runs the same account fetch and ad reload that onResume does.
        swipeRefresh.setOnRefreshListener(this::refreshUserInfo);

        findView(R.id.toolbar_back).setOnClickListener(this::onBackClick);

        avatarView = findView(R.id.avatar);
        nicknameView = findView(R.id.nickname);

        avatarView.setOnClickListener(this::onAvatarClick);
        nicknameView.setOnClickListener(this::onNicknameClick);

        initMenuItems();
    }

    private void onBackClick(View view) {
        this.finish();
    }

    private void onAvatarClick(View view) {
        // Taps on the avatar or nickname only open login for anonymous users; for a signed-in user
        // they do nothing.
        promptLogin();
    }

    private void onNicknameClick(View view) {
        promptLogin();
    }

    private void initMenuItems() {
        withdrawView.setOnClickListener(this::onWithdrawClick);
        adParent = findView(R.id.me_ad_parent);
        inviteCodeView = findView(R.id.invite_code);

        ColorfulButton copyInviteCodeBtn = findView(R.id.copy_btn);
        // A static reference works here because the handler needs no activity state; the copied
        // text is App.userId(), not the text shown in inviteCodeView.
        copyInviteCodeBtn.setOnClickListener(MineActivity::onCopyInviteCodeClick);

        ViewGroup inviteButton = findView(R.id.s1);
        inviteButton.setOnClickListener(this::onInviteClick);

        // The label takes the qq value once, at setup, while the click handler reads VmConf again
        // at tap time.
        ViewGroup copyQqGroupButton = findView(R.id.s3);
        ((TextView) findView(R.id.qq_group)).setText("官方QQ群:" + VmConf.getInstance().qq);
        copyQqGroupButton.setOnClickListener(MineActivity::onCopyQqGroupClick);

        findView(R.id.s4).setOnClickListener(this::onClearCacheClick);
        findView(R.id.s5).setOnClickListener(this::onCheckUpdateClick);
        findView(R.id.s6).setOnClickListener(this::onUserAgreementClick);
        findView(R.id.s7).setOnClickListener(this::onPrivacyClick);
        findView(R.id.s8).setOnClickListener(this::onAboutClick);
        findView(R.id.s11).setOnClickListener(this::onCancelAccountClick);

        logoutButton = findView(R.id.logout);
        logoutButton.setOnClickListener(this::onLogoutClick);

        EasterAggActivity.setEasterAgg(this, findView(R.id.egg_view1), findView(R.id.egg_view2));
    }

    //提现
    private void onWithdrawClick(View view) {
        Analytics.logEvent("游戏提现页面", "打开游戏提现页面");
        // finish runs before the game page opens, so this page is closed instead of being left
        // behind it.
        finish();
        Plugin.openCoCosPage("openGameWithdraw");
    }

    private static void onCopyInviteCodeClick(View view) {
        ClipboardHelper.copy(App.userId());
        ToastHelper.show("已复制邀请码");
        Analytics.logEvent("我的", "复制邀请码");
    }

    private void onInviteClick(View view) {
        Analytics.logEvent("我的", "邀请");
        ShareHelper.requestShareUrl(this, "wechat", "share_invite_bg.webp", 0);
    }

    private static void onCopyQqGroupClick(View view) {
        ClipboardHelper.copy(VmConf.getInstance().qq);
        ToastHelper.show("已复制QQ群号");
        Analytics.logEvent("我的", "帮助");
    }

    private void onClearCacheClick(View view) {
        clearCache();
    }

    private void onCheckUpdateClick(View view) {
        checkUpdate();
    }

    private void onUserAgreementClick(View view) {
        BrowserManorActvity.start(this, PrivacyUrls.agreementUrl());
        Analytics.logEvent("我的", "用户协议");
    }

    private void onPrivacyClick(View view) {
        BrowserManorActvity.start(this, PrivacyUrls.privacyUrl());
        Analytics.logEvent("我的", "隐私政策");
    }

    private void onAboutClick(View view) {
        startActivity(AboutActivity.class);
        Analytics.logEvent("我的", "关于");
    }

    private void onCancelAccountClick(View view) {
        // The dialog's back callback does not cancel the account itself: it copies the qq value
        // and tells the user to contact support.
        OverlayDialogs.showCancelAccount(this, new BackHandler() {
            @Override
            public void back() {
                ClipboardHelper.copy(VmConf.getInstance().qq);
                ToastHelper.show("已复制QQ群号，您可以联系客服注销账号～");
            }
        });
        Analytics.logEvent("我的", "注销账户");
    }

    private void onLogoutClick(View view) {
        // One button serves as login for anonymous users and as logout otherwise; showAccount sets
        // its label to match. The analytics event is logged in both branches.
        if (App.isAnonymous()) {
            LoginActivity.start(MineActivity.this);
        } else {
            DialogBuilder.create(R.layout.__overlay_logout)
                    .setCancelable(false)
                    .setOnBind(MineActivity::bindLogoutDialog)
                    .show(this);
        }
        Analytics.logEvent("我的", "退出登录");
    }

    /**
     * All three dialog buttons share one listener, and onLogoutDialogClick tells them apart by
     * view id.
     */
    private static void bindLogoutDialog(DialogBuilder dialog, View view) {
        View.OnClickListener click = v -> onLogoutDialogClick(dialog, v);
        view.findViewById(R.id.btn).setOnClickListener(click);
        view.findViewById(R.id.cancel).setOnClickListener(click);
        view.findViewById(R.id.close).setOnClickListener(click);
    }

    private static void onLogoutDialogClick(DialogBuilder dialog, View view) {
        int vid = view.getId();
        // Only the confirm button (btn) logs out; cancel and close just dismiss. Both branches
        // dismiss the overlay first.
        if (vid == R.id.btn) {
            OverlayDialogs.dismissOverlay(dialog);
            App.logout();
            EventRegistry.notifyLogout();
        } else {
            OverlayDialogs.dismissOverlay(dialog);
        }
    }

    private void promptLogin() {
        if (App.isAnonymous()) {
            LoginActivity.start(MineActivity.this);
            Analytics.logEvent("我的", "点击登录");
        }
    }

    /**
     * The ad reload starts right after subscribing, not after the response arrives. Any exception
     * from loadAd is printed and swallowed, so the account request already under way carries on.
     */
    private void refreshUserInfo() {
        UserApi.getInstance()
                .fetchHomepage()
                .subscribe(new ApiCallback<VmAccount>(disposable) {
                    @Override
                    public void onStart() {
                        // The spinner is shown on start and cleared on both success and error, so
                        // it does not stay visible after a failed request.
                        swipeRefresh.setRefreshing(true);
                    }

                    @Override
                    public void onSuccess(VmAccount account) {
                        swipeRefresh.setRefreshing(false);
                        // A null account clears the spinner but leaves the views as they were.
                        if (account == null) {
                            return;
                        }
                        // The fetched values are stored before showAccount because that method
                        // renders the avatar, nickname and invite code from App.user(); only the
                        // gold amount is read from the account object.
                        App.user()
                                .setNickName(account.nickName)
                                .setPhotoUrl(account.photoUrl);
                        showAccount(account);
                    }

                    @Override
                    public void onError(ApiError error) {
                        super.onError(error);
                        swipeRefresh.setRefreshing(false);
                    }
                });
        try {
            loadAd();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The slot is emptied and the old loader destroyed before anything new is inflated, so
     * repeated refreshes do not stack ads.
     */
    private void loadAd() {
        if (adParent != null) {
            adParent.removeAllViews();
        }

        if (adLoader != null) {
            adLoader.destroy();
        }

        // The same layout is inflated into adParent, emptied, and inflated again inside it; the
        // inner FrameLayout is what the loader renders into. On a 360dp-wide screen the request is
        // 300 by 235.
        ViewGroup view = ViewHelper.inflate(R.layout.__ad_container_home_me, adParent);
        view.removeAllViews();
        FrameLayout container = ViewHelper.inflate(R.layout.__ad_container_home_me, view);
        // The requested size is the screen width in dp minus 60 wide and 235 high. Loading
        // failure clears the slot through onAdLoadFailed.
        adLoader = TemplateAdLoader.create(this, "我的页静态图", 0, container,
                AdPosition.MINE,
                ViewHelper.pxToDp(ViewHelper.screenWidth()) - 60, 235)
                .setSuccessCallback(data -> showAd(container, data))
                .setFailCallback(this::onAdLoadFailed)
                .load(false);
    }

    private void showAd(FrameLayout container, CAdData data) {
        // The render handler is chosen by the ad's render type, and adParent is made visible only
        // after render is called.
        AdSdk.getAdHandler(data.getRenderType())
                .render(data, MineActivity.this, container);
        ViewHelper.show(adParent);

        Logger.log("广告类型=" + data.getAdType());
        // Only render type 3 gets a dislike listener. Choosing a reason empties adParent, while
        // cancelling leaves the ad in place.
        if (data.getRenderType() == 3) {
            data.setDislikeListener(new DislikeListener() {
                @Override
                public void onSelected(int code, String message) {
                    ViewHelper.clearChildren(adParent);
                }

                @Override
                public void onCancel() {

                }
            });
        }
    }

    //移除广告
    private void onAdLoadFailed(String error) {
        // Runs on load failure and empties the slot, so no blank container stays on screen.
        ViewHelper.clearChildren(adParent);
    }

    //显示用户信息
    private void showAccount(VmAccount account) {
        App.user()
                .loadPhoto(avatarView)
                .showNickName(nicknameView)
                .showInviteCode(inviteCodeView);

        String goldString = MoneyFormatter.format(account.goldAmount);
        // A formatted balance of six or more characters, such as "1234.5", gets a 20dp top margin
        // and a text size of 20sp. Shorter strings keep the sizes from the layout.
        if (goldString != null && goldString.length() >= 6) {
            ((ViewGroup.MarginLayoutParams)moneyView.getLayoutParams()).topMargin = ViewHelper.dp(20);;
            moneyView.requestLayout();
            moneyView.setTextSize(20);
        }
        moneyView.setText(goldString);

        // Anonymous users see a login prompt in place of the nickname, and the logout button reads
        // as login, which matches the branch in onLogoutClick.
        if (App.isAnonymous()) {
            nicknameView.setText("点击登录");
            logoutButton.setText("登录");
        } else {
            logoutButton.setText("退出登录");
        }
    }

    boolean firstLoad = true;

    @Override
    protected void onResume() {
        super.onResume();
        // This also covers the first display after creation, because initViews never fetches the
        // account itself.
        refreshUserInfo();
        Logger.log("我启动了两次？");
        Analytics.logPageView("我的");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();;
        // Releases the loader created by the most recent loadAd.
        if (adLoader != null) {
            adLoader.destroy();
        }
    }

    private void clearCache() {
        // The memory clear runs on the calling thread, while the disk clear of
        // DownloadHelper.getDir() runs as a background task. The success toast appears without
        // waiting for it.
        GlideHelper.getInstance().clearMemory();
        ThreadHelper.execute(new BackgroundTask() {
            @Override
            protected void run() {
                GlideHelper.getInstance().clearDisk(DownloadHelper.getDir(), false);
            }
        });
        X5Helper.init(App.instance().getApplicationContext(), false);
        CacheManager.getInstance().clearMemoryCache();
        CacheManager.getInstance().clearDiskCache();
        ToastHelper.show("清除成功");
        Analytics.logEvent("我的", "清除缓存");
    }

    private void checkUpdate() {
        // The toast appears before the request is sent.
        ToastHelper.show("正在检查更新……");
        UserApi.getInstance()
                .checkVersion()
                .subscribe(new ApiCallback<VmVersion>(disposable) {
                    @Override
                    public void onSuccess(VmVersion version) {
                        // A null response and a non-updatable version both report "up to date";
                        // otherwise the version object shows its own upgrade dialog.
                        if (version == null || !version.isUpdatable()) {
                            ToastHelper.show("当前已是最新版本~");
                        } else {
                            version.showUpgradeDialog(MineActivity.this);
                        }
                    }

                    @Override
                    public void onError(ApiError error) {
                        super.onError(error);
                    }
                });
    }
}
