package melnevex.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import melnevex.server.DataSet.Item;
import melnevex.server.DataSet.Session;
import melnevex.server.StubServer.Request;
import melnevex.server.StubServer.Response;

/**
 * stubs/server: a user's magazine subscriptions (userlibrary user/{id}/app/{app}/subscription/all),
 * from DataSet.subscriptions, for the access token of that user only.
 */
class SubscriptionService {

    static final Pattern PATH = Pattern.compile("^/userlibrary_service/+user/(\\d+)/app/[^/]+/subscription/all/?$");

    private final DataSet data;

    SubscriptionService(DataSet data) {
        this.data = data;
    }

    Response handle(Request request) throws Exception {
        Matcher m = PATH.matcher(request.path);
        m.find();
        int userId = Integer.parseInt(m.group(1));
        Session session = data.sessionOf(request.token());
        if (session == null || session.user.id != userId) {
            return Response.error(401, "the access token does not belong to user " + userId);
        }
        List<Object> items = new ArrayList<>();
        for (Map.Entry<String, Integer> entry : data.subscriptions.getOrDefault(userId, Collections.<String, Integer>emptyMap()).entrySet()) {
            Item magazine = data.items.get(entry.getKey());
            items.add(Json.obj("magazineCode", magazine.code, "magazineName", magazine.title,
                    "remainingIssueCount", entry.getValue(), "isAutoRenewal", false, "isUnRenewSub", false,
                    "subscribeDate", "2020-01-01T00:00:00", "lastUpdate", "2020-05-01T00:00:00"));
        }
        return Response.json(Json.data(Json.obj("items", items)));
    }
}
