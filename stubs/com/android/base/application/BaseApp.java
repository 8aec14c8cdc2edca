// Stand-in for the maker's base library (com.android.base): the Application base class (instance, env and init hooks, activity stack).
package com.android.base.application;

import android.app.Application;

import com.android.base.helper.Logger;
import com.android.base.stack.ActivityStack;

public abstract class BaseApp extends Application {
    protected static BaseApp application;

    @SuppressWarnings("unchecked")
    public static <T extends BaseApp> T instance() {
        return (T) application;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        Logger.setEnabled(isDebug());
        registerActivityLifecycleCallbacks(ActivityStack.callbacks());
        initApiEnv();
        init();
    }

    protected abstract void initApiEnv();

    protected abstract void init();

    protected void clearUser() {
    }

    public abstract String buglyAppId();

    public String getApplicationId() {
        return getPackageName();
    }

    public boolean isDebug() {
        return false;
    }
}
