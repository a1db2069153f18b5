/*
 * Shows a debugging list of purchase records cached in the current user's shared preferences and
 * lets the user wipe them. onCreateView inflates the layout once, then setupList runs loadCache,
 * which decodes the cached map into two lists, purchases then web logs, plus the set of positions
 * that act as section headers. One adapter presents both lists as a single sequence, purchases
 * first, and picks a header or item row for each position from that set. The clear button empties
 * both lists, refreshes the adapter and removes the stored preference key. A spice manager is
 * started in onStart and asked to stop in onStop.
 */
package melnevex.libv3.purchaselog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import melnevex.libv3.ResourceIds;
import melnevex.libv3.ResourceIds.ColorIds;
import melnevex.libv3.ResourceIds.LayoutIds;
import melnevex.libv3.ResourceIds.ViewIds;
import melnevex.lib.data.inapp.PurchaseInfoInAppBilling;
import melnevex.lib.storage.SharedPreferenceUtils;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ookbeeme.service.JsonErrorSpiceRequest;
import melnevex.lib.utils.DateUtils2;
import melnevex.libv3.log.AlacartPurchaseInfo;
import melnevex.libv3.log.WebLog;
import melnevex.libv3.servicev4.purchase.model.UserPurchaseLogInfo;

public class PurchaseLogCacheDialog2 extends DialogFragment implements View.OnClickListener {

    /**
     * Row types returned by getItemViewType; ListView requires them to lie between 0 and
     * getViewTypeCount() - 1, which is why there are two values and the count is 2.
     */
    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_ITEM = 1;

    private JsonErrorSpiceRequest spiceManager = new JsonErrorSpiceRequest(JacksonSpringAndroidSpiceService.class);

    private View rootView;
    private ListView listView;
    private Button clearButton;

    private ArrayAdapter<Object> adapter;

    /**
     * Each section starts with a placeholder object whose title the header row shows. WebLog and
     * UserPurchaseLogInfo objects are added to these lists, so they are subtypes of the declared
     * element types.
     */
    private List<AlacartPurchaseInfo> webLogs;
    private List<PurchaseInfoInAppBilling> purchases;

    /**
     * Positions in the combined list, purchases first and then web logs, that are drawn as header
     * rows.
     */
    private TreeSet<Integer> headerPositions;

    /**
     * The collections are created here so loadCache can append to them before any view exists.
     */
    public PurchaseLogCacheDialog2() {

        headerPositions = new TreeSet<>();
        webLogs = new ArrayList<>();
        purchases = new ArrayList<>();
    }

