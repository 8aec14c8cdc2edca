// Stand-in for the maker's base library (com.android.base): the outcome of a runtime-permission check or request.
package com.android.base.permission;

public interface PermissionCallback {
    void onGranted();

    /**
     * @param shouldShowRationale the system would still show its dialog (denied once, not for good)
     * @param alwaysDenied        denied for good, or back from settings without a grant
     */
    void onDenied(boolean shouldShowRationale, boolean alwaysDenied);
}
