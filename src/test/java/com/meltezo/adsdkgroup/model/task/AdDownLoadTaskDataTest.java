/*
 * Tests the download-task feature. AdDownLoadTaskData gets its config from the server, finds
 * downloaded APK files, offers an install reward in a dialog, and drops a task when its package is
 * installed. The singleton is reset before and after each test, so each one waits for a fresh
 * config after AdSdk.initSdk. AppInstallReceiver is driven directly with a package-added intent.
 */
package com.meltezo.adsdkgroup.model.task;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meltezo.adsdkgroup.AccountManager;
import com.meltezo.adsdkgroup.hit.SdkHit;
import com.yc.klct.TestSupport;
import com.yc.klct.ad.AdSdk;
import com.yc.klct.component.broadcast.AppInstallReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.util.List;

import backend.BackendServer;

import static com.yc.klct.TestSupport.count;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdDownLoadTaskDataTest {
    private static final String PKG = "com.example.game";
    private BackendServer server;
    private Application app;

    @Before
    public void setUp() {
        server = BackendServer.start();
        app = RuntimeEnvironment.getApplication();
        // Clearing mInstance makes getInstance build a new object with no config or tasks.
        ReflectionHelpers.setStaticField(AdDownLoadTaskData.class, "mInstance", null);
    }

    @After
    public void tearDown() {
        ReflectionHelpers.setStaticField(AdDownLoadTaskData.class, "mInstance", null);
        server.stop();
    }

    @Test
    public void wakeUpTaskOfAClickedDownloadAdMakesATask() {
        AdSdk.initSdk();
        TestSupport.waitFor(() -> data().getConfig() != null);
        // The default server config allows 3 downloads, and improve-install starts off.
        assertEquals(3, data().getConfig().adTypeConfig.tt.downloadRemain);
        assertFalse(AccountManager.getInstance().isImproveInstall());

        SdkHit.hit("click", 0, 1055000001L, "task", 0, false, false, false, 1055);
        TestSupport.waitFor(() -> count(server, "/hitAd") == 1);
        // After one click hit for this ad is on the server, rerunning initConfig turns
        // improve-install on.
        data().initConfig();
        TestSupport.waitFor(() -> AccountManager.getInstance().isImproveInstall());
    }

    @Test
    public void downloadedApkIsOfferedRewardedDroppedOnceInstalledAndCapped() throws IOException {
        // One allowed download and a show probability of 100. The second APK below finds the limit
        // used up.
        server.route("getDownLoadTaskConfig", r -> "{\"code\":0,\"checkpoint\":5,\"adTypeConfig\":{\"tt\":"
                + "{\"timeout\":600,\"downloadRemain\":1,\"windowShowProbability\":100,\"gold\":100}}}");
        AdSdk.initSdk();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TestSupport.waitFor(() -> data().getConfig() != null);
        // An empty file under Download in the external files dir. The shadow package manager is
        // told its package, so reading the archive yields PKG.
        File apk = apk("game", PKG);
        data().refreshData(false);

        List<DownLoadTask> tasks = data().getData();
        assertEquals(1, tasks.size());
        assertEquals(PKG, tasks.get(0).getPackageName());
        assertEquals(100, data().getAllReward());
        // In the popup's layout, child 1 is the reward text and child 2 the install button.
        ViewGroup popup = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("安装「" + PKG + "」领取100金币", ((TextView) popup.getChildAt(1)).getText().toString());
        popup.getChildAt(2).performClick();
        // The button starts an install intent typed as an APK.
        assertEquals("application/vnd.android.package-archive", shadowOf(activity).getNextStartedActivity().getType());

        // The install broadcast removes the task and deletes its file.
        installed(PKG);
        assertTrue(data().getData().isEmpty());
        assertFalse(apk.exists());
        apk("game2", PKG + "2");
        data().refreshData(false);
        // The new APK is not offered because the single allowed download was used.
        assertTrue(data().getData().isEmpty());
    }

    private File apk(String name, String pkg) throws IOException {
        File apk = new File(app.getExternalFilesDir(""), "Download/" + name + ".apk");
        apk.getParentFile().mkdirs();
        assertTrue(apk.createNewFile());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getAbsolutePath(), info);
        return apk;
    }

    @Test
    public void installWithTheFeatureOffChangesNothing() {
        // A config with no adTypeConfig leaves the feature off, so the install broadcast changes
        // nothing.
        server.route("getDownLoadTaskConfig", r -> "{\"code\":0,\"checkpoint\":5}");
        AdSdk.initSdk();
        TestSupport.waitFor(() -> data().getConfig() != null);
        installed(PKG);
        assertFalse(AccountManager.getInstance().isImproveInstall());
    }

    private void installed(String pkg) {
        // The package URI uses the package: scheme, as the system's package-added broadcast does.
        new AppInstallReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
    }

    private static AdDownLoadTaskData data() {
        return AdDownLoadTaskData.getInstance();
    }
}
