// Stand-in for the maker's base library (com.android.base): an Activity base that sets its layout and hands over to onInit.
package com.android.base.controller;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

public abstract class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutId());
        onInit();
    }

    /** The layout set as the content view. */
    public abstract int layoutId();

    /** The id of the layout's root view; findView looks inside it (0: the whole window). */
    public int viewId() {
        return 0;
    }

    /** Runs once the content view is set. */
    public void onInit() {
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int id) {
        View root = viewId() != 0 ? findViewById(viewId()) : null;
        return (T) (root != null ? root.findViewById(id) : findViewById(id));
    }
}
