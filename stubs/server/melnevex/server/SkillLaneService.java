package melnevex.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import melnevex.server.StubServer.Request;
import melnevex.server.StubServer.Response;

/**
 * stubs/server: the shop's online courses (shopv4 app/{app}/skilllane/course/{id}): a course's
 * detail, its price, instructors, glances and its parts with their chapters, from the courses of
 * the data set (DataSet.courses), a chapter's stream URL (.../chapter/{id}) to whoever may watch
 * it, and how it is bought (.../purchaseOptions). Course and chapter ids are numbers, as the app
 * reads them. A course in a user's library (or a free one) gives its parts and each chapter's
 * stream URL to that user (userlibrary app/{app}/user/{id}/skilllane/course/{id}[/chapter/{id}]);
 * a free course is claimed into the library (.../redeem/free). A member of a company reads every
 * course on the corporate course hosts (FixedHosts: app/{app}/course/{id}[/chapter/{id}]); others
 * are refused there.
 */
class SkillLaneService {

    private static final Pattern COURSE = Pattern.compile("app/[^/]+/skilllane/course/([^/]+)(?:/chapter/(\\d+)|/(purchaseOptions))?");
    private static final Pattern OWNED = Pattern.compile("skilllane/course/(\\d+)(?:/chapter/(\\d+)|/redeem/(free))?");
    /** The corporate course host, whose course the detail of a corporate row loads (FixedHosts). */
    static final String CORPORATE_COURSES = "https://corporate-learning.api.example/";
    private static final Pattern CORPORATE = Pattern.compile("app/[^/]+/course/(\\d+)(?:/chapter/(\\d+))?");

    /** One course: its id, name, instructor, price (0: free) and the names of its parts. */
    static class Course {
        final String id;
        final String name;
        final String instructor;
        final double price;
        final String[] parts;

        Course(String id, String name, String instructor, double price, String... parts) {
            this.id = id;
            this.name = name;
            this.instructor = instructor;
            this.price = price;
            this.parts = parts;
        }
    }

    static Map<String, Course> sampleCourses() {
        Map<String, Course> courses = new LinkedHashMap<>();
        courses.put("5001", new Course("5001", "Photography for Beginners", "Kanya Lert", 990,
                "Your camera", "Light and exposure", "Composition"));
        courses.put("5002", new Course("5002", "Spreadsheets in a Day", "Somsak Dee", 0,
                "Cells and formulas", "Charts"));
        return courses;
    }

    private final DataSet data;

    SkillLaneService(DataSet data) {
        this.data = data;
    }

    /** Whether a shopv4 request asks for a course. */
    static boolean handles(Request request) {
        return COURSE.matcher(request.rest()).matches();
    }

    Response handle(Request request) throws Exception {
        Matcher m = COURSE.matcher(request.rest());
        if (!m.matches()) {
            return Response.error(404, "no such endpoint: " + request.path);
        }
        Course course = data.courses.get(m.group(1));
        if (course == null) {
            return Response.error(404, "no such course: " + m.group(1));
        }
        if (m.group(2) != null) {
            DataSet.Session session = data.sessionOf(request.token());
            if (!reads(session == null ? null : session.user, course)) {
                return Response.error(403, "course " + course.id + " is neither free nor the user's");
            }
            return chapter(request, course, m.group(2));
        }
        if (m.group(3) != null) {
            // a free course is claimed (userlibrary .../redeem/free), a paid one paid by card
            String image = request.root() + "images/" + course.id + ".png";
            return Response.json(Json.data(course.price == 0 ? Json.obj("free", Json.obj("purchaseCode", course.id, "title", course.name,
                    "imageUrl", image, "issueAmount", 1), "others", Json.list())
                    : Json.obj("others", Json.list(PaymentService.cardPayment(request, course.id, course.id, course.name, 1, Math.round(course.price))))));
        }
        return detail(request, course);
    }

    /** The corporate course hosts: a company's member reads any course, its detail and lessons. */
    Response corporate(Request request) throws Exception {
        Matcher m = CORPORATE.matcher(request.rest());
        DataSet.Session session = data.sessionOf(request.token());
        Course course = m.matches() ? data.courses.get(m.group(1)) : null;
        if (course == null) {
            return Response.error(404, "no such corporate course: " + request.path);
        }
        if (session == null || session.user.company.isEmpty()) {
            return Response.error(403, "not a member of a company");
        }
        return m.group(2) == null ? detail(request, course) : chapter(request, course, m.group(2));
    }

    private Response detail(Request request, Course course) throws Exception {
        String image = request.root() + "images/" + course.id + ".png";
        String[] names = course.instructor.split(" ", 2);
        String price = course.price == 0 ? "0" : String.format(java.util.Locale.US, "%.0f", course.price);
        return Response.json(Json.data(Json.obj("id", course.id, "name", course.name,
                "description", course.name + " by " + course.instructor, "price", price, "android_price", price,
                "ios_price", price, "isFree", course.price == 0, "disable_intro", false,
                "preview_image", image, "highlight_img", image, "fb_share_img", image, "preview_video", "",
                "instructors", Json.list(Json.obj("id", "I-" + course.id, "firstName", names[0],
                        "lastName", names.length > 1 ? names[1] : "", "image", image,
                        "biography", course.instructor + " teaches " + course.name, "highlight_desc", "")),
                "glances", Json.list(Json.obj("title", "Parts", "description", String.valueOf(course.parts.length))),
                "parts", parts(course))));
    }

