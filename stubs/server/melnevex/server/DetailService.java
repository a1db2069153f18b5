package melnevex.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import melnevex.server.DataSet.Item;
import melnevex.server.StubServer.Request;
import melnevex.server.StubServer.Response;

/**
 * stubs/server: what an item's detail dialog asks besides the detail itself, computed from
 * DataSet: the author's other items (shopv4 app/{app}/book/{code}/author/{id}), a magazine's back
 * issues, also-bought list and subscription options (shopv4 app/{app}/magazine/{head}/...), whether
 * an item has a sample (auuserapi app/{app}/type/{type}/item/{code}/sample), an item's share link
 * (store GetItemUrl), the item's entry for reading it free (catalog app/{app}/book|audio|magazineIssue/
 * {code}) and the payment channel of the device's country (payment center payment/vendor/me/channel).
 */
class DetailService {

    private static final Pattern AUTHOR = Pattern.compile("^/shopv4_service/+app/[^/]+/(?:book|disney)/([^/]+)/author/(-?\\d+)/?$");
    private static final Pattern MAGAZINE = Pattern.compile("^/shopv4_service/+app/[^/]+/magazine/([^/]+)/(backissue|subscriptionOptions|issue/([^/]+))/?$");
    private static final Pattern SAMPLE = Pattern.compile("^/auuserapi_service/+app/[^/]+/type/(\\d+)/item/([^/]+)/sample/?$");
    private static final Pattern ITEM_URL = Pattern.compile("^/store_service/+GetItemUrl/?$");
    private static final Pattern FREE_INFO = Pattern.compile("^/catalog_service/+app/[^/]+/(?:book|audio|magazineIssue)/([^/]+)/?$");
    private static final Pattern CHANNEL = Pattern.compile("^/payment_center_service/+payment/vendor/me/channel/?$");

    /** The payment channels of the store's country (CatalogService.COUNTRY): code and name. */
    static final String[][] CHANNELS = {{"pymt-omise", "Credit card"}, {"pymt-2c2p", "Bank transfer"}};

    /** The subscriptions a paid magazine offers: issues, each at 80 % of the cover price. */
    static final int[] SUBSCRIPTION_ISSUES = {6, 12};

    private final DataSet data;
    private final CatalogService catalog;

    DetailService(DataSet data) {
        this.data = data;
        this.catalog = new CatalogService(data);
    }

    static boolean handles(Request request) {
        for (Pattern p : new Pattern[] {AUTHOR, MAGAZINE, SAMPLE, ITEM_URL, FREE_INFO, CHANNEL}) {
            if (p.matcher(request.path).find()) {
                return true;
            }
        }
        return false;
    }

    /** The author's id: its place among the data set's authors, from 1. */
    static int authorId(DataSet data, String author) {
        List<String> authors = new ArrayList<>();
        for (Item item : data.items.values()) {
            if (!item.author.isEmpty() && !authors.contains(item.author)) {
                authors.add(item.author);
            }
        }
        return authors.indexOf(author) + 1;
    }

