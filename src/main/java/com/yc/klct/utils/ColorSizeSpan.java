/*
 * Span that sets text size and colour together. Because the size changes line metrics, it must be
 * a MetricAffectingSpan so layout measures with it.
 */
package com.yc.klct.utils;

import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import androidx.annotation.ColorInt;

/**
 * One span for both text size (px) and colour.
 */
public class ColorSizeSpan extends MetricAffectingSpan {
    private final int textSize;
    private final int color;

    public ColorSizeSpan(int textSizePx, @ColorInt int color) {
        this.textSize = textSizePx;
        this.color = color;
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        tp.setColor(color);
        tp.setTextSize(textSize);
    }

    /**
     * Measuring needs only the size, since colour never changes metrics. Colour is applied only
     * when drawing.
     */
    @Override
    public void updateMeasureState(TextPaint tp) {
        tp.setTextSize(textSize);
    }
}
