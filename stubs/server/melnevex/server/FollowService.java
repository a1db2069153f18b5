package melnevex.server;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import melnevex.server.DataSet.Item;
import melnevex.server.StubServer.Request;
import melnevex.server.StubServer.Response;

/**
 * stubs/server: a user's follows on the store service. SubmitUserFollow{Author, Publisher,
 * BookCategory, MagazineCategory} and Unfollow{...} {code, displayOrder} add or drop one follow:
 * the code is the target's id, then what it is ("2.item_of_categories_fake.author.sub",
 * "1.item_of_categories_book", "2.Author"). The user keeps it as "ID.Author", "ID.Publisher",
 * "ID.BookCategory" or "ID.MagazineCategory"; GetUserFollowInfo {type: [1..4]} lists those of the
 * asked types. GetWidgetInfo "0.follow_book" (or _magazine) lists the follow page's sorts, and
 * "0.myfollow_book.SORT[.desc].SCOPE" (SCOPE all, category, author or publisher) the items of the
 * kind that the user's follows in that scope name, in that sort; GetSubWidgetInfo pages it.
 * Authors, publishers and each kind's categories are numbered as the details give them.
 */
class FollowService {

    private static final String[] KINDS = {"BookCategory", "MagazineCategory", "Author", "Publisher"};
    private static final String[] SORTS = {"Default", "Rank", "Date", "Price", "Title"};
    private static final Pattern LIST = Pattern.compile(
            "0\\.myfollow_(book|magazine)\\.(default|rank|date|price|title)(\\.desc)?\\.(all|category|author|publisher)");

    private final DataSet data;

    FollowService(DataSet data) {
        this.data = data;
    }

    static boolean handles(Request request) {
        String op = request.segment(request.segments.length - 1);
        String id = String.valueOf(request.param("id"));
        return op.startsWith("SubmitUserFollow") || op.startsWith("Unfollow") || op.equals("GetUserFollowInfo")
                || (op.matches("GetWidgetInfo|GetSubWidgetInfo") && id.matches("0\\.(my)?follow_.*"));
    }

    Response handle(Request request) throws Exception {
        DataSet.Session session = StoreService.session(data, request);
        if (session == null) {
            return Response.error(401, "not signed in");
        }
        DataSet.User user = session.user;
        String op = request.segment(request.segments.length - 1);
        if (op.equals("GetUserFollowInfo")) {
            List<Object> list = new ArrayList<>();
            Object types = request.body.get("type");
            synchronized (user.follows) {
                for (String code : user.follows) {
                    int type = kindOf(code) + 1;
                    if (types instanceof List && ((List<?>) types).contains(type)) {
                        int id = Integer.parseInt(code.substring(0, code.indexOf('.')));
                        list.add(Json.obj("Code", code, "Id", id, "Name", name(type - 1, id), "Type", type));
                    }
                }
            }
            return Response.json(Json.obj("GetUserFollowInfoResult", list));
        }
        if (op.equals("GetWidgetInfo") || op.equals("GetSubWidgetInfo")) {
            String id = request.param("id");
            List<Object> list = widgets(request, user, id);
            if (op.equals("GetSubWidgetInfo")) {
                int start = Math.max(0, request.intParam("start", 0));
                int end = Math.min(list.size(), start + Math.max(0, request.intParam("length", list.size())));
                return Response.json(Json.obj("GetSubWidgetInfoResult", start >= end ? Json.list() : new ArrayList<>(list.subList(start, end))));
            }
            return Response.json(Json.obj("GetWidgetInfoResult", Json.obj("Id", id, "Title", id, "PredefinedId", id,
                    "DefaultSort", "", "LinkUrl", "", "Subwidgets", list, "OptionalParams", Json.list())));
        }
        String code = String.valueOf(request.param("code"));
        int kind = kindOf(op + code);
        Integer id = code.matches("\\d+\\..*") ? Integer.valueOf(code.substring(0, code.indexOf('.'))) : null;
        if (kind < 0 || id == null || name(kind, id) == null) {
            return Response.error(404, "no such follow target: " + code);
        }
        boolean follow = op.startsWith("Submit");
        if (follow) {
            user.follows.add(id + "." + KINDS[kind]);
        } else {
            user.follows.remove(id + "." + KINDS[kind]);
        }
        return Response.json(Json.obj("d", Json.obj("ResultCode", 200, "Message", "", "IsFollow", follow, "AttachData", code)));
    }

