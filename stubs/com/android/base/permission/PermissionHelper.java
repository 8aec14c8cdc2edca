// Stand-in for the maker's base library (com.android.base): runtime-permission check and request by request code, the result delivered through a headless fragment.
package com.android.base.permission;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Request codes name permission groups: 3001 contacts, 3002 calendar, 3003 camera, 3004 fine location
 * (the codes the app's own share.PermissionHelper uses). check() looks at the calendar group.
 */
public class PermissionHelper {
    private static final int CONTACTS = 3001;
    private static final int CALENDAR = 3002;
    private static final int CAMERA = 3003;
    private static final int LOCATION = 3004;
    private static final String TAG = "base_permission_request";

    static String[] permissionsOf(int requestCode) {
        switch (requestCode) {
            case CONTACTS:
                return new String[]{Manifest.permission.READ_CONTACTS};
            case CALENDAR:
                return new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR};
            case CAMERA:
                return new String[]{Manifest.permission.CAMERA};
            case LOCATION:
                return new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
            default:
                return new String[0];
        }
    }

    /** Granted -> onGranted(); otherwise onDenied(rationale, false) without asking. */
    public static void check(Activity activity, PermissionCallback callback) {
        String[] permissions = permissionsOf(CALENDAR);
        if (granted(activity, permissions)) {
            callback.onGranted();
        } else {
            callback.onDenied(shouldShowRationale(activity, permissions), false);
        }
    }

    /** Asks for the group of requestCode; a refusal the system will not ask again reports alwaysDenied. */
    public static void request(Activity activity, int requestCode, PermissionCallback callback) {
        String[] permissions = permissionsOf(requestCode);
        if (granted(activity, permissions)) {
            callback.onGranted();
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.permissions = permissions;
        fragment.requestCode = requestCode;
        fragment.callback = callback;
        FragmentManager fm = activity.getFragmentManager();
        fm.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
    }

    static boolean granted(Activity activity, String[] permissions) {
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    static boolean shouldShowRationale(Activity activity, String[] permissions) {
        for (String p : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, p)) {
                return true;
            }
        }
        return false;
    }

    /** Headless fragment that asks once and removes itself when the answer arrives. */
    public static class RequestFragment extends Fragment {
        String[] permissions;
        int requestCode;
        PermissionCallback callback;

        @Override
        public void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (callback == null) {
                // Re-created by the system after the caller went away: nobody to answer.
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            requestPermissions(permissions, requestCode);
        }

        @Override
        public void onRequestPermissionsResult(int code, String[] perms, int[] results) {
            Activity activity = getActivity();
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (code != requestCode || callback == null || activity == null) {
                return;
            }
            boolean allGranted = results.length > 0;
            for (int r : results) {
                allGranted &= r == PackageManager.PERMISSION_GRANTED;
            }
            if (allGranted) {
                callback.onGranted();
            } else {
                boolean rationale = shouldShowRationale(activity, permissions);
                callback.onDenied(rationale, !rationale);
            }
        }
    }
}
