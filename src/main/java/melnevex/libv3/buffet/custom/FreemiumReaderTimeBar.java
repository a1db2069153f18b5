/*
 * Reuses the promotion banner as a reader time bar. Every constructor hides the buy-package area
 * after the base class has inflated the layout, and the time update leaves it hidden.
 */
package melnevex.libv3.buffet.custom;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import app.support.TaggedLog;

public class FreemiumReaderTimeBar extends FreemiumPromotionBanner {

    public FreemiumReaderTimeBar(Context context) {
        super(context);
        hideBuyPackageButton();
    }

    public FreemiumReaderTimeBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        hideBuyPackageButton();
    }

    public FreemiumReaderTimeBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        hideBuyPackageButton();
    }

    @RequiresApi(api = 21)
    public FreemiumReaderTimeBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        hideBuyPackageButton();
    }

    private void hideBuyPackageButton() {
        setBuyPackageVisible(false);
    }

    /**
     * Skips the base method's purchase check, which could show the buy-package area again; it only
     * forwards the time, with ZERO_TIME for null or empty input.
     */
    @Override
    public void updateTimeLeft(final String currentTimeLeft) {
        if (!TextUtils.isEmpty(currentTimeLeft)) {
            TaggedLog.info("pzd32", "time reader");
            setCurrentTimeLeft(currentTimeLeft);
        } else {
            TaggedLog.info("pzd32", "time up reader");
            setCurrentTimeLeft(FreemiumPromotionBanner.ZERO_TIME);
        }
    }
}
