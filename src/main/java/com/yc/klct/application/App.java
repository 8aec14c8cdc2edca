/*
 * Application subclass that keeps the signed-in User as static state and sets up process-wide
 * services. initApiEnv picks the API environment from Pref, and init creates LiftManager, loads
 * AppInfo and the stored User, creates the notification channel and starts InitializeService three
 * seconds later. The static helpers user(), userId(), mobile(), isAnonymous() and isRestricted()
 * all read the same static user, which clearUser sets to null. logout ends the session, while
 * finish closes every activity and detaches global listeners.
 */
package com.yc.klct.application;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;

import com.android.base.application.BaseApp;
import com.android.base.application.AppInfo;
import com.android.base.stack.ActivityStack;
import com.android.base.util.StringUtils;
import com.android.base.helper.Pref;
import com.android.base.helper.FrameTimer;
import com.android.base.helper.Logger;
import com.android.base.helper.TaskHelper;
import com.android.base.net.ApiEnvironment;
import com.android.base.net.NetClient;
import com.bumptech.glide.Glide;
import com.bumptech.glide.MemoryCategory;
import com.meltezo.adsdkgroup.core.CrashReportHelper;
import com.sensorsdata.analytics.android.sdk.SAConfigOptions;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.yc.klct.share.AnalyticsLog;
import com.yc.klct.share.LocationHelper;
import com.yc.klct.component.broadcast.AppInstallReceiver;
import com.yc.klct.component.service.InitializeService;
import com.yc.klct.support_tech.manager.TechSupport;

import io.reactivex.plugins.RxJavaPlugins;
import okhttp3.logging.HttpLoggingInterceptor;

@SuppressWarnings("ResultOfMethodCallIgnored")
public class App extends BaseApp {
    /**
     * Captured when the class is initialised, not when init runs.
     */
    public static long createTime = System.currentTimeMillis();
    public static User user;
    private LiftManager liftManager;


    public static User user() {
        return user;
    }

    public static String userId() {
        return user().getUserId();
    }

    //用户手机号
    public static String mobile() {
        return user().getMobile();
    }

    public static boolean isAnonymous() {
        // A user without a wxCode counts as anonymous, including a blank User that was never
        // saved.
        return StringUtils.isEmpty(user().getWxCode());
    }

    public static boolean isRestrict() {
        return user().isRestricted();
    }

    public static Resources resources() {
        return instance().getResources();
    }

    @SuppressLint("LogNotTimber")
    @Override
    protected void initApiEnv() {
        //设置默认API接口地址
        String env = Pref.getString("apiEnv");
        if (StringUtils.isEmpty(env)) {
            ApiEnvironment.setEnv("release");
            AnalyticsLog.setEnv("release");
        } else {
            ApiEnvironment.setEnv(env);
            AnalyticsLog.setEnv(env);
        }
    }

    public LiftManager getLiftManager() {
        return liftManager;
    }

    @SuppressLint({"LogNotTimber", "CheckResult"})
    @Override
    protected void init() {
        // Created first in init, so its activity and process lifecycle callbacks are registered
        // before the rest of the setup.
        liftManager = new LiftManager(this);
        // A failing TechSupport init is printed and ignored so the remaining setup still runs.
        try {
            TechSupport.getInstance().init(instance());
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppInfo.Loader.load();
        // Must come before any use of the static helpers, which dereference user without a null
        // check.
        user = User.load(); //先加载用户信息

        // 创建通知通道，id为 dragon_notifycation
        createNotificationChannel();

        // Handler() binds to the calling thread's looper; the service starts three seconds later
        // on that thread.
        new Handler().postDelayed(App.this::startInitService, 3000);

        // Errors that RxJava cannot deliver to a subscriber are only logged here, instead of going
        // to RxJava's default handling, which rethrows them.
        RxJavaPlugins.setErrorHandler((Throwable e)->onRxError(e));
        Glide.get(this).setMemoryCategory(MemoryCategory.LOW);
        // Sensors Data is configured with the URL that ApiEnvironment reports at this point, with
        // SDK logging turned off.
        SAConfigOptions saConfigOptions = new SAConfigOptions(ApiEnvironment.getSensorsUrl());
        saConfigOptions.enableLog(false);
        SensorsDataAPI.sharedInstance(this, saConfigOptions);
        FrameTimer.appStartTime = System.currentTimeMillis();
        CrashReportHelper.init(application, buglyAppId());
    }

    private void startInitService() {
        InitializeService.start(getApplicationContext());
    }

    @SuppressLint("LogNotTimber")
    private static void onRxError(Throwable e) throws Exception {
        Logger.d("RxJava-ErrorHandler", e != null ? e.getMessage() : "subscriber error");
    }

    @Override
    protected void clearUser() {
        user = null;
    }

    @Override
    public String buglyAppId() {
        return AppInfo.get().getBuglyAppId();
    }

    /**
     * Clears and forgets the stored user, drops the two day-of-year markers and cancels pending
     * tasks; the static user object remains, now emptied.
     */
    public static void logout() {
        user().logout();
        Pref.edit().remove("lbs_dayOfYear").apply();
        Pref.edit().remove("upload_apps_dayOfYear").apply();
        TaskHelper.getInstance().cancelAll();
    }

    public static void finish() {
        // Persists the cleared new-user flag so a later load treats the user as returning.
        if (user().isNewUser()) {
            user().setNewUser(false).save();
        }
        Logger.i("退出应用" + user().isNewUser());

        // Closes every activity and detaches the location listeners and the install receiver; the
        // process itself is not ended here.
        ActivityStack.finishAll();
        TaskHelper.getInstance().cancelAll();
        LocationHelper.getInstance().clearListeners();
        AppInstallReceiver.unregister();
    }

    public static void setShowLog(boolean isShow) {
        Logger.setEnabled(isShow);
        // BODY logs full request and response bodies; NONE turns HTTP logging off.
        NetClient.getInstance().getLoggingInterceptor().setLevel(isShow ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);
    }

    @Override
    public String getApplicationId() {
        return "com.yc.klct";
    }

    @Override
    public boolean isDebug() {
        return false;
    }

    /**
     * 创建通知通道
     */
    private void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) instance().getSystemService(Context.NOTIFICATION_SERVICE);
            // The channel is created only when absent, so later launches keep any settings already
            // applied to the existing channel.
            NotificationChannel existingChannel = notificationManager.getNotificationChannel("dragon_notifycation");
            if (existingChannel == null) {
                CharSequence name = "dragon_notifycation";
                int importance = NotificationManager.IMPORTANCE_HIGH;
                // The same string serves as both id and visible name, with high importance.
                NotificationChannel channel = new NotificationChannel("dragon_notifycation", name, importance);
                notificationManager.createNotificationChannel(channel);
            }
        }
    }
}
