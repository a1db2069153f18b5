/*
 * Holds the purchase options for one item and picks from them according to class-wide settings.
 * These settings are the currency filter, the chosen currency and the two channel method names.
 * Most lookups skip test options, keep only the selected currency unless all currencies are
 * enabled, and match on method name. Because the settings are static, changing them changes the
 * results of every instance at once.
 */
package melnevex.lib.v3.data;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.download.ApiRequestManager;

import org.json.JSONArray;
import org.json.JSONException;

public class PurchaseOptions {

	private List<PurchaseOption> options = new ArrayList<>();

	/**
	 * When true, every lookup skips its currency check. It is set once through enableAllCurrencies
	 * and has no way back.
	 */
	private static boolean allCurrencies;
	/**
	 * Only isEnabled reads this flag; none of the lookups here check it.
	 */
	private static boolean enabled = true;

	public static final String FREE_METHOD = "FREE";

	/**
	 * The visible, cheapest and most expensive lookups keep only options whose method equals one
	 * of these two current values, which are public and can be reassigned.
	 */
	public static String WEB_CHANNEL = "WEB_TH";
	public static String AIS_CHANNEL = "AIS";

	/**
	 * Defaults to 0. It is used by the lookups that take no currency argument, while
	 * getCheapestOption and getMostExpensiveOption compare against their own argument instead.
	 */
	public static int selectedCurrency;

	public PurchaseOptions() {

	}

	public static void disable() {
		enabled = false;
	}

	public static void enableAllCurrencies() {
		allCurrencies = true;
	}

	public static boolean isEnabled() {
		return enabled;
	}

	public List<PurchaseOption> getOptions() {
		return options;
	}

	/**
	 * Keeps non-test web or AIS options in the chosen currency. An option goes to the front only
	 * if it is cheaper than the current first one, so the first element is the cheapest but the
	 * rest are not sorted. For example, prices 30, 20, 25 give [20, 30, 25].
	 */
	public List<PurchaseOption> getVisibleOptions() {
		if (options == null) {
			return null;
		}
		List<PurchaseOption> result = new ArrayList<>();
		PurchaseOption option;
		int numOptions = options.size();
		for (int i = 0; i < numOptions; i++) {
			option = options.get(i);
			if (option.isTest()) {
				continue;
			}
			if (allCurrencies || option.getCurrency() == selectedCurrency) {
				// Calls equals on the option's method, so every option reaching this check needs a
				// non-null method; the JSON constructor makes sure of this, but the default
				// constructor does not.
				if (option.getMethod().equals(WEB_CHANNEL) || option.getMethod().equals(AIS_CHANNEL)) {
					if (result.size() > 0 && result.get(0).getPrice() > option.getPrice()) {
						result.add(0, option);
					}
					else {
						result.add(option);
					}
				}
			}
		}
		return result;
	}

	/**
	 * Returns the first of the highest-priced matching options, or null if no option passes the
	 * filters.
	 */
	public PurchaseOption getMostExpensiveOption(int currency) {
		if (options == null) {
			return null;
		}
		PurchaseOption result = null;
		PurchaseOption option = null;
		int numOptions = options.size();
		for (int i = 0; i < numOptions; i++) {
			option = options.get(i);
			if (option.isTest()) {
				continue;
			}
			if (allCurrencies || option.getCurrency() == currency) {
				if (option.getMethod().equals(WEB_CHANNEL) || option.getMethod().equals(AIS_CHANNEL)) {
					if (result != null) {
						if (option.getPrice() > result.getPrice()) {
							result = options.get(i);
						}
					}
					else {
						result = options.get(i);
					}
				}
			}
		}
		return result;
	}

