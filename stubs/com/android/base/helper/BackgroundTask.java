// Stand-in for the maker's base library (com.android.base): a unit of work run off the main thread by ThreadHelper.
package com.android.base.helper;

public abstract class BackgroundTask {
    protected abstract void run();
}
