// Stand-in for the maker's base library (com.android.base): colour and size spans over a text range.
package com.android.base.helper;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

public class SpannableBuilder {
    private final SpannableString text;

    private SpannableBuilder(CharSequence text) {
        this.text = new SpannableString(text);
    }

    public static SpannableBuilder of(CharSequence text) {
        return new SpannableBuilder(text);
    }

    public static SpannableBuilder create(CharSequence text) {
        return new SpannableBuilder(text);
    }

    public SpannableBuilder span(Object span, int start, int end) {
        text.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    public SpannableBuilder color(int color, int start, int end) {
        return span(new ForegroundColorSpan(color), start, end);
    }

    public SpannableBuilder foregroundColor(int color, int start, int end) {
        return color(color, start, end);
    }

    /** Text size in sp. */
    public SpannableBuilder textSize(int sp, int start, int end) {
        return span(new AbsoluteSizeSpan(sp, true), start, end);
    }

    public SpannableBuilder size(int sp, int start, int end) {
        return textSize(sp, start, end);
    }

    public SpannableBuilder setSpan(int sp, int start, int end) {
        return textSize(sp, start, end);
    }

    public SpannableString build() {
        return text;
    }
}
