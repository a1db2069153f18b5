/*
 * Renders one shopping-cart panel: a spinner of purchase-method groups, the items in the chosen
 * group, a price and discount summary, a discount-code box and the entry point to payment. setInfo
 * drives setup: it copies the items, looks up the child views, builds the spinner and binds the
 * list, so it must run before anything else touches the views. Picking a spinner entry sets
 * selectedGroupCode, refills the shared items list from PurchaseCartState and rebinds; the row
 * renderer, the summary, the tax line and the payment total all read selectedGroupCode and
 * PurchaseCartState's discount maps. Code entry, clearing, removal and group changes are reported
 * outward through DiscountListener and the abstract callbacks.
 */
package melnevex.libv3.ui.base.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.library.DynamicHeightListview;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.config.AppFeatureFlags;
import com.bumptech.glide.Glide;
import common.util.collection.CollectionUtils;
import melnevex.lib.app.AppConfig;
import melnevex.lib.storage.SharedPreferenceUtils;
import melnevex.lib.storage.SharedPreferenceUtils.LanguageSettings;
import melnevex.lib.storage.SharedPreferenceUtils.PreferenceFile;
import melnevex.lib.data.PayItemInfo;
import melnevex.lib.data.services4.purchase.model.OthersLocalPaymentChannelInfo;
import melnevex.lib.data.services4.purchase.model.taxIncludeInfo;
import melnevex.lib.ui.dialog.DialogHelper;
import melnevex.lib.ui.dialog.DialogUtils;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.cartgroup.CartGroupAdapter;
import melnevex.libv3.listener.VoidListener;
import melnevex.libv3.older.PurchasePaymentManager;
import melnevex.libv3.purchase2.StringPair;
import melnevex.libv3.servicev4.purchase.model.discount.DiscountExceptionItemInfo;
import melnevex.libv3.servicev4.purchase.model.discount.DiscountInfo;
import melnevex.libv3.servicev4.purchase.model.discount.DiscountPurchaseItemInfo;
import melnevex.libv3.ui.base.dialog.DiscountCartDialog.PurchaseCartState;
import melnevex.libv3.ui.base.dialog.DiscountCartDialog.PurchaseItem;
import melnevex.libv3.utilities.PriceCalculator;
import melnevex.libv3.utilities.ResourceUtils;

public abstract class ShoppingCartGroupItem extends RelativeLayout {

