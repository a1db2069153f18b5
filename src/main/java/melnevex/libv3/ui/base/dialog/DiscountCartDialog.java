/*
 * A cart dialog lists the shopping cart's items grouped by purchase method, lets the user apply a
 * discount code to one group, and asks a pricing service for the discounted result. All cart data
 * lives in the static PurchaseCartState, so it is shared by every dialog instance and by callers
 * that fill the cart before the dialog opens. The single list row is a ShoppingCartGroupItem.
 * Applying a discount there goes through discountListener to loadDiscountFor and then
 * requestPriceDiscount2; a successful response fills the state maps and refreshes the adapter,
 * while a failure shows an error and clears them. The SpiceManager that runs the requests is
 * started in onStart and asked to stop in onStop.
 */
package melnevex.libv3.ui.base.dialog;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.fragment.app.DialogFragment;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import melnevex.lib.app.AppConfig;
import melnevex.lib.data.PayItemInfo;
import melnevex.lib.data.services4.purchase.model.OthersLocalPaymentChannelInfo;
import melnevex.lib.data.services4.purchase.model.taxIncludeInfo;
import melnevex.lib.device.StorageHelper;
import melnevex.lib.download.AppContext;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ookbeeme.service.cart.CartSession;
import melnevex.lib.ui.dialog.DialogUtils;
import melnevex.libv3.R;
import melnevex.libv3.purchase2.StringPair;
import melnevex.libv3.servicev4.AlacarteClientService;
import melnevex.libv3.servicev4.purchase.model.discount.DiscountExceptionItemInfo;
import melnevex.libv3.servicev4.purchase.model.discount.DiscountInfo;
import melnevex.libv3.servicev4.purchase.model.discount.DiscountPurchaseItemInfo;
import melnevex.libv3.servicev4.purchase.request.discount.DiscountPaymentRespondResult;
import melnevex.libv3.utilities.PriceCalculator;
import common.util.collection.CollectionUtils;

public class DiscountCartDialog extends DialogFragment {

    /**
     * Pseudo-method that addItem adds to purchaseMethods with the first item; filterByMethod
     * matches every item for it, and choosing it in onGroupChanged disables checkout.
     */
    public static final String ALL_PAYMENT = "ALL";
    public static final String OMISE_METHOD = "OMISE";
    public static final String WEB_TH_METHOD = "WEB_TH";

    /**
     * A cart entry. getPurchaseMethod decides its group, getPrice feeds the running total,
     * getPurchaseCode matches its pay item on removal, getMagazineIssueType picks the codes sent
     * by fetchDiscounts, and getPaymentChannels feeds getLocalPaymentInfos.
     */
    public interface PurchaseItem {

        taxIncludeInfo gettaxIncludeInfo();

        String getCurrencyString();

        String getAuthor();

        float getPrice();

        String getCoverUrl();

        String getProductName();

        String getProductId();

        String getItemId2();

        String getMagazineName();

        String getPurchaseCode();

        String getIssueCode();

        int getIssueCount();

        String getHeadCode();

        String getPurchaseMethod();

        int getMagazineIssueType();

        List<OthersLocalPaymentChannelInfo> getPaymentChannels();
    }

    /**
     * Static holder, so its lists and maps outlive any one dialog; clearCartState empties only the
     * discount maps, never the item, method or pay-item lists.
     */
    public static class PurchaseCartState {

        private static List<DiscountCartDialog.PurchaseItem> purchaseItems = new ArrayList<>();
        private static List<String> purchaseMethods = new ArrayList<>();
        private static List<PayItemInfo> payItems = new ArrayList<>();

        /**
         * Each list gets the new entry at index 0, so the newest comes first. ALL_PAYMENT is
         * inserted before the item's own method, so the real method ends up ahead of it: adding a
         * WEB_TH item to an empty cart gives [WEB_TH, ALL], and then an OMISE item gives [OMISE,
         * WEB_TH, ALL]. A method already listed is not added again.
         */
        public static void addItem(DiscountCartDialog.PurchaseItem p, PayItemInfo pii) {
            purchaseItems.add(0, p);
            if (!purchaseMethods.contains(ALL_PAYMENT)) {
                purchaseMethods.add(0, ALL_PAYMENT);
            }
            if (!purchaseMethods.contains(p.getPurchaseMethod())) {
                purchaseMethods.add(0, p.getPurchaseMethod());
            }
            payItems.add(0, pii);
            totalPrice += p.getPrice();
        }

