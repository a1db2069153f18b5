package melnevex.server;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import melnevex.server.DataSet.Session;
import melnevex.server.StubServer.Request;
import melnevex.server.StubServer.Response;

/**
 * stubs/server: the report-a-problem service (report_problem_service). A signed-in user asks an
 * upload target per picture (support/app/{app}/user/{id}/report/image/uploadTarget), posts the
 * picture's bytes there and registers the target (support/app/{app}/image/submit {url}); the
 * report itself (support/app/{app}/report) is kept in DataSet's reports and answered with a
 * ticket number and a message for the user.
 */
class ReportService {

    private static final Pattern TARGET = Pattern.compile("support/app/[^/]+/user/(\\d+)/report/image/uploadTarget");

    private final DataSet data;

    ReportService(DataSet data) {
        this.data = data;
    }

    Response handle(Request request) throws Exception {
        String rest = request.rest();
        Matcher target = TARGET.matcher(rest);
        if (target.matches()) {
            Session session = data.sessionOf(request.token());
            if (session == null || session.user.id != Integer.parseInt(target.group(1))) {
                return Response.error(401, "the access token does not belong to user " + target.group(1));
            }
            String key = "report-" + session.user.id + "-" + data.blobs.size();
            return Response.json(Json.data(Json.obj("value", request.root() + request.segment(0) + "/support/upload/" + key + "?sig=" + key.hashCode())));
        }
        if (rest.startsWith("support/upload/") && request.method.equals("POST")) {
            data.blobs.put(request.segment(request.segments.length - 1), request.rawBytes);
            return Response.json(Json.data(Json.obj("isSuccess", true)));
        }
        if (rest.matches("support/app/[^/]+/image/submit")) {
            String url = String.valueOf(request.param("url")).split("\\?")[0];
            boolean stored = data.blobs.containsKey(url.substring(url.lastIndexOf('/') + 1));
            return Response.json(Json.data(Json.obj("isSuccess", stored)));
        }
        if (rest.matches("support/app/[^/]+/report") && request.method.equals("POST")) {
            String email = request.param("contactEmail");
            String body = request.param("body");
            if (email == null || !email.contains("@") || body == null || body.trim().isEmpty()) {
                return Response.json(Json.data(Json.obj("isSuccess", false, "message", "An e-mail address and a message are needed.")));
            }
            Map<String, Object> report = request.body;
            synchronized (data.reports) {
                data.reports.add(report);
                int ticket = data.reports.size();
                return Response.json(Json.data(Json.obj("isSuccess", true, "message", "ticket " + ticket,
                        "userMessage", "<p>Your report #" + ticket + " was received; we reply to " + email + ".</p>")));
            }
        }
        return Response.error(404, "no such report endpoint: " + request.path);
    }
}
