package melnevex.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import melnevex.server.DataSet.Item;
import melnevex.server.StubServer.Request;
import melnevex.server.StubServer.Response;

/**
 * stubs/server: the store's promotion and browse lists. GetWidgetInfo for "0.promotions" lists one
 * promotion list per item type, and GetPromotionInfo {sortId, start, length} pages through the
 * priced items of that type ("0.promotions.begindate": of every type), each with its cover, a
 * link to its category's list and an expiry some days ahead. GetWidgetInfo for the browse lists ("0.browse.author",
 * "0.browse.publisher_book", "0.browse.magazine", "0.browse.publisher_magazine") lists the data
 * set's authors, publishers or magazine titles, and for one author or publisher
 * ("0.browse.author.NAME") that one's items. A category's sort widget ("0.category_book.NAME.sort")
 * lists the sorts (Default, Rank, Date, Price, Title), each a widget of the category's items in
 * that order (".desc" reversed).
 */
class StoreListsService {

    private static final String ROOT = "0.promotions";
    private static final String[][] LISTS = {{"0.promotions.book", "Book deals"},
            {"0.promotions.magazine", "Magazine deals"}, {"0.promotions.audio", "Audiobook deals"}};

    private final DataSet data;

    StoreListsService(DataSet data) {
        this.data = data;
    }

    /** Whether a store request is one of the promotion operations. */
    static boolean handles(Request request) {
        String op = request.segment(request.segments.length - 1);
        String id = String.valueOf(request.param("id"));
        return op.equals("GetPromotionInfo") || (op.equals("GetWidgetInfo") && (ROOT.equals(id)
                || id.startsWith("0.browse.") || id.startsWith("0.category_")));
    }

