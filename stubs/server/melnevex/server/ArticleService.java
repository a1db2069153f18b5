package melnevex.server;

import java.util.ArrayList;
import java.util.List;

import melnevex.server.StubServer.Request;
import melnevex.server.StubServer.Response;

/**
 * stubs/server: the article service (article_api_service). app/{app}/widget/feature answers the
 * article tab's feed: a banner row of the articles, then a row of them.
 */
public class ArticleService {

    /** The articles: id, title, the line under the title. */
    public static final String[][] ARTICLES = {
            {"9001", "Five Quiet Beaches", "Travel notes for the rainy season"},
            {"9002", "Cooking with Rice", "Three dinners from one pot"},
            {"9003", "Morning Habits", "Small steps for a calmer day"}};

    Response handle(Request request) throws Exception {
        if (!request.rest().matches("app/[^/]+/widget/feature")) {
            return Response.error(404, "no such endpoint: " + request.path);
        }
        List<Object> articles = new ArrayList<>();
        for (int i = 0; i < ARTICLES.length; i++) {
            String cover = request.root() + "images/article-" + ARTICLES[i][0] + ".png";
            articles.add(Json.obj("Id", ARTICLES[i][0], "articleId", ARTICLES[i][0], "title", ARTICLES[i][1],
                    "description", ARTICLES[i][2], "imageUrl", cover, "coverUrl", cover, "type", 1, "OrderWidget", i,
                    "linkUrl", request.root() + "article_api_service/article/" + ARTICLES[i][0]));
        }
        List<Object> rows = Json.list(
                Json.obj("Id", "article.banner", "title", "Highlights", "type", 2, "OrderWidget", 0, "linkUrl", "", "widgets", articles),
                Json.obj("Id", "article.latest", "title", "Latest", "type", 1, "OrderWidget", 1, "linkUrl", "",
                        "sortLinkUrl", request.root() + request.path.substring(1), "widgets", articles));
        return Response.json(Json.data(Json.obj("title", "Articles", "type", 1, "widgets", rows)));
    }
}
