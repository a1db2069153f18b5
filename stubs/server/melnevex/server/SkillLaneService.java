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
 * the data set (DataSet.courses).
 */
class SkillLaneService {

    private static final Pattern COURSE = Pattern.compile("app/[^/]+/skilllane/course/([^/]+)");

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
        courses.put("C5001", new Course("C5001", "Photography for Beginners", "Kanya Lert", 990,
                "Your camera", "Light and exposure", "Composition"));
        courses.put("C5002", new Course("C5002", "Spreadsheets in a Day", "Somsak Dee", 0,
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
        String image = request.root() + "images/" + course.id + ".png";
        String[] names = course.instructor.split(" ", 2);
        List<Object> parts = new ArrayList<>();
        for (int i = 0; i < course.parts.length; i++) {
            String partId = course.id + "-" + (i + 1);
            parts.add(Json.obj("id", partId, "name", course.parts[i], "courseID", course.id,
                    "chapters", Json.list(Json.obj("id", partId + "-1", "chapterID", partId + "-1",
                            "name", course.parts[i] + ": introduction"))));
        }
        String price = course.price == 0 ? "0" : String.format(java.util.Locale.US, "%.0f", course.price);
        return Response.json(Json.data(Json.obj("id", course.id, "name", course.name,
                "description", course.name + " by " + course.instructor, "price", price, "android_price", price,
                "ios_price", price, "isFree", course.price == 0, "disable_intro", false,
                "preview_image", image, "highlight_img", image, "fb_share_img", image, "preview_video", "",
                "instructors", Json.list(Json.obj("id", "I-" + course.id, "firstName", names[0],
                        "lastName", names.length > 1 ? names[1] : "", "image", image,
                        "biography", course.instructor + " teaches " + course.name, "highlight_desc", "")),
                "glances", Json.list(Json.obj("title", "Parts", "description", String.valueOf(course.parts.length))),
                "parts", parts)));
    }
}