    Response handle(Request request) throws Exception {
        Matcher m;
        if ((m = AUTHOR.matcher(request.path)).find()) {
            int id = Integer.parseInt(m.group(2));
            List<Object> items = new ArrayList<>();
            for (Item item : data.items.values()) {
                if (!item.code.equals(m.group(1)) && !item.author.isEmpty() && authorId(data, item.author) == id) {
                    items.add(catalog.otherIssue(request, item));
                }
            }
            return Response.json(Json.data(Json.obj("items", items)));
        }
        if ((m = MAGAZINE.matcher(request.path)).find()) {
            Item magazine = data.items.get(m.group(1));
            if (magazine == null || magazine.type != DataSet.MAGAZINE) {
                return Response.error(404, "no such magazine: " + m.group(1));
            }
            if (m.group(3) != null) {
                Item issue = data.items.get(m.group(3));
                return issue == null ? Response.error(404, "no such issue: " + m.group(3))
                        : Response.json(Json.data(Json.obj("items", catalog.alsoBought(request, issue))));
            }
            return Response.json(Json.data(m.group(2).equals("backissue")
                    ? Json.obj("items", backIssues(request, magazine)) : subscriptionOptions(request, magazine)));
        }
        if ((m = SAMPLE.matcher(request.path)).find()) {
            Item item = data.items.get(m.group(2));
            int type = Integer.parseInt(m.group(1));
            int expected = item == null ? -1 : item.type == DataSet.MAGAZINE ? 0 : item.type == DataSet.AUDIO ? 3 : 1;
            return Response.json(Json.data(Json.obj("value", type == expected)));
        }
        if (ITEM_URL.matcher(request.path).find()) {
            Item item = data.items.get(request.param("itemCode"));
            if (item == null) {
                return Response.error(404, "no such item: " + request.param("itemCode"));
            }
            String kind = item.type == DataSet.MAGAZINE ? "magazine" : item.type == DataSet.AUDIO ? "audio" : "book";
            return Response.json(Json.data(Json.obj("url", request.root() + "images/" + item.code + ".png",
                    "linkUrl", "melnevex://shop/" + kind + "?id=" + item.code)));
        }
        if ((m = FREE_INFO.matcher(request.path)).find()) {
            Item item = data.items.get(m.group(1));
            if (item == null) {
                return Response.error(404, "no such item: " + m.group(1));
            }
            // an item is read free with the paid plan's level 1, as the library and explore lists
            // give (level 0 would open it to everyone as owned); a member borrows a magazine free
            // for a while through its freemium issue instead
            return Response.json(Json.data(Json.obj("code", item.code, "title", item.title, "issueName", item.title,
                    "magazineCode", item.code, "magazineName", item.title, "permissionLevel", 1,
                    "coverImageUrl", request.root() + "images/" + item.code + ".png",
                    "digitalFormat", item.file.substring(item.file.lastIndexOf('.') + 1))));
        }
        String host = request.host == null ? "" : request.host.replaceAll(":\\d+$", "");
        return Response.json(Json.data(Json.obj("code", CHANNELS[0][0], "name", CHANNELS[0][1],
                "countryCode", CatalogService.COUNTRY, "ipAddress", host)));
    }

    /**
     * The issues of a magazine, paged by start and length: each magazine of the data set is its
     * own head and only issue.
     */
    private List<Object> backIssues(Request request, Item magazine) {
        List<Item> issues = new ArrayList<>();
        for (Item item : data.itemsOfType(DataSet.MAGAZINE)) {
            if (item.code.equals(magazine.code)) {
                issues.add(item);
            }
        }
        int start = Math.max(0, request.intParam("start", 0));
        int end = Math.min(issues.size(), start + Math.max(0, request.intParam("length", issues.size())));
        List<Object> list = new ArrayList<>();
        for (Item item : start >= end ? new ArrayList<Item>() : issues.subList(start, end)) {
            list.add(Json.obj("code", item.code, "_HeadCode", magazine.code, "name", item.title,
                    "coverImageUrl", request.root() + "images/" + item.code + ".png", "isFree", item.price == 0,
                    "googleProductId", CatalogService.productId(item), "issueDate", "2020-05-01T00:00:00",
                    "melnevexSaleDate", "2020-05-01T00:00:00", "isGetSample", true));
        }
        return list;
    }

    /**
     * A free magazine is subscribed for free; a paid one offers SUBSCRIPTION_ISSUES issues at 80 %
     * of the cover price each, through Google Play or by card.
     */
    private Map<String, Object> subscriptionOptions(Request request, Item magazine) {
        String cover = request.root() + "images/" + magazine.code + ".png";
        List<Object> google = new ArrayList<>();
        List<Object> others = new ArrayList<>();
        List<Object> free = new ArrayList<>();
        for (int issues : SUBSCRIPTION_ISSUES) {
            String title = issues + " issues of " + magazine.title;
            if (magazine.price == 0) {
                free.add(Json.obj("purchaseCode", magazine.code + "-" + issues, "title", title, "imageUrl", cover,
                        "issueAmount", issues));
                continue;
            }
            long price = Math.round(magazine.price * issues * 0.8);
            google.add(Json.obj("productId", CatalogService.productId(magazine) + ".sub" + issues, "title", title,
                    "imageUrl", cover, "promotionText", "Google Play: " + title));
            others.add(PaymentService.cardPayment(request, magazine, magazine.code + "-" + issues, title, issues, price));
        }
        return Json.obj("google", google, "others", others, "free", free);
    }
}
