/*
 * Turns a current value and a maximum into a ratio and a formatted percent string, recomputed
 * whenever either value is set. The ratio is capped at 0.99 once current reaches or passes max, so
 * the text never shows 100%. For example, current 50 with max 200 gives 0.25 and "25.0%", while
 * 200 of 200 gives "99.0%".
 */
package melnevex.lib.progress;

import app.support.TaggedLog;

import java.text.DecimalFormat;

public class ProgressTracker {

    private static final DecimalFormat PERCENT_FORMAT = new DecimalFormat("#.0%");
    private double ratio = 0.0D;
    private String percentText = "0%";
    private double current;
    private double max;

    private void recalculate() {
        double p = 0.99D;
        if (!(this.current > this.max) && !(this.current / this.max >= 1.0D)) {
            p = this.current / this.max;
        }

        TaggedLog.debug("Lyu.progress", "c= " + this.current + " max = " + this.max + " " + p);
        this.percentText = PERCENT_FORMAT.format(p);
        this.ratio = p;
    }

    public double getPercent() {
        return this.ratio * 100.0D;
    }

    public String getPercentText() {
        return this.percentText;
    }

    public void setCurrent(double value) {
        this.current = value;
        this.recalculate();
    }

    public void setMax(double value) {
        this.max = value;
        this.recalculate();
    }
}
