/*
 * Filters and searches a list of PriceInfo entries for the current shop context. The list comes
 * from a JSONArray, from a ready list or from setPInfo, and parseToJson writes it back out. The
 * filters skip test entries; getListPriceByMethod also admits them during a new session, and
 * isFree and getPriceByMethod skip them without that exception. Entries must match the static
 * _currency unless ignoreCurrency has been called. Method filters use either one given method or
 * the static pair _method1/_method2. These static fields are shared by all instances, so changing
 * them changes the results for every list.
 */
package melnevex.lib.data;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.download.ApiRequestManager;

import org.json.JSONArray;
import org.json.JSONException;

public class PricesList {
	private List<PriceInfo> _listPriceInfo = new ArrayList<PriceInfo>();
	public static final String METHOD_FREE = "FREE";
	/**
	 * Shared currency filter for every instance. It starts at 0 until assigned, and
	 * getLowestPrice() and the method filters compare against it.
	 */
	public static int _currency;
	public static String _method1 = "WEB_TH";
	public static String _method2 = "AIS";
	/**
	 * One-way switches: ignoreCurrency and disableSavePrice set them, and nothing in this class
	 * resets them, so the change holds for every instance from then on.
	 */
	private static boolean _isIgnoreCurrency = false;
	private static boolean _isCalculateSavePrice = true;

	/**
	 * Stores the given list itself, which may be null; the query methods then return null or
	 * false.
	 */
	public PricesList(List<PriceInfo> listPriveInfo) {
		_listPriceInfo = listPriveInfo;
	}

