/*
 * Supplies the same accent color resource through a second ColorProvider implementation.
 */
package com.yc.klct.theme;

import com.yc.klct.R;
import com.yc.klct.theme.ColorProvider;

public class AccentColorProviderAlt implements ColorProvider {

    @Override
    public int getColorRes() {
        return R.color.colorAccent;
    }
}
