// Stand-in for the maker's base library (com.android.base): the Glide entry point that Glide's annotation processor would generate, written by hand over Glide.with.
package com.android.base.glide;

import android.app.Activity;
import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

public final class GlideApp {

    private GlideApp() {
    }

    public static RequestManager with(Context context) {
        return Glide.with(context);
    }

    public static RequestManager with(Activity activity) {
        return Glide.with(activity);
    }

    @SuppressWarnings("deprecation")
    public static RequestManager with(android.app.Fragment fragment) {
        return Glide.with(fragment);
    }
}
