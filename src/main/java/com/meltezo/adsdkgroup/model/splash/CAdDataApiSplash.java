/*
 * Loads a splash ad from an API request and draws it with its own layout, countdown and click
 * handling. The constructor starts the request at once. On success the result becomes adEntity and
 * the callback receives this object, after which renderSplash can be used. Rendering shows the
 * first image, starts the countdown on the skip label, reports exposure and sends the pvUrls
 * tracks. A touch listener stores the tap positions and times, which the click listener then hands
 * to ApiAdHelper.
 */
package com.meltezo.adsdkgroup.model.splash;

import android.app.Activity;
import android.graphics.Point;
import android.os.CountDownTimer;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.meltezo.adsdkgroup.R;
import com.meltezo.adsdkgroup.callback.AdLoadCallback;
import com.meltezo.adsdkgroup.api.ApiAdHelper;
import com.meltezo.adsdkgroup.api.VmAd3rd;
import com.meltezo.adsdkgroup.config.BaseAdRequestConfig;
import com.meltezo.adsdkgroup.loader.ResponseObserver;
import com.meltezo.adsdkgroup.loader.SdkLoaderAd;
import com.meltezo.adsdkgroup.model.AdEntity;
import com.meltezo.adsdkgroup.utils.ListUtils;
import com.meltezo.adsdkgroup.utils.StringUtils;

/***
 * 处理 API 方式返回的开屏广告
 */
public class CAdDataApiSplash extends CAdSplashBase<AdEntity.AdExt> {

    private ApiAdHelper apiAdHelper;

    private TextView tvJump;
    /**
     * Seconds shown on the skip label; each onTick lowers it by one, starting from 5.
     */
    private int closeTime = 5;
    /**
     * These points and the two times below hold the last press and release on the image, filled in
     * by the touch listener in renderSplash.
     */
    private Point pointDown = new Point();
    private Point pointUp = new Point();
    private Point rawPointDown = new Point();
    private Point rawPointUp = new Point();
    private long downTime;
    private long upTime;


    /**
     * Runs for 5000 ms in 1000 ms steps. It is only started in renderSplash, after tvJump has been
     * set.
     */
    private CountDownTimer timer = new CountDownTimer(5000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            closeTime--;
            tvJump.setText("跳过  " + closeTime);
        }

        @Override
        public void onFinish() {
            tvJump.setText("跳过");
            if (splashAdListener != null) {
                splashAdListener.onTimeOver();
            }
            hit("timeover", true);
        }
    };
    private AdLoadCallback<CAdSplashData> callBack;

    public CAdDataApiSplash(BaseAdRequestConfig config, AdLoadCallback<CAdSplashData> callBack) {
        // No entity is given to the base class; adEntity is filled in only when the request
        // succeeds.
        super(null, config);
        // The callback is stored before loadAd runs, so it is already set when the response
        // handlers use it.
        this.callBack = callBack;
        loadAd();
    }

    private void loadAd() {
        SdkLoaderAd.getInstance().ad3rd(config.getAdid())
            .subscribe(new ResponseObserver<VmAd3rd>(null) {
                @Override
                public void onSuccess(VmAd3rd vmAd3rd) {
                    // A response counts as an ad only when it has a result with a non-empty lpUrl
                    // and at least one image. Anything else is reported as a failure.
                    if (vmAd3rd.result != null && StringUtils.isNotEmpty(vmAd3rd.result.lpUrl)
                            && ListUtils.isNotEmpty(vmAd3rd.result.imgs)) {
                        adEntity = vmAd3rd.result;
                        callBack.onAdLoad(CAdDataApiSplash.this);
                    } else {
                        callBack.onAdFail("api 广告拉取失败");
                    }
                }

                @Override
                public void onFailure(Throwable e) {
                    // The base observer handles the error first, and then the failure is reported
                    // with the exception message appended.
                    super.onFailure(e);
                    callBack.onAdFail("api 接口请求失败" + e.getMessage());
                }
            });
    }

    @Override
    public int getAdType() {
        return config.getAdType();
    }

    @Override
    public void renderSplash(final Activity activity, final ViewGroup viewGroup) {
        // The layout is inflated with no parent and then added, so its views are looked up through
        // viewGroup.
        View splashView = activity.getLayoutInflater().inflate(R.layout.sdk_splash_api, null);
        viewGroup.addView(splashView);

        ImageView iv_splash = viewGroup.findViewById(R.id.iv_splash);
        tvJump = viewGroup.findViewById(R.id.tv_jump);


        // Only the first image is shown; loadAd accepts no ad without one.
        Glide.with(activity)
            .load(adEntity.imgs.get(0))
            .into(iv_splash);


        tvJump.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (splashAdListener != null) {
                    splashAdListener.onAdSkip();
                }
                hit("skip", true);
                // Cancelling and dropping the timer on skip keeps onFinish from also reporting a
                // time-over after the user has skipped.
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
            }
        });

        iv_splash.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // getX and getY are relative to the image, while getRawX and getRawY are relative
                // to the screen; both pairs are kept for the click handler.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    pointDown.x = (int)motionEvent.getX();
                    pointDown.y = (int)motionEvent.getY();
                    rawPointDown.x = (int)motionEvent.getRawX();
                    rawPointDown.y = (int)motionEvent.getRawY();
                    downTime = System.currentTimeMillis();
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    pointUp.x = (int)motionEvent.getX();
                    pointUp.y = (int)motionEvent.getY();
                    rawPointUp.x = (int)motionEvent.getRawX();
                    rawPointUp.y = (int)motionEvent.getRawY();
                    upTime = System.currentTimeMillis();
                }

                // Returning false leaves the event unconsumed, so the click listener below still
                // fires on release.
                return false;
            }
        });

        iv_splash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (splashAdListener != null) {
                    splashAdListener.onAdClick();
                }
                // A new helper is built for each click from the stored points, in the order down,
                // up, raw down, raw up, and from the press and release times.
                apiAdHelper = new ApiAdHelper(adEntity,
                    new Point[]{pointDown, pointUp, rawPointDown, rawPointUp},
                    new long[]{downTime, upTime},
                    viewGroup,
                    config);
                apiAdHelper.doClick(activity, view);
                hit("click", true);
            }
        });

        // Exposure is reported as soon as the views are in place and the countdown starts, not
        // when Glide finishes loading the image.
        timer.start();
        hit("exposure", false, getAdType());
        SdkLoaderAd.getInstance().adApiExposureTracks(adEntity.pvUrls, viewGroup);
    }
}
