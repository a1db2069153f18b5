package melnevex.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import melnevex.server.DataSet.Item;
import melnevex.server.StubServer.Request;
import melnevex.server.StubServer.Response;

/**
 * stubs/server: the catalog service (me-catalog) of the app's server replacement: the catalog
 * package (GET catalogpackage/{appCode}), each content type's catalog of item groups by category
 * (GET catalog/{country}/{books|magazines|audios}) and its explore categories
 * (GET app/{key}/{books|magazines|audios}/categories), and the shop's widgets of the shopv4
 * service (GET app/{appCode}/widgets/freemium/feature), computed from DataSet's items.
 */
class CatalogService {

    static final String COUNTRY = "TH";

    private final DataSet data;

    CatalogService(DataSet data) {
        this.data = data;
    }

    Response handle(Request request) throws Exception {
        String first = request.segment(1);
        int n = request.segments.length;
        if (first.equals("catalogpackage") && n == 3) {
            return Response.json(Json.data(catalogPackage(request)));
        }
        if (first.equals("catalog") && n == 4) {
            int type = typeOf(request.segment(3));
            if (type != 0) {
                return Response.json(Json.data(catalog(request, request.segment(2), type)));
            }
        }
        if (first.equals("app") && n == 5 && request.segment(4).equals("categories")) {
            int type = typeOf(request.segment(3));
            if (type != 0) {
                return Response.json(Json.data(Json.obj("items", categories(type))));
            }
        }
        return Response.error(404, "no such catalog endpoint: " + request.path);
    }

    /** The shop (shopv4) widgets under app/{appCode}/widgets/. */
    Response handleShop(Request request) throws Exception {
        if (request.segment(1).equals("app") && request.segment(3).equals("widgets")
                && request.segment(4).equals("freemium") && request.segment(5).equals("feature")) {
            return Response.json(Json.data(Json.obj("widgets", freemiumRows(request))));
        }
        if (request.segment(1).equals("app") && request.segment(3).equals("widgets")
                && request.segment(4).equals("freemium") && freemiumType(request.segment(5)) >= 0) {
            // a row's "see more": its sort menu (one default sort), then the row's items
            int t = freemiumType(request.segment(5));
            String base = request.root() + String.join("/", java.util.Arrays.copyOfRange(request.segments, 0, 6));
            if (request.segments.length == 6) {
                return Response.json(Json.data(Json.obj("items", Json.list(Json.obj("displayName", "Default",
                        "title", "Default", "isDesc", false, "linkUrl", base + "/list")))));
            }
            return Response.json(Json.data(Json.obj("title", FREEMIUM_TYPES[t][0], "imageUrl", "", "type", 3,
                    "typeName", "horizontal", "widgets", freemiumWidgets(request, t))));
        }
        if (request.segment(1).equals("app") && request.segment(3).equals("widgets")
                && (request.segment(5).equals("topchart") || request.segment(5).equals("newarrival"))) {
            int type = typeOf(request.segment(4).equals("audio") ? "audios" : request.segment(4));
            if (type != 0) {
                return Response.json(Json.data(chart(request, type)));
            }
        }
        if (request.segment(1).equals("app") && request.segment(request.segments.length - 1).equals("purchaseOptions")) {
            Item item = data.items.get(request.segment(request.segments.length - 2));
            if (item != null) {
                return Response.json(Json.data(purchaseOptions(request, item)));
            }
        }
        if (request.segment(1).equals("app") && request.segments.length == 6
                && (request.segment(5).equals("relate") || request.segment(5).equals("alsoBought"))) {
            Item item = data.items.get(request.segment(4));
            if (item != null) {
                return Response.json(Json.data(Json.obj("items", request.segment(5).equals("relate")
                        ? related(request, item) : alsoBought(request, item))));
            }
        }
        if (request.segment(1).equals("app") && request.segment(3).equals("book") && request.segments.length == 5) {
            Item item = data.items.get(request.segment(4));
            if (item != null && (item.type == DataSet.BOOK || item.type == DataSet.NOVEL || item.type == DataSet.DISNEY)) {
                return Response.json(Json.data(bookDetail(request, item)));
            }
        }
        if (request.segment(1).equals("app") && request.segments.length == 5
                && (request.segment(3).equals("magazine") || request.segment(3).equals("magazineissue"))) {
            Item item = data.items.get(request.segment(4));
            if (item != null && item.type == DataSet.MAGAZINE) {
                return Response.json(Json.data(magazineDetail(request, item)));
            }
        }
        if (request.segment(1).equals("app") && request.segment(3).equals("audio") && request.segments.length == 5) {
            Item item = data.items.get(request.segment(4));
            if (item != null && item.type == DataSet.AUDIO) {
                return Response.json(Json.data(Json.obj("audioId", request.segment(4), "title", item.title,
                        "author", item.author, "narrator", item.author, "publisher", item.publisher,
                        "category", item.category, "description", item.title + ", read by " + item.author + ".",
                        "coverUrl", request.root() + "images/" + item.code + ".png", "price", item.price,
                        "currency", "THB", "isFree", item.price == 0, "googlePlayProductId", productId(item),
                        "language", "th", "country", COUNTRY, "rating", String.valueOf(item.rating),
                        "format", "mp3", "chapter", "1", "size", "1048576", "duration", "1800", "isbn", "",
                        "saleDate", "2020-01-01T00:00:00", "publishDate", "2020-01-01T00:00:00")));
            }
        }
        return Response.error(404, "no such shop endpoint: " + request.path);
    }

