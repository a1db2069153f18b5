package melnevex.server;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * stubs/server: the data set of the app's server replacement: a few books, magazines and
 * audiobooks (each with its file), the store's widgets over them, and the users with their
 * sessions, libraries and purchases. Nothing is paid unless a test sets it with setPaid.
 */
public class DataSet {

    public static final int BOOK = 1;
    public static final int MAGAZINE = 2;
    public static final int AUDIO = 4;
    /** A read-along picture book (the app's Disney books). */
    public static final int DISNEY = 8;
    public static final int NEWSPAPER = 16;
    public static final int NOVEL = 32;

    /** One item of the store. */
    public static class Item {
        public final String code;
        public final int type;
        public final String title;
        public final String author;
        public final String publisher;
        public final String category;
        public final double price;
        public final double rating;
        public final String file;

        Item(String code, int type, String title, String author, String publisher, String category,
             double price, double rating, String file) {
            this.code = code;
            this.type = type;
            this.title = title;
            this.author = author;
            this.publisher = publisher;
            this.category = category;
            this.price = price;
            this.rating = rating;
            this.file = file;
        }
    }

    /** One account with its sign-in data and its state on the server. */
    public static class User {
        public final int id;
        public final String userName;
        public volatile String password;
        public final String email;
        public volatile String displayName;
        /** The profile image: null for the default one, else the key of an uploaded blob. */
        public volatile String profileImage;
        /** The end of the corporate membership (ms since 1970), 0 without one. */
        public volatile long membershipExpiry;
        public final boolean tester;
        public final String company;
        public final Set<String> library = Collections.synchronizedSet(new HashSet<String>());
        public final Set<String> wishlist = Collections.synchronizedSet(new HashSet<String>());
        /** The authors, publishers and categories the user follows ("2.Author", FollowService). */
        public final Set<String> follows = Collections.synchronizedSet(new java.util.LinkedHashSet<String>());
        /** The user's own shelves (CollectionService). */
        public final List<CollectionService.Collection> collections = Collections.synchronizedList(new ArrayList<CollectionService.Collection>());
        /** Owned items the user removed from the shelf (still owned, restorable). */
        public final Set<String> removed = Collections.synchronizedSet(new HashSet<String>());
        /** The devices signed in to the account: machine id to device name. */
        public final Map<String, String> devices = new ConcurrentHashMap<>();
        /** Google Play products whose receipts the payment center accepted for the user. */
        public final Set<String> playPurchases = Collections.synchronizedSet(new HashSet<String>());
        /** Referral points; the SkillLane account linked (null for none) and a pending link's code. */
        public volatile int points;
        public volatile String skillLaneEmail;
        public volatile String skillLaneCode;
        /** Push tokens the user's devices registered. */
        public final Set<String> deviceTokens = Collections.synchronizedSet(new HashSet<String>());

        User(int id, String userName, String password, String email, String displayName, boolean tester,
             String company) {
            this.id = id;
            this.userName = userName;
            this.password = password;
            this.email = email;
            this.displayName = displayName;
            this.tester = tester;
            this.company = company;
        }
    }

    /** One issued session: access and refresh token of a user. */
    public static class Session {
        public final User user;
        public final String accessToken;
        public final String refreshToken;

        Session(User user) {
            this.user = user;
            this.accessToken = UUID.randomUUID().toString().replace("-", "");
            this.refreshToken = UUID.randomUUID().toString().replace("-", "");
        }
    }

    public final Map<String, Item> items = new LinkedHashMap<>();
    public final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<String, Session> sessionsByAccess = new ConcurrentHashMap<>();
    private final Map<String, Session> sessionsByRefresh = new ConcurrentHashMap<>();
    private final Set<String> paid = Collections.synchronizedSet(new HashSet<String>());
    /** Uploaded files (profile images), by blob key. */
    public final Map<String, byte[]> blobs = new ConcurrentHashMap<>();
    /** The problem reports users sent (ReportService), in order. */
    public final List<Map<String, Object>> reports = Collections.synchronizedList(new ArrayList<Map<String, Object>>());