    @Override
    public void show(@NonNull FragmentManager manager, String tag) {
        // The style is set before super.show because it only takes effect if set before the dialog
        // is created; both show overloads do this.
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Holo_Light);
        super.show(manager, tag);
    }


    @Override
    public int show(@NonNull FragmentTransaction transaction, String tag) {
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Holo_Light);
        return super.show(transaction, tag);

    }


    /**
     * Only the in-memory lists and the current user's "purchaseSuccess" preference are cleared;
     * header positions remain, but the adapter's count drops to zero, so no row reads them.
     */
    private void clearCache() {

        webLogs.clear();
        purchases.clear();

        adapter.notifyDataSetChanged();

        // The preference file is chosen by the signed-in user's key, so this needs a session with
        // an account and a token.
        SharedPreferences preferences = SharedPreferenceUtils.getPreferencesByName(getActivity(), UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserKey());
        preferences.edit().remove("purchaseSuccess").apply();
    }

    private void findViews() {
        listView = (ListView) rootView.findViewById(ResourceIds.ViewIds.list_purchase_log);
        clearButton = (Button) rootView.findViewById(ResourceIds.ViewIds.btn_clear_cache);
        clearButton.setOnClickListener(this);
    }

    private void loadCache() {
        // The stored string is parsed into a map whose keys name sections; a null map leaves both
        // lists empty and the dialog shows no rows.
        String logCache = SharedPreferenceUtils.getPurchaseSuccess(getActivity(), UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserKey());
        Gson gson = new Gson();

        Map<String, Object> map = SharedPreferenceUtils.parseHashMap(logCache);

        if (map == null) {
            return;
        }

        // Only the first of the two Google Play keys found here is read. A placeholder is added
        // first so that its index, purchases.size() - 1, becomes the section's header position.
        // The key is then removed so the loop below does not read it as a web log section.
        if (map.containsKey("purchaseGooglePlaySuccess")) {
            purchases.add(new PurchaseInfoInAppBilling());
            headerPositions.add(purchases.size() - 1);

            // The map value is an untyped object, so it is written back to JSON and read again
            // with a TypeToken to get typed objects.
            String json = gson.toJson(map.get("purchaseGooglePlaySuccess"));
            List<PurchaseInfoInAppBilling> list = gson.fromJson(json, new TypeToken<List<PurchaseInfoInAppBilling>>() {
            }.getType());

            purchases.addAll(list);
            map.remove("purchaseGooglePlaySuccess");
        } else if (map.containsKey("purchaseGooglePlayAlacartSuccess")) {
            purchases.add(new UserPurchaseLogInfo());
            headerPositions.add(purchases.size() - 1);


            String json = gson.toJson(map.get("purchaseGooglePlayAlacartSuccess"));
            List<UserPurchaseLogInfo> list = gson.fromJson(json, new TypeToken<List<UserPurchaseLogInfo>>() {
            }.getType());
            purchases.addAll(list);
            map.remove("purchaseGooglePlayAlacartSuccess");
        }

        // Every remaining key holds a list of web logs, shown below its own header
        for (String key : map.keySet()) {
            webLogs.add(new WebLog(key));
            // Web log positions follow all purchases, so the header index is purchases.size() plus
            // the header's index in webLogs, which is webLogs.size() - 1. With 3 purchases, the
            // first header lands at 3 - 1 + 1 = 3, its two entries take 4 and 5, and the next
            // header lands at 3 - 1 + 4 = 6. With no purchases, the same formula starts at 0.
            headerPositions.add(purchases.size() - 1 + webLogs.size());

            String json = gson.toJson(map.get(key));
            List<WebLog> list = gson.fromJson(json, new TypeToken<List<WebLog>>() {
            }.getType());
            webLogs.addAll(list);
        }

    }

    private void setupList() {
        loadCache();

        // The adapter is a view over the two lists: getCount, getItem and getView read them
        // directly, so changes to the lists show once notifyDataSetChanged is called.
        adapter = new ArrayAdapter<Object>(getActivity(), 0) {

            @Override
            public int getCount() {
                return purchases.size() + webLogs.size();
            }

            @Override
            public Object getItem(int position) {
                // Positions below purchases.size() map into purchases; the rest are shifted down
                // by that size, so position 5 with 3 purchases reads webLogs index 2.
                if (position < purchases.size()) {
                    return purchases.get(position);
                }

                return webLogs.get(position - purchases.size());
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public int getViewTypeCount() {
                return 2;
            }

            @Override
            public int getItemViewType(int position) {
                if (headerPositions.contains(position)) {
                    return VIEW_TYPE_HEADER;
                }

                return VIEW_TYPE_ITEM;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                Object obj = getItem(position);
                int viewType = getItemViewType(position);

                // Each call inflates a fresh row for its type instead of reusing convertView, so
                // settings such as a hidden status text never carry over between rows.
                ViewHolder holder = new ViewHolder();

                switch (viewType) {

                    case VIEW_TYPE_HEADER:
                        convertView = inflater.inflate(LayoutIds.item_purchase_log_header, null);

                        holder.headerTitle = (TextView) convertView.findViewById(ViewIds.txt_header_title);
                        holder.headerLayout = (LinearLayout) convertView.findViewById(ViewIds.layout_header);
                        holder.headerLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.purchase_log_header_background));
                        String header;
                        // UserPurchaseLogInfo is tested before PurchaseInfoInAppBilling because it
                        // is stored in the same list as a subtype, and the wider test would
                        // otherwise catch it first; anything else is taken as a web log header.
                        if (obj instanceof UserPurchaseLogInfo)
                            header = (((UserPurchaseLogInfo) obj).getTitleHeader());
                        else if (obj instanceof PurchaseInfoInAppBilling)
                            header = (((PurchaseInfoInAppBilling) obj).getTitleHeader());
                        else header = (((WebLog) obj).getTitleHeader());
                        holder.headerTitle.setText(header);
                        holder.headerTitle.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.white));
                        break;

                    case VIEW_TYPE_ITEM:
                        convertView = inflater.inflate(LayoutIds.item_purchase_log, null);

                        holder.timestampText = (TextView) convertView.findViewById(ViewIds.txt_timestamp);
                        holder.statusText = (TextView) convertView.findViewById(ViewIds.txt_status);
                        holder.detailsText = (TextView) convertView.findViewById(ViewIds.txt_details);

                        // Rows bound in these two branches hide the status text, which only
                        // bindPurchaseLog fills in.
                        if (obj instanceof WebLog) {
                            holder.statusText.setVisibility(View.GONE);
                            AlacartPurchaseInfo info = ((AlacartPurchaseInfo) obj);
                            bindWebLog(holder, info);
                        } else if (obj instanceof PurchaseInfoInAppBilling) {
                            holder.statusText.setVisibility(View.GONE);
                            PurchaseInfoInAppBilling info = (PurchaseInfoInAppBilling) obj;
                            bindPurchaseInfo(holder, info);
                        } else {
                            UserPurchaseLogInfo log = (UserPurchaseLogInfo) obj;
                            bindPurchaseLog(holder, log);
                        }
                        break;
                }

                convertView.setTag(holder);
                return convertView;
            }
        };

        // The adapter is set after loadCache so the first layout pass already sees the cached
        // entries.
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    private void bindPurchaseLog(ViewHolder holder, UserPurchaseLogInfo info) {
        String action = "";

        // The label stays empty when none of the three content flags is set.
        if (info.isBook()) {
            action = "Book";
        } else if (info.isMagazine()) {
            action = "Magazine";
        } else if (info.isAudio()) {
            action = "AudioBook";
        }

        holder.detailsText.setText(Html.fromHtml(
                "<b>UserID : </b>" + info.getMelnevexNumbericId() + "<br/>" +
                        "<b>OrderIndex : </b>" + info.getOrderIndex() + "<br/>" +
                        "<b>Action : </b>" + info.getActionCode() + "<br/>" +
                        "<b>ContentType : </b>" + info.getContentType() + " ( " + action + " ) " + "<br/>" +
                        "<b>ContentID : </b>" + info.getContentId() + "<br/>" +
                        "<b>ContentCode : </b>" + info.getContentCode() + "<br/>" +
                        "<b>ProductId : </b>" + info.getProductId() + "<br/>" +
                        "<b>Receipt (b64) : </b>" + info.getReceipt() + "<br/>" +
                        "<b>ResultCode : </b>" + info.getResultCode() + "<br/>" +
                        "<b>Message : </b>" + info.getMessage() + "<br/>" +
                        "<b>ServiceResult : </b>" + info.getServiceResult() + "<br/>"
        ));

        // The status follows isLoggedToServer: green "Submitted" when true, red "UnSubmitted"
        // otherwise.
        if (info.isLoggedToServer()) {
            holder.statusText.setText("Submitted");
            holder.statusText.setTextColor(getResources().getColor(android.R.color.holo_green_light));
        } else {
            holder.statusText.setText("UnSubmitted");
            holder.statusText.setTextColor(getResources().getColor(android.R.color.holo_red_light));
        }

        // Only this row type parses and reformats its timestamp; the other bind methods show the
        // stored string unchanged.
        holder.timestampText.setText(DateUtils2.format(DateUtils2.parse(info.getTimeStamp())));
    }

    private void bindPurchaseInfo(ViewHolder holder, PurchaseInfoInAppBilling info) {
        holder.detailsText.setText(Html.fromHtml(
                "<b>OrderId : </b>" + info.getOrderId() + "<br/>" +
                        "<b>PackageName : </b>" + info.getPackageName() + "<br/>" +
                        "<b>Sku : </b>" + info.getSku() + "<br/>" +
                        "<b>PurchaseTime : </b>" + info.getPurchaseTime() + "<br/>" +
                        "<b>PurchaseState : </b>" + info.getPurchaseState() + "<br/>" +
                        "<b>DeveloperPayload : </b>" + info.getDeveloperPayload() + "<br/>" +
                        "<b>Token : </b>" + info.getToken() + "<br/>" +
                        "<b>Signature : </b>" + info.getSignature() + "<br/>" +
                        "<b>IsAutoRenewing : </b>" + info.isAutoRenewing() + "<br/>"
        ));

        holder.timestampText.setText(info.getTimeStamp());
    }

    private void bindWebLog(ViewHolder holder, AlacartPurchaseInfo info) {
        // Recurring entries show the subscription fields through bindAutoRecurringWebLog; the
        // others show the single-purchase alacart fields.
        if (!info.isAutoRecurring()) {
            holder.detailsText.setText(Html.fromHtml(
                    "<b>MagazineName : </b>" + info.getMagazineNameAlacart() + "<br/>" +
                            "<b>Currency : </b>" + info.getCurrencyStringAlacart() + "<br/>" +
                            "<b>Price : </b>" + info.getPriceAlacart() + "<br/>" +
                            "<b>PurchaseCode : </b>" + info.getPurchaseCodeAlacart() + "<br/>" +
                            "<b>Description : </b>" + info.getTextDescriptionAlacart() + "<br/>" +
                            "<b>CoverUrl : </b>" + info.getCoverUrlAlacart() + "<br/>" +
                            "<b>PurchaseLogo : </b>" + info.getPurchaseLogoAlacart() + "<br/>" +
                            "<b>Author : </b>" + info.getAuthorAlacart() + "<br/>" +
                            "<b>HeadCode : </b>" + info.getHeadCodeAlacart() + "<br/>" +
                            "<b>IssueCode : </b>" + info.getIssueCodeAlacart() + "<br/>" +
                            "<b>MagazineIssueType : </b>" + info.getMagazineIssueTypeAlacart() + "<br/>" +
                            "<b>PurchaseMethod : </b>" + info.getPurchaseMethodAlacart() + "<br/>" +
                            "<b>PayProductType : </b>" + info.getPayProductTypeAlacart() + "<br/>" +
                            "<b>IssueCount : </b>" + info.getIssueCountAlacart() + "<br/>"
            ));
            holder.timestampText.setText(info.getTimeStamp());
        } else {
            bindAutoRecurringWebLog(holder, info);
        }

    }

    private void bindAutoRecurringWebLog(ViewHolder holder, AlacartPurchaseInfo info) {
        holder.detailsText.setText(Html.fromHtml(
                "<b>ProductCode : </b>" + info.getProductCode() + "<br/>" +
                        "<b>PurchaseCode : </b>" + info.getPurchaseCode() + "<br/>" +
                        "<b>Price : </b>" + info.getPrice() + "<br/>" +
                        "<b>PriceCurrency : </b>" + info.getPriceCurrency() + "<br/>" +
                        "<b>Description : </b>" + info.getDescription() + "<br/>" +
                        "<b>SubscriptionLength : </b>" + info.getSubscriptionLength() + "<br/>" +
                        "<b>isAutoRecurring : </b>" + info.isAutoRecurring() + "<br/>" +
                        "<b>PaymentUrl : </b>" + info.getPaymentUrl()
        ));
        holder.timestampText.setText(info.getTimeStamp());
    }

    @Override
    public void onClick(View view) {
        // Only the clear button registers this listener, in findViews; the comparison keeps any
        // other view from clearing the cache.
        if (view == clearButton) {
            clearCache();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The spice manager is tied to the dialog's visible lifetime: it is started here with the
        // activity and asked to stop in onStop.
        spiceManager.start(getActivity());
    }

    @Override
    public void onStop() {
        spiceManager.shouldStop();
        super.onStop();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setTitle("Show cache of PurchaseLog");
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The first call builds the view and loads the cache. Later calls reuse the view,
        // detaching it from its old parent first because a view can have only one parent.
        if (rootView == null) {
            rootView = inflater.inflate(LayoutIds.dialog_purchase_log_cache, container, false);
            findViews();
            setupList();

            return rootView;
        } else {
            if (rootView.getParent() instanceof ViewGroup) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
            return rootView;
        }
    }

    /**
     * Holds the views looked up for one row; getView stores it as that row's tag.
     */
    public static class ViewHolder {
        public TextView timestampText;
        public TextView headerTitle;
        public TextView statusText;
        public TextView detailsText;
        public LinearLayout headerLayout;
        public Button actionButton;

    }
}
