/*
 * Detects a double tap from ACTION_DOWN events alone. A second press within 500 ms of the first
 * calls the listener and resets the count; a slower second press becomes the new first press.
 */
package com.yc.klct.views.other;

import android.view.MotionEvent;
import android.view.View;

public class DoubleClickListener implements View.OnTouchListener {
    private int clickCount = 0;
    private long lastClickTime = 0L;
    private final OnDoubleClickListener listener;

    public DoubleClickListener(OnDoubleClickListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {

        //判断如果当前事件为按下事件
        if (event.getAction() == MotionEvent.ACTION_DOWN) { //每次按下时
            clickCount++; //记录次数+1

            if (1 == clickCount) { //如果是第一次按下
                lastClickTime = System.currentTimeMillis(); //给上次时间变量赋值为当前系统时间

            } else if (2 == clickCount) { //如果是第二次按下
                long clickTimeNow = System.currentTimeMillis(); //当前时间值
                long clickInterval = clickTimeNow - lastClickTime; //本次时间-上次时间


                // Example: with a second press 300 ms after the first, the listener fires and both
                // fields reset. At 700 ms, lastClickTime moves to the second press and the count
                // stays at 1, so a third press within 500 ms of that one fires.
                if (clickInterval < 500) { //如果两次点击间隔500ms内 判断为双击

                    if(listener != null){
                        listener.onDoubleClick();
                    }
                    clickCount = 0; //重置点击次数
                    lastClickTime = 0L; //重置上次时间
                } else { //否则判断不为双击

                    lastClickTime = clickTimeNow; //修改上次时间值
                    clickCount = 1; //修改点击次数
                }
            }
        }

        // Returning true consumes every touch event, including moves and ups. The view's own touch
        // handling, such as its click listener, is therefore not reached.
        return true;
    }

    public interface OnDoubleClickListener {
        void onDoubleClick();
    }
}
