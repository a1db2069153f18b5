package melnevex.server;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

/**
 * stubs/server: the small working replacement of the app's server (the services behind the
 * placeholder hosts of ServiceUrls). The JDK's own HTTP server on a free loopback port; each
 * service is served under its own root, http://127.0.0.1:PORT/SERVICE/, which the app reaches
 * through its settings (the custom URL of each ServiceUrls entry, kept in ServiceUrlPrefs, and the
 * URLs the Application reads). Answers are computed from the request and the data set of DataSet.
 * The hosts the code fixes reach it through its SOCKS proxy (FixedHosts).
 */
public class StubServer {

    /** The service roots, each the name of its ServiceUrlPrefs key without "key_debug_url_". */
    public static final List<String> SERVICES = Collections.unmodifiableList(Arrays.asList(
            "account_service", "userapi_service", "userlibrary_service", "store_service",
            "bookservice_service", "catalog_service", "shopv4_service", "corporate_api_service",
            "audiocatalog_service", "auuserapi_service", "messageapi_service", "log_api_service",
            "analytic_service", "content_api_service", "collection_api_service", "article_api_service",
            "report_problem_service", "payment_redeem_googleplay", "payment_push_noti_service",
            "payment_paysbuy_service", "payment_payplus", "payment_omise_service",
            "payment_counterservice_service", "payment_center_service", "payment_center_api_service",
            "payment_airpay", "mpay_payment_service", "corp_skilllane", "123_payment_service",
            "2c2p_payment_service", "melnevex_service", "images"));

    static final ObjectMapper JSON = new ObjectMapper();

    private final DataSet data;
    private final AccountService account;
    private final StoreService store;
    private final MessageCountService messages;
    private final ShelfService shelf;
    private final RedeemService redeem;
    private final ExploreService explore;
    private HttpServer server;
    private HttpsServer tls;
    private ServerSocket socks;

    public StubServer() {
        this(new DataSet());
    }

    public StubServer(DataSet data) {
        this.data = data;
        this.account = new AccountService(data);
        this.store = new StoreService(data);
        this.messages = new MessageCountService(data);
        this.shelf = new ShelfService(data);
        this.redeem = new RedeemService(data);
        this.explore = new ExploreService(data);
    }

    public DataSet getData() {
        return data;
    }

