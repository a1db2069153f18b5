/*
 * Renders one promotion card: an image loaded with Glide and a countdown to the promotion's expiry
 * date. setInfo binds a promotion, computes the remaining time once, and starts a Runnable that
 * redraws the timer every second. It removes any earlier tick first, so a reused view does not
 * tick twice. The timer shows whole days from the computed values while any remain; otherwise it
 * recomputes hours, minutes and seconds from the current clock on each tick.
 */
package melnevex.libv3.ui.promotion;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.etsy.android.grid.util.DynamicHeightImageView;

import app.config.AppFeatureFlags;
import com.bumptech.glide.Glide;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import melnevex.libv3.ResourceIds;
import melnevex.libv3.service.shop.GetPromotionInfo;
import melnevex.libv3.ui.base.ObBaseItemView;

public class PromotionItem extends ObBaseItemView<GetPromotionInfo> {

    @Override
    public void setInfo(GetPromotionInfo object) {
        this.promotion = object;
        removeCallbacks(ticker);
        // The day count comes from this single computation and is not refreshed by the ticker, so
        // it changes only when setInfo binds again.
        countdown = computeRemaining(this.promotion.getExpiredDate());
        // Clearing the image first keeps the previous promotion's picture from showing while Glide
        // loads the new one.
        holder.imageView.setImageBitmap(null);
        Glide.with(getContext())
                .load(object.getImageUrl())
                .into(holder.imageView);
        updateCountdown();
        postDelayed(ticker, 1000);
    }

    static class ViewHolder {
        ImageView imageView;
        TextView timerText;
        CardView cardView;
    }

    private ViewHolder holder;
    private GetPromotionInfo promotion;
    /**
     * Filled by computeRemaining with days, hours, minutes and seconds, each being the whole
     * remaining time in that unit rather than a remainder.
     */
    private long[] countdown = new long[4];
    private DynamicHeightImageView coverImage;
    private TextView titleText;
    private View rootView;

    private Runnable ticker = new Runnable() {
        @Override
        public void run() {
            updateCountdown();
            postDelayed(this, 1000);
        }
    };

    public PromotionItem(Context context) {
        super(context);
        if (holder == null) {
            LayoutInflater layoutInflater = (LayoutInflater)
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rootView = layoutInflater.inflate(ResourceIds.LayoutIds.promotion_item, this, true);
            holder = new ViewHolder();
            initViews();
            // The holder is stored as the root view's tag after initViews has filled it.
            rootView.setTag(holder);
        }
        else {
            holder = (ViewHolder) rootView.getTag();
        }
    }

    /**
     * Formats the current time with the same pattern and parses it back, so both times lose their
     * milliseconds before subtracting; the difference is clamped at zero. Example: one day and two
     * hours left gives 93,600,000 ms, so days 1, hours 26, minutes 1,560 and seconds 93,600. A
     * null date gives all zeros, and an unparsable one gives a difference of 0.
     */
    private long[] computeRemaining(String expiredDate) {
        long[] ret = new long[4];
        if (expiredDate != null) {
            String endDate = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault()).format(new Date());
            SimpleDateFormat myFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            Date dateEndDate = null;
            Date dateTimeNow = null;
            long diff;
            try {
                dateTimeNow = myFormat.parse(endDate);
                dateEndDate = myFormat.parse(expiredDate);
            } catch (ParseException ex) {
                ex.printStackTrace();
            }
            if (dateEndDate != null) {
                //milliseconds
                diff = Math.max(0, dateEndDate.getTime() - dateTimeNow.getTime());
            } else {
                diff = 0;
            }
            long diffSeconds = diff / 1000;
            long diffMinutes = diff / (60 * 1000);
            long diffHours = diff / (60 * 60 * 1000);
            long diffDays = diff / (24 * 60 * 60 * 1000);
            ret[0] = diffDays;
            ret[1] = diffHours;
            ret[2] = diffMinutes;
            ret[3] = diffSeconds;
        }
        return ret;
    }

    public static float pxToDp(float px, Context context) {
        // Divides by the density scale, densityDpi over 160; at 480 dpi, 320 px becomes about
        // 106.7 dp.
        return px / (context.getResources().getDisplayMetrics().densityDpi / 160f);
    }

    /**
     * Returns the expiry as epoch milliseconds, or 0 when the date is null or does not match
     * yyyy/MM/dd HH:mm:ss.
     */
    private long parseExpiredMillis(String expiredDate) {
        if (expiredDate != null) {
            SimpleDateFormat myFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            Date dateEndDate = null;
            try {
                dateEndDate = myFormat.parse(expiredDate);
            } catch (ParseException ex) {
                ex.printStackTrace();
            }
            if (dateEndDate != null) {
                //milliseconds
                return dateEndDate.getTime();
            }
        }
        return 0;
    }

    private void updateCountdown() {
        if (AppFeatureFlags.isTablet) {
            holder.timerText.setTextSize(14.f);
        } else {
            holder.timerText.setTextSize(12.f);
        }
        // whole days while any remain, otherwise an h:m:s countdown
        if (countdown[0] != 0) {
            holder.timerText.setText(getContext().getString(ResourceIds.StringIds.timer_prefix) + " " + String.valueOf(countdown[0]) + " " + getContext().getString(ResourceIds.StringIds.timer_days_suffix));
        } else {
            // Each unit is reduced to its remainder and printed without zero padding; for example,
            // 3,723,000 ms shows as 1:2:3.
            long diff = Math.abs(parseExpiredMillis(promotion.getExpiredDate()) - System.currentTimeMillis());
            int diffSeconds = (int) (diff / 1000) % 60;
            int diffMinutes = (int) ((diff / (60 * 1000)) % 60);
            int diffHours = (int) ((diff / (60 * 60 * 1000)) % 24);
            holder.timerText.setText(getContext().getString(ResourceIds.StringIds.timer_prefix) + " " + diffHours + ":" + diffMinutes + ":" + diffSeconds + " ");
        }
    }

    @Override
    protected void initViews() {
        // Called from the constructor once holder exists and before the holder is stored as a tag.
        holder.imageView = (ImageView) rootView.findViewById(ResourceIds.ViewIds.promotion_image);
        holder.timerText = (TextView) rootView.findViewById(ResourceIds.ViewIds.promotion_timer);
        holder.cardView = (CardView) rootView.findViewById(ResourceIds.ViewIds.promotion_card);
    }
}
