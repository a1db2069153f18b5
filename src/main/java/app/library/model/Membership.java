/*
 * Represents a membership period for a brand, read from JSON by Gson and stored in the ORMLite
 * table "membership"; price and price_unit come from JSON but are not stored. It implements the
 * SubscriptionView methods. getDisplayText builds a label from the duration and the number of days
 * left until endTime.
 */
package app.library.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import app.library.R;
import app.network.RequestManager;
import app.util.AppUtils;
import melnevex.lib.utils.DateUtils2;

import java.io.Serializable;
import java.util.Date;

@DatabaseTable(tableName = "membership")
public class Membership implements Serializable, SubscriptionView {
	@DatabaseField(id = true, columnName = "id")
	@SerializedName(value = "id")
	public int membershipId;
	
	@DatabaseField(columnName = "brand_id")
	@SerializedName(value = "brand_id")
	public int brandId;
	
	@DatabaseField(columnName = "brand_name")
	@SerializedName(value = "brand_name")
	public String brandName;
	
	@DatabaseField(columnName = "brand_period")
	@SerializedName(value = "brand_period")
	public String brandPeriod;
	
	@DatabaseField(columnName = "brand_layout")
	@SerializedName(value = "brand_layout")
	public String brandLayout;
	
	@DatabaseField(columnName = "duration")
	@SerializedName(value = "duration")
	public String duration;
	
	@SerializedName(value = "price")
	public int price;
	
	@SerializedName(value = "price_unit")
	public String priceUnit;
	
	@DatabaseField(columnName = "start_time")
	@SerializedName(value = "start_time")
	public String startTime;
	
	@DatabaseField(columnName = "end_time")
	@SerializedName(value = "end_time")
	public String endTime;
	
	/**
	 * Counts the days from now to the end date with DateUtils2.daysBetween, then takes string
	 * resources through the Context held by RequestManager. The label joins the formatted
	 * duration, the duration label and a comma. It then adds either the days-left text with
	 * "{number}" replaced, so 5 puts 5 there, or the expired text when days is negative. Zero days
	 * still counts as days left.
	 */
	@Override
	public String getDisplayText() {
		int days = DateUtils2.daysBetween(new Date(), getEndDate());
		
		Context ctx = RequestManager.getInstance().getContext();
		String text = AppUtils.formatDateSuffix(ctx, duration) + " " +
						ctx.getString(R.string.membership_duration_label) + ", ";
		text += (days >= 0 ? 
					ctx.getString(R.string.membership_days_left)
						.replace("{number}", days + "") :
					ctx.getString(R.string.membership_expired));
		return text;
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
	
	/**
	 * Both dates are parsed again from the stored strings by DateUtils2 on every call.
	 */
	public Date getEndDate() {
		return DateUtils2.parseDate(endTime);
	}
	
	public Date getStartDate() {
		return DateUtils2.parseDate(startTime);
	}
}
