/*
 * Holds shelf filter settings: a title, a sort type, search text and menu items. Fields start
 * non-null, with empty strings, the Defualt sort and an empty array, but the setters store
 * whatever they are given, including null.
 */
package melnevex.lib.v3.shelf;

public class ShelfFilterState {

    private String title = "";
    private BaseMainViewLibrary.ShelfActionType sortType = BaseMainViewLibrary.ShelfActionType.Defualt;
    private String searchText = "";
    private BaseMainViewLibrary.ShelfMenuItem[] menuItems = new BaseMainViewLibrary.ShelfMenuItem[0];

    public ShelfFilterState() {

    }

    public String getSearchText() {
        return searchText;
    }

    public void setSortType(BaseMainViewLibrary.ShelfActionType sortType) {
        this.sortType = sortType;
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }
}
