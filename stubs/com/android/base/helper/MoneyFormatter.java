// Stand-in for the maker's base library (com.android.base): amounts in fen (1/100 yuan) as yuan text.
package com.android.base.helper;

import java.math.BigDecimal;

public class MoneyFormatter {
    /** Yuan with up to two decimals and no trailing zeros: 1234 -> "12.34", 1230 -> "12.3", 1200 -> "12". */
    public static String formatMoney(long fen) {
        return BigDecimal.valueOf(fen).movePointLeft(2).stripTrailingZeros().toPlainString();
    }

    /** The same number as formatMoney, for the layouts that carry their own unit. */
    public static String formatAmount(int fen) {
        return formatMoney(fen);
    }

    /** The yuan number followed by the unit: 150 -> "1.5元". */
    public static String format(long fen) {
        return formatMoney(fen) + "元";
    }
}