        /**
         * Zeroes only the running total; the item, method and pay-item lists keep their contents.
         */
        public static void resetTotal() {
            totalPrice = 0;
        }

        private static double totalPrice = 0;

        private static Map<String, List<DiscountCartDialog.PurchaseItem>> itemsByMethod = new HashMap<>();

        private static Map<String, DiscountPurchaseItemInfo> purchaseItemMap = new HashMap<>();
        private static Map<String, DiscountExceptionItemInfo> exceptionItemMap = new HashMap<>();
        /**
         * Rebuilt on every row bind in the adapter, mapping each real method to the product id of
         * its first listed item.
         */
        private static Map<String, String> itemCodes = new HashMap<>();

        public static Map<String, String> getItemCodes() {
            return itemCodes;
        }

        public static List<String> getPurchaseMethods() {
            return purchaseMethods;
        }

        public static Map<String, StringPair> getLastDiscounts() {
            return lastDiscounts;
        }

        /**
         * Keyed by method, with a value of (discount code, method); requestPriceDiscount2 clears
         * the map before each put, so it holds at most one group's discount.
         */
        private static Map<String, StringPair> lastDiscounts = new HashMap<>();

        public static Map<String, DiscountExceptionItemInfo> getExceptionItems() {
            return exceptionItemMap;
        }

        public static Map<String, DiscountInfo> getDiscountInfos() {
            return discountInfos;
        }

        /**
         * Like lastDiscounts, holds at most the one group whose discount was last priced
         * successfully.
         */
        private static Map<String, DiscountInfo> discountInfos = new HashMap<>();

        public static Map<String, DiscountPurchaseItemInfo> getPurchaseItems() {
            return purchaseItemMap;
        }

        public static List<PayItemInfo> getPayItems() {
            return payItems;
        }

        public static List<DiscountCartDialog.PurchaseItem> getPurchaseList() {
            return purchaseItems;
        }

        /**
         * Keeps the order of purchaseItems, so the newest item comes first; passing ALL_PAYMENT
         * returns a copy of the whole cart.
         */
        public static List<DiscountCartDialog.PurchaseItem> filterByMethod(String method) {
            List<DiscountCartDialog.PurchaseItem> returnList = new ArrayList<>();
            for (DiscountCartDialog.PurchaseItem p : purchaseItems) {
                if (p.getPurchaseMethod().equals(method) || method.equals(ALL_PAYMENT)) {
                    returnList.add(p);
                }
            }

            return returnList;
        }

        /**
         * Clears and refills the same shared map on each call, so a map returned earlier changes
         * under its holder. Each list inside is freshly built by filterByMethod.
         */
        public static Map<String, List<DiscountCartDialog.PurchaseItem>> groupByMethod() {
            itemsByMethod.clear();
            for (String s : purchaseMethods) {
                itemsByMethod.put(s, filterByMethod(s));
            }

            return itemsByMethod;
        }

        /**
         * The caller passes the list of items to keep, which replaces purchaseItems wholesale;
         * purchaseItem is used only to subtract its price, find its pay item and check its method.
         */
        public static void removeItem(List<DiscountCartDialog.PurchaseItem> retainItems, DiscountCartDialog.PurchaseItem purchaseItem) {
            purchaseItems.clear();
            purchaseItems.addAll(retainItems);
            totalPrice -= purchaseItem.getPrice();

            PayItemInfo removePayItem = null;
            // If several pay items share the purchase code, the last one found wins and only that
            // one is removed.
            for (PayItemInfo p : payItems) {
                if (p.getPurchaseCode().equals(purchaseItem.getPurchaseCode())) {
                    removePayItem = p;
                }
            }
            if (removePayItem != null) {
                payItems.remove(removePayItem);
            }

            // Regrouping after the replacement tells whether any item still uses the removed
            // item's method.
            if (CollectionUtils.isEmpty(groupByMethod().get(purchaseItem.getPurchaseMethod()))) {
                // this mean we have no item for this method
                purchaseMethods.remove(purchaseItem.getPurchaseMethod());
            }
        }

    }

    /**
     * Public, mutable shared dialog; getInstance recreates it if it is null, and onDestroy
     * replaces a destroyed one.
     */
    public static DiscountCartDialog instance = new DiscountCartDialog();

    private ProgressBar progressBar;
    private ListView listView;
    private BaseAdapter adapter;
    /**
     * Discount the group view shows as active, as (code, method); set by applyDiscount or item
     * removal and cleared by clearCartState.
     */
    private StringPair lastDiscount;

