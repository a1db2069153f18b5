package melnevex.server;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import melnevex.server.DataSet.Item;
import melnevex.server.DataSet.Session;
import melnevex.server.StubServer.Request;
import melnevex.server.StubServer.Response;

/**
 * stubs/server: the buffet shelf of the user service (GET app/{app}/user/{id}/library?orderBy=
 * {content type}), the items a user reads through a company's buffet, which the library sync adds
 * to the shelf beside what the user bought: every item of the asked content type for a user of a
 * company, none for anyone else. It needs the user's own access token.
 */
class ShelfService {

    static final Pattern PATH = Pattern.compile("^/userapi_service/app/[^/]+/user/(\\d+)/library/?$");

    private final DataSet data;

    ShelfService(DataSet data) {
        this.data = data;
    }

    Response handle(Request request) throws Exception {
        Matcher m = PATH.matcher(request.path);
        m.find();
        Session session = data.sessionOf(request.token());
        if (session == null || session.user.id != Integer.parseInt(m.group(1))) {
            return Response.error(401, "the access token does not belong to user " + m.group(1));
        }
        // the app's content type numbers (magazine 0, book 1, audio 3) against the data set's kinds
        int contentType = request.intParam("orderBy", 1);
        int kind = contentType == 0 ? DataSet.MAGAZINE : contentType == 3 ? DataSet.AUDIO : DataSet.BOOK;
        List<Object> items = new ArrayList<>();
        if (!session.user.company.isEmpty()) {
            for (Item item : data.itemsOfType(kind)) {
                items.add(Json.obj("code", item.code, "title", item.title, "author", item.author,
                        "kind", contentType, "permissionLevel", 1,
                        "coverImageUrl", request.root() + "images/" + item.code + ".png"));
            }
        }
        return Response.json(Json.data(Json.obj("items", items)));
    }
}