	/**
	 * Unlike the other lookups, this one keeps test options and accepts any exact method name. It
	 * uses the same front-insert order as getVisibleOptions.
	 */
	public List<PurchaseOption> getOptionsByMethod(ApiRequestManager arm, String method) {

		if (options == null) {
			return null;
		}
		List<PurchaseOption> result = new ArrayList<>();
		PurchaseOption option = null;
		int numOptions = options.size();
		for (int i = 0; i < numOptions; i++) {
			option = options.get(i);
			if (allCurrencies || option.getCurrency() == selectedCurrency) {
				if (option.getMethod().equals(method)) {
					if (result.size() > 0 && result.get(0).getPrice() > option.getPrice()) {
						result.add(0, option);
					}
					else {
						result.add(option);
					}
				}
			}
		}
		return result;
	}

	/**
	 * Uses the cheapest web or AIS option in the chosen currency, or null if none matches.
	 */
	public PurchaseOption getDefaultOption() {
		return getCheapestOption(selectedCurrency);
	}

	/**
	 * The strict comparison keeps the earlier option on a tie. For example, prices 20, 15, 15
	 * return the option at index 1.
	 */
	public PurchaseOption getCheapestOption(int currency) {
		if (options == null) {
			return null;
		}
		PurchaseOption result = null;
		PurchaseOption option = null;
		int numOptions = options.size();
		for (int i = 0; i < numOptions; i++) {
			option = options.get(i);
			if (option.isTest()) {
				continue;
			}
			if (allCurrencies || option.getCurrency() == currency) {
				if (option.getMethod().equals(WEB_CHANNEL) || option.getMethod().equals(AIS_CHANNEL)) {
					if (result != null) {
						if (option.getPrice() < result.getPrice()) {
							result = options.get(i);
						}
					}
					else {
						result = options.get(i);
					}
				}
			}
		}
		return result;
	}

	public List<PurchaseOption> getAllOptions() {
		return options;
	}

	/**
	 * Returns the first non-test option in list order whose method matches exactly, or null.
	 */
	public PurchaseOption getFirstOptionByMethod(String method) {

		if (options != null) {
			int numOptions = options.size();

			for (int i = 0; i < numOptions; i++) {
				PurchaseOption option = options.get(i);
				if (option.isTest()) {
					continue;
				}
				if (allCurrencies || option.getCurrency() == selectedCurrency) {
					if (option.getMethod().equals(method)) {
						return option;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Checks the method name only, not the price, so a FREE option counts even if it has a price
	 * set.
	 */
	public boolean hasFreeOption() {
		if (options != null) {
			int numOptions = options.size();

			for (int i = 0; i < numOptions; i++) {
				PurchaseOption option = options.get(i);
				if (option.isTest()) {
					continue;
				}
				if (option.isTest()) {
					continue;
				}
				if (allCurrencies || option.getCurrency() == selectedCurrency) {
					if (option.getMethod().equals(FREE_METHOD)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Keeps list order and writes each option with its own toJson; the list must not be null here.
	 */
	public JSONArray toJsonArray() throws JSONException {
		JSONArray array = new JSONArray();
		int numOptions = options.size();

		for (int i = 0; i < numOptions; i++) {
			array.put(i, options.get(i).toJson());
		}
		return array;
	}

	/**
	 * Replaces the whole list with a new one that holds just this option, so earlier options are
	 * dropped.
	 */
	public void setSingleOption(PurchaseOption option) {
		options = new ArrayList<>();
		options.add(option);
	}

	/**
	 * Stores the caller's list itself, not a copy. A null list makes most lookups return null or
	 * false, but toJsonArray throws.
	 */
	public PurchaseOptions(List<PurchaseOption> opts) {
		options = opts;

	}

	/**
	 * Each element is parsed on its own; one that fails is logged and skipped, so the list can be
	 * shorter than the array. Minimum-price rounding applies to every option parsed here.
	 */
	public PurchaseOptions(JSONArray json) {
		options = new ArrayList<>();
		for (int i = 0; i < json.length(); i++) {
			try {
				options.add(new PurchaseOption(json.getJSONObject(i)));
			}
			catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

}