    /**
     * When triggered, builds a Handler on the calling thread's Looper and posts onCartChanged, so
     * the subclass runs it in a later pass of that loop rather than inside the caller's stack; any
     * exception it throws is swallowed so it cannot reach the looper.
     */
    private VoidListener refreshCallback = new VoidListener() {
        @Override
        public void onTrigger() {
            final Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        onCartChanged();
                    } catch (Exception ignored) {
                    }
                }
            });
        }
    };

    /**
     * Kept separately from getContext() because the payment manager, the toast and the channel
     * dialog need the activity itself.
     */
    private FragmentActivity activity;

    private ImageView coverImage;
    private DynamicHeightListview itemList;
    private TextView countText;
    private TextView totalText;
    private TextView originalPriceText;
    private TextView discountPriceText;
    private Button footerButton;
    private TextView discountLabel;
    private TextView originalPriceLabel;
    private TextView taxText;
    private TextView taxLabel;
    private LinearLayout localPaymentLayout;
    private LinearLayout webPaymentLayout;

    private CartGroupAdapter groupAdapter;

    private TextView clearDiscountLink;
    private EditText codeInput;
    private Button applyButton;

    /**
     * When true, selectGroupFor keeps the current group selected instead of moving to the group of
     * the last discount code.
     */
    private boolean restoreLastCode;

    /**
     * Key is the code text and value is the group code it was applied to, the same layout
     * submitDiscountCode builds; refreshCodeInput and updateClearLinkVisibility compare the value
     * to selectedGroupCode.
     */
    private StringPair lastDiscountCode;

    /**
     * Recreated by each bindItemList call; it wraps the items field itself, so changing items and
     * calling notifyDataSetChanged is enough to refresh rows.
     */
    private ArrayAdapter<PurchaseItem> itemAdapter;
    /**
     * Starts as "ALL"; rows only show per-item discount details when this is anything else.
     */
    private String selectedGroupCode = "ALL";

    /**
     * Both taken from the first item passed to setInfo and used for every total and tax string in
     * the panel.
     */
    private String currencySymbol;
    private String groupKey;

    /**
     * Grouping and two fixed decimals with the default locale's symbols; for example 1234.5
     * formats as "1,234.50" under a locale using comma and dot.
     */
    private DecimalFormat priceFormat = new DecimalFormat("#,###.00", DecimalFormatSymbols.getInstance());

    private DiscountListener discountListener;

    /**
     * Owned by this view and never replaced, only cleared and refilled, because itemAdapter holds
     * a reference to this exact list.
     */
    private List<PurchaseItem> items = new ArrayList<>();

    /**
     * Looked up by purchase code while rendering rows; an entry here takes precedence over the
     * item's discount info.
     */
    private Map<String, DiscountExceptionItemInfo> discountExceptions = new HashMap<>();

    /**
     * Backing list for the spinner; cleared and rebuilt by setupGroupSpinner.
     */
    private List<GroupOption> groupOptions = new ArrayList<>();
    private TextView termsLink;

    private Spinner groupSpinner;

    /**
     * Inflates the layout with this view as parent and attached, so its children become children
     * of this RelativeLayout; the view fields stay null until setInfo calls findViews.
     */
    public ShoppingCartGroupItem(FragmentActivity context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        activity = context;
        inflater.inflate(ResourceIds.LayoutIds.view_shopping_cart_group, this, true);
    }

    /**
     * Copies each cart item into a PayItemInfo in the same order, passing purchase code, issue
     * count, id, price, magazine name and issue code as the payment manager expects.
     */
    private List<PayItemInfo> toPayItems(List<PurchaseItem> items) {
        List<PayItemInfo> retval = new ArrayList<>();
        for (PurchaseItem item : items) {
            retval.add(new PayItemInfo(item.getPurchaseCode(),
                    item.getIssueCount(),
                    item.getItemId2(),
                    item.getPrice(),
                    item.getMagazineName(),
                    item.getIssueCode()));
        }
        return retval;
    }

    /**
     * Returns early when the group has no items, leaving the previous adapter and listeners in
     * place. Otherwise loads groupKey into the header image, installs a fresh adapter, refreshes
     * the code box and summary, and rewires the apply, clear and Enter-key handlers, each
     * replacing the one set by the prior call.
     */
    private void bindItemList() {
        if (items.isEmpty()) {
            return;
        }

        // groupKey holds the first item's product id and is handed to Glide as the load model.
        Glide.with(getContext()).load(groupKey)
                .centerCrop()
                .into(coverImage);

        itemAdapter = new ArrayAdapter<PurchaseItem>(getContext(), ResourceIds.LayoutIds.item_cart_product, ResourceIds.ViewIds.magazine_name, items) {

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // Lets ArrayAdapter recycle or inflate the row layout; every child view is then
                // set on each call, so a recycled row does not keep the previous item's
                // visibility.
                View v = super.getView(position, convertView, parent);

                TextView titleText = (TextView) v.findViewById(ResourceIds.ViewIds.magazine_name);
                TextView priceText = (TextView) v.findViewById(ResourceIds.ViewIds.item_price);
                TextView productNameText = (TextView) v.findViewById(ResourceIds.ViewIds.product_name);
                TextView authorText = (TextView) v.findViewById(ResourceIds.ViewIds.author_name);
                TextView discountText = (TextView) v.findViewById(ResourceIds.ViewIds.item_discount_price);
                TextView discountMessageText = (TextView) v.findViewById(ResourceIds.ViewIds.item_discount_message);
                TextView priceTest = (TextView) v.findViewById(ResourceIds.ViewIds.item_net_price);
                ImageView magazineCoverImage = (ImageView) v.findViewById(ResourceIds.ViewIds.magazine_cover);
                ImageView episodeMarkImage = (ImageView) v.findViewById(ResourceIds.ViewIds.episode_mark);

                PurchaseItem item = getItem(position);
                titleText.setText(item.getMagazineName());
                authorText.setText(item.getAuthor());
                // Issue type 3 shows the episode badge; any other value hides it.
                if (item.getMagazineIssueType() == 3) {
                    episodeMarkImage.setVisibility(View.VISIBLE);
                } else {
                    episodeMarkImage.setVisibility(View.GONE);
                }

                String currency = item.getCurrencyString();
                // Fixed US locale keeps the dot decimal regardless of device language; 12.5 prints
                // as "12.50" followed by the item's own currency.
                priceText.setText(String.format(Locale.US, "%.02f", item.getPrice()) + " " + currency);
                priceText.setTypeface(Typeface.DEFAULT_BOLD);
                priceText.setTextSize(14);
                // Reset the three discount views to hidden before deciding whether this row gets
                // discount details.
                discountText.setVisibility(View.GONE);
                discountMessageText.setVisibility(View.GONE);
                priceTest.setVisibility(View.GONE);

                // In the "ALL" group no discount applies per row, so only the plain price is
                // shown.
                if (!selectedGroupCode.equals("ALL")) {
                    Map<String, DiscountPurchaseItemInfo> purchaseItems = PurchaseCartState.getPurchaseItems();
                    if (purchaseItems != null) {
                        String code = item.getPurchaseCode();
                        DiscountPurchaseItemInfo itemInfo = purchaseItems.get(code);
                        DiscountExceptionItemInfo exceptionInfo = discountExceptions.get(code);

                        // Precedence: an exception message wins; otherwise an item message from
                        // the discount info; otherwise the price is struck through and the
                        // discount amount plus net price are shown.
                        if (exceptionInfo != null) {
                            discountMessageText.setVisibility(View.VISIBLE);
                            discountMessageText.setText(exceptionInfo.getMessage());
                        } else if (itemInfo != null) {
                            if (!TextUtils.isEmpty(itemInfo.getItemMessage())) {
                                discountMessageText.setVisibility(View.VISIBLE);
                                discountMessageText.setText(itemInfo.getItemMessage());
                            } else {
                                priceText.setPaintFlags(priceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                                priceText.setTextColor(getResources().getColor(ResourceIds.ColorIds.price_strikethrough));
                                priceText.setTypeface(Typeface.DEFAULT);
                                discountText.setVisibility(View.VISIBLE);
                                priceTest.setVisibility(View.VISIBLE);
                                discountText.setText(ResourceUtils.getString(getContext(), ResourceIds.StringIds.discount_prefix)
                                        + " " + String.format(Locale.US, "%.02f", itemInfo.getDiscountPrice()) +
                                        " " + currency);
                                priceTest.setText(String.format(Locale.US, "%.02f", itemInfo.getPrice())
                                        + " " + currency);
                            }
                        }
                    }
                }

                // showTax writes to the footer tax views shared by the whole panel, so the last
                // row bound decides what they show.
                taxIncludeInfo taxInfo = item.gettaxIncludeInfo();
                showTax(taxInfo);
                productNameText.setText("(" + item.getProductName() + ")");
                // Clear the recycled image first so a row does not briefly show the previous
                // item's cover while Glide loads.
                magazineCoverImage.setImageBitmap(null);
                Glide.with(getContext()).load(item.getCoverUrl()).centerCrop().into(magazineCoverImage);

                // The listener captures this row's position, which confirmRemoveItem uses to index
                // into items.
                v.findViewById(ResourceIds.ViewIds.remove_item).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        confirmRemoveItem(position);
                    }
                });
                return v;
            }
        };

        itemList.setAdapter(itemAdapter);
        // Needed because setAdapter alone would not refresh rows if the list changed after the
        // adapter was created.
        itemAdapter.notifyDataSetChanged();

        refreshCodeInput();
        updateSummary();

        applyButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                submitDiscountCode();
            }
        });

        clearDiscountLink.setPaintFlags(clearDiscountLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        clearDiscountLink.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The link is hidden only when a listener took the clear request; without one
                // nothing changes.
                if (discountListener != null) {
                    discountListener.clearDiscount();
                    clearDiscountLink.setVisibility(View.GONE);
                }
            }
        });


        codeInput.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // Fires on key-down only, so one Enter press submits once; returning false lets
                // the EditText still handle the key normally.
                if (event.getAction() == KeyEvent.ACTION_DOWN &&
                        (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    submitDiscountCode();
                }
                return false;
            }
        });


    }

    /**
     * Must run before bindItemList and setupGroupSpinner's callbacks because they dereference
     * these fields. Payment panels and tax views start hidden; spinner selection and showTax
     * reveal them later.
     */
    private void findViews() {
        coverImage = (ImageView) findViewById(ResourceIds.ViewIds.group_cover);
        itemList = (DynamicHeightListview) findViewById(ResourceIds.ViewIds.item_list);
        taxText = (TextView) findViewById(ResourceIds.ViewIds.tax_text);
        countText = (TextView) findViewById(ResourceIds.ViewIds.item_count);
        totalText = (TextView) findViewById(ResourceIds.ViewIds.total_price);
        originalPriceText = (TextView) findViewById(ResourceIds.ViewIds.original_price);
        discountPriceText = (TextView) findViewById(ResourceIds.ViewIds.discount_price);
        footerButton = (Button) findViewById(ResourceIds.ViewIds.footer_button);
        taxLabel = (TextView) findViewById(ResourceIds.ViewIds.tax_label);
        termsLink = (TextView) findViewById(ResourceIds.ViewIds.terms_link);
        localPaymentLayout = (LinearLayout) findViewById(ResourceIds.ViewIds.local_payment_layout);
        webPaymentLayout = (LinearLayout) findViewById(ResourceIds.ViewIds.web_payment_layout);
        clearDiscountLink = (TextView) findViewById(ResourceIds.ViewIds.clear_discount);

        discountLabel = (TextView) findViewById(ResourceIds.ViewIds.discount_label);
        originalPriceLabel = (TextView) findViewById(ResourceIds.ViewIds.original_price_label);
        applyButton = (Button) findViewById(ResourceIds.ViewIds.apply_button);
        codeInput = (EditText) findViewById(ResourceIds.ViewIds.code_input);

        localPaymentLayout.setVisibility(View.GONE);
        webPaymentLayout.setVisibility(View.GONE);
        taxText.setVisibility(View.GONE);
        taxLabel.setVisibility(View.GONE);
    }

    /**
     * Only acts when a language has been saved: the stored Thai code selects "th", any other saved
     * value selects US English, and the app resources are reconfigured so later string lookups use
     * that locale.
     */
    private void applyLocale() {
        Configuration config = new Configuration();
        SharedPreferences preferences = SharedPreferenceUtils.getPreferences(getContext(), PreferenceFile.LANGUAGE_SETTING);
        if (preferences.contains(String.valueOf(LanguageSettings.LanguageKey.KEY_LANGUAGE))) {
            int languageCode = LanguageSettings.getLanguage(getContext(), LanguageSettings.Language.ENGLISH_LANGUAGE, LanguageSettings.LanguageKey.KEY_LANGUAGE);
            if (languageCode == LanguageSettings.Language.THAI_LANGUAGE.getCode()) {
                config.locale = new Locale("th");
            } else {
                config.locale = Locale.US;
            }
            getContext().getResources().updateConfiguration(config, null);
        }
    }

    /**
     * Starts payment for the group using the taxed total of the current items, replaced by the
     * group's discounted price when PurchaseCartState has a discount for it; refreshCallback is
     * handed over so the payment manager can trigger onCartChanged.
     */
    private void startPayment(String productGroupCode, OthersLocalPaymentChannelInfo item) {
        PurchasePaymentManager paymentManager = new PurchasePaymentManager(activity, AppConfig.getInstance().getUserSession().getUserId());
        float total = PriceCalculator.getInstance().totalWithTax(items, selectedGroupCode);
        DiscountInfo info = PurchaseCartState.getDiscountInfos().get(selectedGroupCode);
        if (info != null) {
            // The discount price is a double and is narrowed to float for the payment manager.
            total = (float) info.getPrice();
        }
        paymentManager.startPayment(productGroupCode, total, item.getCode(), toPayItems(items), refreshCallback);
    }

    /**
     * Outward hooks for the host: a group selection, a code to apply (code text and group code)
     * and a request to remove the active discount.
     */
    public interface DiscountListener {

        void onGroupChanged(String groupCode);

        void applyDiscount(StringPair discountCode);

        void clearDiscount();

    }

    /**
     * The box shows the last code only when that code was applied to the group now selected; with
     * no code or a different group it is emptied.
     */
    private void refreshCodeInput() {
        if (lastDiscountCode == null)
            codeInput.setText("");
        else if (lastDiscountCode.getValue().equals(selectedGroupCode))
            codeInput.setText(lastDiscountCode.getKey());
        else
            codeInput.setText("");
    }

    /**
     * With no discount code, or when restoreLastCode is set, reselects the current group;
     * otherwise selects the group named in the discount's value. The loops do not stop at a match,
     * so if codes repeat the last matching position is selected; with no options yet, nothing
     * happens.
     */
    private void selectGroupFor(StringPair discount) {
        if (discount == null || restoreLastCode) {
            if (selectedGroupCode != null) {
                for (int i = 0; i < groupOptions.size(); i++) {
                    if (selectedGroupCode.equals(groupOptions.get(i).getCode())) {
                        int index = i;
                        groupSpinner.setSelection(index);
                    }
                }
            }
        } else {
            for (int i = 0; i < groupOptions.size(); i++) {
                GroupOption option = groupOptions.get(i);
                if (discount.getValue().equals(option.getCode())) {
                    groupSpinner.setSelection(i);
                }
            }
        }
    }

    /**
     * Spinner position 0 and the "WEB_TH" group show neither payment panel, and with an empty cart
     * also hide the price and tax rows. Every other group shows the local payment panel and wires
     * the terms link.
     */
    private void updateGroupVisibility(Spinner groupSpinner, final GroupOption opt) {
        if (groupSpinner.getSelectedItemPosition() == 0 || opt.getCode().equalsIgnoreCase("WEB_TH")) {
            localPaymentLayout.setVisibility(View.GONE);
            webPaymentLayout.setVisibility(View.GONE);
            if (items.size() == 0) {
                originalPriceText.setVisibility(View.GONE);
                discountPriceText.setVisibility(View.GONE);
                discountLabel.setVisibility(View.GONE);
                originalPriceLabel.setVisibility(View.GONE);
                taxText.setVisibility(View.GONE);
                taxLabel.setVisibility(View.GONE);
            }
        } else {
            localPaymentLayout.setVisibility(View.VISIBLE);
            webPaymentLayout.setVisibility(View.GONE);

            // Applied before reading terms_link_text so the link text comes from the chosen
            // language.
            applyLocale();

            // Underline the whole link text, from index 0 to its length.
            SpannableString content = new SpannableString(getResources().getString(ResourceIds.StringIds.terms_link_text));
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
            termsLink.setText(content);
            termsLink.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the terms link swaps the local panel for the web panel and rechecks
                    // the clear-discount link.
                    localPaymentLayout.setVisibility(View.GONE);
                    webPaymentLayout.setVisibility(View.VISIBLE);
                    updateClearLinkVisibility();
                }
            });
        }
    }

    /**
     * Rebuilds the options from PurchaseCartState's purchase methods, then installs the selection
     * listener before the adapter. selectGroupFor runs last so the spinner lands on the group
     * matching lastDiscountCode or the current group.
     */
    private void setupGroupSpinner() {
        groupOptions.clear();
        for (String repr : PurchaseCartState.getPurchaseMethods()) {
            String key = repr;
            // "ALL" gets a fixed image address; other groups read theirs from the item-code map,
            // which yields null for a missing key.
            String imageUrl = key.equalsIgnoreCase("ALL") ? "http://cdn.example/wp-content/uploads/2015/08/all.png" : PurchaseCartState.getItemCodes().get(key);
            // Inserting at index 0 reverses the order: methods A, B, C become options C, B, A, so
            // position 0 holds the last method returned.
            groupOptions.add(0, new GroupOption(key, imageUrl));
        }
        groupSpinner = (Spinner) findViewById(ResourceIds.ViewIds.group_spinner);
        groupAdapter = new CartGroupAdapter(getContext(), ResourceIds.LayoutIds.item_payment_group, groupOptions);
        groupSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Order matters: the group code is set first because refreshCodeInput,
                // filterByMethod, the row renderer and updateSummary all read it.
                GroupOption opt = (GroupOption) adapterView.getAdapter().getItem(i);
                selectedGroupCode = opt.getCode();
                refreshCodeInput();
                List<PurchaseItem> groupItems = PurchaseCartState.filterByMethod(selectedGroupCode);
                if (discountListener != null)
                    discountListener.onGroupChanged(opt.getCode());
                // Refill the existing list rather than assigning a new one so the adapter keeps
                // seeing the same object.
                items.clear();
                items.addAll(groupItems);
                bindItemList();

                // Only the "OMISE" group forces the tax views visible here; updateGroupVisibility
                // and showTax may still change them.
                if (opt.getCode().equalsIgnoreCase("OMISE") ) {
                    taxText.setVisibility(VISIBLE);
                    taxLabel.setVisibility(VISIBLE);
                }

                updateGroupVisibility(groupSpinner, opt);

                itemAdapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        groupSpinner.setAdapter(groupAdapter);
        selectGroupFor(lastDiscountCode);

    }

    /**
     * Spinner entry pairing a purchase-method code with the image shown for it; CartGroupAdapter
     * renders these.
     */
    public class GroupOption {

        private String code;

        private String imageUrl;

        public GroupOption(String code, String imageUrl) {
            this.code = code;
            this.imageUrl = imageUrl;
        }

        public String getImageUrl2() {
            return imageUrl;
        }

        public String getCode() {
            return code;
        }
    }

    /**
     * The footer tax line appears only when tax info exists, the spinner is off position 0, the
     * percent is positive and the message is non-empty. Then it reads message, tax amount on all
     * items, currency, for example "VAT 7.00 " plus currencySymbol.
     */
    private void showTax(taxIncludeInfo taxInfo) {
        if (taxInfo != null) {
            if (groupSpinner.getSelectedItemPosition() == 0) {
                taxText.setVisibility(View.GONE);
                taxLabel.setVisibility(View.GONE);
            } else {
                if (taxInfo.gettaxPercent() > 0 && taxInfo.getmessage().isEmpty() == false) {
                    String message = taxInfo.getmessage() + " " + String.format(Locale.US, "%.02f", PriceCalculator.getInstance().taxAmount(taxInfo.gettaxPercent(), items)) + " " + currencySymbol;
                    taxText.setText(Html.fromHtml("<font color='-65536'>" + message + "</font>"));
                    taxText.setVisibility(View.VISIBLE);
                    taxLabel.setVisibility(View.VISIBLE);
                } else {
                    taxText.setVisibility(View.GONE);
                    taxLabel.setVisibility(View.GONE);
                }
            }
        } else {
            taxText.setVisibility(View.GONE);
            taxLabel.setVisibility(View.GONE);
        }
    }

    /**
     * An empty or null list only rebuilds the spinner: items, currency and views are left
     * untouched. Otherwise the first item supplies currency and header image key, items are copied
     * in, and views are found before the spinner and list are bound, as both need them.
     */
    public void setInfo(List<PurchaseItem> purchaseItems, boolean restoreLastCode) {
        this.restoreLastCode = restoreLastCode;
        if (CollectionUtils.isNullOrEmpty(purchaseItems)) {
            setupGroupSpinner();
            return;
        }

        items.clear();
        currencySymbol = purchaseItems.get(0).getCurrencyString();
        groupKey = purchaseItems.get(0).getProductId();
        items.addAll(purchaseItems);
        findViews();
        setupGroupSpinner();
        bindItemList();
    }

    /**
     * Called after the user confirms removal, with the removed item, the current text of the code
     * box and the selected group.
     */
    public abstract void onItemRemoved(PurchaseItem item, String activeCode, String currentGroup);

    public void setDiscountListener(DiscountListener discountListener) {
        this.discountListener = discountListener;
    }

    /**
     * Run through refreshCallback, always posted to the Handler and with exceptions swallowed.
     */
    public abstract void onCartChanged();

    /**
     * Shown instead of calling the listener when the code box is empty; the only button just
     * dismisses.
     */
    private void showEmptyCodeWarning() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), ResourceIds.StyleIds.AlertDialogTheme)
                .setTitle("Warning")
                .setMessage("Promotional code cannot be empty.")
                .setPositiveButton(getResources().getString(ResourceIds.StringIds.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * Lists the merged payment channels with image and name when present; the chosen index is
     * looked up again in a fresh collectPaymentChannels result, which has the same order as long
     * as items has not changed.
     */
    private void showPaymentChannelDialog() {
        ArrayAdapter<OthersLocalPaymentChannelInfo> arrayAdapter = new ArrayAdapter<OthersLocalPaymentChannelInfo>(activity, ResourceIds.LayoutIds.item_payment_channel, ResourceIds.ViewIds.channel_name, collectPaymentChannels()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);

                String imageUrl = getItem(position).getImageUrl();
                String name = getItem(position).getName();

                if (!TextUtils.isEmpty(imageUrl)) {
                    ImageView imageChannel = (ImageView) v.findViewById(ResourceIds.ViewIds.channel_image);
                    Glide.with(activity).load(imageUrl).into(imageChannel);
                }
                if (!TextUtils.isEmpty(name)) {
                    TextView nameChannel = (TextView) v.findViewById(ResourceIds.ViewIds.channel_name);
                    nameChannel.setText(name);
                }
                return v;
            }
        };

        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);

        View view = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(ResourceIds.LayoutIds.dialog_payment_textview, null);

        String inform = ResourceUtils.getString(activity, ResourceIds.StringIds.other_payments_information2);

        TextView infoTv = (TextView) view.findViewById(ResourceIds.ViewIds.infoText);
        // Larger info text on large screens, 14sp, otherwise 10sp.
        if(AppFeatureFlags.isLargeScreen)
            infoTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        else
            infoTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        // An empty information string hides the info view entirely instead of leaving padded blank
        // space.
        if (inform.isEmpty()) {
            infoTv.setVisibility(View.GONE);
        } else {
            infoTv.setText(Html.fromHtml("<font color='-65536'>" + inform + "</font>"));
            infoTv.setPadding(30, 30, 30, 30);
            infoTv.setVisibility(View.VISIBLE);
        }

        dialog.setView(view);

        dialog.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                startPayment(selectedGroupCode, collectPaymentChannels().get(i));
            }
        });
        dialog.create().show();
    }

    /**
     * For a non-empty cart shows the count with singular wording only for exactly 1, then the
     * taxed total. The total starts plain; when the group has a discount whose item list is
     * non-empty, it is struck through and the original and discounted prices are shown beside it.
     */
    private void updateSummary() {
        if (!items.isEmpty()) {
            int count = items.size();
            String item = ResourceUtils.getString(getContext(), ResourceIds.StringIds.item_unit);
            // This local shadows the items field, which is why the total below reads this.items.
            String items = ResourceUtils.getString(getContext(), ResourceIds.StringIds.items_unit);
            countText.setText(count == 1 ? String.valueOf(count) + " " + item : String.valueOf(count) + " " + items);

            totalText.setText(priceFormat.format(
                    PriceCalculator.getInstance().totalWithTax(this.items, selectedGroupCode)) +
                    " " + currencySymbol);

            // Clear any strike-through left from an earlier discounted state before deciding
            // again.
            totalText.setPaintFlags(totalText.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            originalPriceText.setVisibility(View.GONE);
            discountPriceText.setVisibility(View.GONE);
            discountLabel.setVisibility(View.GONE);
            originalPriceLabel.setVisibility(View.GONE);

            DiscountInfo discountInfo = PurchaseCartState.getDiscountInfos().get(selectedGroupCode);
            if (discountInfo != null && discountInfo.getPurchaseItemsInfoList() != null) {

                if (discountInfo.getPurchaseItemsInfoList().size() > 0) {
                    totalText.setPaintFlags(totalText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    originalPriceText.setVisibility(View.VISIBLE);
                    discountPriceText.setVisibility(View.VISIBLE);
                    discountLabel.setVisibility(View.VISIBLE);
                    originalPriceLabel.setVisibility(View.VISIBLE);

                    totalText.setTextColor(getResources().getColor(ResourceIds.ColorIds.price_strikethrough));
                    totalText.setTypeface(Typeface.DEFAULT);
                    discountPriceText.setText(String.format(Locale.US, "%.02f", discountInfo.getDiscountPrice()) + " " + currencySymbol);
                    originalPriceText.setText(String.format(Locale.US, "%.02f", discountInfo.getPrice()) + " " + currencySymbol);
                }
            }
        } else {
            // Empty cart shows the empty message and blanks the total; the other summary views
            // keep whatever state they had.
            countText.setText(ResourceUtils.getString(getContext(), ResourceIds.StringIds.cart_empty));
            totalText.setText("");
        }
    }

    /**
     * Empty input shows a warning; otherwise the code is paired with the selected group and sent
     * to the listener, and the keyboard is hidden. Without a listener a non-empty code does
     * nothing.
     */
    private void submitDiscountCode() {
        String code = codeInput.getText().toString();
        if (code.isEmpty()) {
            showEmptyCodeWarning();
        } else {
            if (discountListener != null) {
                StringPair pair = new StringPair(code, selectedGroupCode);
                discountListener.applyDiscount(pair);

                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(applyButton.getWindowToken(), 0);
            }
        }
    }

    /**
     * Changes the link only when at least one discount exists and a last code is known: visible if
     * that code belongs to the selected group, hidden otherwise; in every other case it is left as
     * is.
     */
    private void updateClearLinkVisibility() {
        if (PurchaseCartState.getDiscountInfos().size() > 0) {
            if (lastDiscountCode != null) {
                if (lastDiscountCode.getValue().equals(selectedGroupCode))
                    clearDiscountLink.setVisibility(View.VISIBLE);
                else
                    clearDiscountLink.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Asks before removing. On confirm, the item at the tapped position is matched by purchase
     * code in the "ALL" list, that match is removed from the list handed to
     * PurchaseCartState.removeItem, and the item is dropped from this group before the summary,
     * rows and subclass are updated.
     */
    private void confirmRemoveItem(final int position) {
        String confirmMessage = ResourceUtils.getString(getContext(), ResourceIds.StringIds.confirm_remove_item);
        DialogHelper.showTwoButtonDialog(getContext(),
                true,
                getContext().getString(ResourceIds.StringIds.remove_item_title),
                confirmMessage,
                getContext().getString(ResourceIds.StringIds.ok),
                getContext().getString(ResourceIds.StringIds.cancel),
                true,
                true,
                new DialogHelper.OnConfirmListener() {
                    @Override
                    public void onConfirmClick() {
                        PurchaseItem selectedItem = items.get(position);
                        List<PurchaseItem> allItems = PurchaseCartState.filterByMethod("ALL");
                        PurchaseItem allItem = null;
                        for (PurchaseItem purchaseItem : allItems) {
                            // No break, so with duplicate purchase codes the last match is
                            // removed.
                            if (purchaseItem.getPurchaseCode().equals(selectedItem.getPurchaseCode()))
                                allItem = purchaseItem;
                        }
                        allItems.remove(allItem);
                        PurchaseCartState.removeItem(allItems, selectedItem);
                        items.remove(selectedItem);

                        updateSummary();

                        itemAdapter.notifyDataSetChanged();

                        // Code text and group are read after the update, so the subclass sees the
                        // state at removal time.
                        onItemRemoved(selectedItem, codeInput.getText().toString(), selectedGroupCode);
                    }
                }, new DialogHelper.OnPositiveListener() {
                    // Cancel needs no action; the dialog closes and the cart stays unchanged.
                    @Override
                    public void onConfirm() {

                    }
                });
    }

    /**
     * Stores the code and moves the spinner to its group, subject to restoreLastCode.
     */
    public void setLastActiveDiscountCode(StringPair lastActiveDiscountCode) {
        lastDiscountCode = lastActiveDiscountCode;
        selectGroupFor(lastActiveDiscountCode);
    }

    /**
     * Only the group code is restored here; the spinner itself is reselected when
     * setupGroupSpinner runs and reads selectedGroupCode. A state of another type goes straight to
     * the superclass.
     */
    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        selectedGroupCode = savedState.selectedGroup;
    }

    /**
     * Wraps the superclass state so view state and the selected group survive recreation.
     */
    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(superState);
        savedState.selectedGroup = selectedGroupCode;
        return savedState;
    }

    /**
     * Parcel reads must mirror writeToParcel: superclass data first, then the group string.
     */
    static class SavedState extends BaseSavedState {

        String selectedGroup;

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            this.selectedGroup = in.readString();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeString(this.selectedGroup);
        }

        public static final Parcelable.Creator<SavedState> CREATOR
                = new Parcelable.Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

    }

    /**
     * Merges the channels of all items, dropping repeats by name-and-code key; a LinkedHashMap
     * keeps each key at its first position, while a later duplicate replaces the stored object.
     * For example, two items both offering "Card" with code "C1" yield a single entry.
     */
    public List<OthersLocalPaymentChannelInfo> collectPaymentChannels() {
        List<OthersLocalPaymentChannelInfo> retval = new ArrayList<>();
        LinkedHashMap<String, OthersLocalPaymentChannelInfo> map = new LinkedHashMap<>();
        for (PurchaseItem info : items) {
            if (info.getPaymentChannels() != null) {
                for (OthersLocalPaymentChannelInfo item : info.getPaymentChannels()) {
                    map.put(channelKey(item), item);
                }
            }
        }
        retval.addAll(map.values());
        return retval;
    }

    /**
     * Combines name and code, so "Card" with code "C1" becomes "Card : C1"; channels sharing both
     * are treated as one.
     */
    public String channelKey(OthersLocalPaymentChannelInfo item) {
        return item.getName() + " : " + item.getCode();
    }

    public void checkout() {
        /**
         * Start checkout process on specified group. It means it can just buy for a specific group.
         */
        if (CollectionUtils.isNullOrEmpty(items)) {
            DialogUtils.showToast(activity, ResourceUtils.getString(getContext(), ResourceIds.StringIds.cart_empty), Toast.LENGTH_SHORT);
            return;
        }

        // Exactly one channel starts payment directly; zero or several open the chooser dialog.
        if (collectPaymentChannels().size() == 1) {
            OthersLocalPaymentChannelInfo item = collectPaymentChannels().get(0);
            startPayment(selectedGroupCode, item);
        } else {
            showPaymentChannelDialog();
        }
    }

}
