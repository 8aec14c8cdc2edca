// Stand-in for the maker's base library (com.android.base): view helpers (visibility, unit conversion, screen size, margins, drawables, inflation).
package com.android.base.helper;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public final class ViewHelper {

    private ViewHelper() {
    }

    private static DisplayMetrics metrics() {
        return Resources.getSystem().getDisplayMetrics();
    }

    /** Screen width in pixels. */
    public static int screenWidth() {
        return metrics().widthPixels;
    }

    public static int getScreenWidth() {
        return screenWidth();
    }

    public static int dp2px(int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics()));
    }

    public static int dp(int dp) {
        return dp2px(dp);
    }

    public static int px2dp(int px) {
        return Math.round(px / metrics().density);
    }

    public static int pxToDp(int px) {
        return px2dp(px);
    }

    public static int sp2px(int sp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, metrics()));
    }

    public static void hide(View view) {
        if (view != null) view.setVisibility(View.GONE);
    }

    public static <T extends View> T show(T view) {
        if (view != null) view.setVisibility(View.VISIBLE);
        return view;
    }

    public static void visible(View... views) {
        for (View view : views) show(view);
    }

    public static void gone(View... views) {
        for (View view : views) hide(view);
    }

    public static void setBold(TextView view) {
        view.setTypeface(view.getTypeface(), Typeface.BOLD);
    }

    /** Puts the drawable on one side of the text: 1 left, 2 top, 3 right, 4 bottom; 0 as res clears it. */
    public static void setCompoundDrawable(TextView view, int drawableRes, int side) {
        view.setCompoundDrawablesWithIntrinsicBounds(
                side == 1 ? drawableRes : 0,
                side == 2 ? drawableRes : 0,
                side == 3 ? drawableRes : 0,
                side == 4 ? drawableRes : 0);
    }

    public static void setDrawable(TextView view, int drawableRes, int side) {
        setCompoundDrawable(view, drawableRes, side);
    }

    /** Margins in dp; the view must sit in a layout with margin parameters. */
    public static void setMargins(View view, int left, int top, int right, int bottom) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) params).setMargins(dp2px(left), dp2px(top), dp2px(right), dp2px(bottom));
            view.setLayoutParams(params);
        }
    }

    /** Inflates the layout into parent and returns the inflated view (not the parent). */
    @SuppressWarnings("unchecked")
    public static <T extends View> T inflate(int layoutId, ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        parent.addView(view);
        return (T) view;
    }

    public static ViewGroup clearChildren(ViewGroup group) {
        if (group != null) group.removeAllViews();
        return group;
    }

    /** Adds the status bar's height to the view's top padding, for layouts drawn under it. */
    public static void applyStatusBarPadding(View view) {
        Resources res = Resources.getSystem();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        int height = id > 0 ? res.getDimensionPixelSize(id) : 0;
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + height, view.getPaddingRight(), view.getPaddingBottom());
    }
}
