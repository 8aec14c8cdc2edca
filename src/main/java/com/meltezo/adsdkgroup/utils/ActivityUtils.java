/*
 * Tracks the foreground activity through lifecycle callbacks on one Application. A created or
 * resumed activity becomes the top, and a destroyed top clears it. Only a weak reference is held,
 * so the tracker keeps no activity alive, and getTopActivity also hides an activity that is
 * finishing.
 */
package com.meltezo.adsdkgroup.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * Keeps the activity last created or resumed in the app, once registered on the Application.
 */
public class ActivityUtils {
    private static WeakReference<Activity> top = new WeakReference<>(null);
    private static Application registered;

    public static void register(Application app) {
        // Registering the same Application again is ignored, so the callbacks are not doubled; a
        // different Application gets a set of its own.
        if (registered == app) {
            return;
        }
        registered = app;
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                top = new WeakReference<>(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                top = new WeakReference<>(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Only the current top is cleared; destroying an older activity leaves the top as
                // it is.
                if (top.get() == activity) {
                    top = new WeakReference<>(null);
                }
            }
        });
    }

    /**
     * The top activity, or null when there is none alive.
     */
    public static Activity getTopActivity() {
        Activity activity = top.get();
        return activity == null || activity.isFinishing() ? null : activity;
    }
}
