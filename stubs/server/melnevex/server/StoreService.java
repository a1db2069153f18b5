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
        if (request.segment(1).equals("plist")) {
            return plist(request.segment(2).replaceAll("\\.plist$", ""));
        }
        String op = request.segment(request.segments.length - 1);
        if (StoreListsService.handles(request)) return new StoreListsService(data).handle(request);
        if (FollowService.handles(request)) return new FollowService(data).handle(request);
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
            case "GetAssetFiles":
                return assetFiles(request);
            case "GetBookInfos":
                return Response.json(Json.obj("GetBookInfosResult", bookInfos(request)));
            case "GetMagazineIssueInfos":
                return Response.json(Json.obj("GetMagazineIssueInfosResult", magazineIssueInfos(request)));
            case "IsUserWishBook":
            case "IsUserWishmagazine":
            case "GetUserWishBookInfo":
            case "GetUserWishMagazineInfo":
            case "SubmitUserWishBook":
            case "SubmitUserWishMagazine":
            case "RemoveUserWishBook":
            case "RemoveUserWishMagazine":
                return wish(request, op);
            default:
                return Response.error(404, "no such store operation: " + op);
        }
    }

    /** The session of the token the request carries: the Authorization header, or its tokenContext's TokenKey. */
    static DataSet.Session session(DataSet data, Request request) {
        String token = request.token();
        Object context = request.body.get("tokenContext");
        if (context instanceof Map && ((Map<?, ?>) context).get("TokenKey") != null) {
            token = String.valueOf(((Map<?, ?>) context).get("TokenKey"));
        }
        return data.sessionOf(token);
    }

    /**
     * The wish list of the user whose token the request carries (the Authorization header, or
     * the TokenKey of its tokenContext): asked per item, listed per kind, added to and removed from.
     */
    private Response wish(Request request, String op) throws Exception {
        DataSet.Session session = session(data, request);
        if (session == null) {
            return Response.error(401, "not signed in");
        }
        DataSet.User user = session.user;
        boolean magazine = op.toLowerCase(Locale.ROOT).contains("magazine");
        if (op.startsWith("IsUserWish")) {
            String code = request.param(magazine ? "issueCode" : "bookCode");
            return Response.json(Json.obj(op + "Result", code != null && user.wishlist.contains(code)));
        }
        if (op.startsWith("GetUserWish")) {
            List<Object> list = new ArrayList<>();
            int order = 0;
            for (Item item : data.itemsOfType(magazine ? DataSet.MAGAZINE : DataSet.BOOK)) {
                if (user.wishlist.contains(item.code)) {
                    list.add(itemWidget(request, item, op, order++));
                }
            }
            int start = Math.max(0, request.intParam("start", 0));
            int end = Math.min(list.size(), start + Math.max(0, request.intParam("length", list.size())));
            return Response.json(Json.obj(op + "Result", start >= end ? new ArrayList<>() : new ArrayList<>(list.subList(start, end))));
        }
        String code = request.param("code");
        Item item = code == null ? null : data.items.get(code);
        if (item == null || (item.type == DataSet.MAGAZINE) != magazine) {
            return Response.json(Json.obj("d", Json.obj("ResultCode", 404, "Message", "no such item: " + code)));
        }
        if (op.startsWith("Submit")) {
            user.wishlist.add(code);
        } else {
            user.wishlist.remove(code);
        }
        return Response.json(Json.obj("d", Json.obj("ResultCode", 200, "Message", "", "AttachData", code)));
    }

    /**
     * The payment center's check of a Google Play receipt (payment/vendor/googleplay/verify, and
     * verify/subscription for the user named in it): a completed purchase (purchaseState 0, with
     * its product and token) is accepted and recorded for the signed-in user.
     */
    Response verifyPlayReceipt(Request request) throws Exception {
        DataSet.Session session = data.sessionOf(request.token());
        if (session == null) {
            return Response.error(401, "not signed in");
        }
        if (request.path.endsWith("/verify/subscription") && !String.valueOf(session.user.id).equals(request.param("userId"))) {
            return Response.error(403, "the receipt is not for this user");
        }
        Map<?, ?> receipt;
        try {
            receipt = StubServer.JSON.readValue(String.valueOf(request.param("purchaseData")), Map.class);
        } catch (Exception e) {
            receipt = new java.util.HashMap<>();
        }
        Object product = receipt.get("productId");
        boolean valid = Integer.valueOf(0).equals(receipt.get("purchaseState")) && product != null
                && receipt.get("purchaseToken") != null;
        if (valid) {
            session.user.playPurchases.add(String.valueOf(product));
        }
        return Response.json(Json.obj("isSuccess", valid, "message", valid ? "" : "the receipt is not a completed purchase"));
    }

    /**
     * The book service's GetAssetFiles {magazineIssueCode, requests: [{FileIds, ...}]}: the
     * download address of each asked file of an item the signed-in user owns (or a free one),
     * under "d"; the page files are served as images.
     */
    private Response assetFiles(Request request) throws Exception {
        String code = request.param("magazineIssueCode");
        Item item = code == null ? null : data.items.get(code);
        if (item == null) {
            return Response.error(404, "no such item: " + code);
        }
        DataSet.Session session = data.sessionOf(request.token());
        boolean owned = session != null && (session.user.library.contains(code) || data.isPaid(session.user.id, code));
        if (item.price > 0 && !owned) {
            return Response.error(403, "the item is not in the user's library");
        }
        List<Object> files = new ArrayList<>();
        Object asked = request.body.get("requests");
        for (Object entry : asked instanceof List ? (List<?>) asked : new ArrayList<>()) {
            Object ids = ((Map<?, ?>) entry).get("FileIds");
            for (Object id : ids instanceof List ? (List<?>) ids : new ArrayList<>()) {
                boolean pageList = "PLIST".equals(((Map<?, ?>) entry).get("Format"));
                String url = pageList ? request.root() + request.segment(0) + "/plist/" + code + ".plist"
                        : request.root() + "images/" + id + ".png";
                files.add(Json.obj("FileId", id, "FileSize", 0, "PrimaryUrl", url, "SecondURL", url,
                        "MagazineIssueCode", code, "Width", 60, "Height", 80, "RequestId", String.valueOf(files.size())));
            }
        }
        return Response.json(Json.obj("d", files));
    }

    /** The page list (plist) of an item: its name and three pages, each with its page name and insets. */
    private Response plist(String code) {
        Item item = data.items.get(code);
        if (item == null) {
            return Response.error(404, "no such item: " + code);
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<plist version=\"1.0\"><dict>"
                + "<key>Name</key><string>" + item.title + "</string><key>HasSingleCoverPage</key><true/><key>Pages</key><dict>");
        for (int page = 1; page <= 3; page++) {
            xml.append("<key>").append(page).append("</key><dict><key>PageName</key><string>")
                    .append(code).append("-p").append(page).append("</string><key>PageInsets</key><dict><key>Left</key><integer>0</integer>"
                    + "<key>Top</key><integer>0</integer><key>Right</key><integer>0</integer><key>Bottom</key><integer>0</integer></dict></dict>");
        }
        xml.append("</dict></dict></plist>");
        return new Response(200, "text/xml; charset=utf-8", xml.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    /**
     * The sample pages of a book or magazine (catalog .../magazineissue/{code}/previewurls): three
     * page images; an audiobook has none here, an unknown code is not found.
     */
    Response preview(Request request) throws Exception {
        String code = request.segment(request.segments.length - 2);
        Item item = data.items.get(code);
        if (item == null) {
            return Response.error(404, "no such item: " + code);
        }
        List<Object> pages = new ArrayList<>();
        for (int page = 1; item.type != DataSet.AUDIO && page <= 3; page++) {
            pages.add(Json.obj("contentId", code + "-p" + page, "contentUrl", request.root() + "images/" + code + "-p" + page + ".png"));
        }
        return Response.json(Json.data(Json.obj("items", pages)));
    }

    /**
     * A widget by id: "0.bandapp" lists the shop's sections, a featured page ("0.feature_*",
     * "0.free_*") its rows, "ID.sort" the sorts of list ID, the others list their items.
     */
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
            // one section per content type (its ItemType), each a widget listing that type's items
            int order = 0;
            for (String section : new String[]{"0.shop_book", "0.shop_magazine", "0.shop_newspaper", "0.shop_audio"}) {
                list.add(Json.obj("Id", section, "Title", titleOf(section), "Type", 0, "ItemType", contentType(typeOf(section)),
                        "OrderWidget", order++, "PredefinedId", section, "ParentPredefinedId", id,
                        "LinkUrl", "", "Subwidgets", Json.list(), "OptionalParams", Json.list()));
            }
            return list;
        }
        if (id.startsWith("0.feature_") || id.startsWith("0.free_")) {
            // a featured page: its sections (a grid, Type 3, of the type's items), each listed alone by its id
            String section = "0.list." + id.substring(2);
            list.add(Json.obj("Id", section, "Title", titleOf(id), "Type", 3, "ItemType", contentType(typeOf(id)),
                    "OrderWidget", 0, "PredefinedId", section, "ParentPredefinedId", id, "LinkUrl", "",
                    "Subwidgets", subwidgets(request, section), "OptionalParams", Json.list()));
            return list;
        }
        if (id.endsWith(".sort")) {
            // a list's sort menu ("ID.sort", as a row's More asks it): one default sort, the list itself
            String listed = id.substring(0, id.length() - ".sort".length());
            list.add(Json.obj("Id", listed, "Title", "Default", "Type", 0, "ItemType", contentType(typeOf(listed)),
                    "OrderWidget", 0, "PredefinedId", listed, "ParentPredefinedId", id, "LinkUrl", "",
                    "Subwidgets", Json.list(), "OptionalParams", Json.list()));
            return list;
        }
        if (id.equals("0.categories_top")) {
            // one widget per type, listing that type's categories ("0.newrelease_book.Fiction", ...)
            int order = 0;
            for (String kind : new String[]{"book", "magazine"}) {
                List<Object> categories = new ArrayList<>();
                List<String> names = categoryNames(typeOf(kind));
                for (int i = 0; i < names.size(); i++) {
                    categories.add(Json.obj("Id", "0.newrelease_" + kind + "." + names.get(i), "Title", names.get(i), "Type", 0, "ItemType", 0,
                            "OrderWidget", i + 1, "LinkUrl", "", "Subwidgets", Json.list(), "OptionalParams", Json.list()));
                }
                list.add(Json.obj("Id", "0.categories_top_" + kind, "Title", kind.equals("book") ? "Books" : "Magazines", "Type", 0,
                        "ItemType", 0, "OrderWidget", order++, "LinkUrl", "", "Subwidgets", categories, "OptionalParams", Json.list()));
            }
            return list;
        }
        int type = typeOf(id);
        // a category's new releases: "0.newrelease_book.Fiction.new.paid" (or .new.free)
        java.util.regex.Matcher category = java.util.regex.Pattern.compile("0\\.newrelease_[a-z]+\\.(.+)\\.new\\.(paid|free)").matcher(id);
        String categoryName = category.matches() ? category.group(1) : null;
        boolean freeOnly = id.contains("_free") || id.endsWith(".free");
        boolean paidOnly = id.contains("_paid") || id.endsWith(".paid");
        int order = 0;
        for (Item item : data.items.values()) {
            if ((type != 0 && item.type != type) || (categoryName != null && !item.category.equals(categoryName))) {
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
        String link = "melnevex://shop/" + (item.type == DataSet.AUDIO ? "audio" : item.type == DataSet.MAGAZINE ? "magazine" : "book")
                + "?id=" + item.code;
        // the app titles a magazine's cell by its description
        return Json.obj("Id", item.code, "Title", item.title, "Description", item.type == DataSet.MAGAZINE ? item.title : item.author,
                "ItemCode", item.code, "ItemType", contentType(item.type), "Type", item.type, "ImageUrl", cover, "coverUrl", cover,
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

    /** The books of the codes the request posts (bookCodes), as the store's book info. */
    private List<Object> bookInfos(Request request) {
        List<Object> list = new ArrayList<>();
        Object codes = request.body.get("bookCodes");
        for (Object code : codes instanceof List ? (List<?>) codes : new ArrayList<>()) {
            Item item = data.items.get(String.valueOf(code));
            if (item != null && item.type == DataSet.BOOK) {
                list.add(Json.obj("Code", item.code, "HeadCode", item.code, "Name", item.title, "Author", item.author,
                        "Category", item.category, "Type", item.type, "CoverUrl", request.root() + "images/" + item.code + ".png"));
            }
        }
        return list;
    }

    /** The magazine issues of the codes the request posts (magazineIssueCodes), as the store's issue info. */
    private List<Object> magazineIssueInfos(Request request) {
        List<Object> list = new ArrayList<>();
        Object codes = request.body.get("magazineIssueCodes");
        for (Object code : codes instanceof List ? (List<?>) codes : new ArrayList<>()) {
            Item item = data.items.get(String.valueOf(code));
            if (item != null && item.type == DataSet.MAGAZINE) {
                list.add(Json.obj("Code", item.code, "HeadCode", item.code, "MagazineName", item.title, "IssueName", item.title,
                        "Publisher", item.publisher, "PrimaryCategoryName", item.category, "IsGetSample", true,
                        "CoverUrl", request.root() + "images/" + item.code + ".png"));
            }
        }
        return list;
    }

    /** A type's categories, in the order its items first name them. */
    private List<String> categoryNames(int type) {
        List<String> names = new ArrayList<>();
        for (Item item : data.itemsOfType(type)) {
            if (!names.contains(item.category)) {
                names.add(item.category);
            }
        }
        return names;
    }

    /** The app's content type code (ContentType) of a data set type. */
    static int contentType(int type) {
        switch (type) {
            case DataSet.MAGAZINE: return 0;
            case DataSet.NEWSPAPER: return 2;
            case DataSet.AUDIO: return 3;
            case DataSet.DISNEY: return 5;
            case DataSet.NOVEL: return 6;
            default: return 1;
        }
    }

    private static int typeOf(String id) {
        if (id.contains("magazine")) {
            return DataSet.MAGAZINE;
        }
        if (id.contains("newspaper")) {
            return DataSet.NEWSPAPER;
        }
        if (id.contains("novel")) {
            return DataSet.NOVEL;
        }
        if (id.contains("disney")) {
            return DataSet.DISNEY;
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
        String kind = typeOf(id) == DataSet.MAGAZINE ? "magazines" : typeOf(id) == DataSet.AUDIO ? "audiobooks"
                : typeOf(id) == DataSet.NEWSPAPER ? "newspapers" : typeOf(id) == DataSet.NOVEL ? "novels" : typeOf(id) == DataSet.DISNEY ? "Disney books" : "books";
        if (id.contains("newrelease")) {
            return "New " + kind;
        }
        if (id.contains("topseller")) {
            return "Top " + kind;
        }
        return "Featured " + kind;
    }
}
