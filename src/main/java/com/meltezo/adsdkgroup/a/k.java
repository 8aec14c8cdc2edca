package com.meltezo.adsdkgroup.a;

/**
 * Splash listener under its obfuscated names. The readable methods the splash ads call forward to
 * them: a() click, b() show, a(String) failure, c() skip, d() time over.
 */
public abstract class k {
    public abstract void a();

    public abstract void b();

    public abstract void a(String msg);

    public abstract void c();

    public abstract void d();

    public void onAdClick() {
        a();
    }

    public void onAdShow() {
        b();
    }

    public void onAdFail(String msg) {
        a(msg);
    }

    public void onAdSkip() {
        c();
    }

    public void onTimeOver() {
        d();
    }
}
