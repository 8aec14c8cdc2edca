package com.meltezo.adsdkgroup.a;

import android.view.View;

/**
 * Reward video listener under its obfuscated names. The readable methods the video ads call forward
 * to them: a(View) click, a() show, b() reward verified, c() close, d() video complete, e() download
 * start, f() skipped. g(), h(), i() and a(long, long) are not fired.
 */
public abstract class j {
    public abstract void a(View v);

    public abstract void a();

    public abstract void b();

    public abstract void c();

    public abstract void d();

    public abstract void e();

    public abstract void f();

    public abstract void g();

    public abstract void h();

    public abstract void i();

    public abstract void a(long totalTimer, long timer);

    public void onAdClick(View v) {
        a(v);
    }

    public void onAdShow() {
        a();
    }

    public void onRewardVerify() {
        b();
    }

    public void onAdClose() {
        c();
    }

    public void onVideoComplete() {
        d();
    }

    public void onDownloadStart() {
        e();
    }

    public void onSkippedVideo() {
        f();
    }
}
