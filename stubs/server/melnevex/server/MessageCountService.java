package melnevex.server;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import melnevex.server.DataSet.Session;
import melnevex.server.StubServer.Request;
import melnevex.server.StubServer.Response;

/**
 * stubs/server: the message service's counts: how many of the messages MessageService lists came
 * after the last one seen and are unread, for the app (app/{app}/message/{id}/newmessagecount) or
 * for a signed-in user, whose own messages count too (app/{app}/user/{uid}/message/{id}/newmessagecount).
 */
class MessageCountService {

    private static final Pattern COUNT = Pattern.compile("app/[^/]+/(?:user/(\\d+)/)?message/(-?\\d+)/newmessagecount");

    private final DataSet data;

    MessageCountService(DataSet data) {
        this.data = data;
    }

    Response handle(Request request) throws Exception {
        Matcher m = COUNT.matcher(request.rest());
        if (!m.matches()) {
            return Response.error(404, "no such message endpoint: " + request.path);
        }
        int userId = 0;
        if (m.group(1) != null) {
            Session session = data.sessionOf(request.token());
            userId = Integer.parseInt(m.group(1));
            if (session == null || session.user.id != userId) {
                return Response.error(401, "the access token does not belong to user " + userId);
            }
        }
        int count = new MessageService(data).unread(userId, Integer.parseInt(m.group(2)));
        return Response.json(Json.data(Json.obj("count", count)));
    }
}
