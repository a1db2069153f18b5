package melnevex.server;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import melnevex.server.StubServer.Request;
import melnevex.server.StubServer.Response;

/**
 * stubs/server: the answers of the fixed hosts that no other service of the server answers
 * (FixedHosts.ROOTS): the purchase-log upload (userpurchaselog/app/{appCode}/user/{id}/alacarte/
 * userpurchaselog), the lane reader's SMS purchase check (lane_store/store/sms.php), a billing
 * stand-in that answers unpaid, and the analytics SDK's region hosts (s4m/2.0/app/{appId}/...:
 * analytics/status, event/{type}/create, user/{uid}/update), and the push SDK's endpoint (insider/,
 * one URL for every request, told apart by X-Request-Type: a session's START gets the in-app
 * campaigns of DataSet; other requests are accepted and dropped), and Google Analytics (ga/collect
 * and ga/batch: one hit, or one a line, each in the form of a query). Uploads, events and hits are
 * kept in DataSet.
 */
class FixedHostService {

    private final DataSet data;

    FixedHostService(DataSet data) {
        this.data = data;
    }

    Response handle(Request request) throws Exception {
        String rest = request.rest();
        if (request.segment(0).equals("userpurchaselog") && rest.endsWith("/alacarte/userpurchaselog")
                && request.method.equals("POST")) {
            Map<String, Object> log = new LinkedHashMap<>(request.body);
            log.put("userId", request.segment(4));
            data.purchaseLogs.add(log);
            return Response.json(Json.obj("apiVersion", "1", "data", Json.obj("isSuccess", true)));
        }
        if (request.segment(0).equals("lane_store") && rest.equals("store/sms.php")) {
            // SMS billing can't be had: the check answers unpaid (an empty code), as the app retries
            return new Response(200, "text/plain", new byte[0]);
        }
        if (request.segment(0).equals("s4m") && request.segment(2).equals("app")) {
            String what = request.segment(4);
            if (what.equals("analytics") && request.segment(5).equals("status")) {
                String next = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                        .format(new Date(System.currentTimeMillis() + 86400000L));
                String xml = "<apiResponse success=\"true\"><data><analytics><id>" + request.segment(3)
                        + "</id><statId>1</statId><isAlive>true</isAlive><nextStatusCheckingDate>" + next
                        + "</nextStatusCheckingDate><code>200</code><label>OK</label></analytics></data></apiResponse>";
                return new Response(200, "text/xml", xml.getBytes(StandardCharsets.UTF_8));
            }
            if (what.equals("event") && request.segment(6).equals("create")
                    || what.equals("user") && request.segment(6).equals("update")) {
                Map<String, Object> event = new LinkedHashMap<>(request.query);
                event.put("appId", request.segment(3));
                event.put(what.equals("event") ? "event" : "user", request.segment(5));
                data.analyticsEvents.add(event);
                return new Response(200, "text/plain", "OK".getBytes(StandardCharsets.UTF_8));
            }
        }
        if (request.segment(0).equals("ga") && (rest.equals("collect") || rest.equals("batch"))) {
            if (!request.query.isEmpty()) {
                data.gaHits.add(new LinkedHashMap<>(request.query));
            }
            for (String hit : request.rawBody.split("\n")) {
                Map<String, String> params = new LinkedHashMap<>();
                for (String pair : hit.trim().split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                    }
                }
                if (!params.isEmpty()) {
                    data.gaHits.add(params);
                }
            }
            return new Response(200, "image/gif", new byte[0]);
        }
        if (request.segment(0).equals("insider")) {
            return Response.json("START".equals(request.headers.getFirst("X-Request-Type"))
                    ? Json.obj("inapps", inApps()) : Json.obj("success", true));
        }
        return Response.error(404, "no such endpoint: " + request.path);
    }

    /** The in-app campaigns as the SDK's InAppManager reads them: a centred text in-app each. */
    private List<Object> inApps() {
        List<Object> list = new ArrayList<>();
        int id = 7000;
        for (Map.Entry<String, String[]> campaign : data.inApps.entrySet()) {
            list.add(Json.obj("trigger", campaign.getKey(), "inapp_id", ++id, "variant_id", 1, "priority", 1,
                    "show_type", "custom", "content", Json.obj("layoutStyle", 0, "type", 1, "inappType", 0,
                            "headerText", campaign.getValue()[0], "headerColor", "#FFFFFF", "headerSize", 6,
                            "headerWeight", 1, "bodyText", campaign.getValue()[1], "bodyColor", "#FFFFFF",
                            "bodySize", 4, "bodyWeight", 0, "backgroundColor", "#2E5E8C", "borderRadius", 2,
                            "overlayColor", "#000000", "closeSize", 6, "closeColor", "#FFFFFF")));
        }
        return list;
    }
}
