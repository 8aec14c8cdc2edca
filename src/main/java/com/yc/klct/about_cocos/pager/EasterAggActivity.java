/*
 * A hidden debug page that opens after a two-step gesture: the listener on one view records a
 * time, and the listener on a second view opens the page only if that comes within 3000 ms. The
 * page shows review, channel, user, location and game-source state. It lets the user copy the
 * access key and WeChat code, and it toggles app and ad-SDK logging, with both switch states kept
 * in Pref. Picking an API environment writes "apiEnv", logs out, finishes the page and kills the
 * process.
 */
package com.yc.klct.about_cocos.pager;

import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.android.base.config.ChannelInfo;
import com.android.base.helper.ClipboardHelper;
import com.android.base.helper.Pref;
import com.android.base.helper.ToastHelper;
import com.android.base.net.ApiEnvironment;
import com.meltezo.adsdkgroup.core.SdkLogger;
import com.yc.klct.R;
import com.yc.klct.about_cocos.base.BaseActivity;
import com.yc.klct.application.App;
import com.yc.klct.share.ChannelChecker;
import com.yc.klct.share.LocationHelper;
import com.yc.klct.remote.model.VmConf;
import com.yc.klct.views.other.DoubleClickListener;

/***
 * 彩蛋页面
 */
public class EasterAggActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Static so both listeners set up by setEasterAgg share it, even across activity instances. It
     * stays 0 until the first recorded tap, so the current time minus 0 is far above 3000 and the
     * page cannot open before that.
     */
    private static long lastTapTime;
    TextView productionView, stagingView, testView, devView, phoneView,
            wechatIdView, marketView, lbsView, accessKeyView, gameSourceView;

    public static void start(Context context) {
        context.startActivity(new Intent(context, EasterAggActivity.class));
    }


    private static void recordTapTime() {
        lastTapTime = System.currentTimeMillis();
    }


    /**
     * Order matters: targetView's listener must fire first. With a tap at t=10000, an indicator
     * tap at t=12500 gives 2500 < 3000 and opens the page; at t=13000 the difference is 3000,
     * which is not below 3000, so nothing happens.
     */
    public static void setEasterAgg(BaseActivity activity, View targetView, View indicatorView) {
        targetView.setOnTouchListener(new DoubleClickListener(EasterAggActivity::recordTapTime));
        indicatorView.setOnTouchListener(new DoubleClickListener(() ->
                startIfTappedQuickly(activity)));
    }

    /***
     * 3秒内连续点击做的事
     */
    private static void startIfTappedQuickly(BaseActivity activity) {
        // Strict less-than, and a null activity is skipped rather than started.
        if (System.currentTimeMillis() - lastTapTime < 3000 && activity != null) {
            start(activity);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.easter_agg;
    }

    @Override
    protected void initViews() {
        productionView = findView(R.id.easter_agg_production);
        stagingView = findView(R.id.easter_agg_staging);
        testView = findView(R.id.easter_agg_test);
        devView = findView(R.id.easter_agg_dev);
        phoneView = findView(R.id.easter_agg_phone);
        wechatIdView = findView(R.id.easter_agg_wechatId);
        marketView = findView(R.id.easter_agg_market);
        lbsView = findView(R.id.easter_agg_lbs);
        accessKeyView = findView(R.id.easter_agg_access_key);
        gameSourceView = findView(R.id.easter_agg_game_source);
        Switch adLogSwitch = findView(R.id.log_switch);
        Switch appLogSwitch = findView(R.id.app_log_switch);
        productionView.setOnClickListener(this);
        stagingView.setOnClickListener(this);
        testView.setOnClickListener(this);
        devView.setOnClickListener(this);
        accessKeyView.setOnClickListener(EasterAggActivity::copyAccessKey);
        wechatIdView.setOnClickListener(EasterAggActivity::copyWechatId);
        // The stored state is applied before the listener is attached, so this initial setChecked
        // does not call setAppLogEnabled and rewrite the preference.
        appLogSwitch.setChecked(Pref.getBoolean("isShowAppLog", false));
        appLogSwitch.setOnCheckedChangeListener(EasterAggActivity::setAppLogEnabled);
        adLogSwitch.setChecked(Pref.getBoolean("isShowAdLog", false));
        adLogSwitch.setOnCheckedChangeListener(EasterAggActivity::setAdLogEnabled);
        // Runs last because it writes into every view found above.
        refreshLabels();
    }

    private static void copyAccessKey(final View view) {
        ClipboardHelper.copy(App.user().getAccessKey()); //复制AccessKey到粘帖板
        ToastHelper.show("复制成功");
    }

    private static void copyWechatId(final View view) {
        ClipboardHelper.copy(App.user().getWxCode()); //复制微信ID到粘帖板
        ToastHelper.show("复制成功");
    }

    private static void setAppLogEnabled(CompoundButton button, boolean checked) {
        App.setShowLog(checked);
        Pref.edit().putBoolean("isShowAppLog", checked).apply();
    }

    private static void setAdLogEnabled(CompoundButton button, boolean checked) {
        SdkLogger.showLog = checked;
        Pref.edit().putBoolean("isShowAdLog", checked).apply();
    }

    private void refreshLabels() {
        phoneView.setText("送审:" + ChannelChecker.isFirstRun() + " 渠道+送审:" + ChannelChecker.isThirdPartyChannel() + "-"
                + ChannelInfo.updatedChannel);
        wechatIdView.setText("WxCode：" + App.user().getWxCode());
        accessKeyView.setText("AccessKey：" + App.user().getAccessKey());
        marketView.setText("渠道号：" + ChannelInfo.channel + " 更新后渠道：" + ChannelInfo.updatedChannel);
        lbsView.setText((App.isRestrict() ? "受限区" : "非受限区") + "   Lat:"
                + LocationHelper.getLatitude() + "    Lon:"
                + LocationHelper.getLongitude());
        gameSourceView.setText("游戏访问：" + (VmConf.getInstance().remote ? "远程" : "本地"));

        // Any value other than dev, staging or test, including "production", highlights the
        // production entry.
        switch (ApiEnvironment.current()) {
            case "dev":
                devView.setSelected(true);
                break;
            case "staging":
                stagingView.setSelected(true);
                break;
            case "test":
                testView.setSelected(true);
                break;
            default:
                productionView.setSelected(true);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The dev entry has a click listener but deliberately does nothing.
        if (v.getId() == R.id.easter_agg_dev) {
            return;
        }
        String env = null;
        switch (v.getId()) {
            case R.id.easter_agg_test:
                env = "test";
                break;
            case R.id.easter_agg_staging:
                env = "staging";
                break;
            case R.id.easter_agg_production:
                env = "production";
                break;
        }
        // commit() is synchronous and returns whether the write succeeded, which matters because
        // the process is killed right after; an asynchronous apply() could be lost. Logout and the
        // kill only happen on success.
        if (Pref.edit().putString("apiEnv", env).commit()) {
            App.logout();
            finish();
            Process.killProcess(Process.myPid());
        }
    }
}