    private static final String[][] FREEMIUM_TYPES = {{"Books", "book"}, {"Magazines", "magazine"}, {"Audiobooks", "audio"}};
    private static final int[] FREEMIUM_CODES = {DataSet.BOOK, DataSet.MAGAZINE, DataSet.AUDIO};

    private static int freemiumType(String name) {
        for (int t = 0; t < FREEMIUM_TYPES.length; t++) {
            if (FREEMIUM_TYPES[t][1].equals(name)) {
                return t;
            }
        }
        return -1;
    }

    /** A row of items (display type 3) per content type, the free ones first, each with its "see more" link. */
    private List<Object> freemiumRows(Request request) {
        List<Object> rows = new ArrayList<>();
        String base = request.root() + String.join("/", java.util.Arrays.copyOfRange(request.segments, 0, 5));
        for (int t = 0; t < FREEMIUM_CODES.length; t++) {
            List<Object> widgets = freemiumWidgets(request, t);
            if (!widgets.isEmpty()) {
                rows.add(Json.obj("title", FREEMIUM_TYPES[t][0], "displayType", 3, "displayTypeName", "horizontal",
                        "sortLinkUrl", base + "/" + FREEMIUM_TYPES[t][1], "widgets", widgets));
            }
        }
        return rows;
    }

    private List<Object> freemiumWidgets(Request request, int t) {
        List<Item> items = new ArrayList<>(data.itemsOfType(FREEMIUM_CODES[t]));
        items.sort((a, b) -> Double.compare(a.price, b.price));
        List<Object> widgets = new ArrayList<>();
        for (Item item : items) {
            widgets.add(Json.obj("Id", item.code, "code", item.code, "contentType", FREEMIUM_TYPES[t][1],
                    "title", item.title, "subTitle", item.author.isEmpty() ? item.publisher : item.author,
                    "coverUrl", request.root() + "images/" + item.code + ".png",
                    "isFree", item.price == 0, "publisherName", item.publisher));
        }
        return widgets;
    }

    /**
     * A chart of one content type, by its path after widgets/{type}/{topchart|newarrival}: no more
     * lists the categories (all, then each), a category lists the payment kinds (paid, free), a
     * payment kind lists the items, best rated first for the top chart and newest (last added)
     * first for new arrivals, paged by start and length.
     */
    private Map<String, Object> chart(Request request, int type) {
        String base = request.root() + String.join("/", java.util.Arrays.copyOfRange(request.segments, 0, 6));
        String[] rest = java.util.Arrays.copyOfRange(request.segments, 6, request.segments.length);
        if (rest.length == 0) {
            List<Object> menu = new ArrayList<>();
            menu.add(Json.obj("title", "All", "linkUrl", base + "/all"));
            for (Object category : categories(type)) {
                Map<?, ?> c = (Map<?, ?>) category;
                menu.add(Json.obj("title", c.get("name"), "linkUrl", base + "/category/" + c.get("id")));
            }
            return Json.obj("title", request.segment(5), "widgets", menu);
        }
        String last = rest[rest.length - 1];
        if (!last.equals("paid") && !last.equals("free")) {
            String link = base + "/" + String.join("/", rest);
            return Json.obj("title", last, "widgets", Json.list(Json.obj("title", "Paid", "linkUrl", link + "/paid"),
                    Json.obj("title", "Free", "linkUrl", link + "/free")));
        }
        String category = null;
        if (rest.length == 3 && rest[0].equals("category")) {
            int index = Integer.parseInt(rest[1]) - 1;
            category = (String) ((Map<?, ?>) categories(type).get(index)).get("name");
        }
        List<Item> items = new ArrayList<>();
        for (Item item : data.itemsOfType(type)) {
            if ((category == null || item.category.equals(category)) && (item.price == 0) == last.equals("free")) {
                items.add(item);
            }
        }
        if (request.segment(5).equals("topchart")) {
            items.sort((a, b) -> Double.compare(b.rating, a.rating));
        } else {
            java.util.Collections.reverse(items);
        }
        int start = Math.max(0, request.intParam("start", 0));
        int end = Math.min(items.size(), start + Math.max(0, request.intParam("length", items.size())));
        List<Object> widgets = new ArrayList<>();
        String kind = type == DataSet.BOOK ? "book" : type == DataSet.MAGAZINE ? "magazine" : "audio";
        for (Item item : start >= end ? new ArrayList<Item>() : items.subList(start, end)) {
            widgets.add(Json.obj("title", item.title, "description", item.author.isEmpty() ? item.publisher : item.author,
                    "imageUrl", request.root() + "images/" + item.code + ".png", "rating", item.rating,
                    "isFree", item.price == 0, "googlePlayProductId", productId(item), "navigationHint", kind,
                    "otherPaymentMethods", PaymentService.cardMethods(item.code, item.price),
                    "product", Json.obj("id", item.code, "kind", kind, "magazineCode", item.code)));
        }
        return Json.obj("widgets", widgets);
    }

