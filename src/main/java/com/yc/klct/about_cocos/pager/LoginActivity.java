/*
 * Runs the WeChat login screen. A tap sends a WeChat auth request, and the reply reaches onResp
 * because initViews registers this activity with WXEntryActivity. On success the page waits up to
 * five seconds for a Tongdun device token, then exchanges the auth code for an access key through
 * bindWechat. After the key is saved, any clipboard text is bound as an invite master before
 * enterApp either finishes the page or starts AppActivity, depending on canGoBack. Three flags,
 * loginInProgress, authRequested and accessKeyRequesting, guard each stage against repeated taps
 * or callbacks. Separately, when no access key is stored, autoLogin registers a key and then
 * fetches the profile.
 */
package com.yc.klct.about_cocos.pager;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.tongdun.android.shell.FMAgent;

import com.android.base.helper.ClipboardHelper;
import com.android.base.helper.LoadingHelper;
import com.android.base.helper.Logger;
import com.android.base.helper.PackageHelper;
import com.android.base.helper.Pref;
import com.android.base.helper.ToastHelper;
import com.android.base.helper.ViewHelper;
import com.android.base.net.error.ApiError;
import com.android.base.util.StringUtils;
import com.meltezo.lib_tongdun.TongdunManager;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.yc.klct.R;
import com.yc.klct.about_cocos.base.BaseActivity;
import com.yc.klct.ad.AdSdk;
import com.yc.klct.application.App;
import com.yc.klct.share.PrivacyUrls;
import com.yc.klct.share.TimerUtils;
import com.yc.klct.share.WebLifecycle;
import com.yc.klct.common.share.stats.Analytics;
import com.yc.klct.remote.callback.ApiCallback;
import com.yc.klct.remote.callback.ReportCallback;
import com.yc.klct.remote.model.VmAccessKey;
import com.yc.klct.remote.model.VmBindMaster;
import com.yc.klct.remote.model.VmUserInfo;
import com.yc.klct.remote.report.FriendApi;
import com.yc.klct.remote.report.StartupApi;
import com.yc.klct.remote.report.UserApi;
import com.yc.klct.utils.EventRegistry;
import com.yc.klct.wxapi.WXEntryActivity;
import com.yc.klct.wxapi.WechatAuth;

import org.cocos2dx.javascript.AppActivity;
import org.greenrobot.eventbus.EventBus;

/** 微信登录页*/
public class LoginActivity extends BaseActivity implements View.OnClickListener, IWXAPIEventHandler {
    /**
     * Window for the double-back exit, in milliseconds. It is also reused as the delay before the
     * clipboard is read in initViews.
     */
    public static final long DOUBLE_BACK_PERIOD = 1000;
    private RelativeLayout rootLayout;
    private LoadingHelper.Handle loadingDialog;
    private View skipView;

    /**
     * Set while bindWechat is in flight, so a second call from the timer or a repeated reply
     * cannot send the request twice. Both callbacks clear it.
     */
    private boolean accessKeyRequesting;

    /**
     * Blocks repeated taps on the WeChat button. It is cleared on any auth reply, when WeChat is
     * missing, and in onResume.
     */
    private boolean loginInProgress;
    /**
     * True from the first accepted auth reply until bindWechat finishes. While it is set, onResume
     * keeps the loading dialog visible.
     */
    private boolean authRequested;
    /**
     * True means back and enterApp simply finish the page. False makes the page act as the app's
     * root.
     */
    private boolean canGoBack;
    /**
     * Epoch milliseconds of the previous back press. It starts at 0, so the first press always
     * shows the toast.
     */
    private long lastBackPressTime;
    private CountDownTimer tongdunTimer;
    /**
     * Clipboard text captured one second after start. After login it is preferred over a fresh
     * clipboard read.
     */
    private String clipboardInviteCode;
    private Animator animator;

    public static void start(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("canGoBack", true);
        context.startActivity(intent);
    }

