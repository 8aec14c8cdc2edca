package com.yc.klct.component.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.android.base.helper.Logger;
import com.android.base.x5.X5Helper;
import com.yc.klct.component.broadcast.AppInstallReceiver;

/**
 * The start-up work that can wait (App starts it 3 s after start-up): the X5 web core, and the
 * receiver of app installs.
 */
public class InitializeService extends IntentService {

    public InitializeService() {
        super("InitializeService");
    }

    public static void start(Context context) {
        try {
            context.startService(new Intent(context, InitializeService.class));
        } catch (IllegalStateException e) {
            // Android 8+ refuses a background start when the app has already left the foreground.
            Logger.error("InitializeService not started: " + e.getMessage());
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Context context = getApplicationContext();
        AppInstallReceiver.register(context);
        X5Helper.init(context, false);
    }
}
