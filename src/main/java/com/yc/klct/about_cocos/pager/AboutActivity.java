/*
 * About screen that sets up an action bar whose back arrow closes the screen, a version line built
 * from a fixed literal, and a footer with the app name. The agreement and privacy entries each
 * open BrowserManorActvity on their URL from PrivacyUrls and log a click event under the same
 * category.
 */
package com.yc.klct.about_cocos.pager;

import android.view.View;
import android.widget.TextView;

import com.android.base.application.AppInfo;
import com.yc.klct.R;
import com.yc.klct.about_cocos.base.BaseActivity;
import com.yc.klct.about_cocos.view.ActionBarView;
import com.yc.klct.share.PrivacyUrls;
import com.yc.klct.common.share.stats.Analytics;

import java.util.Locale;

public class AboutActivity extends BaseActivity implements View.OnClickListener {
    @Override
    protected int getLayoutId() {
        return R.layout.about;
    }

    @Override
    protected void initViews() {
        ActionBarView mActionBar = findView(R.id.actionbar);
        mActionBar.setUpIcon(R.mipmap.ic_back)
                .setTitle("关于")
                .setUpClickListener(this::onBackClicked);
        ((TextView) findView(R.id.version)).setText(String.format(Locale.CHINA, "版本号: %s", "1.0.2"));
        // Both entries share this activity as their listener; onClick tells them apart by view id.
        findView(R.id.agreement).setOnClickListener(this);
        findView(R.id.privacy).setOnClickListener(this);
        ((TextView) findView(R.id.tip)).setText(AppInfo.getInstance().getAppName() + "\n" + "@All Rights Reserved.");
    }

    private void onBackClicked(View view) {
        finish();
    }

    @Override
    public void onClick(View v) {
        // Ids other than the two entries fall through with no action. The switch needs R.id values
        // that are compile-time constants.
        switch (v.getId()) {
            case R.id.agreement:
                BrowserManorActvity.start(this, PrivacyUrls.agreementUrl());
                Analytics.logClick("我的", "用户协议");
                break;
            case R.id.privacy:
                BrowserManorActvity.start(this, PrivacyUrls.privacyUrl());
                Analytics.logClick("我的", "隐私政策");
                break;
        }
    }
}
