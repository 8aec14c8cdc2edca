// Stand-in for the maker's base library (com.android.base): runs a BackgroundTask on the shared background executor.
package com.android.base.helper;

public class ThreadHelper {
    public static void execute(BackgroundTask task) {
        TaskHelper.getInstance().submit(task::run);
    }
}
