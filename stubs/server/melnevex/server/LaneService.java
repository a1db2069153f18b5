package melnevex.server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import melnevex.server.DataSet.Session;
import melnevex.server.DataSet.User;
import melnevex.server.StubServer.Request;
import melnevex.server.StubServer.Response;

/**
 * stubs/server: a plain stand-in of the lane reader's services (com.ixvavel.gapp, app.*): under
 * "lane_account_service" its account API (the "api_url" setting of app.ixvavel.api.ApiClient:
 * sign-in, a lane's permission, the user's collections and their lanes, the activity sync, code
 * redemption, device removal, extending and returning a borrowed lane), under
 * "lane_content_service" the lanes' files (index.json, the contents page archive.html, the section
 * pages, their images and styles).
 * A lane's permission is "purchased" when the lane is in the signed-in user's library; a lane's
 * redeem code puts it there.
 */
class LaneService {

    /**
     * One section of a lane: its page name, title and type ("public" or "private"); a photo section
     * has its picture (hero) and may have a narration or video (media).
     */
    public static class Section {
        public final String name;
        public final String title;
        public final String type;
        String hero;
        String media;

        Section(String name, String title, String type) {
            this.name = name;
            this.title = title;
            this.type = type;
        }
    }

    /** One lane: its index metadata, sections and the code that redeems it (none for a free lane). */
    public static class Lane {
        public final String isbn;
        public final String title;
        public final String subtitle;
        public final String description;
        public final String publisher;
        public final String code;
        public final List<Section> sections = new ArrayList<>();

        Lane(String isbn, String title, String subtitle, String description, String publisher, String code) {
            this.isbn = isbn;
            this.title = title;
            this.subtitle = subtitle;
            this.description = description;
            this.publisher = publisher;
            this.code = code;
        }

        Lane add(String name, String title, String type) {
            sections.add(new Section(name, title, type));
            return this;
        }

        Lane addPhoto(String name, String title, String hero, String media) {
            add(name, title, "public");
            sections.get(sections.size() - 1).hero = hero;
            sections.get(sections.size() - 1).media = media;
            return this;
        }

        Section section(String name) {
            for (Section s : sections) {
                if (s.name.equals(name)) {
                    return s;
                }
            }
            return null;
        }
    }

    static Map<String, Lane> sampleLanes() {
        Map<String, Lane> lanes = new LinkedHashMap<>();
        lanes.put("L100", new Lane("L100", "Morning Lane", "Three short reads", "Short reads for the way to work.", "Lumen Daily", null)
                .add("a1.html", "Rain over the river", "public")
                .add("a2.html", "The night market", "public")
                .add("a3.html", "A walk in the hills", "public"));
        lanes.put("L200", new Lane("L200", "Weekend Lane", "One free, one for members", "Two long reads for a slow weekend.", "Lumen Daily", "WEEKEND200")
                .add("b1.html", "Slow breakfast", "public")
                .add("b2.html", "The long road north", "private"));
        lanes.put("L300", new Lane("L300", "Picture Lane", "A clip and a narration", "A harbour and a market, seen and heard.", "Lumen Daily", null)
                .addPhoto("p1", "Harbour at dawn", "Images/p1.png", "Video/harbour.mp4")
                .addPhoto("p2", "Voices of the market", "Images/p2.png", "Audio/market.mp3"));
        return lanes;
    }

    private final DataSet data;

    LaneService(DataSet data) {
        this.data = data;
    }

    Response handle(String service, Request request) throws Exception {
        return service.equals("lane_content_service") ? content(request) : account(request);
    }

