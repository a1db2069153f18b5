package melnevex.server;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import melnevex.server.DataSet.Item;
import melnevex.server.StubServer.Request;
import melnevex.server.StubServer.Response;

/**
 * stubs/server: the message service's inbox lists. App messages
 * (app/{app}/messages/{afterId},{cursor}?limit=N) announce the store's items (each linking to its shop page), newest first, one
 * page after another ("n": from the newest; otherwise the ids below afterId); a signed-in user's
 * own messages (app/{app}/user/{uid}/messages/...) tell of the items in that user's library.
 * Marking one read (.../appmessage/{id}/... or .../message/{id}/...) is kept per user. A user's
 * notifications (app/{app}/user/{uid}/notifications/{afterId},{time}?limit=N) tell of the items on
 * that user's wishlist and shelf, newest first, paged the same way.
 */
class MessageService {

    private static final Pattern LIST = Pattern.compile("app/[^/]+/(?:user/(\\d+)/)?messages/([^,/]+),([^/]*)");
    private static final Pattern NOTIFICATIONS = Pattern.compile("app/[^/]+/user/(\\d+)/notifications/([^,/]+),([^/]*)");
    private static final Pattern READ = Pattern.compile("app/[^/]+/user/(\\d+)/(?:appmessage|message)/(\\d+)/.+");
    private static final int FIRST_ID = 1000;

    private final DataSet data;

    MessageService(DataSet data) {
        this.data = data;
    }

    /** Whether a message-service request is an inbox list or a read mark. */
    static boolean handles(Request request) {
        return LIST.matcher(request.rest()).matches() || NOTIFICATIONS.matcher(request.rest()).matches() || READ.matcher(request.rest()).matches();
    }

    Response handle(Request request) throws Exception {
        Matcher read = READ.matcher(request.rest());
        if (read.matches()) {
            data.readMessages.add(read.group(1) + "/" + read.group(2));
            return Response.json(Json.data(Json.obj("isSuccess", true)));
        }
        Matcher notifications = NOTIFICATIONS.matcher(request.rest());
        if (notifications.matches()) {
            return notifications(Integer.parseInt(notifications.group(1)), notifications.group(2), request.intParam("limit", 25));
        }
        Matcher m = LIST.matcher(request.rest());
        if (!m.matches()) {
            return Response.error(404, "no such message endpoint: " + request.path);
        }
        int userId = m.group(1) == null ? 0 : Integer.parseInt(m.group(1));
        if (userId != 0) {
            // the app's message requests carry the user's key, its user id, where the token goes
            DataSet.Session session = data.sessionOf(request.token());
            if ((session == null || session.user.id != userId) && !String.valueOf(userId).equals(request.token())) {
                return Response.error(401, "the access token does not belong to user " + userId);
            }
        }
        List<Item> items = new ArrayList<>(data.items.values());
        int after = m.group(2).matches("\\d+") ? Integer.parseInt(m.group(2)) : Integer.MAX_VALUE;
        int limit = request.intParam("limit", 25);
        List<Object> page = new ArrayList<>();
        for (int i = items.size() - 1; i >= 0 && page.size() < limit; i--) {
            Item item = items.get(i);
            int id = FIRST_ID + i;
            if (id >= after || !listed(userId, item)) {
                continue;
            }
            String kind = item.type == DataSet.AUDIO ? "audio" : item.type == DataSet.MAGAZINE ? "magazine" : "book";
            page.add(Json.obj("id", id, "senderId", userId, "title", (userId == 0 ? "New in the store: " : "In your library: ") + item.title,
                    "subTitle", item.author.isEmpty() ? item.publisher : item.author, "body", item.title + " from " + item.publisher,
                    "date", String.format("2026-12-%02dT09:00:00", 1 + i), "expiredDate", "2027-12-31T00:00:00",
                    "linkUrl", "melnevex://shop/" + kind + "?id=" + item.code, "imageUrl", "", "imageWidth", 0, "imageHeight", 0,
                    "isRead", data.readMessages.contains(userId + "/" + id), "isAutoDisplay", false, "imageLinks", Json.list()));
        }
        return Response.json(Json.data(Json.obj("items", page)));
    }

    /** Whether the item's message is in the user's list (0: the app's, which holds every item). */
    private boolean listed(int userId, Item item) {
        return userId == 0 || data.users.get(userId).library.contains(item.code);
    }

    /**
     * How many messages of the lists a user is served (a guest, 0: the app's; a signed-in user: the
     * app's and his own) came after lastSeen and are not marked read.
     */
    int unread(int userId, int lastSeen) {
        List<Item> items = new ArrayList<>(data.items.values());
        int count = 0;
        for (int list : userId == 0 ? new int[] {0} : new int[] {0, userId}) {
            for (int i = 0; i < items.size(); i++) {
                int id = FIRST_ID + i;
                if (id > lastSeen && listed(list, items.get(i)) && !data.readMessages.contains(list + "/" + id)) {
                    count++;
                }
            }
        }
        return count;
    }

    private Response notifications(int userId, String afterId, int limit) throws Exception {
        DataSet.User user = data.users.get(userId);
        if (user == null) {
            return Response.error(404, "no such user: " + userId);
        }
        List<Item> items = new ArrayList<>(data.items.values());
        int after = afterId.matches("\\d+") ? Integer.parseInt(afterId) : Integer.MAX_VALUE;
        List<Object> page = new ArrayList<>();
        for (int i = items.size() - 1; i >= 0 && page.size() < limit; i--) {
            Item item = items.get(i);
            boolean wished = user.wishlist.contains(item.code);
            if (FIRST_ID + i >= after || !(wished || user.library.contains(item.code))) {
                continue;
            }
            String kind = item.type == DataSet.AUDIO ? "au" : item.type == DataSet.MAGAZINE ? "m" : "b";
            page.add(Json.obj("id", FIRST_ID + i, "senderId", 0, "appCode", "melnevex",
                    "title", (wished ? "On your wishlist: " : "On your shelf: ") + item.title,
                    "detail", item.title + " from " + item.publisher, "linkUrl", "melnevex://" + kind + "/" + item.code,
                    "sendDate", String.format("2026-12-%02dT09:00:00", 1 + i)));
        }
        return Response.json(Json.data(Json.obj("items", page)));
    }
}
