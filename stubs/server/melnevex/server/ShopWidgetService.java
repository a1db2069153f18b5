package melnevex.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import melnevex.server.DataSet.Item;
import melnevex.server.StubServer.Request;
import melnevex.server.StubServer.Response;

/**
 * stubs/server: the shop's (shopv4) category and course widgets under app/{app}/widgets/{kind}/
 * (kind: books, magazines, newspapers, novel, disney, audio, skilllane): "newcategories" lists the
 * kind's categories, "newpublisher" one entry whose link ("publishers") lists its publishers; a
 * category or publisher link gives its sort menu (one default sort), whose link lists the items;
 * for courses, "topchart" and "newarrival" give the chart menus (all, then paid and free) and
 * "highlight" the featured row; the audio "feature" (or "free") page is the audio widget of
 * categories (AudioService). Items are the data set's items of the kind, or its courses.
 */
class ShopWidgetService {

    private static final Pattern PATH = Pattern.compile(
            "app/[^/]+/widgets/(books|magazines|newspapers|novel|disney|audio|skilllane)/(newcategories|newpublisher|publishers|category|publisher|topchart|newarrival|highlight|feature|free)(/.*)?");

    /** An item of a kind: a data set item or a course. */
    private static final class Entry {
        final String code, title, subtitle, category, publisher;
        final double price, rating;

        Entry(String code, String title, String subtitle, String category, String publisher, double price, double rating) {
            this.code = code;
            this.title = title;
            this.subtitle = subtitle;
            this.category = category;
            this.publisher = publisher;
            this.price = price;
            this.rating = rating;
        }
    }

    private final DataSet data;

    ShopWidgetService(DataSet data) {
        this.data = data;
    }

    /** Whether a shopv4 request is one of these (CatalogService draws the book, magazine and audio charts). */
    static boolean handles(Request request) {
        Matcher m = PATH.matcher(request.rest());
        return m.matches() && !(m.group(2).matches("topchart|newarrival") && m.group(1).matches("books|magazines|audio"));
    }

    Response handle(Request request) throws Exception {
        Matcher m = PATH.matcher(request.rest());
        m.matches();
        String kind = m.group(1);
        String op = m.group(2);
        String[] rest = m.group(3) == null ? new String[0] : m.group(3).substring(1).split("/");
        String base = request.root() + "shopv4_service/" + request.rest().substring(0, request.rest().indexOf("/widgets/") + 9) + kind;
        if (op.equals("feature") || op.equals("free")) {
            return new AudioService(data).widget(request, "widget/category");
        }
        List<Entry> entries = entries(kind);
        if (op.equals("newcategories") || op.equals("publishers")) {
            boolean byPublisher = op.equals("publishers");
            List<Object> widgets = new ArrayList<>();
            List<String> names = names(entries, byPublisher);
            for (int i = 0; i < names.size(); i++) {
                widgets.add(Json.obj("title", names.get(i), "imageUrl", "", "iconImageUrl", "",
                        "linkUrl", base + (byPublisher ? "/publisher/" : "/category/") + (i + 1),
                        "widgetsIncluded", false, "widgets", Json.list()));
            }
            return Response.json(Json.data(Json.obj("widgets", widgets)));
        }
        if (op.equals("newpublisher")) {
            return Response.json(Json.data(Json.obj("widgets", Json.list(
                    Json.obj("title", "Publishers", "imageUrl", "", "linkUrl", base + "/publishers")))));
        }
        if (op.equals("category") || op.equals("publisher")) {
            List<String> names = names(entries, op.equals("publisher"));
            int index = rest.length == 0 ? -1 : Integer.parseInt(rest[0]) - 1;
            if (index < 0 || index >= names.size()) {
                return Response.error(404, "no such " + op + ": " + request.path);
            }
            String link = base + "/" + op + "/" + rest[0];
            if (rest.length == 1) {
                return Response.json(Json.data(Json.obj("items", Json.list(Json.obj("displayName", "Default",
                        "title", "Default", "isDesc", false, "linkUrl", link + "/list")))));
            }
            List<Entry> chosen = new ArrayList<>();
            for (Entry entry : entries) {
                if (names.get(index).equals(op.equals("publisher") ? entry.publisher : entry.category)) {
                    chosen.add(entry);
                }
            }
            return Response.json(Json.data(Json.obj("title", names.get(index), "imageUrl", "", "type", 3,
                    "typeName", "grid", "widgets", page(request, kind, chosen))));
        }
        if (op.equals("highlight")) {
            // the featured row of the kind (only the free items when asked isfree=true)
            List<Entry> chosen = new ArrayList<>();
            for (Entry entry : entries) {
                if (!"true".equals(request.param("isfree")) || entry.price == 0) {
                    chosen.add(entry);
                }
            }
            return Response.json(Json.data(Json.obj("title", "Featured", "imageUrl", "", "type", 3, "typeName", "grid",
                    "widgets", Json.list(Json.obj("Id", kind + ".highlight", "title", "Featured", "type", 1,
                            "linkUrl", "", "widgets", page(request, kind, chosen))))));
        }
        // a chart (topchart, newarrival): its menu, then paid and free, then the items
        String link = base + "/" + op;
        if (rest.length == 0) {
            return Response.json(Json.data(Json.obj("title", op, "widgets", Json.list(Json.obj("title", "All", "linkUrl", link + "/all")))));
        }
        String last = rest[rest.length - 1];
        if (!last.equals("paid") && !last.equals("free")) {
            link += "/" + String.join("/", rest);
            return Response.json(Json.data(Json.obj("title", last, "widgets", Json.list(
                    Json.obj("title", "Paid", "linkUrl", link + "/paid"), Json.obj("title", "Free", "linkUrl", link + "/free")))));
        }
        List<Entry> chosen = new ArrayList<>();
        for (Entry entry : entries) {
            if ((entry.price == 0) == last.equals("free")) {
                chosen.add(entry);
            }
        }
        if (op.equals("topchart")) {
            chosen.sort((a, b) -> Double.compare(b.rating, a.rating));
        } else {
            java.util.Collections.reverse(chosen);
        }
        return Response.json(Json.data(Json.obj("widgets", page(request, kind, chosen))));
    }

