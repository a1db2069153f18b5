package melnevex.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import melnevex.server.StubServer.Request;
import melnevex.server.StubServer.Response;

/**
 * stubs/server: ratings and reviews of the store's items. The shop service lists an item's reviews
 * (app/{app}/{book|magazineissue}/{code}/review) and sums its users' star ratings
 * (.../{code}/rating); the store service takes a signed-in user's review text (SubmitItemMessage)
 * and star rating (SubmitItemReview), the user named by the access token the request carries.
 */
class ReviewService {

    /** One user's review of an item: the stars and, once written, the text. */
    public static class Review {
        public final int userId;
        public volatile int rating;
        public volatile String text;
        public final String date;

        Review(int userId, int rating, String text, String date) {
            this.userId = userId;
            this.rating = rating;
            this.text = text;
            this.date = date;
        }
    }

    /** The reviews the data set starts with, by item code. */
    static Map<String, List<Review>> sampleReviews() {
        Map<String, List<Review>> reviews = new ConcurrentHashMap<>();
        reviews.put("B1001", new CopyOnWriteArrayList<>(List.of(new Review(2, 5, "A gentle story, read it in one night.", "2026-11-02T10:00:00"))));
        reviews.put("M2001", new CopyOnWriteArrayList<>(List.of(new Review(3, 4, "Good routes and maps.", "2026-11-20T08:30:00"))));
        return reviews;
    }

    private final DataSet data;

    ReviewService(DataSet data) {
        this.data = data;
    }

    static boolean handles(Request request) {
        String last = request.segment(request.segments.length - 1);
        return request.segment(0).equals("shopv4_service") ? last.equals("review") || last.equals("rating")
                : request.segment(0).equals("store_service") && (last.equals("SubmitItemMessage") || last.equals("SubmitItemReview"));
    }

    Response handle(Request request) throws Exception {
        String last = request.segment(request.segments.length - 1);
        if (request.segment(0).equals("store_service")) {
            return submit(request, last.equals("SubmitItemMessage"));
        }
        String code = request.segment(request.segments.length - 2);
        DataSet.Item item = data.items.get(code);
        if (item == null) {
            return Response.error(404, "no such item: " + code);
        }
        List<Review> reviews = data.reviews.getOrDefault(code, List.of());
        if (last.equals("rating")) {
            int[] stars = new int[6];
            int sum = 0;
            int written = 0;
            for (Review review : reviews) {
                stars[review.rating]++;
                sum += review.rating;
                written += review.text == null ? 0 : 1;
            }
            int count = stars[1] + stars[2] + stars[3] + stars[4] + stars[5];
            return Response.json(Json.data(Json.obj("itemId", code, "overallRating", count == 0 ? 0 : (float) sum / count,
                    "rate5", stars[5], "rate4", stars[4], "rate3", stars[3], "rate2", stars[2], "rate1", stars[1],
                    "numberOfReview", written)));
        }
        List<Object> items = new ArrayList<>();
        for (Review review : reviews) {
            if (review.text != null) {
                DataSet.User user = data.users.get(review.userId);
                items.add(Json.obj("userId", review.userId, "userType", 0, "messager", user.displayName, "subject", "",
                        "messageText", review.text, "itemName", item.title, "createDatetime", review.date,
                        "createDate", review.date.substring(0, 10), "melnevexVeriflyPurchase", user.library.contains(code)));
            }
        }
        return Response.json(Json.data(Json.obj("items", items)));
    }

    /** A review text (message) or a star rating (review) of the user whose token the body carries. */
    @SuppressWarnings("unchecked")
    private Response submit(Request request, boolean text) throws Exception {
        Map<String, Object> entry = (Map<String, Object>) request.body.get(text ? "message" : "review");
        DataSet.Session session = entry == null ? null : data.sessionOf(String.valueOf(entry.get(text ? "Messager" : "Reviewer")));
        if (session == null) {
            return Response.error(401, "no signed-in user sent this review");
        }
        String itemId = String.valueOf(request.body.get("itemId"));
        String code = itemId.substring(itemId.indexOf('_') + 1);
        if (!data.items.containsKey(code)) {
            return Response.error(404, "no such item: " + itemId);
        }
        List<Review> reviews = data.reviews.computeIfAbsent(code, c -> new CopyOnWriteArrayList<>());
        Review mine = null;
        for (Review review : reviews) {
            mine = review.userId == session.user.id ? review : mine;
        }
        if (mine == null) {
            mine = new Review(session.user.id, 0, null, java.time.LocalDateTime.now().withNano(0).toString());
            reviews.add(mine);
        }
        if (text) {
            mine.text = String.valueOf(entry.get("MessageText"));
        } else {
            mine.rating = ((Number) entry.get("Rating")).intValue();
        }
        return Response.json(Json.obj("isSuccess", true));
    }
}
