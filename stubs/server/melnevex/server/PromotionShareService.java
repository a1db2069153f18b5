package melnevex.server;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import melnevex.server.DataSet.Item;
import melnevex.server.StubServer.Request;
import melnevex.server.StubServer.Response;

/**
 * stubs/server: the promotion a share link names (GET app/{app}/user/{id}/promotion?siteId=N of
 * the user service): item N of the data set, offered to whoever shares it, with its title, author,
 * cover and the store link that is shared.
 */
class PromotionShareService {

    static final Pattern PATH = Pattern.compile("^/userapi_service/app/[^/]+/user/(-?\\d+)/promotion/?$");

    private final DataSet data;

    PromotionShareService(DataSet data) {
        this.data = data;
    }

    Response handle(Request request) throws Exception {
        List<Item> items = new ArrayList<>(data.items.values());
        int site = request.intParam("siteId", 0);
        if (site < 1 || site > items.size()) {
            return Response.error(404, "no promotion " + request.param("siteId"));
        }
        Item item = items.get(site - 1);
        String kind = item.type == DataSet.AUDIO ? "audio" : item.type == DataSet.MAGAZINE ? "magazine" : "book";
        return Response.json(Json.data(Json.obj("title", "Share and read: " + item.title,
                "subTitle", item.author.isEmpty() ? item.publisher : item.author,
                "detail", "Share this link with your friends to get " + item.title + ".",
                "coverUrl", request.root() + "images/" + item.code,
                "shareLink", "melnevex://shop/" + kind + "?id=" + item.code)));
    }
}