    /**
     * How an item can be bought: a free item is claimed for free, a paid one through its Google
     * Play product, a paid book or audiobook also by card (a magazine's card payment is its
     * subscription).
     */
    Map<String, Object> purchaseOptions(Request request, Item item) {
        String cover = request.root() + "images/" + item.code + ".png";
        if (item.price == 0) {
            return Json.obj("free", Json.obj("purchaseCode", item.code, "title", item.title, "imageUrl", cover,
                    "issueAmount", 1), "others", Json.list());
        }
        return Json.obj("google", Json.obj("productId", productId(item), "title", item.title, "imageUrl", cover,
                        "promotionText", "Google Play: " + item.title),
                "others", item.type == DataSet.MAGAZINE ? Json.list()
                        : Json.list(PaymentService.cardPayment(request, item, item.code, item.title, 1, Math.round(item.price))));
    }

    static String productId(Item item) {
        return "com.melnevex.ookbeeapp." + item.code.toLowerCase();
    }

    /** Other items of the same type by the same author or in the same category. */
    private List<Object> related(Request request, Item item) {
        List<Object> list = new ArrayList<>();
        for (Item other : data.itemsOfType(item.type)) {
            if (other != item && (other.category.equals(item.category) || (!item.author.isEmpty() && other.author.equals(item.author)))) {
                list.add(otherIssue(request, other));
            }
        }
        return list;
    }

    /** The other items in the libraries of the users whose library holds this item. */
    List<Object> alsoBought(Request request, Item item) {
        java.util.Set<String> codes = new java.util.LinkedHashSet<>();
        for (DataSet.User user : data.users.values()) {
            synchronized (user.library) {
                if (user.library.contains(item.code)) {
                    codes.addAll(user.library);
                }
            }
        }
        codes.remove(item.code);
        List<Object> list = new ArrayList<>();
        for (String code : codes) {
            list.add(otherIssue(request, data.items.get(code)));
        }
        return list;
    }

    Map<String, Object> otherIssue(Request request, Item item) {
        return Json.obj("bookCode", item.code, "headCode", item.code, "issueCode", item.code, "title", item.title,
                "description", item.author.isEmpty() ? item.publisher : item.author,
                "imageUrl", request.root() + "images/" + item.code + ".png");
    }

    /**
     * A magazine's detail with its issue (each magazine of the data set is one issue), which the
     * freemium tab lists, so a member may borrow it for the day's free reading time.
     */
    private Map<String, Object> magazineDetail(Request request, Item item) {
        Map<String, Object> issue = Json.obj("code", item.code, "_HeadCode", item.code, "name", item.title,
                "coverImageUrl", request.root() + "images/" + item.code + ".png", "googleProductId", productId(item),
                "isFree", item.price == 0, "isFreemium", true, "issueDate", "2020-05-01T00:00:00", "melnevexSaleDate", "2020-05-01T00:00:00",
                "pdfContentInfo", Json.obj("hasSample", true), "isGetSample", true);
        return Json.obj("headCode", item.code, "magazineName", item.title, "summary", item.title + ", " + item.publisher + ".",
                "publisher", Json.obj("id", FollowService.publisherId(data, item.publisher), "name", item.publisher),
                "primaryCategory", Json.obj("id", FollowService.categoryId(data, item.type, item.category), "name", item.category),
                "country", COUNTRY, "language", "th", "isFree", item.price == 0, "coverPrice", item.price,
                "coverPriceCurrency", "THB", "issue", issue, "latestIssue", issue);
    }

