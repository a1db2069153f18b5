/*
 * Subscription record that is both read from JSON by Gson and stored by ORMLite in the
 * subscription table, keyed by id. It implements SubscriptionView so display code can get the
 * brand fields and a one-line summary. Start and end times are kept as strings and parsed by
 * DateUtils2 on each call.
 */
package app.library.model;

import android.content.Context;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import app.ixvavel.api.R2;
import com.google.gson.annotations.SerializedName;
import app.network.RequestManager;
import app.util.AppUtils;
import melnevex.lib.utils.DateUtils2;

import java.io.Serializable;
import java.util.Date;

@DatabaseTable(tableName = "subscription")
public class Subscription implements Serializable, SubscriptionView {

    /**
     * Primary key of the subscription table; saving a row with an existing id targets that row.
     */
    @DatabaseField(columnName = "id", id = true)
    @SerializedName("id")
    public int id;

    @DatabaseField(columnName = "brand_id")
    @SerializedName("brand_id")
    public int brandId;

    @DatabaseField(columnName = "brand_name")
    @SerializedName("brand_name")
    public String brandName;

    @DatabaseField(columnName = "brand_period")
    @SerializedName("brand_period")
    public String brandPeriod;

    @DatabaseField(columnName = "brand_layout")
    @SerializedName("brand_layout")
    public String brandLayout;

    @DatabaseField(columnName = "duration")
    @SerializedName("duration")
    public String duration;

    /**
     * Price and its unit come from JSON only; they have no DatabaseField, so they are not stored.
     */
    @SerializedName("price")
    public int price;

    @SerializedName("price_unit")
    public String priceUnit;

    @DatabaseField(columnName = "start_time")
    @SerializedName("start_time")
    public String startTime;

    @DatabaseField(columnName = "end_time")
    @SerializedName("end_time")
    public String endTime;

    /**
     * Defaults to 1 when neither JSON nor the database supplies a value.
     */
    @DatabaseField(columnName = "back_count")
    @SerializedName("back_count")
    public int backCount = 1;

    public Date getEndDate() {
        return DateUtils2.parseDate(endTime);
    }

    public Date getStartDate() {
        return DateUtils2.parseDate(startTime);
    }

    @Override
    public String getDisplayText() {
        // Counts whole days from now to the parsed end time, so the result is recomputed on every
        // call rather than stored.
        int daysFromNow = DateUtils2.daysBetween(new Date(), getEndDate());
        // Needs RequestManager to hold a Context already, since the localized strings below are
        // looked up through it.
        Context context = RequestManager.getInstance().getContext();

        // The text starts with the formatted duration, then the subscription label and a comma.
        String display = AppUtils.formatDateSuffix(context, duration)
                + " " + context.getString(R2.StringIds.subscription_label) + ", ";

        // a negative day count means the subscription has already ended
        if (daysFromNow >= 0) {
            // A count of 0, meaning the subscription ends today, still uses the remaining-days
            // text. For example, an end three days away replaces {number} with 3.
            display += context.getString(R2.StringIds.days_remaining).replace("{number}", daysFromNow + "");
        } else {
            display += context.getString(R2.StringIds.expired);
        }

        return display;
    }

    @Override
    public int getBrandId() {
        return brandId;
    }

    @Override
    public String getBrandName() {
        return brandName;
    }

    @Override
    public String getBrandLayout() {
        return brandLayout;
    }
}
