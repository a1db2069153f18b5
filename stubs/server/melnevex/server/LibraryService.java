package melnevex.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import melnevex.server.DataSet.Item;
import melnevex.server.DataSet.User;
import melnevex.server.StubServer.Request;
import melnevex.server.StubServer.Response;

/**
 * stubs/server: the user library of the signed-in user (userlibrary service): its shelf lists
 * (library/all, book, magazine, whose items taken off the shelf come flagged isRemove, which the
 * app keeps to restore; remove for those items alone; courses on all), its
 * courses (SkillLaneService), the shelf changes
 * the app syncs back (sync/library, initsync), and the buffet shelf of a member (library).
 */
class LibraryService {

    private final DataSet data;

    LibraryService(DataSet data) {
        this.data = data;
    }

    /** The answer for a library path of the user (the path after user/{id}/), or null. */
    Response handle(User user, String action, Request request) throws Exception {
        if (action.matches("app/[^/]+/library/(all|book|magazine|remove)")) {
            String kind = action.substring(action.lastIndexOf('/') + 1);
            List<Object> items = new ArrayList<>();
            for (String code : new ArrayList<>(user.library)) {
                Item item = data.items.get(code);
                boolean removed = user.removed.contains(code);
                if (data.courses.containsKey(code) && kind.equals(removed ? "remove" : "all")) {
                    items.add(SkillLaneService.libraryItem(request, action.split("/")[1], data.courses.get(code), removed));
                }
                if (item == null || (kind.equals("remove") && !removed)
                        || (kind.equals("book") && item.type != DataSet.BOOK)
                        || (kind.equals("magazine") && item.type != DataSet.MAGAZINE)) {
                    continue;
                }
                items.add(libraryItem(request, item, removed));
            }
            return Response.json(Json.data(Json.obj("items", items, "lastestSyncLibrary", java.time.Instant.now().toString())));
        }
        Response course = new SkillLaneService(data).owned(user, action, request);
        if (course != null) {
            return course;
        }
        if (action.equals("library")) {
            // the buffet shelf (userapi user/{id}/library?orderBy={content type}, 0 = magazines):
            // a corporate member reads every magazine
            List<Object> items = new ArrayList<>();
            boolean magazines = !user.company.isEmpty() && request.intParam("orderBy", 0) == 0;
            for (Item item : magazines ? data.itemsOfType(DataSet.MAGAZINE) : new ArrayList<Item>()) {
                items.add(Json.obj("code", item.code, "title", item.title, "smallTitle", item.title, "kind", 0,
                        "magazineCode", item.code, "magazineName", item.title, "permissionLevel", 1,
                        "coverImageUrl", request.root() + "images/" + item.code + ".png", "author", item.author,
                        "isMatureContent", false, "isRtl", false, "issueDate", "2024-01-01T00:00:00Z",
                        "addedDate", "2024-01-01T00:00:00Z", "contentFormats", Json.obj("supportsPdf", true)));
            }
            return Response.json(Json.data(Json.obj("items", items)));
        }
        if (action.equals("sync/library") || action.equals("initsync")) {
            // sync/library sends Items {key, isRemove}; initsync sends RemovedItems {BookCode}
            boolean init = action.equals("initsync");
            Object list = request.body.get(init ? "RemovedItems" : "Items");
            int changed = 0;
            if (list instanceof List) {
                for (Object entry : (List<?>) list) {
                    Map<?, ?> change = (Map<?, ?>) entry;
                    String code = String.valueOf(change.get(init ? "BookCode" : "key"));
                    if (!user.library.contains(code)) {
                        continue;
                    }
                    if (init || Boolean.TRUE.equals(change.get("isRemove"))) {
                        user.removed.add(code);
                    } else {
                        user.removed.remove(code);
                    }
                    changed++;
                }
            }
            return Response.json(Json.data(Json.obj("value", changed > 0)));
        }
        return null;
    }

    static Map<String, Object> libraryItem(Request request, Item item, boolean removed) {
        String kind = item.type == DataSet.AUDIO ? "Audio" : item.type == DataSet.MAGAZINE ? "Magazine"
                : item.type == DataSet.DISNEY ? "Disney" : "Book";
        String cover = request.root() + "images/" + item.code + ".png";
        return Json.obj("id", item.type == DataSet.AUDIO ? Integer.parseInt(item.code) : Math.abs(item.code.hashCode()), "code", item.code, "headCode", item.code,
                "name", item.title, "displayName", item.title, "author", item.author, "coverUrl", cover,
                "itemType", kind, "isRemove", removed, "expired", false, "contentRevision", 1,
                "defaultFormat", item.type == DataSet.BOOK || item.type == DataSet.DISNEY ? "Epub" : "Pdf",
                "contentFormats", Json.obj("supportsPdf", item.type == DataSet.MAGAZINE, "supportsEpub", item.type == DataSet.BOOK || item.type == DataSet.DISNEY,
                        "supportsIxvavel", false),
                "purchaseDate", "2024-01-01T00:00:00Z", "issueDate", "2024-01-01T00:00:00Z", "isMatureContent", false);
    }
}
