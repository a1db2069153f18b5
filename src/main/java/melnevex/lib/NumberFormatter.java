package melnevex.lib;

import java.text.DecimalFormat;

/**
 * Shared thousands-grouping format without decimals, e.g. 1234567 becomes "1,234,567".
 */
public class NumberFormatter {
    /**
     * DecimalFormat is not thread-safe, so this shared instance should be used from one thread at
     * a time.
     */
    public static DecimalFormat decimalFormat = new DecimalFormat("#,###,###");

    public static DecimalFormat getDecimalFormat() {
        return decimalFormat;
    }
}
