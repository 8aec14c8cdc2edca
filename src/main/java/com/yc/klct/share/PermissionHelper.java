/*
 * Runs the app's runtime-permission flow across dialog results and visits to the system settings
 * screen. Code 3000 covers the startup bundle of phone state, fine location and storage, and codes
 * 3001 to 3004 each cover one permission, with callbacks held per code. For 3000,
 * requestPermissions asks only for what is missing, onRequestPermissionsResult re-asks, sends the
 * user to settings or finishes, and onActivityResult re-checks on return. The static
 * pendingCallback hears "成功", "失败" or "设置", and is cleared once startup permissions are all
 * granted.
 */
package com.yc.klct.share;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.SparseArray;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.base.helper.ToastHelper;
import com.android.base.permission.PermissionCallback;
import com.android.base.util.Callback;
import com.android.base.util.StringUtils;
import com.tencent.bugly.crashreport.CrashReport;
import com.yc.klct.about_cocos.base.BaseActivity;
import com.yc.klct.about_cocos.pager.SplashActivity;

import java.util.ArrayList;
import java.util.List;

public class PermissionHelper {
    /**
     * Static and only ever incremented, so it counts empty startup results across the whole
     * process.
     */
    private static int retryCount;
    private static Callback<String> pendingCallback;
    /**
     * Keyed by request code; openAppSettings fills it and takeCallback empties it.
     */
    private static SparseArray<PermissionCallback> callbacks = new SparseArray<>();