    /** A course's parts, each with its one chapter; chapter ids are the course id and part number. */
    private static List<Object> parts(Course course) {
        List<Object> parts = new ArrayList<>();
        for (int i = 0; i < course.parts.length; i++) {
            String partId = course.id + "-" + (i + 1);
            String chapterId = String.format(java.util.Locale.ROOT, "%s%02d", course.id, i + 1);
            parts.add(Json.obj("id", partId, "name", course.parts[i], "courseID", course.id,
                    "chapters", Json.list(Json.obj("id", chapterId, "chapterID", chapterId,
                            "name", course.parts[i] + ": introduction"))));
        }
        return parts;
    }

    /**
     * The course service's own hosts (FixedHosts: learning.example, courses.example), its widgets
     * for a device (app/{device}/widgets/...): "feature" a row of the courses, each with its
     * product id and its course on the corporate host, "categories" the courses' category (all of
     * them "Courses", as the shop's course widgets have it) as an explore tile.
     */
    Response catalog(Request request) throws Exception {
        Matcher m = Pattern.compile("app/[^/]+/widgets/(feature|categories)").matcher(request.rest());
        if (!m.matches()) {
            return Response.error(404, "no such endpoint: " + request.path);
        }
        String base = request.root() + request.segment(0) + "/" + request.rest().replaceAll("/[^/]+$", "");
        if (m.group(1).equals("categories")) {
            return Response.json(Json.data(Json.obj("widgets", Json.list(Json.obj("title", "Courses", "linkUrl", base + "/category/Courses",
                    "imageUrl", request.root() + "images/Courses.png", "iconImageUrl", request.root() + "images/Courses.png")))));
        }
        List<Object> courses = new ArrayList<>();
        for (Course course : data.courses.values()) {
            courses.add(Json.obj("title", course.name, "description", course.instructor, "imageUrl", request.root() + "images/" + course.id + ".png",
                    "isFree", course.price == 0, "linkUrl", CORPORATE_COURSES + "app/" + request.segment(2) + "/course/" + course.id, "navigationHint", "course",
                    "product", Json.obj("id", Integer.parseInt(course.id))));
        }
        return Response.json(Json.data(Json.obj("widgets", Json.list(Json.obj("title", "Courses", "linkUrl", request.root() + "images/Courses.png",
                "sortLinkUrl", base + "/category/Courses", "widgets", courses)))));
    }

    /** The user's course (userlibrary skilllane/course/{id}) or one chapter's stream URL, or null. */
    Response owned(DataSet.User user, String action, Request request) throws java.io.IOException {
        Matcher m = OWNED.matcher(action);
        if (!m.matches()) {
            return null;
        }
        Course course = data.courses.get(m.group(1));
        if (course == null || !reads(user, course)) {
            return Response.error(403, "course " + m.group(1) + " is not in the library of user " + user.id);
        }
        if (m.group(3) != null) {
            // a free course claimed: it joins the library (a paid one is bought, never claimed)
            if (course.price != 0) {
                return Response.error(403, "course " + course.id + " is not free");
            }
            user.library.add(course.id);
            return Response.json(Json.data(Json.obj("isSuccess", true)));
        }
        if (m.group(2) == null) {
            return Response.json(Json.data(Json.obj("id", Integer.parseInt(course.id), "name", course.name, "parts", parts(course))));
        }
        return chapter(request, course, m.group(2));
    }

    /** Whether the user (null: a guest) may watch the course: a free one, or one of the library or paid. */
    private boolean reads(DataSet.User user, Course course) {
        return course.price == 0 || user != null && (user.library.contains(course.id) || data.isPaid(user.id, course.id));
    }

    /** One chapter of the course, with its stream URL. */
    private static Response chapter(Request request, Course course, String chapterId) throws java.io.IOException {
        int part = Integer.parseInt(chapterId) - Integer.parseInt(course.id) * 100;
        if (!chapterId.startsWith(course.id) || part < 1 || part > course.parts.length) {
            return Response.error(404, "no such chapter: " + chapterId);
        }
        return Response.json(Json.data(Json.obj("id", Integer.parseInt(chapterId), "name", course.parts[part - 1] + ": introduction",
                "duration", 300, "hls_streaming_url", request.root() + "images/course-" + chapterId + ".m3u8")));
    }

    /** A course on the user's shelf (userlibrary library/all), with the shop path of its detail. */
    static Map<String, Object> libraryItem(Request request, String app, Course course, boolean removed) {
        return Json.obj("id", Integer.parseInt(course.id), "code", course.id, "headCode", course.id, "name", course.name,
                "displayName", course.name, "author", course.instructor, "coverUrl", request.root() + "images/" + course.id + ".png",
                "itemType", "Skilllane", "isRemove", removed, "expired", false, "path", "app/" + app + "/skilllane/course/" + course.id,
                "purchaseDate", "2024-01-01T00:00:00Z", "issueDate", "2024-01-01T00:00:00Z", "isMatureContent", false);
    }
}
