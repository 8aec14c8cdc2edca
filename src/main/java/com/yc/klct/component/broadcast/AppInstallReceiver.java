/*
 * register keeps at most one receiver, held with its context in static fields that register and
 * unregister change under the class lock. The receiver is registered on the application context,
 * and each installed package's name is passed to the ad middleware's task list for removal.
 */
package com.yc.klct.component.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;

import com.meltezo.adsdkgroup.model.task.AdDownLoadTaskData;

/**
 * Hears app installs while the app runs (registered by InitializeService, unregistered by
 * App.finish): an installed app's download task leaves the ad middleware's task list.
 */
public class AppInstallReceiver extends BroadcastReceiver {
    private static AppInstallReceiver receiver;
    private static Context registeredContext;

    public static synchronized void register(Context context) {
        // A second register while one is active does nothing, so the receiver is never registered
        // twice.
        if (receiver != null) {
            return;
        }
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        // ACTION_PACKAGE_ADDED broadcasts carry a package: URI, so without this data scheme the
        // filter would match none of them.
        filter.addDataScheme("package");
        Context app = context.getApplicationContext();
        receiver = new AppInstallReceiver();
        // The overload taking RECEIVER_EXPORTED exists only from API 33; older releases use the
        // plain one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            app.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            app.registerReceiver(receiver, filter);
        }
        // unregister must use the same context that registered the receiver.
        registeredContext = app;
    }

    public static synchronized void unregister() {
        if (receiver != null) {
            registeredContext.unregisterReceiver(receiver);
            receiver = null;
            registeredContext = null;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Uri data = intent.getData();
        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction()) && data != null) {
            // For a package: URI the scheme-specific part is the package name, e.g.
            // package:com.example.app gives com.example.app.
            AdDownLoadTaskData.getInstance().removeApkTaskByPkgName(data.getSchemeSpecificPart());
        }
    }
}