    public DataSet() {
        addItem("B1001", BOOK, "The River Lantern", "Mali Suwan", "North Gate Press", "Fiction", 159, 4.5);
        addItem("B1002", BOOK, "Cooking with Rice", "Anan Chai", "Kitchen House", "Cooking", 99, 4.0);
        addItem("B1003", BOOK, "Stars over Chiang Mai", "Pim Rattana", "North Gate Press", "Fiction", 0, 3.5);
        addItem("B1004", BOOK, "A Short Guide to Saving", "Dara Ong", "Money Books", "Business", 129, 4.2);
        addItem("D5001", DISNEY, "The Lantern Fox", "Mali Suwan", "North Gate Kids", "Kids", 49, 4.4);
        addItem("M2001", MAGAZINE, "Travel Monthly, May", "", "Wayfarer Media", "Travel", 65, 4.1);
        addItem("M2002", MAGAZINE, "Home and Garden, Spring", "", "Green Leaf", "Lifestyle", 55, 3.9);
        addItem("N6001", NOVEL, "Letters under the Moon", "Kanya Dee", "Paper Lantern", "Romance", 49, 4.4);
        addItem("3001", AUDIO, "The River Lantern (audio)", "Mali Suwan", "North Gate Press", "Fiction", 199, 4.6);
        addItem("3002", AUDIO, "Mindful Mornings", "Nok Sri", "Calm Voice", "Self-help", 0, 4.3);
        // a PDF book: the detail's sample opens PDF pages, which it offers for no ePub book
        items.put("B1005", new Item("B1005", BOOK, "Charts for Small Shops", "Suda Kaew", "Money Books", "Business", 119, 4.0, "B1005.pdf"));

        users.put(1, new User(1, "reader@example.com", "reader-pass", "reader@example.com", "Somchai Reader", false, ""));
        users.put(2, new User(2, "tester@example.com", "tester-pass", "tester@example.com", "Tina Tester", true, ""));
        users.put(3, new User(3, "staff@corp.example", "staff-pass", "staff@corp.example", "Corp Staff", false, "Acme Corp"));
        users.get(3).membershipExpiry = Instant.parse("2020-01-01T00:00:00Z").toEpochMilli();
        users.get(1).library.add("B1003");
        users.get(1).wishlist.add("B1001");
        users.get(1).points = 120;
    }

    private void addItem(String code, int type, String title, String author, String publisher, String category,
                         double price, double rating) {
        String file = type == AUDIO ? code + ".mp3" : type == MAGAZINE ? code + ".pdf" : code + ".epub";
        items.put(code, new Item(code, type, title, author, publisher, category, price, rating, file));
    }

    public List<Item> itemsOfType(int type) {
        List<Item> list = new ArrayList<>();
        for (Item item : items.values()) {
            if (item.type == type) {
                list.add(item);
            }
        }
        return list;
    }

    public User findUser(String userName) {
        for (User user : users.values()) {
            if (user.userName.equalsIgnoreCase(userName)) {
                return user;
            }
        }
        return null;
    }

    public Session openSession(User user) {
        Session session = new Session(user);
        sessionsByAccess.put(session.accessToken, session);
        sessionsByRefresh.put(session.refreshToken, session);
        return session;
    }

    /** A new session for a known refresh token (the old one ends), or null. */
    public Session refresh(String refreshToken) {
        Session old = refreshToken == null ? null : sessionsByRefresh.remove(refreshToken);
        if (old == null) {
            return null;
        }
        sessionsByAccess.remove(old.accessToken);
        return openSession(old.user);
    }

    public Session sessionOf(String accessToken) {
        return accessToken == null ? null : sessionsByAccess.get(accessToken);
    }

    /** A signed-in session of the user whose key (the user's id) a request carries where the token goes. */
    public Session sessionOfUserKey(String userKey) {
        for (Session session : sessionsByAccess.values()) {
            if (String.valueOf(session.user.id).equals(userKey)) {
                return session;
            }
        }
        return null;
    }

