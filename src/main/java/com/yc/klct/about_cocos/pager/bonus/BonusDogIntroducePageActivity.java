/*
 * Shows a static introduction page whose wording is filled in with the bonus percentage passed
 * through start; initViews renders four HTML text blocks and records a page view.
 */
package com.yc.klct.about_cocos.pager.bonus;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.yc.klct.R;
import com.yc.klct.about_cocos.base.BaseActivity;
import com.yc.klct.common.share.stats.Analytics;

public class BonusDogIntroducePageActivity extends BaseActivity {


    private int bonusNum;

    public static void start(Context context, int bonusNum) {
        Intent intent = new Intent(context, BonusDogIntroducePageActivity.class);
        intent.putExtra("bonusNum", bonusNum);
        context.startActivity(intent);
    }

    @Override
    protected void initViews() {
        // A missing extra yields 0, which then appears as 0% and as a 0.0 factor in the texts
        // below.
        this.bonusNum = getIntent().getIntExtra("bonusNum", 0);
        findView(R.id.page_bouns_intro_back_btn).setOnClickListener(v -> onBackClick(v));
        TextView t1 = findView(R.id.t1);
        TextView t2 = findView(R.id.t2);
        TextView t2_2 = findView(R.id.t2_2);
        TextView t3 = findView(R.id.t3);
        String text1 = "如意果每天均分全网" + bonusNum + "%的广告收益，限量10万个，先到先得。前期参与有更多优势，如意果产出速度更快，可得分红更多。<br><br>如意果总量有限，固定10万只，每天产出上限100只，直至产完为止，前期参与有更多优势。如当天产出不足100个，则剩余累加到待产出池；如当天产出超过100个，则超出部分从待产出池获得，若待产出池数量为0，当天不再产出如意果。<br><br>获得如意果将全网公布，最大限度公开、透明。";
        // bonusNum / 100f turns the percentage into a share in the formula, e.g. 30 becomes 0.3;
        // the float division keeps values below 100 from truncating to 0.
        String text3 = "每天中午12:00平台会自动核算昨天广告收益和全网如意果总数，从而计算出每位拥有如意果的用户当天分红收益情况，具体分红公式:<font color = 'red'>昨天收益*" + bonusNum / 100f + "/全网如意果数量*用户拥有如意果数量</font>";
        // Html.fromHtml applies the <br> breaks and red <font> spans embedded in these strings.
        t1.setText(Html.fromHtml(text1));
        t2.setText(Html.fromHtml("1.如意果可通过结果时抽奖随机产出;<br>2.如意果可通过10个水果直接兑换得到;<br>3.如意果可通过个人持续努力必定产出;（每天签到、升级、观看视频、邀请好友、浇水等均可以促进活跃，提升如意果进度）"));
        t2_2.setText(Html.fromHtml("<font color = 'red'>[必得如意果]</font>是属于第3种获取途径。进度是根据您个人行为和好友行为两大维度综合计算。其中，个人行为包括但不限于：签到天数、看视频数、升级次数、在线时长、邀请人数、广告下载等因素。<br><br><font color = 'red'>如意果不支持现金充值购买，没有充值入口，保证所有用户利益和公平；</font>"));
        t3.setText(Html.fromHtml(text3));
        Analytics.trackPage("如意果介绍");
    }

    private void onBackClick(View v) {
        finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.page_bouns_dog_introduce;
    }
}