    /**
     * Check that all given permissions have been granted by verifying that each entry in the
     * given array is of the value {@link PackageManager#PERMISSION_GRANTED}.
     * 检查每条权限请求结果是否成功
     *
     */
    public static boolean hasPermissions(BaseActivity activity, String... permissions) {
        // Blank entries are skipped and a null array counts as granted, so only a null activity or
        // a denied non-blank permission gives false.
        if (activity == null) return false;

        if (permissions != null) {
            for (String permission : permissions) {
                if (StringUtils.isNotEmpty(permission) && ContextCompat.checkSelfPermission(activity, permission)
                        != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;   // 权限已经授权
    }

    /**
     * 检查回调结果
     */
    public static void onRequestPermissionsResult(SplashActivity activity, int requestCode,
                                                  String[] permissions, int[] result) {
        // 检查多个权限请求的返回结果
        switch (requestCode) {
            case 3000: // 启动所需权限
                if (result.length > 0) {
                    boolean allSucceed = true;
                    for (int i = 0; i < result.length; i++) {
                        if (result[i] != PackageManager.PERMISSION_GRANTED) {
                            allSucceed = false;
                            // The loop stops at the first denial. If a rationale would still be
                            // shown, the bundle is asked for again and "失败" is reported below.
                            // Otherwise settings open with code 3000, and onActivityResult handles
                            // the return.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])) {
                                requestPermissions(activity);
                            } else {
                                openAppSettings(activity, requestCode);

                                ToastHelper.show("点击权限并打开\"电话\"、\"存储\"、\"位置\"权限");
                                if (pendingCallback != null) {
                                    pendingCallback.back("设置");
                                }
                                // The settings trip is the outcome: no "失败" follows.
                                return;
                            }
                            break;
                        }
                    }
                    // Only a full grant clears pendingCallback; after a failure it stays set, so a
                    // later retry can still report to it.
                    if (allSucceed) {
                        if (pendingCallback != null)
                            pendingCallback.back("成功");

                        pendingCallback = null;
                        activity.afterPermissionGranted();
                    } else {
                        if (pendingCallback != null) {
                            pendingCallback.back("失败");
                        }
                    }
                } else {
                    // An empty result array means the request was interrupted before an answer.
                    // The first three empty results ask again, and the fourth opens settings and
                    // logs an exception to the crash reporter.
                    retryCount++;
                    if (retryCount > 3) {
                        openAppSettings(activity, 3000);

                        ToastHelper.show("点击权限并打开\"电话\"、\"存储\"、\"位置\"权限");
                        CrashReport.postCatchedException(new Exception("permission resultToRequestTimes > " + 3));
                    } else {
                        requestPermissions(activity);
                    }
                }
                break;
            case 3001: // 通信录
                notifyPermissionResult(requestCode, result, ActivityCompat.shouldShowRequestPermissionRationale(activity,
                        Manifest.permission.READ_CONTACTS));
                break;
            case 3002: // 日历
                notifyPermissionResult(requestCode, result, ActivityCompat.shouldShowRequestPermissionRationale(activity,
                        Manifest.permission.WRITE_CALENDAR));
                break;
            case 3003: // 相机
                notifyPermissionResult(requestCode, result, ActivityCompat.shouldShowRequestPermissionRationale(activity,
                        Manifest.permission.CAMERA));
                break;
            case 3004: // 位置
                notifyPermissionResult(requestCode, result, ActivityCompat.shouldShowRequestPermissionRationale(activity,
                        Manifest.permission.ACCESS_FINE_LOCATION));
                break;
        }
    }

    /**
     * Only result[0] is read, since each of these codes asks for a single permission. The callback
     * is taken first, so it fires at most once, and false marks a dialog answer rather than a
     * return from settings.
     */
    private static void notifyPermissionResult(int request, int[] result, boolean shouldShowPermissionRationale) {
        PermissionCallback callback = takeCallback(request);
        if (result.length > 0 && result[0] == PackageManager.PERMISSION_GRANTED) {
            if (callback != null)
                callback.onGranted();
        } else {
            if (callback != null) {
                callback.onDenied(shouldShowPermissionRationale, false);
            }
        }
    }

    /**
     * 检查点击操作结果
     * @param activity
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public static void onActivityResult(SplashActivity activity, int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 3000:
                // Returning from settings re-runs the startup check with fromActivityResult true,
                // so a grant that is now complete reports "成功".
                requestPermissions(activity, true);
                break;
            case 3001:
                handleSinglePermission(activity, requestCode, Manifest.permission.READ_CONTACTS);
                break;
            case 3002:
                handleSinglePermission(activity, requestCode, Manifest.permission.WRITE_CALENDAR);
                break;
            case 3003:
                handleSinglePermission(activity, requestCode, Manifest.permission.CAMERA);
                break;
            case 3004:
                handleSinglePermission(activity, requestCode, Manifest.permission.ACCESS_FINE_LOCATION);
                break;
        }
    }

    private static void handleSinglePermission(BaseActivity activity, int request, String permission) {
        PermissionCallback callback = takeCallback(request);
        if (callback != null) {
            if (hasPermissions(activity, permission)) {
                callback.onGranted();
            } else {
                // true marks a denial read on return from settings; the rationale flag shows
                // whether the system would still ask.
                callback.onDenied(ActivityCompat.shouldShowRequestPermissionRationale(activity, permission), true);
            }
        }
    }

    /**
     * 首次/或再次请求权限
     *
     * @param activity
     */
    public static void requestPermissions(SplashActivity activity) {
        requestPermissions(activity, false);
    }

    /**
     * 请求启动所需权限
     * @param activity
     * @param fromActivityResult 是否从权限设置界面返回
     */
    public static void requestPermissions(SplashActivity activity, boolean fromActivityResult) {
        // Before API 23, permissions are granted at install, so the app proceeds at once and
        // pendingCallback is cleared without hearing "成功".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] requestPermissions = {
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
            };
            List<String> needRequest = new ArrayList<>();
            // Only missing permissions are requested: with phone state already granted, the dialog
            // asks for location and storage alone.
            for (String p: requestPermissions) {
                if (!hasPermissions(activity, p)) {
                    needRequest.add(p);
                }
            }
            if (needRequest.isEmpty()) {
                // With nothing missing, "成功" is sent only on return from settings; on a first
                // check, the callback is just cleared.
                if (fromActivityResult && pendingCallback != null) {
                    pendingCallback.back("成功");
                }
                pendingCallback = null;
                activity.afterPermissionGranted();
            } else {
                ActivityCompat.requestPermissions(activity,
                    needRequest.toArray(new String[needRequest.size()]), 3000);
            }
        } else {
            activity.afterPermissionGranted();
            pendingCallback = null;
        }
    }

    /**
     * 打开权限配置界面
     */
    public static void openAppSettings(BaseActivity activity, int request) {
        openAppSettings(activity, request, null);
    }

    public static void openAppSettings(BaseActivity activity, int request, PermissionCallback callback) {
        if (activity == null) return;

        // A null callback leaves any callback already stored for this code in place.
        if (callback != null)
            callbacks.put(request, callback);

        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS); // 跳转应用详情界面
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        // The same code comes back as onActivityResult's requestCode, which routes the return.
        activity.startActivityForResult(intent, request);
    }

    private static PermissionCallback takeCallback(int request) {
        PermissionCallback callback = callbacks.get(request);

        // Removing on read makes each stored callback one-shot; a code with no entry yields null.
        callbacks.delete(request);
        return callback;
    }

    public static void setPendingCallback(Callback<String> callback) {
        PermissionHelper.pendingCallback = callback;
    }
}
