/*
 * Formats whole numbers as rupiah with dots as thousands separators.
 */
package com.melririo.android.view.widget;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class CurrencyFormatter {
    public static String formatRupiah(Integer number) {
        DecimalFormatSymbols formatRp = new DecimalFormatSymbols();

        // Symbols start from the default locale, with only the grouping separator forced.
        formatRp.setGroupingSeparator('.');
        DecimalFormat rupiah = new DecimalFormat("Rp #,###", formatRp);
        // Example: 1500000 becomes "Rp 1.500.000".
        return rupiah.format(number);
    }
}
