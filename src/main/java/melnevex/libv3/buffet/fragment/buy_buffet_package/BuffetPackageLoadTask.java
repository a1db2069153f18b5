/*
 * Builds the list of buyable packages on a background thread from purchasable items, store price
 * entries and optional subscription status, then hands the result to a PackageLoadListener on the
 * main thread. doInBackground walks a fixed list of package types. For each available type,
 * addPackageIfAvailable finds the '.1m' and '.1y' item and price entries, keeps the lower of the
 * item price and the store price for each, and adds a BuffetPackageInfo. Any missing entry shows
 * an error dialog on the main thread and empties the whole result, so onPostExecute reports a
 * failure instead of a partial list.
 */
package melnevex.libv3.buffet.fragment.buy_buffet_package;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ookbeeme.service.catalogapi.PriceStoreInfo;
import melnevex.lib.ookbeeme.service.payment.NewPurchasableItemInfo;
import melnevex.lib.ookbeeme.service.account2.SubscriptionStatusResult;
import melnevex.lib.ui.dialog.DialogHelper;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.buffet.fragment.buy_buffet_package.c.BuffetPackageInfo;

public class BuffetPackageLoadTask extends AsyncTask<Object, Void, List<BuffetPackageInfo>> {
    /**
     * Shared result list: doInBackground fills it, and onPostExecute reads it to choose between
     * onLoaded and onFailed.
     */
    private List<BuffetPackageInfo> packages = new ArrayList<>();
    private List<NewPurchasableItemInfo> purchasableItems;
    private List<PriceStoreInfo> priceStoreInfos;
    private PackageLoadListener listener;
    private Context context;
    /**
     * Optional; when it is null, isPackageAvailable falls back to its fixed rule.
     */
    private SubscriptionStatusResult purchaseData;

    public BuffetPackageLoadTask(Context context, List<NewPurchasableItemInfo> purchasablePackage, List<PriceStoreInfo> priceStoreInfos, SubscriptionStatusResult result, PackageLoadListener listener) {
        this.listener = listener;
        this.context = context;
        this.purchasableItems = purchasablePackage;
        this.priceStoreInfos = priceStoreInfos;
        this.purchaseData = result;
    }

    /**
     * Returns false only when an entry is missing, which aborts the whole load; an unavailable
     * type is skipped and counts as success. Codes are the type plus '.1m' or '.1y', so 'prem'
     * needs 'prem.1m' and 'prem.1y' in both the item list and the store price list.
     */
    private boolean addPackageIfAvailable(PackageType type) {
        if (!isPackageAvailable(type.type)) return true;

        NewPurchasableItemInfo monthItem = findItemInfo(type.type + "." + 1 + "m");
        NewPurchasableItemInfo yearItem = findItemInfo(type.type + "." + 1 + "y");
        PriceStoreInfo monthPrice = findPriceInfo(type.type + "." + 1 + "m");
        PriceStoreInfo yearPrice = findPriceInfo(type.type + "." + 1 + "y");

        // Items are checked before prices, so when both are missing the item-not-found message is
        // the one shown.
        if (monthItem == null || yearItem == null) {
            showErrorDialog(context.getString(ResourceIds.StringIds.packageItemNotFound));
            return false;
        }
        if (monthPrice == null || yearPrice == null) {
            showErrorDialog(context.getString(ResourceIds.StringIds.packagePriceNotFound));
            return false;
        }
        packages.add(buildPackageInfo(type, monthItem, yearItem, monthPrice, yearPrice));
        return true;
    }

    /**
     * Chooses the store price and currency only when the store price is strictly lower; a tie
     * keeps the default. The numbers are compared without regard to currency. Example: default 99
     * and store 89 gives 89 with the store currency; 99 and 99 gives 99 with the default currency.
     */
    private PriceChoice pickCheaperPrice(double defPrice, String defCurr, double storePrice, String storeCurr) {
        PriceChoice choice = new PriceChoice();
        float price2 = 0;
        String currency = null;
        if (defPrice > storePrice) {
            price2 = (float) storePrice;
            currency = storeCurr;
        } else {
            price2 = (float) defPrice;
            currency = defCurr;
        }
        choice.price = price2;
        choice.currency = currency;
        return choice;
    }

