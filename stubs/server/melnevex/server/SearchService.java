package melnevex.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import melnevex.server.DataSet.Item;
import melnevex.server.StubServer.Request;
import melnevex.server.StubServer.Response;

/**
 * stubs/server: the shop's search (shopv4 app/{app}/widget/search?keyword&start&length&type): the
 * items of the type (all, book, magazine or audio) whose title, author or publisher holds the
 * keyword, in the data set's order, paged by start and length.
 */
class SearchService {

    static final Pattern PATH = Pattern.compile("^/shopv4_service/+app/[^/]+/widget/search/?$");

    private final DataSet data;

    SearchService(DataSet data) {
        this.data = data;
    }

    Response handle(Request request) throws Exception {
        String keyword = String.valueOf(request.param("keyword")).toLowerCase(Locale.ROOT).trim();
        String type = String.valueOf(request.param("type"));
        List<Item> found = new ArrayList<>();
        for (Item item : data.items.values()) {
            String kind = item.type == DataSet.MAGAZINE ? "magazine" : item.type == DataSet.AUDIO ? "audio" : "book";
            String text = (item.title + "\n" + item.author + "\n" + item.publisher).toLowerCase(Locale.ROOT);
            if ((type.equals("all") || type.equals(kind)) && !keyword.isEmpty() && text.contains(keyword)) {
                found.add(item);
            }
        }
        int start = Math.max(0, request.intParam("start", 0));
        int end = Math.min(found.size(), start + Math.max(0, request.intParam("length", found.size())));
        List<Object> widgets = new ArrayList<>();
        for (Item item : start >= end ? new ArrayList<Item>() : found.subList(start, end)) {
            String kind = item.type == DataSet.MAGAZINE ? "magazine" : item.type == DataSet.AUDIO ? "audio" : "book";
            widgets.add(Json.obj("title", item.title, "description", item.author.isEmpty() ? item.publisher : item.author,
                    "imageUrl", request.root() + "images/" + item.code + ".png", "isFree", item.price == 0,
                    "googlePlayProductId", CatalogService.productId(item), "navigationHint", kind,
                    "otherPaymentMethods", PaymentService.cardMethods(item.code, item.price),
                    "product", Json.obj("id", item.code, "kind", kind, "magazineCode", item.code)));
        }
        return Response.json(Json.data(Json.obj("total", found.size(), "widgets", widgets)));
    }
}