	public PricesList(JSONArray priceInfoJsonArray) {
		_listPriceInfo = new ArrayList<PriceInfo>();
		for (int i = 0; i < priceInfoJsonArray.length(); i++) {
			try {
				// An element whose PriceInfo construction throws JSONException is logged and
				// skipped, so the list may hold fewer entries than the array.
				_listPriceInfo.add(new PriceInfo(
						priceInfoJsonArray.getJSONObject(i)));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Initialize empty pricelist
	 */
	public PricesList() {}
	
	public static void disableSavePrice() {
		_isCalculateSavePrice = false;
	}
	
	public static void ignoreCurrency() {
		_isIgnoreCurrency = true;
	}
	
	public static boolean isCalculateSavePrice() {
		return _isCalculateSavePrice;
	}

	/**
	 * Returns the internal list, not a copy, so changes made by the caller show up in every later
	 * query.
	 */
	public List<PriceInfo> getAllPrice() {
		return _listPriceInfo;
	}

	public List<PriceInfo> getAllPriceByMethod() {
		if (_listPriceInfo == null)
			return null;
		
		List<PriceInfo> list = new ArrayList<PriceInfo>();
		int count = _listPriceInfo.size();
		PriceInfo pi;
		for (int i = 0; i < count; ++i) {
			pi = _listPriceInfo.get(i);
			// Only the first element is compared, so the front always holds the lowest price while
			// the rest keep arrival order: prices 30, 10, 20 give [30], then [10, 30], then [10,
			// 30, 20].
			if (!pi.IsTest() && (_isIgnoreCurrency || pi.getCurrency() == _currency) && (pi.getMethod().equals(_method1) || pi.getMethod().equals(_method2))) {
				/*
				 *  keep the lowest price at the front
				 */
				if (list.size() > 0 && list.get(0).getPrice() > pi.getPrice())
					list.add(0, pi);
				else
					list.add(pi);
			}
		}

		
		return list;
	}
	
	public PriceInfo getHigherPrice(int currency) {
		if (_listPriceInfo == null)
			return null;

		PriceInfo priceInfo = null;
		int count = _listPriceInfo.size();
		for (int i = 0; i < count; ++i) {
			PriceInfo pi = _listPriceInfo.get(i);
			if (!pi.IsTest() && (_isIgnoreCurrency || pi.getCurrency() == currency) && (pi.getMethod().equals(_method1) || pi.getMethod().equals(_method2))) {
				// The strict comparison keeps the earliest of equally high prices; a null result
				// means no entry passed the filter.
				if (priceInfo == null)
					priceInfo = _listPriceInfo.get(i);
				else if(pi.getPrice() > priceInfo.getPrice()) {
					priceInfo = _listPriceInfo.get(i);
				}
			}
		}
		
		return priceInfo;
	}

	
	public List<PriceInfo> getListPriceByMethod(ApiRequestManager requestManager, String method) {
		if (_listPriceInfo == null)
			return null;
		
		List<PriceInfo> list = new ArrayList<PriceInfo>();
		int count = _listPriceInfo.size();
		PriceInfo pi;
		for (int i = 0; i < count; ++i) {
			pi = _listPriceInfo.get(i);
			// Test entries are accepted only when requestManager.isNewSession() returns true;
			// because of the short-circuit ||, the manager is consulted only for test entries.
			if (!pi.IsTest() || requestManager.isNewSession()) {
				if ((_isIgnoreCurrency || pi.getCurrency() == _currency) && pi.getMethod().equals(method)) {
					/*
					 *  keep the lowest price at the front
					 */
					if (list.size() > 0 && list.get(0).getPrice() > pi.getPrice())
						list.add(0, pi);
					else
						list.add(pi);
				}
			}
		}

		return list;
	}
	
	/**
	 * Mirrors getHigherPrice with < instead of >, so the earliest of equal lowest prices wins.
	 */
	public PriceInfo getLowestPrice(int currency) {
		if (_listPriceInfo == null)
			return null;

		PriceInfo priceInfo = null;
		int count = _listPriceInfo.size();
		for (int i = 0; i < count; ++i) {
			PriceInfo pi = _listPriceInfo.get(i);
			if (!pi.IsTest() && (_isIgnoreCurrency || pi.getCurrency() == currency) && (pi.getMethod().equals(_method1) || pi.getMethod().equals(_method2))) {
				if (priceInfo == null)
					priceInfo = _listPriceInfo.get(i);
				else if(pi.getPrice() < priceInfo.getPrice()) {
					priceInfo = _listPriceInfo.get(i);
				}
			}
		}
		
		return priceInfo;
	}
	/**
	 * Uses the shared _currency as the filter.
	 */
	public PriceInfo getLowestPrice() {
		return getLowestPrice(_currency);
	}

	public List<PriceInfo> getPInfo() {
		return _listPriceInfo;
	}

	/**
	 * Returns the first matching entry in list order, not the cheapest one.
	 */
	public PriceInfo getPriceByMethod(String method) {
		if(_listPriceInfo == null)
			return null;
		
		int count = _listPriceInfo.size();
		for (int i = 0; i < count; ++i) {
			PriceInfo pi = _listPriceInfo.get(i);
			if (!pi.IsTest() && (_isIgnoreCurrency || pi.getCurrency() == _currency) && pi.getMethod().equals(method))
				return pi;
		}

		return null;
	}

	/**
	 * Returns true as soon as one non-test entry with method FREE matches the currency filter; the
	 * price itself is not checked.
	 */
	public boolean isFree() {
		if (_listPriceInfo != null) {
			int count = _listPriceInfo.size();
			for (int i = 0; i < count; ++i) {
				PriceInfo pi = _listPriceInfo.get(i);
				if (!pi.IsTest() && !pi.IsTest() && (_isIgnoreCurrency || pi.getCurrency() == _currency) && pi.getMethod().equals(METHOD_FREE))
					return true;
			}
		}

		return false;
	}

	public JSONArray parseToJson() throws JSONException {
		JSONArray jso = new JSONArray();
		for (int i = 0, n = _listPriceInfo.size(); i < n; i++) {
			jso.put(i, _listPriceInfo.get(i).parseToJson());
		}
		return jso;
	}

	/**
	 * Replaces the whole list with a new one-element list, leaving the previous list object
	 * untouched.
	 */
	public void setPInfo(PriceInfo mPInfo) {
		List<PriceInfo> list = new ArrayList<PriceInfo>();
		list.add(mPInfo);
		this._listPriceInfo = list;
	}
}
