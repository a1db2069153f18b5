package melnevex.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import melnevex.server.DataSet.Item;
import melnevex.server.StubServer.Request;
import melnevex.server.StubServer.Response;

/**
 * stubs/server: the Store service of the app's server replacement, its JSON operations
 * (POST .../GetWidgetInfo {tokenContext, id}, GetSubWidgetInfo {tokenContext, id, start, length},
 * the Search*Info operations), answered from the widgets of DataSet's items.
 */
class StoreService {

    private final DataSet data;

    StoreService(DataSet data) {
        this.data = data;
    }

    Response handle(String service, Request request) throws Exception {
        String op = request.segment(request.segments.length - 1);
        if (StoreListsService.handles(request)) return new StoreListsService(data).handle(request);
        switch (op) {
            case "GetWidgetInfo":
                return Response.json(Json.obj("GetWidgetInfoResult", widget(request, request.param("id"))));
            case "GetSubWidgetInfo": {
                List<Object> subwidgets = subwidgets(request, request.param("id"));
                int start = Math.max(0, request.intParam("start", 0));
                int length = Math.max(0, request.intParam("length", subwidgets.size()));
                int end = Math.min(subwidgets.size(), start + length);
                List<Object> page = start >= end ? new ArrayList<>() : new ArrayList<>(subwidgets.subList(start, end));
                return Response.json(Json.obj("GetSubWidgetInfoResult", page));
            }
            case "SearchBookInfo":
            case "SearchMagazineInfo":
            case "SearchNovelInfo":
            case "SearchDisneyInfo":
                return Response.json(Json.obj(op + "Result", search(request, op)));
            default:
                return Response.error(404, "no such store operation: " + op);
        }
    }

    /** A widget by id: "0.bandapp" lists the shop's sections, the others list their items. */
    Map<String, Object> widget(Request request, String id) {
        String title = titleOf(id);
        return Json.obj("Id", id, "Title", title, "Description", "", "Type", 0, "ItemType", 0,
                "OrderWidget", 0, "ParentId", 0, "PredefinedId", id, "DefaultSort", "",
                "Subwidgets", subwidgets(request, id), "OptionalParams", Json.list());
    }

    List<Object> subwidgets(Request request, String id) {
        List<Object> list = new ArrayList<>();
        if (id == null) {
            return list;
        }
        if (id.equals("0.bandapp")) {
            int order = 0;
            for (String section : new String[]{"0.feature_book", "0.feature_magazine", "0.feature_audio"}) {
                list.add(Json.obj("Id", section, "Title", titleOf(section), "Type", 0, "ItemType", 0,
                        "OrderWidget", order++, "PredefinedId", section, "ParentPredefinedId", id,
                        "LinkUrl", "", "Subwidgets", Json.list(), "OptionalParams", Json.list()));
            }
            return list;
        }
        int type = typeOf(id);
        boolean freeOnly = id.contains("_free");
        boolean paidOnly = id.contains("_paid");
        int order = 0;
        for (Item item : data.items.values()) {
            if (type != 0 && item.type != type) {
                continue;
            }
            if ((freeOnly && item.price > 0) || (paidOnly && item.price == 0)) {
                continue;
            }
            list.add(itemWidget(request, item, id, order++));
        }
        return list;
    }

    Map<String, Object> itemWidget(Request request, Item item, String parentId, int order) {
        String cover = request.root() + "images/" + item.code + ".png";
        String link = "melnevex://" + (item.type == DataSet.AUDIO ? "au" : item.type == DataSet.MAGAZINE ? "m" : "b")
                + "/" + item.code;
        return Json.obj("Id", item.code, "Title", item.title, "Description", item.author,
                "ItemCode", item.code, "ItemType", item.type, "Type", item.type, "ImageUrl", cover, "coverUrl", cover,
                "HeadImageUrl", cover, "LinkUrl", link, "OrderWidget", order, "ParentPredefinedId", parentId,
                "Price", item.price == 0 ? "0" : String.format(Locale.US, "%.2f", item.price),
                "IsMatureContent", false, "IsGetSample", true, "IsFollow", false,
                "Subwidgets", Json.list(),
                "OptionalParams", Json.list(
                        Json.obj("Key", "AverageRating", "Value", String.valueOf(item.rating)),
                        Json.obj("Key", "NumberOfReview", "Value", String.valueOf((int) (item.rating * 10)))));
    }

    private List<Object> search(Request request, String op) {
        String keyword = request.param("keyword");
        if (keyword == null) {
            keyword = request.param("searchText");
        }
        String needle = keyword == null ? "" : keyword.toLowerCase(Locale.ROOT);
        int type = op.startsWith("SearchMagazine") ? DataSet.MAGAZINE : DataSet.BOOK;
        List<Object> list = new ArrayList<>();
        int order = 0;
        for (Item item : data.itemsOfType(type)) {
            if (item.title.toLowerCase(Locale.ROOT).contains(needle)
                    || item.author.toLowerCase(Locale.ROOT).contains(needle)) {
                list.add(itemWidget(request, item, op, order++));
            }
        }
        return list;
    }

    private static int typeOf(String id) {
        if (id.contains("magazine")) {
            return DataSet.MAGAZINE;
        }
        if (id.contains("audio")) {
            return DataSet.AUDIO;
        }
        if (id.contains("book")) {
            return DataSet.BOOK;
        }
        return -1;
    }

    private static String titleOf(String id) {
        if (id == null) {
            return "";
        }
        if (id.equals("0.bandapp")) {
            return "Shop";
        }
        String kind = typeOf(id) == DataSet.MAGAZINE ? "magazines" : typeOf(id) == DataSet.AUDIO ? "audiobooks" : "books";
        if (id.contains("newrelease")) {
            return "New " + kind;
        }
        if (id.contains("topseller")) {
            return "Top " + kind;
        }
        return "Featured " + kind;
    }
}