    /**
     * Each type's label and name are read from resources here, and the order of this list is the
     * order of the rows in the result.
     */
    private List<PackageType> buildPackageTypes() {
        List<PackageType> types = new ArrayList<>();
        if (UserSessionManager.getInstance().getUserSession().getAccount().getSessionInfo() != null) {
            types.add(new PackageType("full", context.getString(ResourceIds.StringIds.fullPackageLabel)));
            types.add(new PackageType("prem", context.getString(ResourceIds.StringIds.premiumPackageLabel)));
            types.add(new PackageType("dsny", context.getString(ResourceIds.StringIds.disneyPackageLabel)));
            types.add(new PackageType("dsny-topf", context.getString(ResourceIds.StringIds.disneyPackageLabel)));
            types.add(new PackageType("dsny-topp", context.getString(ResourceIds.StringIds.disneyPackageLabel)));
            types.add(new PackageType("dsny-full", context.getString(ResourceIds.StringIds.fullPackageLabel) + "+" + context.getString(ResourceIds.StringIds.disneyPackageLabel)));
            types.add(new PackageType("dsny-prem", context.getString(ResourceIds.StringIds.premiumPackageLabel) + "+" + context.getString(ResourceIds.StringIds.disneyPackageLabel)));
        } else {
            types.add(new PackageType("full", context.getString(ResourceIds.StringIds.fullPackageLabel)));
            types.add(new PackageType("prem", context.getString(ResourceIds.StringIds.premiumPackageLabel)));
            types.add(new PackageType("dsny", context.getString(ResourceIds.StringIds.disneyPackageLabel)));
            types.add(new PackageType("dsny-topf", context.getString(ResourceIds.StringIds.disneyPackageLabel)));
            types.add(new PackageType("dsny-topp", context.getString(ResourceIds.StringIds.disneyPackageLabel)));
            types.add(new PackageType("dsny-full", context.getString(ResourceIds.StringIds.fullPackageLabel) + "+" + context.getString(ResourceIds.StringIds.disneyPackageLabel)));
            types.add(new PackageType("dsny-prem", context.getString(ResourceIds.StringIds.premiumPackageLabel) + "+" + context.getString(ResourceIds.StringIds.disneyPackageLabel)));
        }
        return types;
    }

    private boolean isPackageAvailable(String type) {
        // With status data, visibility comes from the product map entry keyed by the bare type,
        // such as 'dsny-full'.
        if (purchaseData != null) return purchaseData.getData().getProductMap().getByKey(type).isVisible();
        // Without status data the top-up packages are left out
        return !(type.equals("dsny-topf") || type.equals("dsny-topp"));
    }

    /**
     * The display label goes into name, the resolved package name into sku, and the description
     * into imageUrl. The month and year product codes go into packageId and description. The
     * monthly and yearly prices go into price and discount, and their currencies into currency and
     * coverUrl. The five flags come from PackageType and drive the support icons in
     * BuffetPackageItemView.
     */
    private BuffetPackageInfo buildPackageInfo(PackageType type, NewPurchasableItemInfo month, NewPurchasableItemInfo year, PriceStoreInfo monthPrice, PriceStoreInfo yearPrice) {
        BuffetPackageInfo info = new BuffetPackageInfo();
        info.setName(type.label);
        info.setSku(type.name);
        info.setImageUrl(type.description);
        info.setPackageId(month.getProductCode());
        info.setDescription(year.getProductCode());

        PriceChoice monthChoice = pickCheaperPrice(month.getPrice(), month.getPriceCurrency(), monthPrice.getPrice(), monthPrice.getPriceCurrency());
        PriceChoice yearChoice = pickCheaperPrice(year.getPrice(), year.getPriceCurrency(), yearPrice.getPrice(), yearPrice.getPriceCurrency());

        info.setPrice(monthChoice.price);
        info.setDiscount(yearChoice.price);
        info.setCurrency(monthChoice.currency);
        info.setCoverUrl(yearChoice.currency);
        info.setVisible(type.isPremium());
        info.setFeatured(type.isPremiumPackage());
        info.setEnabled(type.isDisneyPackage());
        info.setPurchased(type.includesFull());
        info.setActive(type.isPremiumSeries());
        return info;
    }

