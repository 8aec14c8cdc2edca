/*
 * Draws a rounded progress bar. A grey rounded background is drawn first. Then a filled part is
 * drawn up to width*progress, ending in a slanted edge, followed by a thin slanted stripe in
 * gapColor. The progress shapes use an SRC_IN transfer mode, so they are clipped to the rounded
 * background. onMeasure stores the width and height that onDraw uses, and each setter triggers a
 * redraw.
 */
package com.yc.klct.views.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.yc.klct.R;

public class ContrastBar extends View {
    private Paint progressPaint;
    private Paint backgroundPaint;

    /**
     * Fraction of the width to fill. Values outside 0..1 are stored but do not trigger a redraw.
     */
    float progress = 0f;
    int barHeight;
    /**
     * Width in pixels of the slanted stripe drawn after the filled part.
     */
    int gapWidth = 12;
    private int radius = 50;
    private PorterDuffXfermode xfermode;

    private int gapColor = Color.parseColor("#FFFFFF");
    private int width;

    Path progressPath = new Path();
    RectF progressRect = new RectF();
    RectF backgroundRect = new RectF();
    Path gapPath = new Path();

    public ContrastBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    public ContrastBar(Context context) {
        this(context, null);
    }

    public ContrastBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    /**
     * SRC_IN needs the pixels drawn earlier in this view as its destination, so the view draws
     * into its own software layer.
     */
    private void initPaints() {
        //关闭硬件加速，使用软件图层绘制
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        progressPaint.setTextSize(60);

        progressPaint.setColor(Color.parseColor("#61BF5C"));
        backgroundPaint.setColor(Color.parseColor("#DDDDDD"));

        // With SRC_IN, a source shape shows only where the destination already has pixels. The
        // fill and the stripe are therefore cut to the rounded background, including its corners.
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        //given
        int w = MeasureSpec.getSize(widthMeasureSpec);
        // Width is always the spec size. Height becomes 20 px whenever the layout height is
        // wrap_content, whatever the width is.
        int h = MeasureSpec.getSize(heightMeasureSpec);

        //wrap_content
        if (getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            h = 20;
        }
        if (getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT && getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            h = 20;
        }

        // onDraw uses these stored values instead of getWidth()/getHeight(). A later setBarHeight
        // overrides barHeight until the next measure.
        this.width = w;
        barHeight = h;

        setMeasuredDimension(w,h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        backgroundRect.set(0, 0, width, barHeight);
        canvas.drawRoundRect(backgroundRect, radius, radius, backgroundPaint);

        // Zero progress shows only the background.
        if(progress == 0){
            return;
        }

        // Repaints the background shape with progressPaint set to the background colour, so that
        // SRC_IN has a destination under the fill.
        progressPaint.setColor(backgroundPaint.getColor());
        canvas.drawRoundRect(backgroundRect, radius, radius, progressPaint);


        progressPaint.setColor(ContextCompat.getColor(getContext(),R.color.color));


        progressPaint.setXfermode(xfermode);

        // Example: width 300 with progress 0.5 fills up to x=150.
        progressRect.set(0, 0, width * progress, barHeight);
        canvas.drawRoundRect(progressRect, radius, radius, progressPaint);

        float progressW = width * progress;
        progressPath.reset();
        // The end piece spans from progressW-20 out to progressW at the bottom and to
        // progressW+barHeight at the top. This slants the edge by one bar height. With barHeight
        // 20 and progressW 150, the top reaches 170 and the bottom 150.
        progressPath.moveTo(progressW - 20, 0);
        progressPath.lineTo(progressW - 20, barHeight);
        progressPath.lineTo(progressW, barHeight);
        progressPath.lineTo(progressW + barHeight, 0);
        progressPath.close();
        canvas.drawPath(progressPath, progressPaint);

        // The stripe follows the same slant and is gapWidth wide. With the numbers above, it
        // covers 170–182 at the top and 150–162 at the bottom. It is still clipped to the
        // background by SRC_IN.
        progressPaint.setColor(gapColor);
        gapPath.reset();
        gapPath.moveTo(progressW + barHeight, 0);
        gapPath.lineTo(progressW + barHeight + gapWidth, 0);
        gapPath.lineTo(progressW + gapWidth, barHeight);
        gapPath.lineTo(progressW, barHeight);
        gapPath.close();
        canvas.drawPath(gapPath,progressPaint);
    }

    public void setGapColor(int gapColor) {
        this.gapColor = gapColor;
        invalidate();
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
        if(progress < 0 || progress > 1){
            return;
        }

        invalidate();
    }

    public int getBarHeight() {
        return barHeight;
    }

    public void setBarHeight(int barHeight) {
        this.barHeight = barHeight;
        invalidate();
    }

    public int getRadius() {
        return radius;
    }

    public void setRadius(int radius) {
        this.radius = radius;
        invalidate();
    }


}
