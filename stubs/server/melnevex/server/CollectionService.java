package melnevex.server;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import melnevex.server.DataSet.Session;
import melnevex.server.StubServer.Request;
import melnevex.server.StubServer.Response;

/**
 * stubs/server: a user's collections (shelves of their own) on the collection service
 * (collection_api_service app/{app}/user/{id}/collection): GET lists them with their books;
 * POST .../collection/sync {items: [{CollectionId, collectionName, action, BookCodes}]} applies
 * each change in turn (action 1 adds the books, to the collection of that id or name, made when
 * there is none; 2 takes the books out, or with none the collection itself; 3 renames it; 4
 * deletes it) and lists them after. Only the user's own access token reaches them.
 */
class CollectionService {

    static final Pattern PATH = Pattern.compile("^/collection_api_service/+app/[^/]+/user/(\\d+)/collection(/sync)?/?$");

    /** One collection: its id, name and the codes of its books, in the order they were put in. */
    static class Collection {
        final int id;
        volatile String name;
        final Set<String> books = new LinkedHashSet<>();

        Collection(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    private final DataSet data;

    CollectionService(DataSet data) {
        this.data = data;
    }

    Response handle(Request request) throws Exception {
        Matcher m = PATH.matcher(request.path);
        m.find();
        Session session = data.sessionOf(request.token());
        if (session == null || session.user.id != Integer.parseInt(m.group(1))) {
            return Response.error(401, "the access token does not belong to user " + m.group(1));
        }
        List<Collection> collections = session.user.collections;
        synchronized (collections) {
            Object items = request.body.get("items");
            for (Object change : m.group(2) != null && items instanceof List ? (List<?>) items : new ArrayList<>()) {
                apply(collections, (Map<?, ?>) change);
            }
            List<Object> list = new ArrayList<>();
            for (Collection collection : collections) {
                List<Object> details = new ArrayList<>();
                for (String code : collection.books) {
                    details.add(Json.obj("bookCode", code, "syncTimeUtc", "2024-01-01T00:00:00Z", "dateCreatedUtc", "2024-01-01T00:00:00Z"));
                }
                list.add(Json.obj("id", collection.id, "accountId", session.user.id, "collectionName", collection.name,
                        "collectionType", 0, "syncTimeUtc", "2024-01-01T00:00:00Z", "dateCreatedUtc", "2024-01-01T00:00:00Z",
                        "details", details));
            }
            return Response.json(Json.data(Json.obj("items", list)));
        }
    }

    private void apply(List<Collection> collections, Map<?, ?> change) {
        String name = String.valueOf(change.get("collectionName"));
        String action = String.valueOf(change.get("action"));
        Collection collection = null;
        for (Collection c : collections) {
            if (String.valueOf(c.id).equals(String.valueOf(change.get("CollectionId")))
                    || (collection == null && !action.equals("3") && c.name.toLowerCase(Locale.ROOT).equals(name.toLowerCase(Locale.ROOT)))) {
                collection = c;
            }
        }
        List<String> books = new ArrayList<>();
        Object codes = change.get("BookCodes");
        for (Object code : codes instanceof List ? (List<?>) codes : new ArrayList<>()) {
            if (data.items.containsKey(String.valueOf(code)) || data.courses.containsKey(String.valueOf(code))) {
                books.add(String.valueOf(code));
            }
        }
        if (action.equals("1")) {
            if (collection == null) {
                int id = 1;
                for (Collection c : collections) {
                    id = Math.max(id, c.id + 1);
                }
                collection = new Collection(id, name);
                collections.add(collection);
            }
            collection.books.addAll(books);
        } else if (collection != null && action.equals("2") && !books.isEmpty()) {
            collection.books.removeAll(books);
        } else if (collection != null && (action.equals("2") || action.equals("4"))) {
            collections.remove(collection);
        } else if (collection != null && action.equals("3")) {
            collection.name = name;
        }
    }
}