    /** A page (start, length) of items as the shop's widgets. */
    private List<Object> page(Request request, String kind, List<Entry> entries) {
        String hint = kind.equals("books") || kind.equals("novel") ? "book" : kind.equals("magazines") || kind.equals("newspapers") ? "magazine" : kind;
        int start = Math.max(0, request.intParam("start", 0));
        int end = Math.min(entries.size(), start + Math.max(0, request.intParam("length", entries.size())));
        List<Object> widgets = new ArrayList<>();
        for (Entry entry : start >= end ? new ArrayList<Entry>() : entries.subList(start, end)) {
            String image = request.root() + "images/" + entry.code + ".png";
            Map<String, Object> widget = Json.obj("Id", entry.code, "title", entry.title, "description", entry.subtitle,
                    "imageUrl", image, "coverUrl", image, "rating", entry.rating, "isFree", entry.price == 0,
                    "navigationHint", hint, "linkUrl", "", "product", Json.obj("id", entry.code, "kind", hint, "magazineCode", entry.code));
            if (kind.equals("skilllane")) {
                // a course is paid by card: the payment center prices it by its id (PaymentService);
                // its link is the course's detail in the shop, which the course's row opens
                widget.put("otherPaymentMethods", Json.list(Json.obj("methodCode", "OMISE", "productId", entry.code)));
                widget.put("linkUrl", request.root() + request.segment(0) + "/app/" + request.segment(2) + "/skilllane/course/" + entry.code);
            }
            if (!kind.equals("skilllane")) {
                widget.put("otherPaymentMethods", PaymentService.cardMethods(entry.code, entry.price));
            }
            widgets.add(widget);
        }
        return widgets;
    }

    private List<Entry> entries(String kind) {
        List<Entry> entries = new ArrayList<>();
        if (kind.equals("skilllane")) {
            for (SkillLaneService.Course course : data.courses.values()) {
                entries.add(new Entry(course.id, course.name, course.instructor, "Courses", course.instructor, course.price, 4.5));
            }
            return entries;
        }
        int type = kind.equals("books") ? DataSet.BOOK : kind.equals("magazines") ? DataSet.MAGAZINE
                : kind.equals("newspapers") ? DataSet.NEWSPAPER : kind.equals("novel") ? DataSet.NOVEL
                : kind.equals("disney") ? DataSet.DISNEY : DataSet.AUDIO;
        for (Item item : data.itemsOfType(type)) {
            entries.add(new Entry(item.code, item.title, item.author.isEmpty() ? item.publisher : item.author,
                    item.category, item.publisher, item.price, item.rating));
        }
        return entries;
    }

    /** The categories (or publishers) of the entries, in the order they first appear. */
    private static List<String> names(List<Entry> entries, boolean publishers) {
        List<String> names = new ArrayList<>();
        for (Entry entry : entries) {
            String name = publishers ? entry.publisher : entry.category;
            if (!names.contains(name)) {
                names.add(name);
            }
        }
        return names;
    }
}