    private void showErrorDialog(final String message) {
        // doInBackground runs off the main thread, so the dialog is posted to the main looper. The
        // cast requires the context to be an Activity.
        new Handler(context.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                DialogHelper.createTwoButtonDialog((Activity) context, false, context.getString(ResourceIds.StringIds.errorDialogTitle), message,
                        context.getString(ResourceIds.StringIds.errorDialogButton), null, true, true, null, null, null).show();
            }
        });
    }

    @Override
    protected List<BuffetPackageInfo> doInBackground(Object... objects) {
        List<PackageType> types = buildPackageTypes();
        packages.clear();
        for (PackageType type : types) {
            // The first failure empties the list and stops the loop, so later types are never
            // looked up.
            if (!addPackageIfAvailable(type)) {
                packages.clear();
                return packages;
            }
        }
        return packages;
    }

    /**
     * Linear scan of the store price list for the fixed code 'prem.1d'; returns the first match,
     * or null if there is none.
     */
    public PriceStoreInfo findPremiumPriceInfo() {
        for (PriceStoreInfo priceInfo : this.priceStoreInfos) {
            if (priceInfo.getProductId().equals("prem.1d")) {
                return priceInfo;
            }
        }
        return null;
    }

    /**
     * Exact, case-sensitive match on the product id; the first match wins, null is returned when
     * nothing matches, and the list must not be null.
     */
    public PriceStoreInfo findPriceInfo(String productCode) {
        for (PriceStoreInfo priceInfo : this.priceStoreInfos) {
            if (priceInfo.getProductId().equals(productCode)) {
                return priceInfo;
            }
        }
        return null;
    }

    /**
     * Same scan over the purchasable items for 'prem.1d', matched on the product code.
     */
    public NewPurchasableItemInfo findPremiumItemInfo() {
        for (NewPurchasableItemInfo itemInfo : this.purchasableItems) {
            if (itemInfo.getProductCode().equals("prem.1d")) {
                return itemInfo;
            }
        }
        return null;
    }

    /**
     * Exact match on the product code; returns the first match, or null if there is none.
     */
    public NewPurchasableItemInfo findItemInfo(String productCode) {
        for (NewPurchasableItemInfo itemInfo : this.purchasableItems) {
            if (itemInfo.getProductCode().equals(productCode)) {
                return itemInfo;
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(List<BuffetPackageInfo> infos) {
        super.onPostExecute(infos);
        // An empty list, which every lookup failure produces, is reported as a failure with a
        // fixed reason; otherwise the list goes to onLoaded.
        if (infos == null || packages.isEmpty())
            listener.onFailed("Packages are null");
        else
            listener.onLoaded(infos);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    public interface PackageLoadListener {
        void onLoaded(List<BuffetPackageInfo> packages);

        void onFailed(String reason);
    }

    /**
     * Result of pickCheaperPrice: the chosen price, already narrowed to float, and its matching
     * currency.
     */
    public class PriceChoice {
        public float price;
        public String currency;
    }

    /**
     * An inner class, so its constructor can read the task's context for resource strings; name
     * and description are resolved once, at construction.
     */
    private class PackageType {
        public String type;
        public String label;
        public String name;
        public String description;

        PackageType(String type, String label) {
            this.type = type;
            this.label = label;
            resolveName(type);
            resolveDescription(type);
        }

        /**
         * True for 'prem' and 'dsny-prem', since endsWith covers both; it becomes the visible
         * flag, shown as the audio books icon.
         */
        boolean isPremium() {
            return type.endsWith("prem") || type.equals("dsny-prem");
        }

        /**
         * Same test as isPremium; it feeds the featured flag, shown as the books icon.
         */
        boolean isPremiumPackage() {
            return type.endsWith("prem") || type.equals("dsny-prem");
        }

        /**
         * True for every dsny type; it feeds the enabled flag, shown as the Disney icon.
         */
        boolean isDisneyPackage() {
            return type.equals("dsny")
                    || type.equals("dsny-full")
                    || type.equals("dsny-prem")
                    || type.equals("dsny-topf")
                    || type.equals("dsny-topp");
        }

        /**
         * True for full, prem, dsny-full and dsny-prem; it feeds the purchased flag, shown as the
         * magazines icon.
         */
        boolean includesFull() {
            return type.endsWith("prem")
                    || type.equals("full")
                    || type.equals("dsny-full")
                    || type.equals("dsny-prem");
        }

        /**
         * Same test as isPremium; it feeds the active flag, shown as the newspapers icon.
         */
        boolean isPremiumSeries() {
            return type.endsWith("prem") || type.equals("dsny-prem");
        }

        /**
         * The top-up types share the plain Disney name, and an unknown type gets 'N/A'.
         */
        void resolveName(String type) {
            switch (type) {
                case "full":
                    name = context.getString(ResourceIds.StringIds.fullPackageName);
                    break;
                case "prem":
                    name = context.getString(ResourceIds.StringIds.premiumPackageName);
                    break;
                case "dsny":
                    name = context.getString(ResourceIds.StringIds.disneyPackageName);
                    break;
                case "dsny-topf":
                    name = context.getString(ResourceIds.StringIds.disneyPackageName);
                    break;
                case "dsny-topp":
                    name = context.getString(ResourceIds.StringIds.disneyPackageName);
                    break;
                case "dsny-full":
                    name = context.getString(ResourceIds.StringIds.disneyFullPackageName);
                    break;
                case "dsny-prem":
                    name = context.getString(ResourceIds.StringIds.disneyPremiumPackageName);
                    break;
                default:
                    name = "N/A";
            }
        }

        /**
         * Mirrors resolveName using the description strings, falling back to 'N/A'.
         */
        void resolveDescription(String type) {
            switch (type) {
                case "full":
                    description = context.getString(ResourceIds.StringIds.fullPackageDescription);
                    break;
                case "prem":
                    description = context.getString(ResourceIds.StringIds.premiumPackageDescription);
                    break;
                case "dsny":
                    description = context.getString(ResourceIds.StringIds.disneyPackageDescription);
                    break;
                case "dsny-topf":
                    description = context.getString(ResourceIds.StringIds.disneyPackageDescription);
                    break;
                case "dsny-topp":
                    description = context.getString(ResourceIds.StringIds.disneyPackageDescription);
                    break;
                case "dsny-full":
                    description = context.getString(ResourceIds.StringIds.disneyFullPackageDescription);
                    break;
                case "dsny-prem":
                    description = context.getString(ResourceIds.StringIds.disneyPremiumPackageDescription);
                    break;
                default:
                    description = "N/A";
            }
        }
    }
}
