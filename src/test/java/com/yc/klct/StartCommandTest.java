/*
 * Drives a cold start of the app under Robolectric and follows it to the login screen. The test
 * method starts a BackendServer, opens the launcher intent through open, then hands control to
 * run, which pumps the main looper and reacts to what the app does. The screen field holds the
 * controller of the activity currently in front: open replaces it, and run reads it to answer
 * permission requests on the right activity. The server must be up before open and run, and the
 * finally block tears down the last screen and then the server.
 */
package com.yc.klct;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.android.base.helper.Pref;
import com.meltezo.adsdkgroup.AccountManager;
import com.yc.klct.about_cocos.pager.LoginActivity;
import com.yc.klct.application.App;
import com.yc.klct.remote.model.VmConf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import backend.BackendServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): starts the stand-in server and the app as Android would (App, then the launcher
 * activity), agrees to the first-open notice, allows the permissions, lets the main looper run, and prints each
 * screen the app reaches and each toast it shows. A new install ends on the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartCommandTest {
    /**
     * The shadow of this application records started activities and granted permissions, and run
     * polls both.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Null until the first open; after that, the controller of the latest activity built.
     */
    private ActivityController<? extends Activity> screen;

    @Test
    public void newInstallEndsOnLogin() throws Exception {
        BackendServer server = BackendServer.start();
        try {
            System.out.println("server: " + server.url());
            // The launcher intent names an explicit component in this package, which open resolves
            // by class name.
            open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
            run();
            assertEquals(LoginActivity.class, screen.get().getClass());
            // The login screen must be opened with "canGoBack" false; the default of true makes a
            // missing extra fail the check.
            assertFalse(screen.get().getIntent().getBooleanExtra("canGoBack", true));
            assertTrue(App.isAnonymous());
            // The anonymous user's access key must also have reached the ad SDK's account manager.
            assertEquals(App.user().getAccessKey(), AccountManager.getInstance().getToken());
            // The VM config fetched during start must be stored in Pref.
            assertNotNull(Pref.get(VmConf.class));
        } finally {
            // Guarded because open can throw before any screen is built.
            if (screen != null) screen.pause().stop().destroy();
            server.stop();
        }
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent) throws ClassNotFoundException {
        // The intent must carry a component; its class name is loaded and cast to the activity
        // type to build.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // The previous screen is paused and stopped, as when another activity comes to front, but
        // destroyed only if it is finishing; otherwise it stays behind unchanged.
        if (screen != null) {
            screen.pause().stop();
            if (screen.get().isFinishing()) screen.destroy();
        }
        // setup runs create, start, postCreate, resume and visible, so the new screen is fully in
        // front before run continues.
        screen = Robolectric.buildActivity(type, intent).setup();
        System.out.println("screen: " + type.getSimpleName());
    }

    /** Lets the main looper run until nothing new happens for 5 s of app time. */
    private void run() throws Exception {
        int toasts = 0;
        Dialog dialog = null;
        // quiet counts 100 ms steps with nothing new; a toast, a clicked dialog or a started
        // intent resets it to 0, so the loop ends only after 50 steps in a row (5 s of looper
        // time) without events. For example, a toast at step 30 extends the run by another 50
        // steps.
        for (int quiet = 0; quiet < 50; quiet++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            // The real sleep gives the remote layer's io threads wall time to post their answers
            // to the main looper.
            Thread.sleep(20);
            // shownToastCount only grows, so comparing it with the last seen count prints a new
            // toast once; if several arrive in one step, only the latest text is printed.
            if (ShadowToast.shownToastCount() > toasts) {
                toasts = ShadowToast.shownToastCount();
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
                quiet = 0;
            }
            Dialog d = ShadowDialog.getLatestDialog();
            // dialog remembers the notice already clicked, so the same dialog is not clicked
            // twice; a tv_ok view is what identifies the first-open notice.
            if (d != null && d != dialog && d.isShowing() && d.findViewById(R.id.tv_ok) != null) {
                dialog = d;
                System.out.println("dialog: first-open notice, agreed");
                d.findViewById(R.id.tv_ok).performClick();
                quiet = 0;
            }
            // Each started intent is taken off the queue once; with none, the step ends here.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next == null) continue;
            quiet = 0;
            ShadowActivity current = shadowOf(screen.get());
            ShadowActivity.PermissionsRequest ask = current.getLastRequestedPermission();
            // A permission request appears as a started intent with no component. It is answered
            // by granting every requested permission and calling onRequestPermissionsResult with a
            // zero-filled results array, 0 being PERMISSION_GRANTED.
            if (ask != null && ask.requestedPermissions.length > 0 && next.getComponent() == null) {
                System.out.println("permissions: " + String.join(", ", ask.requestedPermissions) + " allowed");
                shadowOf(app).grantPermissions(ask.requestedPermissions);
                screen.get().onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[ask.requestedPermissions.length]);
            } else if (next.getComponent() != null && app.getPackageName().equals(next.getComponent().getPackageName())) {
                open(next);
            }
        }
    }
}
