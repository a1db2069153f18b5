package melnevex.server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import melnevex.server.DataSet.Item;
import melnevex.server.DataSet.Session;
import melnevex.server.StubServer.Request;
import melnevex.server.StubServer.Response;

/**
 * stubs/server: the audiobook services of the app's server replacement, from the data set's
 * audiobooks (an audiobook's code is its numeric audio id, as the app reads it). The audio user service:
 * a library audiobook's chapters, file list, revision and chapter files (for its owner, or anyone
 * for a free one; a Range request gets the rest of the file), and the user's audio wishlist. The
 * audio catalog service: an audiobook's detail and share info, and the audio widgets (the widget
 * host's getwidget.aspx?appid=PATH answers the same): "category" lists one widget per category
 * with its audiobooks, a category's name lists its audiobooks, any other widget all audiobooks,
 * paged by start and length. The paysbuy payment service prices audiobooks by product id (an
 * audiobook's code). An audiobook's share info and purchase options (audio/{id}/share,
 * audio/{id}/purchaseOptions) answer by its id or its code.
 */
class AudioService {

    private static final Pattern LIBRARY = Pattern.compile("user/(\\d+)/library/(\\d+)/(chapters|download|revision)$");
    /** The app's own audio paths on the user service: the signed-in user's audiobook, as in the library. */
    static final Pattern APP_AUDIO = Pattern.compile("^/userapi_service/app/[^/]+/audio/(\\d+)/(chapters|download)(?:/mp4)?$");
    private static final Pattern WISHLIST = Pattern.compile("user/(\\d+)/wishlist(?:/(add|delete|status)/(\\d+))?$");

    private final DataSet data;

    AudioService(DataSet data) {
        this.data = data;
    }

