// Stand-in for the maker's base library (com.android.base): a button whose rounded background takes a normal and a pressed colour.
package com.android.base.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.Button;

public class ColorfulButton extends Button {

    private Integer normalColor;
    private Integer pressedColor;

    public ColorfulButton(Context context) {
        super(context);
    }

    public ColorfulButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorfulButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setNormalColor(int color) {
        normalColor = color;
        updateBackground();
    }

    public void setPressedColor(int color) {
        pressedColor = color;
        updateBackground();
    }

    /** A pill-shaped background: the pressed colour while pressed, else the normal one. */
    private void updateBackground() {
        int normal = normalColor != null ? normalColor : pressedColor;
        int pressed = pressedColor != null ? pressedColor : normal;
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed}, shape(pressed));
        states.addState(new int[]{}, shape(normal));
        setBackground(states);
    }

    private GradientDrawable shape(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(1000f);
        return drawable;
    }
}
