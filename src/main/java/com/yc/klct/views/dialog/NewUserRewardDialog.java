/*
 * Shows a non-cancelable new-user red-packet overlay whose button spins and then asks the server
 * for the reward. The first tap removes the button's listener and plays a Y-axis rotation. When
 * the rotation ends, the reward request is sent and the first overlay is dismissed. A response
 * with a positive amount opens a second non-cancelable overlay that shows the formatted amount,
 * with buttons to open a mall page or to close. The same response sets and saves the newUser flag
 * in VmConf, and each step is tracked in Analytics.
 */
package com.yc.klct.views.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.base.helper.MoneyFormatter;
import com.android.base.helper.SpannableBuilder;
import com.android.base.view.DialogBuilder;
import com.yc.klct.R;
import com.yc.klct.about_cocos.pager.BrowserManorActvity;
import com.yc.klct.share.PrivacyUrls;
import com.yc.klct.common.share.stats.Analytics;
import com.yc.klct.remote.report.IncomeApi;
import com.yc.klct.remote.callback.ApiCallback;
import com.yc.klct.remote.model.VmConf;
import com.yc.klct.remote.model.VmResultInt;

/**
 * 新人红包引导弹窗
 */
public class NewUserRewardDialog {

    /**
     * A finishing activity gets no dialog at all; the bind callback runs only after the layout
     * view exists, so view lookups happen there.
     */
    public static void showNewUserReward(final Activity activity) {
        if (!activity.isFinishing()) {
            DialogBuilder dialogBuilder = DialogBuilder.create(R.layout.overlay_new_user_reward);
            dialogBuilder.cancelable(false).onBind((dialog, view) ->
                    bindNewUserReward(activity, dialog, view)
            ).show(activity);
        }
    }

    private static void bindNewUserReward(final Activity activity, final DialogBuilder dialog, View view) {
        //旋转
        final ImageView button = view.findViewById(R.id.button);
        // The first click takes the listener off, so one spin issues one reward request.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                button.setOnClickListener(null);
                ObjectAnimator animator = createRotateAnimator(button);
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The request starts only after both rotation passes end. It completes
                        // asynchronously, while the first overlay is dismissed immediately, so the
                        // second popup appears on its own after the response.
                        requestReward();
                        OverlayDialogs.dismissOverlay(dialog);
                    }
                });

                animator.start();
                Analytics.track("新人红包", "立即领取");
            }

            private void requestReward() {
                IncomeApi.getInstance().fetchRedBag().subscribe(new ApiCallback<VmResultInt>(null) {

                    @Override
                    public void onSuccess(VmResultInt vri) {
                        // A result of zero or less shows nothing further and leaves the newUser
                        // flag untouched, so the user gets no visible outcome.
                        if (vri.result > 0) {
                            //再次弹窗
                            DialogBuilder dialogBuilder = DialogBuilder.create(R.layout.overlay_new_user_reward_open).cancelable(false);
                            dialogBuilder.onBind((openDialog, openView) ->
                                    bindRewardOpen(activity, vri, openDialog, openView)
                            ).show(activity);
                            //更新标签
                            VmConf conf = VmConf.getInstance();
                            // The flag is written only on a positive reward, and it is saved to
                            // persist beyond this in-memory instance.
                            conf.newUser = true;
                            conf.save();
                        }
                    }

                    private void bindRewardOpen(final Activity activity, VmResultInt vri, final DialogBuilder dialog, View view) {
                        // One listener serves both buttons and branches on the view id; both paths
                        // dismiss the dialog, but only the button opens the mall page.
                        View.OnClickListener listener = v -> {
                            int id = v.getId();
                            if (id == R.id.button) {
                                BrowserManorActvity.start(activity, PrivacyUrls.buildUrl("mall.html"));
                                Analytics.track("提现引导", "立即提现");
                                OverlayDialogs.dismissOverlay(dialog);
                            } else if (id == R.id.close) {
                                Analytics.track("提现引导", "关闭");
                                OverlayDialogs.dismissOverlay(dialog);
                            }
                        };
                        view.findViewById(R.id.button).setOnClickListener(listener);
                        view.findViewById(R.id.close).setOnClickListener(listener);
                        //显示金额
                        TextView tvMoney = view.findViewById(R.id.home_me_money);
                        String money = MoneyFormatter.format(vri.result);
                        // The span covers only the final character, from length minus one to
                        // length; for a five-character amount string that is range 4 to 5.
                        tvMoney.setText(SpannableBuilder.create(money).setSpan(18, money.length() - 1, money.length()).build());
                        Analytics.track("提现引导");
                    }
                });
            }

        });

        // Records that the dialog was displayed, once per bind, before any click.
        Analytics.track("新人红包");
    }

    /**
     * 创建旋转动画
     */
    private static ObjectAnimator createRotateAnimator(View view) {
        // Each pass turns 0 to 360 degrees in 900 ms, and a repeat count of 1 adds a second pass,
        // so the button spins twice over about 1.8 seconds before onAnimationEnd fires.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "rotationY", 0, 360).setDuration(900);
        animator.setRepeatCount(1);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        return animator;
    }
}
