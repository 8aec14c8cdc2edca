// Stand-in for the maker's base library (com.android.base): the obfuscated form of GlideApp/GlideRequests/GlideRequest as BonusListPageActivity calls it, over Glide.with.
package com.android.base.glide;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.target.ViewTarget;

public class a_2 {

    private final RequestManager requests;

    private a_2(RequestManager requests) {
        this.requests = requests;
    }

    /** GlideApp.with(activity). */
    public static a_2 a(Activity activity) {
        return new a_2(Glide.with(activity));
    }

    /** load(url). */
    public Request a(String url) {
        return new Request(requests.load(url));
    }

    public static class Request {
        private RequestBuilder<Drawable> builder;

        Request(RequestBuilder<Drawable> builder) {
            this.builder = builder;
        }

        /** override(size): decodes the image at size x size pixels. */
        public Request d(int size) {
            builder = builder.override(size);
            return this;
        }

        public ViewTarget<ImageView, Drawable> into(ImageView view) {
            return builder.into(view);
        }
    }
}