    public synchronized StubServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        try {
            tls = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            tls.setHttpsConfigurator(new HttpsConfigurator(FixedHosts.serverContext()));
        } catch (Exception e) {
            throw new IOException(e);
        }
        tls.createContext("/", this::handle);
        tls.setExecutor(server.getExecutor());
        tls.start();
        socks = FixedHosts.proxy(server.getAddress(), tls.getAddress());
        return this;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            tls.stop(0);
            try {
                socks.close();
            } catch (IOException e) {
                // closed already
            }
            server = null;
        }
    }

    /** The SOCKS proxy that hands the fixed hosts' requests to the server (FixedHosts). */
    public InetSocketAddress getProxyAddress() {
        return (InetSocketAddress) socks.getLocalSocketAddress();
    }

    public String getBaseUrl() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/";
    }

    /** The root of one service, ending in "/". */
    public String serviceUrl(String service) {
        return getBaseUrl() + service + "/";
    }

    private void handle(HttpExchange exchange) throws IOException {
        Request request;
        try {
            request = Request.read(exchange, server.getAddress());
        } catch (Exception e) {
            send(exchange, Response.error(400, "bad request: " + e.getMessage()));
            return;
        }
        Response response;
        try {
            response = route(request);
        } catch (Exception e) {
            response = Response.error(500, String.valueOf(e));
        }
        send(exchange, response);
    }

    private Response route(Request request) throws Exception {
        String service = request.segment(0);
        if (service.equals("catalog_service") && request.path.endsWith("/previewurls")) {
            return store.preview(request);
        }
        if (PaymentService.handles(request)) {
            return new PaymentService(data).handle(request);
        }
        if (request.path.contains("/payment/vendor/googleplay/verify")) {
            return store.verifyPlayReceipt(request);
        }
        if (ShelfService.PATH.matcher(request.path).find()) {
            return shelf.handle(request);
        }
        if (RedeemService.PATH.matcher(request.path).find()) {
            return redeem.handle(request);
        }
        if (PromotionShareService.PATH.matcher(request.path).find()) {
            return new PromotionShareService(data).handle(request);
        }
        if (ExploreService.PATH.matcher(request.path).find()) {
            return explore.handle(request);
        }
        if (ReviewService.handles(request)) {
            return new ReviewService(data).handle(request);
        }
        if (SubscriptionService.PATH.matcher(request.path).find()) {
            return new SubscriptionService(data).handle(request);
        }
        if (SearchService.PATH.matcher(request.path).find()) {
            return new SearchService(data).handle(request);
        }
        if (BuffetService.handles(request)) {
            return new BuffetService(data).handle(request);
        }
        if (CollectionService.PATH.matcher(request.path).find()) {
            return new CollectionService(data).handle(request);
        }
        if (ContentService.PATH.matcher(request.path).find()) {
            return new ContentService(data).handle(request);
        }
        if (AudioService.APP_AUDIO.matcher(request.path).find()) {
            return new AudioService(data).handle(service, request);
        }
        if (DetailService.handles(request)) {
            return new DetailService(data).handle(request);
        }
        switch (service) {
            case "account_service":
            case "userapi_service":
            case "userlibrary_service":
            case "corporate_api_service":
            case "content_api_service":
            case "melnevex_service":
                return account.handle(service, request);
            case "store_service":
            case "bookservice_service":
                return store.handle(service, request);
            case "messageapi_service":
                boolean count = request.rest().endsWith("/newmessagecount");
                return !count && MessageService.handles(request) ? new MessageService(data).handle(request) : messages.handle(request);
            case "lane_account_service":
            case "lane_content_service":
                return new LaneService(data).handle(service, request);
            case "audiocatalog_service":
            case "auuserapi_service":
            case "getwidget.aspx":
            case "payment_paysbuy_service":
                return new AudioService(data).handle(service, request);
            case "catalog_service":
                return new CatalogService(data).handle(request);
            case "article_api_service":
                return new ArticleService().handle(request);
            case "report_problem_service":
                return new ReportService(data).handle(request);
            case "shopv4_service":
                return SkillLaneService.handles(request) ? new SkillLaneService(data).handle(request)
                        : ShopWidgetService.handles(request) ? new ShopWidgetService(data).handle(request)
                        : new CatalogService(data).handleShop(request);
            case "skilllane":
                return new SkillLaneService(data).catalog(request);
            case "corporate_courses":
                return new SkillLaneService(data).corporate(request);
            case "images":
                return Response.png(Images.cover(request.segment(1)));
            case "userpurchaselog":
            case "lane_store":
            case "s4m":
            case "insider":
            case "ga":
                return new FixedHostService(data).handle(request);
            case "analytic_service":
                if (request.method.equals("GET")) {
                    return account.subscription(request);
                }
                // posts fall through: accepted and dropped
            case "log_api_service":
            case "payment_push_noti_service":
                // analytics, logs and push registration: accepted and dropped
                return Response.json(Json.obj("apiVersion", "1", "isSuccess", true, "data", Json.obj("isSuccess", true)));
            default:
                return Response.error(404, "no such endpoint: " + request.path);
        }
    }

    private static void send(HttpExchange exchange, Response response) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", response.contentType);
        if (response.location != null) {
            exchange.getResponseHeaders().set("Location", response.location);
        }
        byte[] body = response.body;
        exchange.sendResponseHeaders(response.status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    /** One request: method, path segments under the server root, query, headers and JSON body. */
    public static class Request {
        public String method;
        public String path;
        public String[] segments;
        public Map<String, String> query = new LinkedHashMap<>();
        public Map<String, Object> body = new LinkedHashMap<>();
        public String rawBody = "";
        public byte[] rawBytes = new byte[0];
        public String authorization;
        public String host;
        public String range;
        public com.sun.net.httpserver.Headers headers;

        @SuppressWarnings("unchecked")
        static Request read(HttpExchange exchange, InetSocketAddress self) throws IOException {
            Request r = new Request();
            r.method = exchange.getRequestMethod();
            r.path = exchange.getRequestURI().getPath();
            r.host = exchange.getRequestHeaders().getFirst("Host");
            String root = FixedHosts.root(r.host);
            if (root != null) {
                // a fixed host: its paths under its service root, and the server itself in answers
                r.path = "/" + root + r.path;
                r.host = self.getAddress().getHostAddress() + ":" + self.getPort();
            }
            String trimmed = r.path.replaceAll("^/+|/+$", "");
            r.segments = trimmed.isEmpty() ? new String[0] : trimmed.split("/+");
            String q = exchange.getRequestURI().getRawQuery();
            if (q != null) {
                for (String pair : q.split("&")) {
                    int eq = pair.indexOf('=');
                    String k = eq < 0 ? pair : pair.substring(0, eq);
                    String v = eq < 0 ? "" : pair.substring(eq + 1);
                    r.query.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
                }
            }
            r.authorization = exchange.getRequestHeaders().getFirst("Authorization");
            r.range = exchange.getRequestHeaders().getFirst("Range");
            r.headers = exchange.getRequestHeaders();
            try (InputStream in = exchange.getRequestBody()) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] b = new byte[8192];
                int n;
                while ((n = in.read(b)) > 0) {
                    buf.write(b, 0, n);
                }
                r.rawBytes = buf.toByteArray();
                if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
                    // a compressed body (Google Analytics' batches)
                    r.rawBytes = new GZIPInputStream(new ByteArrayInputStream(r.rawBytes)).readAllBytes();
                }
                r.rawBody = new String(r.rawBytes, StandardCharsets.UTF_8);
            }
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (!r.rawBody.trim().isEmpty()) {
                if (r.rawBody.trim().startsWith("{")) {
                    r.body = JSON.readValue(r.rawBody, LinkedHashMap.class);
                } else if (type != null && type.contains("x-www-form-urlencoded")) {
                    for (String pair : r.rawBody.split("&")) {
                        int eq = pair.indexOf('=');
                        if (eq > 0) {
                            r.body.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                                    URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                        }
                    }
                }
            }
            return r;
        }

        public String segment(int i) {
            return i < segments.length ? segments[i] : "";
        }

        /** The path after the service root, e.g. "app/melnevex/user/1/permission". */
        public String rest() {
            return segments.length <= 1 ? "" : String.join("/", Arrays.copyOfRange(segments, 1, segments.length));
        }

        /** The access token of an "Authorization: Token token=..." header, or null. */
        public String token() {
            if (authorization == null) {
                return null;
            }
            int i = authorization.indexOf("token=");
            if (i < 0) {
                return authorization.trim();
            }
            return authorization.substring(i + 6).replace("\"", "").trim();
        }

        /** The server root as the client addressed it, for URLs inside answers. */
        public String root() {
            return "http://" + host + "/";
        }

        public String param(String key) {
            Object v = body.get(key);
            if (v == null) {
                v = query.get(key);
            }
            return v == null ? null : String.valueOf(v);
        }

        public int intParam(String key, int fallback) {
            String v = param(key);
            try {
                return v == null ? fallback : (int) Double.parseDouble(v);
            } catch (NumberFormatException e) {
                return fallback;
            }
        }
    }

    /** One answer: status, content type and body bytes. */
    public static class Response {
        final int status;
        final String contentType;
        final byte[] body;
        String location;

        Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Response json(Object value) throws IOException {
            return json(200, value);
        }

        public static Response json(int status, Object value) throws IOException {
            return new Response(status, "application/json; charset=utf-8", JSON.writeValueAsBytes(value));
        }

        /** A redirect (302) to the location. */
        public static Response redirect(String location) {
            Response response = new Response(302, "text/plain", new byte[0]);
            response.location = location;
            return response;
        }

        public static Response png(byte[] bytes) {
            return new Response(200, "image/png", bytes);
        }

        public static Response error(int status, String message) {
            try {
                return json(status, Json.obj("apiVersion", "1", "error",
                        Json.obj("code", status, "message", message)));
            } catch (IOException e) {
                return new Response(status, "text/plain", message.getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    /** Runs the server by itself, printing the root of each service, until the process ends. */
    public static void main(String[] args) throws Exception {
        StubServer server = new StubServer().start();
        System.out.println("stubs/server listening on " + server.getBaseUrl() + ", SOCKS proxy for fixed hosts on "
                + server.getProxyAddress());
        for (String s : SERVICES) {
            System.out.println("  " + s + ": " + server.serviceUrl(s));
        }
        Thread.currentThread().join();
    }
}
