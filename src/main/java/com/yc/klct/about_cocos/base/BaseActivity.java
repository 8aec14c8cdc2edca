/*
 * Abstract base activity that runs a fixed setup order in onCreate: subclass arguments, the
 * subclass layout, registration with EventRegistry, a fresh CompositeDisposable, system bar
 * styling, an optional ad SDK readiness call, and then the initViews and afterInit hooks.
 * onDestroy reverses the registration and disposes every subscription collected during the
 * activity's life. Subclasses supply only getLayoutId and initViews, and may override the other
 * hooks to change the defaults. The class also offers helpers to start activities and to build an
 * action bar helper once.
 */
package com.yc.klct.about_cocos.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.android.base.helper.ActionBarHelper;
import com.android.base.helper.Logger;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.yc.klct.R;
import com.yc.klct.ad.AdSdk;
import com.yc.klct.utils.EventRegistry;

import io.reactivex.disposables.CompositeDisposable;

public abstract class BaseActivity extends Activity {


    /**
     * Created before initViews and afterInit run, so subclasses can tie network subscriptions to
     * it, as BroserReadTaskActivity does with ApiCallback. It is disposed and set to null in
     * onDestroy, so it is null only after destruction.
     */
    public CompositeDisposable disposable;
    /**
     * Built once by actionbar(boolean) and reused on later calls.
     */
    private ActionBarHelper.ActivityActionBar actionBarHelper;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so an override can read saved state before any view exists.
        initArgs(savedInstanceState);
        setContentView(getLayoutId());
        // Paired with the unregister call at the start of onDestroy.
        EventRegistry.getInstance().register(this);
        disposable = new CompositeDisposable();
        setupImmersionBar();
        // The default returns true, so each subclass calls AdSdk.ensureSdkReady on every create
        // unless it overrides shouldReinit.
        if (shouldReinit()) {
            Logger.log("重新初始化");
            AdSdk.ensureSdkReady();
        }
        // Runs after setContentView, so findView lookups in initViews resolve against the inflated
        // layout.
        initViews();
        afterInit();
    }

    protected void setupImmersionBar() {
        // Both branches hide the navigation bar and set full screen with dark status bar text. The
        // non-full-screen branch also fits system windows and paints the status bar white.
        if (isFullScreen()) {
            ImmersionBar.with(this)
                    .hideBar(BarHide.FLAG_HIDE_NAVIGATION_BAR)
                    .navigationBarEnable(true)
                    .fullScreen(true)
                    .navigationBarAlpha(0.2f)
                    .statusBarDarkFont(true)
                    .init();
        } else {
            ImmersionBar.with(this)
                    .navigationBarEnable(true)
                    .fitsSystemWindows(true)
                    .hideBar(BarHide.FLAG_HIDE_NAVIGATION_BAR)
                    .statusBarColor(R.color.white)
                    .navigationBarAlpha(0.2f)
                    .statusBarDarkFont(true)
                    .fullScreen(true)
                    .init();
        }

    }


    @Override
    protected void onDestroy() {
        EventRegistry.getInstance().unregister(this);
        super.onDestroy();
        // The null check lets a second call pass, because the field is cleared after the first
        // dispose.
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
    }

    /**
     * The return type is inferred from the assignment target. A view of a different type fails
     * with ClassCastException at the caller's assignment.
     */
    protected <T extends View> T findView(int id) {
        return super.findViewById(id);
    }

    public void startActivity(Class<?> clz) {
        startActivity(new Intent(this, clz));
    }

    /**
     * A null bundle starts the activity with no extras rather than failing.
     */
    public void startActivity(Class<?> clz, Bundle bundle) {
        Intent intent = new Intent();
        intent.setClass(this, clz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    public ActionBarHelper actionbar() {
        return actionbar(true);
    }

    /**
     * withUp matters only on the first call; later calls return the cached helper whatever the
     * argument.
     */
    public ActionBarHelper actionbar(boolean withUp) {
        if (actionBarHelper == null) {
            actionBarHelper = ActionBarHelper.create(this);
            if (withUp) {
                actionBarHelper.setUpIcon(R.mipmap.ic_back)
                        .setUpClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The up arrow closes the activity instead of navigating to a
                                // parent.
                                finish();
                            }
                        });
            }
        }
        return actionBarHelper;
    }


    /**
     * No-op by default; called before the layout is set.
     */
    protected void initArgs(Bundle savedInstanceState) {

    }

    protected abstract int getLayoutId();

    protected abstract void initViews();

    //是否为全屏
    protected boolean isFullScreen() {
        // The default true selects the full-screen branch in setupImmersionBar.
        return true;
    }

    protected void afterInit() {

    }

    protected boolean shouldReinit() {
        // The default true makes every create call AdSdk.ensureSdkReady.
        return true;
    }

}