    /** What a code (or action and code) follows, as an index of KINDS, or -1. */
    private static int kindOf(String text) {
        String lower = text.toLowerCase(java.util.Locale.ROOT);
        return lower.contains("publisher") ? 3 : lower.contains("author") ? 2 : lower.contains("magazine") ? 1
                : lower.contains("book") ? 0 : -1;
    }

    /** The name of a follow target (KINDS index and id), or null when there is none. */
    private String name(int kind, int id) {
        for (Item item : data.items.values()) {
            if (follows(item, kind, id)) {
                return kind == 2 ? item.author : kind == 3 ? item.publisher : item.category;
            }
        }
        return null;
    }

    private boolean follows(Item item, int kind, int id) {
        switch (kind) {
            case 0:
                return item.type == DataSet.BOOK && categoryId(data, DataSet.BOOK, item.category) == id;
            case 1:
                return item.type == DataSet.MAGAZINE && categoryId(data, DataSet.MAGAZINE, item.category) == id;
            case 2:
                return !item.author.isEmpty() && DetailService.authorId(data, item.author) == id;
            default:
                return publisherId(data, item.publisher) == id;
        }
    }

    /** The follow page's sorts, or the items the user's follows name. */
    private List<Object> widgets(Request request, DataSet.User user, String id) {
        List<Object> list = new ArrayList<>();
        Matcher m = LIST.matcher(id);
        if (!m.matches()) {
            String kind = id.endsWith("magazine") ? "magazine" : "book";
            for (String sort : SORTS) {
                String sortId = "0.myfollow_" + kind + "." + sort.toLowerCase(java.util.Locale.ROOT);
                list.add(Json.obj("Id", sortId, "Title", sort, "OrderWidget", list.size(), "PredefinedId", sortId,
                        "LinkUrl", "", "Subwidgets", Json.list(), "OptionalParams", Json.list()));
            }
            return list;
        }
        int type = m.group(1).equals("magazine") ? DataSet.MAGAZINE : DataSet.BOOK;
        String scope = m.group(4);
        List<Item> items = new ArrayList<>();
        for (Item item : data.itemsOfType(type)) {
            boolean followed = false;
            synchronized (user.follows) {
                for (String code : user.follows) {
                    int kind = kindOf(code);
                    boolean inScope = scope.equals("all") || (scope.equals("category") ? kind < 2 : scope.equals(KINDS[kind].toLowerCase(java.util.Locale.ROOT)));
                    followed |= inScope && follows(item, kind, Integer.parseInt(code.substring(0, code.indexOf('.'))));
                }
            }
            if (followed) {
                items.add(item);
            }
        }
        StoreListsService.sort(items, m.group(2), m.group(3) != null);
        for (Item item : items) {
            list.add(new StoreService(data).itemWidget(request, item, id, list.size()));
        }
        return list;
    }

    /** A publisher's id: its place among the data set's publishers, from 1. */
    static int publisherId(DataSet data, String publisher) {
        List<String> publishers = new ArrayList<>();
        for (Item item : data.items.values()) {
            if (!publishers.contains(item.publisher)) {
                publishers.add(item.publisher);
            }
        }
        return publishers.indexOf(publisher) + 1;
    }

    /** A category's id: its place among the categories of the type's items, from 1. */
    static int categoryId(DataSet data, int type, String category) {
        List<String> categories = new ArrayList<>();
        for (Item item : data.itemsOfType(type)) {
            if (!categories.contains(item.category)) {
                categories.add(item.category);
            }
        }
        return categories.indexOf(category) + 1;
    }
}