    Response handle(String service, Request request) throws Exception {
        String path = request.rest();
        if (service.equals("getwidget.aspx")) {
            // the widget's paging follows its id ("appid=audio?start=48&length=48", which the
            // client's query parsing sends as "appid=audio?start&48&length=48")
            String appid = request.query.get("appid");
            int mark = appid == null ? -1 : appid.indexOf('?');
            if (mark >= 0) {
                Matcher start = Pattern.compile("start=?(\\d*)").matcher(appid.substring(mark + 1));
                String value = start.find() ? start.group(1) : "";
                for (String key : request.query.keySet()) {
                    value = value.isEmpty() && key.matches("\\d+") && request.query.get(key).isEmpty() ? key : value;
                }
                if (!value.isEmpty()) {
                    request.query.put("start", value);
                }
                appid = appid.substring(0, mark);
            }
            return widget(request, appid);
        }
        if (service.equals("payment_paysbuy_service") && path.equals("api/audio/GetAudioPrice")) {
            List<Object> prices = new ArrayList<>();
            for (Object code : (List<?>) request.body.getOrDefault("ProductIds", new ArrayList<>())) {
                Item item = data.items.get(String.valueOf(code));
                if (item != null && item.type == DataSet.AUDIO) {
                    prices.add(Json.obj("productCode", item.code, "currencyCode", "THB", "price", item.price,
                            "priceText", String.format(java.util.Locale.ROOT, "%.2f THB", item.price), "purchaseCode", "paysbuy-" + item.code));
                }
            }
            return Response.json(Json.data(Json.obj("items", prices)));
        }
        Matcher m = Pattern.compile("audio/(?:share/)?(\\d+)(/share|/purchaseOptions)?$").matcher(path);
        boolean isAudio = m.find();
        if (service.equals("audiocatalog_service") || (isAudio && "/share".equals(m.group(2)))) {
            if (isAudio) {
                Item item = audio(m.group(1));
                if (item == null) {
                    return Response.error(404, "no such audiobook: " + m.group(1));
                }
                if (path.endsWith("/purchaseOptions")) {
                    return Response.json(Json.data(new CatalogService(data).purchaseOptions(request, item)));
                }
                return path.contains("share") ? Response.json(Json.data(share(item, request))) : Response.json(Json.data(detail(item, request)));
            }
            if (path.contains("widget/")) {
                return widget(request, path);
            }
            return Response.error(404, "no such endpoint: " + request.path);
        }
        if (path.startsWith("file/")) {
            Item item = audio(request.segment(2));
            int no;
            try {
                no = Integer.parseInt(request.segment(3).replace(".mp3", ""));
            } catch (NumberFormatException e) {
                no = 0;
            }
            if (item == null || no < 1 || no > data.audioChapters.get(item.code).size()) {
                return Response.error(404, "no such file: " + request.path);
            }
            byte[] bytes = chapterBytes(item, no);
            // a download resumes with "Range: bytes=N-": the rest from N, 416 past the end
            int from = request.range == null ? 0 : Integer.parseInt(request.range.replaceAll("\\D*(\\d+)-.*", "$1"));
            if (from >= bytes.length && from > 0) {
                return Response.error(416, "range not satisfiable: " + request.range);
            }
            return new Response(from > 0 ? 206 : 200, "audio/mpeg", java.util.Arrays.copyOfRange(bytes, from, bytes.length));
        }
        Matcher app = APP_AUDIO.matcher(request.path);
        if (app.find()) {
            Session session = data.sessionOf(request.token());
            return session == null ? Response.error(401, "no session for the access token")
                    : library(session, app.group(1), app.group(2), request);
        }
        Matcher library = LIBRARY.matcher(path);
        Matcher wishlist = WISHLIST.matcher(path);
        boolean isLibrary = library.find();
        if (!isLibrary && !wishlist.find()) {
            return Response.error(404, "no such endpoint: " + request.path);
        }
        int userId = Integer.parseInt((isLibrary ? library : wishlist).group(1));
        // the detail's wish-state lookup sends the user's key where the token goes
        Session session = data.sessionOf(request.token()) != null ? data.sessionOf(request.token()) : data.sessionOfUserKey(request.token());
        if (session == null || session.user.id != userId) {
            return Response.error(401, "the access token does not belong to user " + userId);
        }
        if (isLibrary) {
            return library(session, library.group(2), library.group(3), request);
        }
        String action = wishlist.group(2);
        Item item = action == null ? null : audio(wishlist.group(3));
        if (action != null && item == null) {
            return Response.error(404, "no such audiobook: " + wishlist.group(3));
        }
        if ("add".equals(action)) {
            session.user.wishlist.add(item.code);
        } else if ("delete".equals(action)) {
            session.user.wishlist.remove(item.code);
        }
        if (action != null) {
            return Response.json(Json.data(Json.obj("value", session.user.wishlist.contains(item.code), "isSuccess", true)));
        }
        List<Object> widgets = new ArrayList<>();
        for (Item audio : data.itemsOfType(DataSet.AUDIO)) {
            if (session.user.wishlist.contains(audio.code)) {
                widgets.add(audioWidget(audio, request));
            }
        }
        return Response.json(Json.data(Json.obj("title", "Wishlist", "total", widgets.size(), "widgets", widgets)));
    }

    /** A library audiobook's revision, chapters or file list, for its owner (anyone for a free one). */
    private Response library(Session session, String id, String what, Request request) throws Exception {
        Item item = audio(id);
        int userId = session.user.id;
        if (item == null || !(item.price == 0 || session.user.library.contains(item.code) || data.isPaid(userId, item.code))) {
            return Response.error(403, "audiobook " + id + " is not in the library of user " + userId);
        }
        List<String> titles = data.audioChapters.get(item.code);
        int revision = data.audioRevisions.get(item.code);
        List<Object> list = new ArrayList<>();
        switch (what) {
            case "revision":
                return Response.json(Json.data(Json.obj("count", revision)));
            case "chapters":
                for (int i = 0; i < titles.size(); i++) {
                    list.add(Json.obj("no", i + 1, "title", titles.get(i), "duration", 60 * (i + 1),
                            "fileSize", chapterBytes(item, i + 1).length));
                }
                break;
            default:
                for (int i = 0; i < titles.size(); i++) {
                    list.add(Json.obj("fileUrl", request.root() + "auuserapi_service/file/" + audioId(item) + "/" + (i + 1) + ".mp3",
                            "k1", chapterKey(item, i + 1), "no", i + 1, "contentRevision", revision));
                }
        }
        return Response.json(Json.data(Json.obj("items", list)));
    }

