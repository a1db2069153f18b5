/*
 * Holds the app's catalog state in static fields behind a singleton reached through getInstance.
 * That state covers the catalog list, the selected catalog and magazine, explore items, banner,
 * user country and language, and account type. Because the fields are static, every CatalogStore
 * object reads and writes the same values even through instance setters. One exception is
 * pendingAction, a Runnable queued to run once a catalog is selected.
 */
package melnevex.libv3.catalog;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.ookbeeme.service.CatalogList;
import melnevex.lib.ookbeeme.service.catalogapi.CatalogInfo;
import melnevex.lib.ookbeeme.service.catalogapi.ExploreItems;
import melnevex.lib.ookbeeme.service.catalogapi.ListBanner;
import melnevex.lib.ookbeeme.service.catalogapi.MagazineInfo;
import melnevex.lib.ookbeeme.service.membership.MembershipInfo;

public class CatalogStore {

    private static CatalogStore instance = new CatalogStore();

    /**
     * CatalogManager.selectCatalog stores an empty CatalogInfo here instead of null.
     */
    private static CatalogInfo selectedCatalog;
    private static MagazineInfo selectedMagazine;


    /**
     * Both lists start empty, so their getters return an empty list rather than null until a
     * setter replaces them.
     */
    private static List<CatalogInfo> catalogList = new ArrayList<>();
    private static List<ExploreItems> exploreItemsList = new ArrayList<>();

    /**
     * Read by CatalogManager to override the saved country code when choosing a catalog.
     */
    private static CatalogInfo userCatalog;
    private static ExploreItems exploreItemsTop;
    private static ExploreItems exploreItemsBottom;
    private static ListBanner banner;

    private static String userCountry;
    private static String userLanguage;
    /**
     * Defaults to the personal membership code until setAccountType changes it.
     */
    private static int accountType = MembershipInfo.MembershipKind.PERSONAL.getCode();
    private static CatalogInfo defaultCatalog;

    /**
     * Unlike the other fields this is per object, so it is only run by setSelectedCatalog on the
     * same instance that queued it.
     */
    private Runnable pendingAction;

    public enum CatalogType {
        BOOKS,
        MAGAZINES,
        AUDIO_BOOKS,
        DISNEY_BOOKS,
        ONLINE_COURSE
    }


    public static CatalogInfo getDefaultCatalog() {
        return defaultCatalog;
    }
    public static CatalogStore getInstance() {
        return instance;
    }

    public static void setDefaultCatalog(CatalogInfo defualtCatalog) {
        CatalogStore.defaultCatalog = defualtCatalog;
    }

    public CatalogInfo getSelectedCatalog() {
        return selectedCatalog;
    }

    public MagazineInfo getSelectedMagazine() {
        return selectedMagazine;
    }

    public int getAccountType() {
        return accountType;
    }

    public String getUserCountry() {
        return userCountry;
    }

    public String getUserLanguage() {
        return userLanguage;
    }
    public List<CatalogInfo> getCatalogList() {
        return catalogList;
    }

    public CatalogInfo getUserCatalog() {
        return userCatalog;
    }

    public ExploreItems getExploreItemsTop() {
        return exploreItemsTop;
    }

    public List<ExploreItems> getExploreItemsList() {
        return exploreItemsList;
    }

    public ExploreItems getExploreItemsBottom() {
        return exploreItemsBottom;
    }

    public void setBanner(ListBanner listBanner) {
        banner = listBanner;
    }

    /**
     * A queued action runs once, when a non-null catalog is set, and is then cleared; setting null
     * keeps it waiting.
     */
    public void setSelectedCatalog(CatalogInfo selectedCatalog) {
        this.selectedCatalog = selectedCatalog;
        if(pendingAction != null && selectedCatalog != null) {
            pendingAction.run();
            pendingAction = null;
        }
    }

    public void setSelectedMagazine(MagazineInfo selectedMagazine) {
        this.selectedMagazine = selectedMagazine;
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }


    public void setUserLanguage(String userLanguage) {
        this.userLanguage = userLanguage;
    }

    public void setUserCountry(String userCountry) {
        this.userCountry = userCountry;
    }

    /**
     * Replaces any earlier queued action, which then never runs.
     */
    public void setPendingAction(Runnable pendingAction) {
        this.pendingAction = pendingAction;
    }

    /**
     * Keeps the list returned by getList(); a null argument throws a NullPointerException.
     */
    public void setCatalogList(CatalogList catalogList) {
        this.catalogList = catalogList.getList();
    }

    public void setUserCatalog(CatalogInfo userCatalog) {
        this.userCatalog = userCatalog;
    }

    public void setExploreItemsTop(ExploreItems exploreItemsTop) {
        this.exploreItemsTop = exploreItemsTop;
    }

    public void setExploreItemsList(List<ExploreItems> exploreItemsList) {
        this.exploreItemsList = exploreItemsList;
    }

    public void setExploreItemsBottom(ExploreItems exploreItemsBottom) {
        this.exploreItemsBottom = exploreItemsBottom;
    }

    public void reset() {

    }
}
