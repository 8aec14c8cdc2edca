/*
 * Builds the ad's view in code: a vertical column made of an image holder, a title line and a
 * description line. The column replaces whatever the container held. Only the first image URL is
 * loaded, through Glide tied to the activity. Empty texts are hidden rather than left as blank
 * rows. Once the views are attached, the column and the image are handed to
 * CAdData.registerClickView.
 */
package com.yc.klct.sdk.ad.render;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.base.helper.ViewHelper;
import com.bumptech.glide.Glide;
import com.meltezo.adsdkgroup.model.CAdData;
import com.yc.klct.R;

import java.util.Collections;
import java.util.List;

/**
 * Every render type but 3: the app draws the ad itself (its image in R.id.image_container, its
 * title and description) and hands the views to the ad for its clicks.
 */
public class TemplateRenderer extends AdRenderer {

    @Override
    protected void draw(CAdData data, Activity activity, ViewGroup container) {
        // Clearing first means a second render into the same container replaces the old ad instead
        // of stacking a second one under it.
        container.removeAllViews();
        LinearLayout adView = new LinearLayout(activity);
        adView.setOrientation(LinearLayout.VERTICAL);

        // The padding leaves room for the overlays' gradient frame on image_container.
        FrameLayout imageContainer = new FrameLayout(activity);
        imageContainer.setId(R.id.image_container);
        int frame = ViewHelper.dp2px(4);
        imageContainer.setPadding(frame, frame, frame, frame);
        ImageView imageView = new ImageView(activity);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The image has a fixed height from ViewHelper.dp2px(150) and fills the width with
        // CENTER_CROP. Whatever overflows is cut off, so the holder's height never depends on the
        // picture.
        imageContainer.addView(imageView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewHelper.dp2px(150)));
        adView.addView(imageContainer, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Title is larger, dark and bold, and the description is smaller and grey. A null or empty
        // value yields a GONE view, so no blank row appears.
        adView.addView(text(activity, data.getTitle(), 15, 0xFF333333, true));
        adView.addView(text(activity, data.getDesc(), 12, 0xFF999999, false));
        container.addView(adView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        List<String> images = data.getImageUrls();
        // A null list, an empty list, or an empty first entry skips the load. The ImageView then
        // stays blank but keeps its fixed height.
        if (images != null && !images.isEmpty() && !TextUtils.isEmpty(images.get(0))) {
            Glide.with(activity).load(images.get(0)).into(imageView);
        }
        // Runs after every view is in the container. The whole column goes in as the parent and as
        // the single entry of the first list, and the image alone forms the second list.
        data.registerClickView(activity, adView, Collections.<View>singletonList(adView), Collections.<View>singletonList(imageView));
    }

    /**
     * setTextSize takes sp here. Text stays on one line, ending in an ellipsis when cut. The sides
     * get twice the top padding and the bottom gets none.
     */
    private static TextView text(Activity activity, String text, int sp, int color, boolean bold) {
        TextView view = new TextView(activity);
        view.setText(text);
        view.setTextSize(sp);
        view.setTextColor(color);
        view.setMaxLines(1);
        view.setEllipsize(TextUtils.TruncateAt.END);
        if (bold) {
            view.setTypeface(Typeface.DEFAULT_BOLD);
        }
        int padding = ViewHelper.dp2px(4);
        view.setPadding(padding * 2, padding, padding * 2, 0);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        return view;
    }
}