    /**
     * Passing false makes back require a double press to exit, and makes enterApp launch
     * AppActivity.
     */
    public static void start(Context context, boolean canGoBack) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("canGoBack", canGoBack);
        context.startActivity(intent);
    }

    @Override
    protected boolean shouldReinit() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.login;
    }

    @Override
    protected void initViews() {
        // Defaults to false when the extra is absent, so an intent built without start() gets root
        // behaviour.
        canGoBack = getIntent().getBooleanExtra("canGoBack", false);
        rootLayout = findView(R.id.login);
        TextView wxButton = findView(R.id.wechat_login);
        TextView agreementView = findView(R.id.agreement);
        TextView privacy = findView(R.id.privacy);
        skipView = findView(R.id.skip);
        wxButton.setOnClickListener(this);
        agreementView.setOnClickListener(this);
        privacy.setOnClickListener(this);
        skipView.setOnClickListener(this);
        updateSkipVisibility();
        // onDestroy removes this registration again.
        WXEntryActivity.add(this);
        Analytics.trackPage("登录");

        // A key is registered only when none is stored. An existing key is kept as it is.
        if (StringUtils.isEmpty(App.user().getAccessKey())) {
            autoLogin();
        }

        if (rootLayout != null) {
            // The clipboard read runs one second after setup, on the UI thread through
            // rootLayout's message queue.
            rootLayout.postDelayed(() -> {
                readClipboardInviteCode();
            },DOUBLE_BACK_PERIOD);
        }

    }

    private void readClipboardInviteCode() {
        // Any exception from the clipboard read is swallowed, leaving clipboardInviteCode
        // unchanged.
        try {
            clipboardInviteCode = ClipboardHelper.getText();
            Logger.debug("剪切板=="+clipboardInviteCode);
            if (clipboardInviteCode != null && !TextUtils.isEmpty(clipboardInviteCode)) {
                // Any non-empty clipboard text triggers the channel report. The text is not
                // checked to be an invite code here.
                StartupApi.getInstance().reportChannel("INNER_OLD_PULL", "com.yc.klct").subscribe(new ReportCallback());
            }
        } catch (Exception ignored) {

        }

    }

    private void updateSkipVisibility() {
        // The skip button shows only when the "ui_status" preference is true. A missing key counts
        // as false.
        if (!Pref.getBoolean("ui_status", false)) {
            ViewHelper.hide(skipView);
        } else {
            ViewHelper.show(skipView);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.wechat_login: {
                if (loginInProgress) {
                    return;
                }
                // The flag is set before the request is sent, so a double tap sends only one auth
                // request.
                loginInProgress = true;
                startWechatLogin();
                Analytics.trackClick("登录", "微信登录");
            }
            break;
            case R.id.agreement: {
                BrowserManorActvity.start(this, PrivacyUrls.agreementUrl());
                Analytics.trackClick("登录", "用户协议");
            }
            break;
            case R.id.privacy: {
                BrowserManorActvity.start(this, PrivacyUrls.privacyUrl());
                Analytics.trackClick("登录", "隐私协议");
            }
            break;
            case R.id.skip: {
                enterApp();
                Analytics.trackClick("登录", "跳过");
            }
            break;
            default:
                break;
        }
    }

    private void startWechatLogin() {
        if (PackageHelper.isWechatInstalled()) {
            loading().show();
            WechatAuth.getInstance().sendAuthRequest();
        } else {
            // Clearing the flag lets the user tap again after installing WeChat.
            ToastHelper.show("未安装微信");
            loginInProgress = false;
        }
    }

    /**
     * Creates the dialog lazily on rootLayout and reuses that single handle for every later show
     * or hide.
     */
    public LoadingHelper loading() {
        if (loadingDialog == null) {
            loadingDialog = LoadingHelper.create(rootLayout);
        }
        return loadingDialog;
    }

    @Override
    public void finish() {
        // WebLifecycle is notified on every close path, including enterApp and back.
        WebLifecycle.onLoginPageClosed();
        super.finish();
    }

    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp resp) {
        // Any reply hides the loading dialog and ends the tap guard. A successful reply shows the
        // dialog again in startTongdunAndLogin.
        loading().hide();
        loginInProgress = false;
        if (resp instanceof SendAuth.Resp) {
            SendAuth.Resp authResp = ((SendAuth.Resp) resp);
            switch (authResp.errCode) {
                case BaseResp.ErrCode.ERR_USER_CANCEL: {
                    ToastHelper.show("取消登录");
                }
                break;
                case BaseResp.ErrCode.ERR_OK: {
                    // The reply is used only when its state matches the one WechatAuth sent. A
                    // mismatched success reply is ignored, with the dialog already hidden.
                    if (WechatAuth.state.equals(authResp.state)) {
                        startTongdunAndLogin(authResp.code);
                    }
                }
                break;
                case BaseResp.ErrCode.ERR_BAN:
                case BaseResp.ErrCode.ERR_COMM:
                default:
                    // Ban, communication errors and every other code share this branch.
                    loadingDialog.dismiss();
                    ToastHelper.show("登录失败");
                    break;
            }
        }
    }

    private void startTongdunAndLogin(final String code) {
        // A second accepted reply arriving while an exchange is pending is dropped.
        if (authRequested) {
            return;
        }
        authRequested = true;
        loading().show();
        //同盾还没有拿到时，最多等待5秒再去登录；其他情况就不需要这么等待了
        if (StringUtils.isEmpty(TongdunManager.token)) {
            // If the Tongdun SDK is neither loading nor initialised, init is run again and the
            // event is reported to Bugly as a caught exception.
            String status = FMAgent.getInitStatus();
            if (!FMAgent.STATUS_LOADING.equals(status) && !FMAgent.STATUS_SUCCESSFUL.equals(status)) {
                Logger.debug("同盾没有初始化==");
                TongdunManager.init(App.instance(), true);
                CrashReport.postCatchedException(new Exception("tongdun init agin "));
            }
            // Polls every 500 ms for up to 5000 ms. For example, if the token arrives 1.2 s in,
            // the tick at about 1.5 s sends the request and cancels the timer, so onFinish does
            // not run.
            tongdunTimer = new CountDownTimer(5_000, 500) {
                @Override
                public void onTick(long millisUntilFinished) {
                    if (StringUtils.isNotEmpty(TongdunManager.token)) {
                        requestAccessKey(code);
                        TimerUtils.cancelTimer(tongdunTimer);
                        tongdunTimer = null;
                    }
                }

                @Override
                public void onFinish() {
                    if (StringUtils.isEmpty(TongdunManager.token)) {
                        // After the full wait, the literal "default" is stored so the request
                        // still goes out. It then stays set on TongdunManager.token.
                        TongdunManager.token = "default";
                    }
                    // If a tick had already sent the request, accessKeyRequesting would block this
                    // second call.
                    requestAccessKey(code);
                }
            }.start();
        } else {
            requestAccessKey(code);
        }
    }

    private void requestAccessKey(final String code) {
        Logger.debug("同盾=="+TongdunManager.token);
        if (accessKeyRequesting) {
            return;
        }
        accessKeyRequesting = true;
        UserApi.getInstance().bindWechat(code).subscribe(new ApiCallback<VmAccessKey>(disposable) {
            @Override
            public void onSuccess(VmAccessKey key) {
                LoginActivity.this.loading().hide();
                authRequested = false;
                accessKeyRequesting = false;

                // The wx code, key and registered flag are saved together before any navigation,
                // so pages opened by enterApp see the new key.
                App.user().setWxCode(code).setAccessKey(key.accessKey).setRegistered(key.isRegistered).save();
                Logger.debug("数据=="+App.user().getData());

                AdSdk.refreshSdkUser();
                String inviteCode;
                // The clipboard text captured at start wins. If that read gave null, for example
                // when login finishes within the first second, the clipboard is read again now.
                if (clipboardInviteCode != null) {
                    inviteCode = clipboardInviteCode;
                } else {
                    inviteCode = ClipboardHelper.getText();
                }

                // Any non-empty text is treated as a code. The server decides whether it is valid,
                // and enterApp runs from either bindMaster callback.
                if (StringUtils.isNotEmpty(inviteCode)) {
                    Logger.debug("绑定师傅邀请码=="+inviteCode);
                    bindInviteMaster(inviteCode);
                } else {
                    enterApp();
                }
                //登录成功之后需要做的事
                WebLifecycle.onLoginSuccess();
                //登录成功之后发送事件
                EventBus.getDefault().post("login_sucess#" + key.accessKey);

            }

            @Override
            public void onFailure(ApiError error) {
                // Resetting both flags lets a new WeChat tap restart the flow with a fresh auth
                // code.
                super.onFailure(error);
                LoginActivity.this.loading().hide();
                authRequested = false;
                accessKeyRequesting = false;
            }
        });
    }

    @Override
    public void onBackPressed() {
        handleBackPress();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning from WeChat resumes this page. Clearing the guard here re-enables the button
        // even if no reply arrives.
        loginInProgress = false;
        // The dialog is hidden only when no code exchange is pending, so the one shown in
        // startTongdunAndLogin stays up.
        if (!authRequested) {
            loading().hide();
        }
    }

    private void handleBackPress() {
        // loadingDialog is null if loading() was never called.
        if (loadingDialog != null) {
            loadingDialog.hide();
        }
        if (canGoBack) {
            finish();
        } else {
            tryFinish();
        }
    }

    public void tryFinish() {
        long now = System.currentTimeMillis();
        // Two presses within 1000 ms exit the app. Presses at t=0 and t=800 exit. Presses at t=0
        // and t=1500 only show the toast again, because lastBackPressTime is updated on every
        // press.
        if (now - lastBackPressTime <= DOUBLE_BACK_PERIOD) {
            EventRegistry.exitApp();
        } else {
            ToastHelper.showMessage("再按一次返回退出应用");
        }
        lastBackPressTime = now;
    }

    private void bindInviteMaster(final String code) {
        FriendApi.getInstance().bindMaster(code).subscribe(new ApiCallback<VmBindMaster>(disposable) {
            @Override
            public void onSuccess(VmBindMaster master) {
                Logger.debug("是否绑定=="+master);
                if (master != null && master.success) {
                    // The server's amount is stored under "invite_amount" only when the bind
                    // succeeds.
                    Pref.edit().putInt("invite_amount", master.amount).apply();
                    ToastHelper.showMessageRes(R.string.invide_sucess);
                }
                enterApp();
            }

            @Override
            public void onFailure(ApiError error) {
                CrashReport.postCatchedException(new RuntimeException("绑定师傅失败"+error.getMessage()));
                // The failure is reported to Bugly and navigation continues, so a bad code never
                // keeps the user on this page.
                enterApp();
            }
        });
        // The clipboard is cleared as soon as the request is sent, before its result arrives, so
        // the same text is not bound again on a later login.
        ClipboardHelper.clear();
    }

    private void autoLogin() {
        // On failure only the base ApiCallback handling runs, leaving the page waiting for a
        // WeChat login.
        UserApi.getInstance().register().subscribe(new ApiCallback<VmAccessKey>(disposable) {
            @Override
            public void onSuccess(VmAccessKey key) {
                App.user().setAccessKey(key.accessKey).save();
                fetchUserInfo();
            }

            @Override
            public void onFailure(ApiError error) {
                super.onFailure(error);
            }
        });

    }

    private void fetchUserInfo() {
        App.isRestrict();
        UserApi.getInstance().fetchUserInfo().subscribe(new ApiCallback<VmUserInfo>(disposable) {
            @Override
            public void onSuccess(VmUserInfo userInfo) {
                // Logs in with the stored key plus the fetched profile fields. A fetch failure is
                // ignored silently.
                App.user().login(App.user().getAccessKey(), userInfo.mobile, userInfo.photoUrl, userInfo.nickName, userInfo.createTime, userInfo.isRestricted);
            }

            @Override
            public void onFailure(ApiError error) {

            }
        });

    }

    private void enterApp() {
        // With canGoBack, finishing returns to the screen that opened the page. Otherwise
        // AppActivity is started before this page finishes.
        if (canGoBack) {
           finish();
        } else {
            AppActivity.start(this);
            finish();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        WXEntryActivity.remove(this);
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        // Cancelling the timer stops a pending Tongdun wait from calling requestAccessKey after
        // destroy.
        if (tongdunTimer != null) {
            tongdunTimer.cancel();
        }
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }
}