    private ShoppingCartGroupItem cartGroupItem;
    private Button checkoutButton;
    /**
     * Set by onConfigurationChanged, passed once to setInfo on the next bind, then reset so later
     * binds are treated as ordinary refreshes.
     */
    private boolean configChanged;

    /**
     * Drops every discount result but keeps the cart's items, methods, pay items, item codes and
     * total.
     */
    private void clearCartState() {
        PurchaseCartState.getExceptionItems().clear();
        PurchaseCartState.getPurchaseItems().clear();
        PurchaseCartState.getDiscountInfos().clear();
        PurchaseCartState.getLastDiscounts().clear();
        lastDiscount = null;
    }

    public static DiscountCartDialog getInstance() {
        if (instance == null) {
            instance = new DiscountCartDialog();
        }
        return instance;
    }

    private SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);

    private void submitPaymentRequest(SpringAndroidSpiceRequest<Object> request) {
        spiceManager.execute(request, new RequestListener<Object>() {
                @Override
                public void onRequestFailure(SpiceException spiceException) {
                }

                @Override
                public void onRequestSuccess(Object object) {
                }
            });
    }

    /**
     * The checkout button delegates to the most recently bound group view; before any row is
     * bound, a click does nothing.
     */
    private void initViews(View view) {
        listView = (ListView) view.findViewById(R.id.cart_list);
        checkoutButton = (Button) view.findViewById(R.id.checkout_button);
        checkoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cartGroupItem != null) {
                    cartGroupItem.checkout();
                }
            }
        });
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);

        adapter = new BaseAdapter() {

            // One row, a single group view that holds every method; an empty cart has none.
            @Override
            public int getCount() {
                return PurchaseCartState.getPurchaseMethods().isEmpty() ? 0 : 1;
            }

            // With one row, position 0 selects the first method in purchaseMethods; for [OMISE,
            // WEB_TH, ALL] the row shows the OMISE items.
            @Override
            public List<PurchaseItem> getItem(int position) {
                return PurchaseCartState.groupByMethod().get(PurchaseCartState.getPurchaseMethods().get
                    (position));
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            // The group view is created once and reused through convertView; each bind refreshes
            // item codes, data, active discount and listener.
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = new ShoppingCartGroupItem(getActivity()) {

                        @Override
                        public void onItemRemoved(PurchaseItem purchaseItem, String issueCode, String method) {
                            lastDiscount = new StringPair(issueCode, method);
                            StringPair lastDiscountCode = PurchaseCartState.getLastDiscounts().get(method);
                            if (lastDiscountCode != null) {
                                List<PurchaseItem> items = PurchaseCartState.groupByMethod().get(method);
                                if (items != null) {
                                    if (items.size() > 0) {
                                        loadDiscountFor(lastDiscountCode.getKey(), method);
                                    } else {
                                        notifyDataSetChanged();
                                    }
                                } else {
                                    notifyDataSetChanged();
                                }
                            } else {
                                notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void onCartChanged() {
                            DiscountCartDialog.this.dismiss();
                            DialogUtils.dismissSafely(DiscountCartDialog.this, true);
                        }
                    };
                }
                // A null group skips the bind and returns the view unchanged.
                if (getItem(position) != null) {
                    PurchaseCartState.getItemCodes().clear();
                    for (int i = 0; i < PurchaseCartState.getPurchaseMethods().size(); i++) {
                        String method = PurchaseCartState.getPurchaseMethods().get(i);
                        if (!method.equals(ALL_PAYMENT)) {
                            List<PurchaseItem> items = PurchaseCartState.groupByMethod().get(method);
                            if (items.size() > 0) {
                                PurchaseCartState.getItemCodes().put(method, items.get(0).getProductId());
                            }
                        }
                    }
                    // Kept so the checkout button can reach the bound group view.
                    cartGroupItem = (ShoppingCartGroupItem) convertView;
                    cartGroupItem.setInfo(getItem(position), configChanged);
                    // Reset right after use so only the first bind after a configuration change
                    // sees true.
                    configChanged = false;
                    cartGroupItem.setLastActiveDiscountCode(lastDiscount);
                    cartGroupItem.setDiscountListener(discountListener);
                }

                return convertView;
            }
        };
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Runs only while StorageHelper.autoRefresh is set, and sends an empty user id unless the
     * session is registered. Items of issue type 1 contribute their issue code; other items
     * contribute head code, then issue code. For item A (type 1, issue i1) and item B (type 2,
     * head h2, issue i2) the codes are [i1, h2, i2].
     */
    private void fetchDiscounts() {
        if (!StorageHelper.autoRefresh) {
            return;
        }
        String userIberUserId = "";
        if (UserSessionManager.getInstance().getUserSession().isRegistered()) {
            userIberUserId = String.valueOf(UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserId());
        }
        List<String> purchaseCodeList = new ArrayList<>();
        for (PurchaseItem purchaseItem : PurchaseCartState.getPurchaseList()) {
            if (purchaseItem.getMagazineIssueType() == 1) {
                purchaseCodeList.add(purchaseItem.getIssueCode());
            } else {
                purchaseCodeList.add(purchaseItem.getHeadCode());
                purchaseCodeList.add(purchaseItem.getIssueCode());
            }
        }
        // toArray fills this exactly sized array and returns it.
        String[] items = new String[purchaseCodeList.size()];
        items = purchaseCodeList.toArray(items);
        SpringAndroidSpiceRequest<Object> getBasketReq = CartSession.getInstance().getCartUrlBuilder().createAddItemsRequest(items, userIberUserId);
        submitPaymentRequest(getBasketReq);
    }

    private ShoppingCartGroupItem.DiscountListener discountListener = new ShoppingCartGroupItem.DiscountListener() {

        @Override
        public void onGroupChanged(String method) {
            if (method.equalsIgnoreCase(DiscountCartDialog.ALL_PAYMENT)) {
                checkoutButton.setEnabled(false);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    checkoutButton.setBackground(getResources().getDrawable(R.drawable.background_button_disable));
                } else {
                    checkoutButton.setBackgroundDrawable(getResources().getDrawable(R.drawable
                            .background_button_disable));
                }
            } else {
                checkoutButton.setEnabled(true);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    checkoutButton.setBackground(getResources().getDrawable(R.drawable
                            .background_button_single));
                } else {
                    checkoutButton.setBackgroundDrawable(getResources().getDrawable(R.drawable
                            .background_button_single));
                }
            }

        }

        @Override
        public void applyDiscount(StringPair pair) {
            lastDiscount = pair;

            loadDiscountFor(pair.getKey(), pair.getValue());
        }

        @Override
        public void clearDiscount() {
            clearCartState();
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Sends the discount code list, one DiscountPurchaseItemInfo per group item (purchase code,
     * item id, method), and the group's tax-inclusive total from PriceCalculator. codes comes from
     * loadDiscountFor with a single entry, which is why codes.get(0) is the applied code.
     */
    private void requestPriceDiscount2(final List<String> codes, List<PurchaseItem> purchaseItems, final String groupCode) {
        List<DiscountPurchaseItemInfo> discountPurchaseItemInfoList = new ArrayList<>();
        for (PurchaseItem item : purchaseItems) {
            DiscountPurchaseItemInfo p = new DiscountPurchaseItemInfo(item.getPurchaseCode(),
                    item.getItemId2(),
                    item.getPurchaseMethod());
            discountPurchaseItemInfoList.add(p);
        }
        final SpringAndroidSpiceRequest<DiscountPaymentRespondResult> request = AlacarteClientService.INSTANCE.getPriceApi()
                .requestPriceDiscount(AppConfig.getInstance().getDataFileName(),
                        String.valueOf(UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserId()),
                        codes,
                        discountPurchaseItemInfoList,
                        PriceCalculator.getInstance().totalWithTax(purchaseItems, groupCode));
        spiceManager.execute(request, new RequestListener<DiscountPaymentRespondResult>() {
                @Override
                public void onRequestSuccess(DiscountPaymentRespondResult discountPaymentRespondResult) {
                    progressBar.setVisibility(View.GONE);
                    DiscountInfo info = discountPaymentRespondResult.getData();

                    // A response without data hides the spinner and changes no state.
                    if (info == null) {
                        return;
                    }
                    if (!info.isSuccess()) {
                        showError(info.getMessage());
                        return;
                    }

                    PurchaseCartState.getLastDiscounts().clear();
                    // Only one group's discount is kept, so applying a code to a second group
                    // replaces the first group's entry.
                    PurchaseCartState.getLastDiscounts().put(groupCode, new StringPair(codes.get(0), groupCode));
                    PurchaseCartState.getDiscountInfos().clear();
                    PurchaseCartState.getDiscountInfos().put(groupCode, info);
                    // Each map is replaced only when the response carries its list, so a null list
                    // leaves that map's earlier entries in place.
                    if (info.getPurchaseItemsInfoList() != null) {
                        PurchaseCartState.getPurchaseItems().clear();
                        for (DiscountPurchaseItemInfo p : info.getPurchaseItemsInfoList()) {
                            PurchaseCartState.getPurchaseItems().put(p.getPurchaseCode(), p);
                        }
                    }
                    if (info.getDiscountExceptionItemInfoList() != null) {
                        PurchaseCartState.getExceptionItems().clear();
                        for (DiscountExceptionItemInfo p : info.getDiscountExceptionItemInfoList()) {
                            PurchaseCartState.getExceptionItems().put(p.getPurchaseCode(), p);
                        }
                    }
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onRequestFailure(SpiceException spiceException) {
                    showError(spiceException.getMessage());
                }
            });
    }

    /**
     * Besides showing the message, any error clears all discount results, hides the spinner and
     * refreshes the list, so no stale discount stays on screen.
     */
    private void showError(String msg) {
        melnevex.lib.ui.dialog.DialogHelper.showTwoButtonDialog(getActivity(),
                false,
                getResources().getString(R.string.error_title),
                "" + msg,
                getResources().getString(R.string.button_ok),
                "",
                false,
                true,
                null,
                null);
        clearCartState();
        progressBar.setVisibility(View.GONE);
        adapter.notifyDataSetChanged();
    }

    /**
     * Joins name and code with " : ", e.g. name "Card" and code "C1" give "Card : C1";
     * getLocalPaymentInfos uses this as its de-duplication key.
     */
    public String formatChannelKey(OthersLocalPaymentChannelInfo othersLocalPaymentChannelInfo) {
        return othersLocalPaymentChannelInfo.getName() + " : " + othersLocalPaymentChannelInfo.getCode();
    }

    /**
     * The code is wrapped in a one-element list for requestPriceDiscount2; a group with no entry
     * in groupByMethod sends no request.
     */
    public void loadDiscountFor(String discountCode, String groupCode) {
        progressBar.setVisibility(View.VISIBLE);
        List<String> codes = new ArrayList<>();
        codes.add(discountCode);
        List<PurchaseItem> purchaseItems = PurchaseCartState.groupByMethod().get(groupCode);
        if (purchaseItems == null) {
            return;
        }
        requestPriceDiscount2(codes, purchaseItems, groupCode);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The started check keeps a second onStart from starting the manager twice.
        if (!spiceManager.isStarted()) {
            spiceManager.start(getActivity());
        }
    }

    @Override
    public void onStop() {
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
        super.onStop();
    }

    /**
     * Collects payment channels across all cart items, de-duplicated by name and code. The
     * LinkedHashMap keeps the order in which each key was first seen, while a repeated key takes
     * the later item's StoragePath; two items that both offer "Card : C1" yield one path.
     */
    public List<StorageHelper.StoragePath> getLocalPaymentInfos() {
        List<StorageHelper.StoragePath> paths = new ArrayList<>();
        LinkedHashMap<String, StorageHelper.StoragePath> stringLinkedHashMap = new LinkedHashMap<>();
        for (PurchaseItem purchaseItem : PurchaseCartState.getPurchaseList()) {

            List<OthersLocalPaymentChannelInfo> othersLocalPaymentChannelInfos = purchaseItem.getPaymentChannels();
            for (OthersLocalPaymentChannelInfo payment : othersLocalPaymentChannelInfos) {
                stringLinkedHashMap.put(formatChannelKey(payment), new StorageHelper.StoragePath(0,
                        payment.getName(),
                        payment.getImageUrl(),
                        payment.getCode()));
            }
        }
        paths.addAll(stringLinkedHashMap.values());

        return paths;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Flag is set before the super call; the next adapter bind passes it to setInfo.
        configChanged = true;
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Frameless dialog with the Holo light theme.
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Holo_Light);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the layout's root layout parameters are not applied
        // against a container.
        View view = inflater.inflate(R.layout.dialog_discount_cart, null, false);
        initViews(view);
        // Runs after initViews, once the views and adapter exist.
        fetchDiscounts();
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Each dismissal drops discount results, while the cart items stay in PurchaseCartState.
        clearCartState();
        super.onDismiss(dialog);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A destroyed dialog is not kept as the shared instance; a fresh one takes its place.
        if (instance == this) {
            instance = new DiscountCartDialog();
        }
    }
}
