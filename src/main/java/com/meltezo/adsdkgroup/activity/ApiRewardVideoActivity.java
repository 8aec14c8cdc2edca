/*
 * Takes an API ad that was stored in ConfigStore and drives it as a reward video on a full-screen
 * page built in code. onCreate finishes at once when the stored value is missing or its entity is
 * not an AdExt; otherwise it lays out the image, title, countdown and close button, then reports
 * the show and the exposure. tick runs on the main Handler only between onResume and onPause, so
 * the countdown stands still while the page is hidden, and at zero it calls complete. onTouch
 * records touch points and times, which a click hands to ApiAdHelper. onDestroy reports the close
 * whenever an ad was loaded.
 */
package com.meltezo.adsdkgroup.activity;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.meltezo.adsdkgroup.api.ApiAdHelper;
import com.meltezo.adsdkgroup.common.ConfigStore;
import com.meltezo.adsdkgroup.listener.RewardVideoAdListener;
import com.meltezo.adsdkgroup.loader.SdkLoaderAd;
import com.meltezo.adsdkgroup.model.AdEntity;
import com.meltezo.adsdkgroup.model.video.CAdVideoBase;

import java.util.List;

/**
 * Shows the ad backend's own reward "video" (the ad stored under "apiVideo"): its image for
 * VIDEO_SECONDS while the page is in front, then the reward. A click goes to the ad's landing page
 * or download; closing before the end skips the reward.
 */
public class ApiRewardVideoActivity extends Activity {
    static final int VIDEO_SECONDS = 15;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Filled by onTouch in the order ApiAdHelper expects: [0] down and [1] up in view coordinates,
     * [2] down and [3] up in screen coordinates.
     */
    private final Point[] points = {new Point(), new Point(), new Point(), new Point()};
    /**
     * [0] down time and [1] up time in epoch milliseconds, used for the click macros.
     */
    private final long[] times = new long[2];
    private CAdVideoBase<?> ad;
    private AdEntity.AdExt adExt;
    private TextView countdown;
    /**
     * Counts down once per run and is kept across pauses, so leaving and returning does not
     * restart the countdown.
     */
    private int left = VIDEO_SECONDS;
    /**
     * Set when the countdown ends. It keeps onResume from restarting tick and lets onClose leave
     * out the skip report.
     */
    private boolean completed;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // With 15 seconds, runs one to fifteen show 15 down to 1 and leave left at 0. The
            // sixteenth run, about 15 s after the first, completes.
            if (left <= 0) {
                complete();
                return;
            }
            countdown.setText(left + "秒后可领取奖励");
            left--;
            // Reposts itself each second; onPause removes the pending run and onResume posts it
            // again.
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Object stored = ConfigStore.getInstance().get("apiVideo");
        // Without such an ad the page finishes with no UI. ad stays null, and onResume and
        // onDestroy check that, so nothing is reported.
        if (!(stored instanceof CAdVideoBase) || !(((CAdVideoBase<?>) stored).getAdEntity() instanceof AdEntity.AdExt)) {
            finish();
            return;
        }
        ad = (CAdVideoBase<?>) stored;
        adExt = (AdEntity.AdExt) ad.getAdEntity();

        final FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        ImageView image = new ImageView(this);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        root.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        List<String> imgs = ad.getImgUrls();
        // Uses the ad's first image URL, or its cover image when the list is null or empty; with
        // neither, the ImageView stays empty.
        String url = imgs != null && !imgs.isEmpty() ? imgs.get(0) : adExt.coverImageUrl;
        if (url != null && !url.isEmpty()) {
            Glide.with(this).load(url).into(image);
        }
        // onTouch returns false so the touch still reaches the click listener; it only records
        // coordinates.
        image.setOnTouchListener(this::onTouch);
        image.setOnClickListener(v -> onAdClick(root, v));

        TextView title = new TextView(this);
        title.setTextColor(Color.WHITE);
        title.setText(ad.getTitle());
        root.addView(title, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        countdown = new TextView(this);
        countdown.setTextColor(Color.WHITE);
        root.addView(countdown, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
        TextView close = new TextView(this);
        close.setTextColor(Color.WHITE);
        close.setText("×");
        close.setOnClickListener(v -> onClose());
        root.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        setContentView(root);

        if (listener() != null) {
            listener().onAdShow();
        }
        ad.hit("exposure", false);
        // Posted to the root so the exposure tracks fire once the view is attached.
        root.post(() -> SdkLoaderAd.getInstance().adApiExposureTracks(adExt.pvUrls, root));
    }

    private RewardVideoAdListener listener() {
        return ad != null ? ad.getRewardAdListener() : null;
    }

    private boolean onTouch(View v, MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            points[0].set((int) e.getX(), (int) e.getY());
            points[2].set((int) e.getRawX(), (int) e.getRawY());
            times[0] = System.currentTimeMillis();
        } else if (e.getAction() == MotionEvent.ACTION_UP) {
            points[1].set((int) e.getX(), (int) e.getY());
            points[3].set((int) e.getRawX(), (int) e.getRawY());
            times[1] = System.currentTimeMillis();
        }
        return false;
    }

    private void onAdClick(ViewGroup root, View v) {
        if (listener() != null) {
            listener().onAdClick(v);
        }
        ad.hit("click", false);
        // Only a click that started an APK download, as doClick's return value tells, reports
        // onDownloadStart.
        if (new ApiAdHelper(adExt, points, times, root, ad.getConfig()).doClick(this, v) && listener() != null) {
            listener().onDownloadStart();
        }
    }

    private void complete() {
        completed = true;
        countdown.setText("奖励已领取");
        if (listener() != null) {
            listener().onVideoComplete();
            // Video complete is reported before reward verify, and the video_end hit follows both.
            listener().onRewardVerify();
        }
        ad.hit("video_end", true);
    }

    private void onClose() {
        // An early close reports the skip; after the reward, closing just finishes the page.
        if (!completed) {
            if (listener() != null) {
                listener().onSkippedVideo();
            }
            ad.hit("skip", false);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back acts as the close button, so it cannot dismiss the page without the skip report.
        onClose();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A null ad means onCreate finished early. A true completed keeps the ended countdown from
        // running again.
        if (ad != null && !completed) {
            handler.post(tick);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(tick);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes every pending tick so that none runs on a destroyed page.
        handler.removeCallbacksAndMessages(null);
        if (ad != null) {
            // The close is reported here rather than in onClose, so it also fires when the system
            // finishes the page.
            if (listener() != null) {
                listener().onAdClose();
            }
            ad.hit("close", false);
        }
    }
}
