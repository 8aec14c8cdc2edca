/*
 * Shows the ad fragment layout and adds no view wiring of its own.
 */
package com.yc.klct.about_cocos.pager;

import com.yc.klct.R;
import com.yc.klct.about_cocos.base.BaseActivity;

public class AdActivity extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_ad;
    }

    @Override
    protected void initViews() {
    }
}
