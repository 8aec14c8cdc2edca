/*
 * Supplies a colour resource id; @ColorRes lets lint check what implementations return.
 */
package com.yc.klct.theme;

import androidx.annotation.ColorRes;

public interface ColorProvider {
    @ColorRes
    int getColorRes();
}