    private Response account(Request request) throws Exception {
        String path = request.rest();
        String[] parts = path.split("/");
        if (path.equals("auth/login") && request.method.equals("POST")) {
            User user = data.findUser(String.valueOf(request.param("username")));
            if (user == null || !user.password.equals(request.param("password"))) {
                return Response.error(401, "wrong user name or password");
            }
            Session session = data.openSession(user);
            return Response.json(Json.obj("user_id", String.valueOf(user.id), "access_token", session.accessToken,
                    "refresh_token", session.refreshToken, "display_name", user.displayName, "expires_in", 3600));
        }
        Session session = data.sessionOf(bearer(request));
        if (parts.length == 3 && parts[0].equals("lanes") && parts[2].equals("permission")) {
            Lane lane = data.lanes.get(parts[1]);
            if (lane == null) {
                return Response.error(404, "no such lane");
            }
            boolean owned = session != null && session.user.library.contains(lane.isbn);
            return Response.json(Json.obj("permission", owned ? "purchased" : ""));
        }
        if (parts[0].equals("codes")) {
            String code = path.equals("codes/activate") ? request.param("code") : parts.length == 2 ? parts[1] : null;
            Lane lane = null;
            for (Lane l : data.lanes.values()) {
                if (l.code != null && l.code.equals(code)) {
                    lane = l;
                }
            }
            if (!path.equals("codes/activate")) {
                return lane == null ? Response.error(404, "no such code")
                        : Response.json(Json.obj("title", lane.title, "url", laneUrl(request, lane)));
            }
            if (session == null) {
                return Response.error(401, "not signed in");
            }
            if (lane == null) {
                return Response.error(405, "invalid code");
            }
            if (!session.user.library.add(lane.isbn)) {
                return Response.error(406, "code already used");
            }
            return Response.json(Json.obj("title", lane.title, "url", laneUrl(request, lane)));
        }
        if (session == null) {
            return Response.error(401, "not signed in");
        }
        List<String> collections = data.laneCollections.computeIfAbsent(session.user.id, k -> new ArrayList<>());
        if (path.equals("collections")) {
            if (request.method.equals("POST")) {
                collections.add(String.valueOf(request.param("name")));
                return Response.json(Json.obj("id", collections.size(), "name", request.param("name")));
            }
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < collections.size(); i++) {
                list.add(Json.obj("id", i + 1, "name", collections.get(i)));
            }
            return Response.json(list);
        }
        if (parts.length == 3 && parts[0].equals("collections") && parts[2].equals("items")) {
            int id = Integer.parseInt(parts[1]);
            if (id < 1 || id > collections.size()) {
                return Response.error(404, "no such collection");
            }
            // every collection holds the data set's lanes
            List<Object> list = new ArrayList<>();
            for (Lane lane : data.lanes.values()) {
                list.add(Json.obj("isbn", lane.isbn, "url", laneUrl(request, lane), "title", lane.title,
                        "subtitle", lane.subtitle, "publisher", lane.publisher));
            }
            return Response.json(list);
        }
        if (path.equals("activities") && request.method.equals("POST")) {
            return Response.json(Json.obj("synced", StubServer.JSON.readTree(String.valueOf(request.param("actions"))).size()));
        }
        if (parts.length == 2 && parts[0].equals("devices") && request.method.equals("DELETE")) {
            return Response.json(Json.obj("removed", parts[1]));
        }
        if (parts.length == 4 && parts[0].equals("borrow") && parts[1].equals("item") && request.method.equals("POST")) {
            // a lane the user holds: extending keeps it, returning takes it out of the library
            Lane lane = data.lanes.get(parts[2]);
            if (lane == null || !session.user.library.contains(lane.isbn)) {
                return Response.error(404, "no such borrowed item: " + parts[2]);
            }
            if (parts[3].equals("return")) {
                session.user.library.remove(lane.isbn);
            } else if (!parts[3].equals("extend")) {
                return Response.error(404, "no such endpoint: " + request.path);
            }
            return Response.json(Json.obj("data", Json.obj("code", 200, "message", lane.isbn + " " + parts[3] + "ed")));
        }
        return Response.error(404, "no such endpoint: " + request.path);
    }

    private Response content(Request request) throws Exception {
        Lane lane = data.lanes.get(request.segment(1));
        String file = request.segments.length > 2 ? request.rest().substring(request.segment(1).length() + 1) : "";
        if (lane == null) {
            return Response.error(404, "no such lane");
        }
        if (file.equals("index.json")) {
            List<Object> sections = new ArrayList<>();
            for (Section s : lane.sections) {
                sections.add(s.hero == null ? Json.obj("type", s.type, "name", s.name, "title", s.title, "layout", "article")
                        : Json.obj("type", s.type, "name", s.name, "title", s.title, "layout", "photo-motion",
                        "hero", s.hero, "media", s.media));
            }
            return Response.json(Json.obj("meta", Json.obj("isbn", lane.isbn, "title", lane.title, "subtitle", lane.subtitle,
                    "description", lane.description, "publisher", lane.publisher, "cover", "Images/cover.png"), "sections", sections));
        }
        if (file.equals("archive.html")) {
            // the lane's contents page: its sections, with the stylesheet the pages share
            StringBuilder links = new StringBuilder();
            for (Section s : lane.sections) {
                links.append("<li><a href=\"").append(s.name).append("\">").append(s.title).append("</a></li>");
            }
            return text("text/html", "<html><head><link rel=\"stylesheet\" href=\"Styles/lane.css\"/></head><body><h1>"
                    + lane.title + "</h1><p>" + lane.description + "</p><ul>" + links + "</ul></body></html>");
        }
        if (file.startsWith("Images/")) {
            return Response.png(Images.cover(lane.isbn + file));
        }
        if (file.startsWith("Audio/") || file.startsWith("Video/")) {
            // a media file of the lane: its bytes, computed from its name
            return new Response(200, file.startsWith("Audio/") ? "audio/mpeg" : "video/mp4",
                    (lane.isbn + "/" + file).getBytes(StandardCharsets.UTF_8));
        }
        if (file.startsWith("Styles/")) {
            return text("text/css", "body { margin: 8px; }");
        }
        Section section = lane.section(file);
        if (section == null) {
            return Response.error(404, "no such file");
        }
        return text("text/html", "<html><head><link rel=\"stylesheet\" href=\"Styles/lane.css\"/></head><body>"
                + "<h1 id=\"1\">" + section.title + "</h1><p id=\"2\">" + lane.title + "</p></body></html>");
    }

    private static String bearer(Request request) {
        String auth = request.authorization;
        if (auth != null && auth.startsWith("Token token=")) {
            // the borrow requests' form: Token token="..."
            return auth.substring(12).replace("\"", "").trim();
        }
        return auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : null;
    }

    private static String laneUrl(Request request, Lane lane) {
        return request.root() + "lane_content_service/" + lane.isbn + "/";
    }

    private static Response text(String type, String body) {
        return new Response(200, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }
}
