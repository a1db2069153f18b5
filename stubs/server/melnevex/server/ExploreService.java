package melnevex.server;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import melnevex.server.DataSet.Item;
import melnevex.server.StubServer.Request;
import melnevex.server.StubServer.Response;

/**
 * stubs/server: the catalog's explore lists (GET app/{app}/{books|magazines|audios}/meta?start=
 * &length=&categoryId=&publisherId= of the catalog service): the data set's items of that kind,
 * filtered by category or publisher when asked, a page of them from start.
 */
class ExploreService {

    static final Pattern PATH = Pattern.compile("^/catalog_service/+app/[^/]+/(books|magazines|audios)/meta/?$");

    private final DataSet data;

    ExploreService(DataSet data) {
        this.data = data;
    }

    Response handle(Request request) throws Exception {
        Matcher m = PATH.matcher(request.path);
        m.find();
        int kind = m.group(1).equals("books") ? DataSet.BOOK : m.group(1).equals("magazines") ? DataSet.MAGAZINE : DataSet.AUDIO;
        String category = request.param("categoryId");
        String publisher = request.param("publisherId");
        List<Object> items = new ArrayList<>();
        for (Item item : data.itemsOfType(kind)) {
            if ((category == null || item.category.equalsIgnoreCase(category))
                    && (publisher == null || item.publisher.equalsIgnoreCase(publisher))) {
                items.add(Json.obj("code", item.code, "title", item.title, "author", item.author,
                        "publisherName", item.publisher, "rating", item.rating, "isFree", item.price == 0,
                        "permissionLevel", 1, "coverImageUrl", request.root() + "images/" + item.code + ".png",
                        "supportsEpub", kind == DataSet.BOOK, "supportsPdf", kind == DataSet.MAGAZINE));
            }
        }
        int start = Math.max(0, Math.min(items.size(), request.intParam("start", 0)));
        int end = Math.min(items.size(), start + Math.max(0, request.intParam("length", items.size())));
        return Response.json(Json.data(Json.obj("items", new ArrayList<>(items.subList(start, end)))));
    }
}