    /** A book's detail: names, cover, author, publisher, category, its file's format (with a sample) and the cover price. */
    private Map<String, Object> bookDetail(Request request, Item item) {
        boolean pdf = item.file.endsWith(".pdf");
        return Json.obj("code", item.code, "headCode", item.code, "name", item.title,
                "summary", item.title + ", by " + item.author + ".",
                "coverImageUrl", request.root() + "images/" + item.code + ".png",
                "authors", Json.list(Json.obj("id", DetailService.authorId(data, item.author), "name", item.author)),
                "publisher", Json.obj("id", FollowService.publisherId(data, item.publisher), "name", item.publisher),
                "primaryCategory", Json.obj("id", FollowService.categoryId(data, item.type, item.category), "name", item.category),
                "contentFormats", Json.obj("supportsEpub", !pdf, "supportsPdf", pdf),
                pdf ? "pdfContentInfo" : "epubContentInfo", Json.obj("hasSample", true), "isGetSample", true,
                "googleProductId", productId(item),
                "language", "th", "country", CatalogService.COUNTRY, "isFree", item.price == 0,
                "coverPrice", item.price, "coverPriceCurrency", "THB");
    }

    static int typeOf(String name) {
        switch (name) {
            case "books":
                return DataSet.BOOK;
            case "magazines":
                return DataSet.MAGAZINE;
            case "audios":
                return DataSet.AUDIO;
            case "disneybooks":
            case "disney":
                return DataSet.DISNEY;
            default:
                return 0;
        }
    }

    /** One country catalog with a section per content type the data set holds (its courses too). */
    private Map<String, Object> catalogPackage(Request request) {
        Map<String, Object> catalog = Json.obj("countryCode", COUNTRY, "displayText", "Thailand",
                "name", COUNTRY, "localeId", "th");
        String[][] sections = {{"books", "books"}, {"magazines", "magazines"}, {"audio", "audios"}, {"disneyBooks", "disneybooks"}};
        for (String[] section : sections) {
            if (!data.itemsOfType(typeOf(section[1])).isEmpty()) {
                catalog.put(section[0], Json.obj("name", COUNTRY + "_" + section[1], "countryCode", COUNTRY,
                        "itemRepositoryUrl", request.root() + "catalog_service/catalog/" + COUNTRY + "/" + section[1]));
            }
        }
        if (!data.courses.isEmpty()) {
            catalog.put("skillLane", Json.obj("name", COUNTRY + "_courses", "countryCode", COUNTRY));
        }
        return Json.obj("defaultCatalogIndex", 0, "catalogs", Json.list(catalog));
    }

    /** The items of one type, grouped by category in the data set's order. */
    private Map<String, Object> catalog(Request request, String country, int type) {
        Map<String, List<Object>> groups = new LinkedHashMap<>();
        for (Item item : data.itemsOfType(type)) {
            groups.computeIfAbsent(item.category, k -> new ArrayList<>()).add(Json.obj(
                    "code", item.code, "title", item.title,
                    "subtitle", item.author.isEmpty() ? item.publisher : item.author,
                    "imageUrl", request.root() + "images/" + item.code + ".png", "rating", item.rating,
                    "linkUrl", request.root() + "shopv4_service/item/" + item.code,
                    "supportsEpub", type == DataSet.BOOK, "supportsPdf", type == DataSet.MAGAZINE,
                    "permissionLevel", 0));
        }
        List<Object> itemGroups = new ArrayList<>();
        for (Map.Entry<String, List<Object>> group : groups.entrySet()) {
            itemGroups.add(Json.obj("displayText", group.getKey(), "linkName", group.getKey(),
                    "items", group.getValue()));
        }
        return Json.obj("countryCode", country, "name", country, "itemGroups", itemGroups);
    }

    /** The categories of one type, numbered from 1 in the data set's order. */
    private List<Object> categories(int type) {
        List<String> names = new ArrayList<>();
        for (Item item : data.itemsOfType(type)) {
            if (!names.contains(item.category)) {
                names.add(item.category);
            }
        }
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < names.size(); i++) {
            list.add(Json.obj("id", i + 1, "name", names.get(i), "subcategoryCount", 0));
        }
        return list;
    }
}