    /** An audio widget: the categories, one category's audiobooks, or all audiobooks; paged. */
    Response widget(Request request, String path) throws Exception {
        String id = path == null ? "" : path.replaceAll("\\?.*", "").replaceAll(".*widget/", "");
        List<Object> widgets = new ArrayList<>();
        String title;
        if (id.equals("category")) {
            title = "Categories";
            Set<String> categories = new LinkedHashSet<>();
            for (Item audio : data.itemsOfType(DataSet.AUDIO)) {
                categories.add(audio.category);
            }
            for (String category : categories) {
                List<Object> audiobooks = new ArrayList<>();
                for (Item audio : data.itemsOfType(DataSet.AUDIO)) {
                    if (audio.category.equals(category)) {
                        audiobooks.add(audioWidget(audio, request));
                    }
                }
                widgets.add(Json.obj("title", category, "name", category, "linkUrl", "app/melnevex/widget/category/" + category,
                        "imageUrl", request.root() + "images/" + category.replace(' ', '_') + ".png", "type", 1,
                        "widgetsIncluded", true, "widgets", audiobooks));
            }
        } else {
            String category = id.startsWith("category/") ? id.substring(9) : null;
            title = category != null ? category : "Audiobooks";
            for (Item audio : data.itemsOfType(DataSet.AUDIO)) {
                if (category == null || audio.category.equalsIgnoreCase(category)) {
                    widgets.add(audioWidget(audio, request));
                }
            }
        }
        int total = widgets.size();
        int start = Math.min(Math.max(request.intParam("start", 0), 0), total);
        int length = request.intParam("length", total);
        List<Object> page = new ArrayList<>(widgets.subList(start, Math.min(total, start + Math.max(length, 0))));
        return Response.json(Json.data(Json.obj("title", title, "name", title, "linkUrl", "app/melnevex/widget/" + id,
                "total", total, "widgetsIncluded", true, "widgets", page)));
    }

    private Map<String, Object> audioWidget(Item audio, Request request) {
        return Json.obj("id", audioId(audio), "name", audio.title, "title", audio.title, "authorName", audio.author,
                "publisher", audio.publisher, "category", audio.category, "currency", "THB", "price", (int) audio.price,
                "isFree", audio.price == 0, "paysBuyProductId", audio.code, "coverUrl", request.root() + "images/" + audio.code + ".png",
                "imageUrl", request.root() + "images/" + audio.code + ".png", "linkUrl", "audio/" + audioId(audio),
                "samepleFileUrl", request.root() + "auuserapi_service/file/" + audioId(audio) + "/1.mp3",
                "description", audio.title + " by " + audio.author, "type", 4);
    }

    private Map<String, Object> detail(Item audio, Request request) {
        return Json.obj("audioId", audioId(audio), "title", audio.title, "author", audio.author, "narrator", audio.author,
                "publisher", audio.publisher, "category", audio.category, "currency", "THB", "price", audio.price,
                "isFree", audio.price == 0, "rating", audio.rating, "chapter", data.audioChapters.get(audio.code).size(),
                "coverUrl", request.root() + "images/" + audio.code + ".png",
                "sampleFileUrl", request.root() + "auuserapi_service/file/" + audioId(audio) + "/1.mp3",
                "description", audio.title + " by " + audio.author);
    }

    private Map<String, Object> share(Item audio, Request request) {
        return Json.obj("title", audio.title, "description", audio.title + " by " + audio.author,
                "linkUrl", "melnevex://au/" + audioId(audio), "imageUrl", request.root() + "images/" + audio.code + ".png");
    }

    private Item audio(String id) {
        Item item = data.items.get(id);
        return item != null && item.type == DataSet.AUDIO ? item : null;
    }

    private static int audioId(Item audio) {
        return Integer.parseInt(audio.code);
    }

    /** The key of one chapter file as the file list gives it ("k1"): a digest of its book and number. */
    static String chapterKey(Item audio, int no) throws Exception {
        byte[] digest = java.security.MessageDigest.getInstance("SHA-256").digest((audio.code + "/" + no).getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            sb.append(String.format("%02x", digest[i]));
        }
        return sb.toString();
    }

    /** The bytes of one chapter file: its title repeated to a size that grows with its number. */
    static byte[] chapterBytes(Item audio, int no) {
        byte[] unit = (audio.code + " chapter " + no + "\n").getBytes(StandardCharsets.UTF_8);
        byte[] bytes = new byte[4096 * no];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = unit[i % unit.length];
        }
        return bytes;
    }
}
