package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.base.net.error.ApiError;
import com.yc.klct.remote.callback.ApiCallback;
import com.yc.klct.remote.model.VmVersion;
import com.yc.klct.remote.report.UserApi;

import io.reactivex.disposables.CompositeDisposable;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's screen (the Cocos engine runs the game in it). When it opens, it checks for a new
 * version of the app.
 */
public class AppActivity extends Cocos2dxActivity {
    private CompositeDisposable disposable;

    /**
     * Opens the game, or brings it back over the screens opened above it.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, AppActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        disposable = new CompositeDisposable();
        checkVersion();
    }

    private void checkVersion() {
        UserApi.getInstance().checkVersion().subscribe(new ApiCallback<VmVersion>(disposable) {
            @Override
            public void onSuccess(VmVersion version) {
                if (version != null && !isFinishing()) {
                    version.checkUpdate(AppActivity.this);
                }
            }

            @Override
            public void onFailure(ApiError error) {
                // no prompt: the check runs again at the next open
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
    }
}
