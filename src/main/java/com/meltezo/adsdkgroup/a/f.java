package com.meltezo.adsdkgroup.a;

import com.meltezo.adsdkgroup.callback.DislikeListener;

/**
 * The dislike listener under its obfuscated names: a() is onCancel, a(int, String) onSelected.
 */
public abstract class f implements DislikeListener {
    public abstract void a();

    public abstract void a(int position, String tips);

    @Override
    public void onSelected(int position, String tips) {
        a(position, tips);
    }

    @Override
    public void onCancel() {
        a();
    }
}
