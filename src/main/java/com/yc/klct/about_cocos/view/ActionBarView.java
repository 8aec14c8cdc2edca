/*
 * Custom title bar that inflates its own layout into itself and exposes the up, more, title and
 * close text views through getters and chainable setters. Every constructor reaches initView
 * through the three-argument one, so all lookups happen once and the getters return the inflated
 * views after construction.
 */
package com.yc.klct.about_cocos.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.base.helper.ViewHelper;
import com.yc.klct.R;

public class ActionBarView extends RelativeLayout {

    private TextView upView;
    private TextView moreView;
    private TextView titleView;
    private TextView closeView;
    private View rootView;
    private ConstraintLayout barLayout;
    private ConstraintLayout contentBarLayout;

    public ActionBarView(Context context) {
        this(context, null);
    }

    public ActionBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ActionBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Because inflate is given this view as its root, rootView is this view itself, so the lookup
     * searches the inflated bar children.
     */
    public <V extends View> V findView(int viewId) {
        return rootView.findViewById(viewId);
    }

    private void initView(Context context) {
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_action_bar, this);

        upView = findView(R.id.base_actionbar_up);
        moreView = findView(R.id.base_actionbar_more);
        titleView = findView(R.id.base_actionbar_title);
        closeView = findView(R.id.base_actionbar_close);
        barLayout = findView(R.id.cl_bar);
        contentBarLayout = findView(R.id.cl_content_bar);

        // The default up icon is the back image drawn at the left; setUpIcon can replace it later.
        setUpIcon(R.mipmap.ic_back);

        // The title font is loaded from the "title_word.ttf" asset on each construction;
        // createFromAsset throws if that asset is missing.
        final Typeface custom_font = Typeface.createFromAsset(context.getAssets(), "title_word.ttf");
        titleView.setTypeface(custom_font);
        ViewHelper.applyStatusBarPadding(contentBarLayout);
    }

    public TextView getUpView() {
        return upView;
    }

    public TextView getMoreView() {
        return moreView;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public TextView getCloseView() {
        return closeView;
    }

    public ActionBarView setTitle(String title) {
        titleView.setText(title);
        return this;
    }

    public ActionBarView setUpIcon(int icon) {
        upView.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
        return this;
    }

    /**
     * The up view is always made visible; a null listener leaves it shown but disabled, so passing
     * null does not hide the button.
     */
    public ActionBarView setUpClickListener(View.OnClickListener upListener) {
        ViewHelper.show(upView).setEnabled(upListener != null);
        upView.setOnClickListener(upListener);
        return this;
    }
}