    Response handle(Request request) throws Exception {
        String op = request.segment(request.segments.length - 1);
        if (op.equals("GetWidgetInfo") && request.param("id").startsWith("0.category_")) {
            return Response.json(Json.obj("GetWidgetInfoResult", category(request, request.param("id"))));
        }
        if (op.equals("GetWidgetInfo") && !ROOT.equals(request.param("id"))) {
            return Response.json(Json.obj("GetWidgetInfoResult", browse(request, request.param("id"))));
        }
        if (op.equals("GetWidgetInfo")) {
            List<Object> lists = new ArrayList<>();
            for (int i = 0; i < LISTS.length; i++) {
                lists.add(Json.obj("Id", LISTS[i][0], "Title", LISTS[i][1], "Type", 0, "ItemType", 0,
                        "OrderWidget", i, "PredefinedId", LISTS[i][0], "ParentPredefinedId", ROOT, "LinkUrl", "",
                        "Subwidgets", Json.list(), "OptionalParams", Json.list()));
            }
            return Response.json(Json.obj("GetWidgetInfoResult", Json.obj("Id", ROOT, "Title", "Promotions",
                    "PredefinedId", ROOT, "LinkUrl", "", "Subwidgets", lists, "OptionalParams", Json.list())));
        }
        String sortId = String.valueOf(request.param("sortId"));
        int type = sortId.endsWith(".book") ? DataSet.BOOK : sortId.endsWith(".magazine") ? DataSet.MAGAZINE
                : sortId.endsWith(".audio") ? DataSet.AUDIO : 0;
        List<Object> all = new ArrayList<>();
        int order = 0;
        for (Item item : data.items.values()) {
            if (item.price == 0 || (type != 0 && item.type != type)) {
                continue;
            }
            order++;
            String cover = request.root() + "images/" + item.code + ".png";
            String kind = item.type == DataSet.AUDIO ? "audio" : item.type == DataSet.MAGAZINE ? "magazine" : "book";
            String expiry = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US)
                    .format(new Date(System.currentTimeMillis() + order * 86400000L + 3600000L));
            all.add(Json.obj("PromotionId", 100 + order, "OrderId", order, "AppCode", request.param("appCode"),
                    "Title", item.title, "Subject", item.title, "SubTitle", item.author, "Detail", item.publisher,
                    "ImageUrl", cover, "ImageWidth", 300, "ImageHeight", 400, "LinkUrl", "melnevex://widget?id=0.category_" + kind + "." + item.category + ".sort",
                    "ExpiredDate", expiry));
        }
        int start = Math.max(0, request.intParam("start", 0));
        int end = Math.min(all.size(), start + Math.max(0, request.intParam("length", all.size())));
        return Response.json(Json.obj("GetPromotionInfoResult", start >= end ? Json.list() : new ArrayList<>(all.subList(start, end))));
    }

    /** A browse list: names (authors, publishers) or magazine titles, or one name's items. */
    private Object browse(Request request, String id) {
        String[] kinds = {"0.browse.author", "0.browse.publisher_book", "0.browse.publisher_magazine", "0.browse.magazine"};
        List<Object> list = new ArrayList<>();
        for (String kind : kinds) {
            if (id.startsWith(kind + ".")) {
                String name = id.substring(kind.length() + 1);
                for (Item item : data.items.values()) {
                    if (name.equals(kind.endsWith("author") ? item.author : item.publisher)) {
                        list.add(new StoreService(data).itemWidget(request, item, id, list.size()));
                    }
                }
                return Json.obj("Id", id, "Title", name, "PredefinedId", id, "LinkUrl", "", "Subwidgets", list, "OptionalParams", Json.list());
            }
        }
        java.util.Set<String> names = new java.util.TreeSet<>();
        for (Item item : data.items.values()) {
            if (id.equals("0.browse.author") && item.type == DataSet.BOOK && !item.author.isEmpty()) {
                names.add(item.author);
            } else if (id.equals("0.browse.publisher_book") && item.type == DataSet.BOOK) {
                names.add(item.publisher);
            } else if (id.equals("0.browse.publisher_magazine") && item.type == DataSet.MAGAZINE) {
                names.add(item.publisher);
            } else if (id.equals("0.browse.magazine") && item.type == DataSet.MAGAZINE) {
                list.add(new StoreService(data).itemWidget(request, item, id, list.size()));
            }
        }
        for (String name : names) {
            list.add(Json.obj("Id", id + "." + name, "Title", name, "Type", 0, "ItemType", 0, "OrderWidget", list.size(),
                    "PredefinedId", id + "." + name, "ParentPredefinedId", id, "LinkUrl", "", "Subwidgets", Json.list(), "OptionalParams", Json.list()));
        }
        return Json.obj("Id", id, "Title", id, "PredefinedId", id, "LinkUrl", "", "Subwidgets", list, "OptionalParams", Json.list());
    }

    private static final String[] SORTS = {"Default", "Rank", "Date", "Price", "Title"};

    /** A category's sorts, or its items in one sort: "0.category_TYPE.NAME.sort[.SORT[.desc]]". */
    private Object category(Request request, String id) {
        java.util.regex.Matcher m = java.util.regex.Pattern
                .compile("0\\.category_(book|magazine|audio)\\.(.+?)\\.sort(?:\\.(\\w+))?(\\.desc)?").matcher(id);
        List<Object> list = new ArrayList<>();
        if (!m.matches()) {
            return Json.obj("Id", id, "Title", id, "PredefinedId", id, "LinkUrl", "", "Subwidgets", list, "OptionalParams", Json.list());
        }
        String name = m.group(2);
        if (m.group(3) == null) {
            for (String sort : SORTS) {
                list.add(Json.obj("Id", id + "." + sort.toLowerCase(Locale.ROOT), "Title", sort, "OrderWidget", list.size(),
                        "PredefinedId", id + "." + sort.toLowerCase(Locale.ROOT), "LinkUrl", "", "Subwidgets", Json.list(), "OptionalParams", Json.list()));
            }
            return Json.obj("Id", id, "Title", name, "PredefinedId", id, "LinkUrl", "", "DefaultSort", "Default", "HeadImageUrl", "",
                    "Subwidgets", list, "OptionalParams", Json.list());
        }
        int type = m.group(1).equals("book") ? DataSet.BOOK : m.group(1).equals("magazine") ? DataSet.MAGAZINE : DataSet.AUDIO;
        List<Item> items = new ArrayList<>();
        for (Item item : data.itemsOfType(type)) {
            if (item.category.equals(name)) {
                items.add(item);
            }
        }
        sort(items, m.group(3), m.group(4) != null);
        for (Item item : items) {
            list.add(new StoreService(data).itemWidget(request, item, id, list.size()));
        }
        return Json.obj("Id", id, "Title", name, "PredefinedId", id, "LinkUrl", "", "Subwidgets", list, "OptionalParams", Json.list());
    }

    /** Items in a sort's order (default: the data set's; rank: best rated; date: newest), desc reversed. */
    static void sort(List<Item> items, String sort, boolean desc) {
        if (sort.equals("rank")) {
            items.sort((a, b) -> Double.compare(b.rating, a.rating));
        } else if (sort.equals("date")) {
            java.util.Collections.reverse(items);
        } else if (sort.equals("price")) {
            items.sort((a, b) -> Double.compare(a.price, b.price));
        } else if (sort.equals("title")) {
            items.sort((a, b) -> a.title.compareTo(b.title));
        }
        if (desc) {
            java.util.Collections.reverse(items);
        }
    }
}
