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
 * stubs/server: the downloads of the content service (content_api_service) of the app's server
 * replacement. For an item the signed-in user owns (or a free one, or any with a plan, or a magazine
 * the user borrows with free reading time left): a book's file
 * (.../user/{id}/issue/{code}/file?type=), a magazine's download data (.../download?type=: the
 * URL of its plist and its page list), its pages (.../pages?start=&count=) and its widget files
 * (.../files?names=); the files themselves are served under files/{code}/{name}, made by ItemFiles.
 * A book's or magazine's sample (.../issue/{code}/sample/pages and /files) is anyone's.
 */
class ContentService {

    static final Pattern PATH = Pattern.compile("^/content_api_service/(?:app/[^/]+/user/(\\d+)/issue/([^/]+)/(file|download|pages|files)|files/([^/]+)/([^/]+)"
            + "|app/[^/]+/issue/([^/]+)/sample/(pages|files))$");

    private final DataSet data;

    ContentService(DataSet data) {
        this.data = data;
    }

    Response handle(Request request) throws Exception {
        Matcher m = PATH.matcher(request.path);
        m.find();
        if (m.group(4) != null) {
            Item item = data.items.get(m.group(4));
            byte[] file = item == null ? null : ItemFiles.file(item, m.group(5));
            return file == null ? Response.error(404, "no such file: " + request.path)
                    : new Response(200, "application/octet-stream", file);
        }
        if (m.group(6) != null) {
            return sample(request, m.group(6), m.group(7).equals("pages"));
        }
        Session session = data.sessionOf(request.token());
        if (session == null || session.user.id != Integer.parseInt(m.group(1))) {
            return Response.error(401, "the access token does not belong to user " + m.group(1));
        }
        String code = m.group(2);
        Item item = data.items.get(code);
        if (item == null) {
            return Response.error(404, "no such item: " + code);
        }
        boolean owned = session.user.library.contains(code) || data.isPaid(session.user.id, code);
        // a plan (a package, a corporate membership) reads every item at level 1, the level the
        // items' free-reading entries give; a member borrows a magazine (a freemium issue) while
        // the day's free reading time lasts
        boolean planned = AccountService.planLevel(session.user) >= 1;
        boolean borrowed = item.type == DataSet.MAGAZINE && AccountService.freemiumSecondsLeft(data, session.user.id) > 0;
        if (item.price > 0 && !owned && !planned && !borrowed) {
            return Response.error(403, "the item is not in the user's library");
        }
        String files = request.root() + "content_api_service/files/" + code + "/";
        switch (m.group(3)) {
            case "file":
                if (item.type == DataSet.MAGAZINE || item.type == DataSet.AUDIO) {
                    return Response.error(404, "the item has no book file: " + code);
                }
                return Response.json(Json.data(Json.obj("fileUrl", files + ItemFiles.BOOK_FILE, "mimeType", "application/zip",
                        "maxItems", ItemFiles.file(item, ItemFiles.BOOK_FILE).length, "pp", "", "ps", "")));
            case "download": {
                List<Object> pages = new ArrayList<>();
                List<String> names = ItemFiles.pageNames(item);
                for (int i = 0; i < names.size(); i++) {
                    pages.add(Json.obj("presentationPageIndex", i, "sourcePageIndex", i, "pageName", names.get(i)));
                }
                if (pages.isEmpty()) {
                    return Response.error(404, "the item has no pages: " + code);
                }
                return Response.json(Json.data(Json.obj("metadataUrl", files + ItemFiles.PLIST_FILE, "pages", pages,
                        "bookmarkAccess", Json.obj("isGranted", true))));
            }
            case "pages": {
                // start=0&count=0 asks for the first page alone, else pages start.. up to count of them
                int total = ItemFiles.pageNames(item).size();
                int start = Math.max(0, request.intParam("start", 0));
                int end = Math.min(total, start + Math.max(1, request.intParam("count", 1)));
                List<Object> items = new ArrayList<>();
                for (int i = start; i < end; i++) {
                    items.add(Json.obj("contentId", String.valueOf(i), "contentUrl", files + ItemFiles.pageFile(i)));
                }
                return Response.json(Json.data(Json.obj("items", items)));
            }
            default: {
                List<Object> items = new ArrayList<>();
                for (String name : request.param("names") == null ? new String[0] : request.param("names").split(",")) {
                    if (ItemFiles.file(item, name) != null) {
                        items.add(Json.obj("contentId", name, "contentUrl", files + name));
                    }
                }
                return Response.json(Json.data(Json.obj("items", items)));
            }
        }
    }

    /**
     * An item's sample, free to anyone (.../issue/{code}/sample/pages: its plist's URL and its
     * page list; .../sample/files: the page's file): the first page of a book or magazine.
     */
    private Response sample(Request request, String code, boolean pages) throws Exception {
        Item item = data.items.get(code);
        if (item == null || ItemFiles.file(item, ItemFiles.SAMPLE_PLIST) == null) {
            return Response.error(404, "no sample of: " + code);
        }
        String files = request.root() + "content_api_service/files/" + code + "/";
        if (pages) {
            return Response.json(Json.data(Json.obj("metadataUrl", files + ItemFiles.SAMPLE_PLIST, "viewerConfig", Json.obj("isRtl", false),
                    "pages", Json.list(Json.obj("presentationPageIndex", 0, "sourcePageIndex", 0, "pageName", "cover")))));
        }
        return Response.json(Json.data(Json.obj("items", Json.list(Json.obj("contentId", "0", "contentUrl", files + ItemFiles.pageFile(0))))));
    }
}