    /** Only a test's own call makes a purchase paid. */
    public void setPaid(int userId, String code, boolean isPaid) {
        if (isPaid) {
            paid.add(userId + "/" + code);
        } else {
            paid.remove(userId + "/" + code);
        }
    }

    public boolean isPaid(int userId, String code) {
        return paid.contains(userId + "/" + code);
    }

    /** The lane reader's lanes (LaneService) and each user's lane collections, by name. */
    public final Map<String, LaneService.Lane> lanes = LaneService.sampleLanes();
    public final Map<Integer, List<String>> laneCollections = new ConcurrentHashMap<>();
    /** The shop's online courses (SkillLaneService), by id. */
    public final Map<String, SkillLaneService.Course> courses = SkillLaneService.sampleCourses();

    /** The message ids each user has marked read (MessageService), as "userId/messageId". */
    public final Set<String> readMessages = Collections.synchronizedSet(new HashSet<String>());
    /** The chapters of each audiobook (titles, in order) and their content revision. */
    public final Map<String, List<String>> audioChapters = new LinkedHashMap<>();
    public final Map<String, Integer> audioRevisions = new ConcurrentHashMap<>();

    {
        audioChapters.put("3001", java.util.Arrays.asList("Opening", "The Lantern", "Downstream"));
        audioChapters.put("3002", java.util.Arrays.asList("Breathing", "Morning Light"));
        audioRevisions.put("3001", 1);
        audioRevisions.put("3002", 1);
    }
    /** Special codes and the item each puts in the library of the first user who redeems it. */
    public final Map<String, String> redemptionCodes = new ConcurrentHashMap<>(Collections.singletonMap("GIFT-B1002", "B1002"));
    public final Set<String> redeemedCodes = Collections.synchronizedSet(new HashSet<String>());
    /** The daily free (freemium) reading time, and the seconds of it each user has read today. */
    public volatile long freemiumDailySeconds = 3600;
    public final Map<Integer, Long> freemiumSecondsRead = new ConcurrentHashMap<>(Collections.singletonMap(2, 3600L));
    /** When each user's free reading started today (ms since 1970): it counts on from there. */
    public final Map<Integer, Long> freemiumStartedAt = new ConcurrentHashMap<>();
    /** Each item's reviews and star ratings (ReviewService), by item code. */
    public final Map<String, List<ReviewService.Review>> reviews = ReviewService.sampleReviews();
    /** Each user's magazine subscriptions: magazine code to the issues still to come. */
    public final Map<Integer, Map<String, Integer>> subscriptions = new ConcurrentHashMap<>(
            Collections.singletonMap(1, Collections.singletonMap("M2001", 5)));
    /**
     * The buffet packages on sale (BuffetService): each package period ("full.1m") and its price in
     * THB; its Google Play product is BUFFET_PLAY_PREFIX + the period's id.
     */
    public static final String BUFFET_PLAY_PREFIX = "com.melnevex.ookbeeapp.buffet.";
    public final Map<String, Double> buffetPrices = new LinkedHashMap<>();

    {
        buffetPrices.put("full.1m", 129.0);
        buffetPrices.put("full.1y", 1290.0);
        buffetPrices.put("prem.1m", 199.0);
        buffetPrices.put("prem.1y", 1990.0);
    }

    /** What the fixed hosts received (FixedHostService): purchase-log uploads, analytics events, GA hits. */
    public final List<Map<String, Object>> purchaseLogs = Collections.synchronizedList(new ArrayList<Map<String, Object>>());
    public final List<Map<String, Object>> analyticsEvents = Collections.synchronizedList(new ArrayList<Map<String, Object>>());
    public final List<Map<String, String>> gaHits = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    /** The push SDK's in-app campaigns: the event that triggers each, and its header and text. */
    public final Map<String, String[]> inApps = new LinkedHashMap<>(Collections.singletonMap("Discover:Audios",
            new String[]{"Audiobooks to hear", "Stories read in full, chapter by chapter."}));
}
