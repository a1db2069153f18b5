package melnevex.server;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import melnevex.server.DataSet.Session;
import melnevex.server.DataSet.User;
import melnevex.server.StubServer.Request;
import melnevex.server.StubServer.Response;

/**
 * stubs/server: a plain stand-in of the account, user, user-library, corporate and content
 * services of the app's server replacement: sign-in with the data set's users (a password, or the
 * hash sha256(USERNAME|sha256(password|username)|nonce)), token refresh, and for the signed-in
 * user its profile, tester flags, user info, permissions, membership, corporate data, freemium
 * state and library flags. Every user path needs the user's own access token.
 */
class AccountService {

    private static final Pattern USER_PATH = Pattern.compile("(?:^|/)user/(-?\\d+)(?:/|$)(.*)");
    private static final Pattern COMPANY_REGISTER = Pattern.compile("api/company/([^/]+/)?account/register");
    /** The guest, whose id (-1) the app asks the shelf and permissions by before a sign-in. */
    private static final User GUEST = new User(-1, "guest", "", "", "Guest", false, "");
    private static final int MAX_DEVICES = 3;
    private static final Pattern CORPORATE_ACCOUNT_PATH = Pattern.compile("api/account/(\\d+)/(isexpire|activate)");

    private final DataSet data;
    private final LibraryService library;

    AccountService(DataSet data) {
        this.data = data;
        this.library = new LibraryService(data);
    }

    Response handle(String service, Request request) throws Exception {
        String path = request.rest();
        if (service.equals("melnevex_service")) {
            return sessionService(request);
        }
        if (path.startsWith("blobs/")) {
            return blob(request, request.segment(2));
        }
        if (path.endsWith("login/facebook") || path.endsWith("login/facebook/devicemanagement")) {
            return Response.error(403, "Facebook sign-in is not available");
        }
        if (path.matches("app/[^/]+/login(/devicemanagement|/device)?") || path.equals("login")) {
            return login(request);
        }
        if (path.matches("app/[^/]+/register")) {
            return register(request);
        }
        if (path.equals("password/forgot")) {
            return data.findUser(String.valueOf(request.param("email"))) == null
                    ? Response.error(404, "no account with that e-mail") : Response.json(Json.data(Json.obj("isSuccess", true)));
        }
        if (COMPANY_REGISTER.matcher(path).matches()) {
            User member = data.findUser(String.valueOf(request.param("email")));
            return member == null ? Response.error(404, "register the account first")
                    : Response.json(Json.data(Json.obj("email", member.email, "melnevexMeUserId", member.id, "melnevexNumericId", member.id)));
        }
        if (path.endsWith("token/refresh")) {
            Session session = data.refresh(request.param("refreshToken"));
            if (session == null) {
                return Response.error(401, "invalid refresh token");
            }
            return Response.json(Json.data(authorizeInfo(session)));
        }
        Session session = data.sessionOf(request.token());
        if (path.matches("app/[^/]+/(me|me/resource|corporate/me)")) {
            if (session == null) {
                return Response.error(401, "not signed in");
            }
            return Response.json(Json.data(userInfo(session.user, request)));
        }
        Matcher corporate = CORPORATE_ACCOUNT_PATH.matcher(path);
        if (corporate.matches()) {
            if (session == null || session.user.id != Integer.parseInt(corporate.group(1))) {
                return Response.error(401, "the access token does not belong to account " + corporate.group(1));
            }
            return corporateAccount(session.user, corporate.group(2));
        }
        Matcher m = USER_PATH.matcher(path);
        if (!m.find()) {
            return Response.error(404, "no such endpoint: " + request.path);
        }
        int userId = Integer.parseInt(m.group(1));
        if (userId == GUEST.id && request.method.equals("GET")) {
            // what a guest reads: an empty shelf and no permissions
            Response shelf = library.handle(GUEST, m.group(2), request);
            return shelf != null ? shelf : m.group(2).startsWith("permission") ? Response.json(Json.data(permission(GUEST)))
                    : Response.error(401, "not signed in");
        }
        if (session == null || session.user.id != userId) {
            return Response.error(401, "the access token does not belong to user " + userId);
        }
        User user = session.user;
        String action = m.group(2);
        if (path.startsWith("user/") && path.contains("/app/") && action.endsWith("flags")) {
            // the user library's check for a test user
            return Response.json(Json.data(Json.obj("isFlagged", user.tester)));
        }
        Response shelf = library.handle(user, action, request);
        if (shelf != null) {
            return shelf;
        }
        switch (action.replaceAll("/.*", "")) {
            case "profile":
                return profile(user, action, request);
            case "password":
                if (!user.password.equals(request.param("oldPassword"))) {
                    return Response.error(403, "the old password is wrong");
                }
                String newPassword = request.param("newPassword");
                if (newPassword == null || newPassword.length() < 6) {
                    return Response.error(400, "the new password needs at least 6 characters");
                }
                user.password = newPassword;
                return Response.json(Json.data(Json.obj("isSuccess", true)));
            case "gcm":
                // push registration (the account key's push-reg service): app/{app}/user/{id}/gcm/deviceToken/{token}
                user.deviceTokens.add(request.segment(request.segments.length - 1));
                return Response.json(Json.data(Json.obj("isSuccess", true)));
            case "testerflags":
                return Response.json(Json.data(Json.obj("isTester", user.tester, "isGlobalTest", user.tester)));
            case "permission":
                return Response.json(Json.data(permission(user)));
            case "membership":
                return Response.json(Json.data(membership(user)));
            case "corporate":
                if (action.startsWith("corporate/data")) {
                    return Response.json(Json.data(corporateData(user)));
                }
                // no corporate info (data null) for a user of no company: the app takes any as membership
                return Response.json(Json.data(user.company.isEmpty() ? null : Json.obj("id", user.id, "permissionLevel", 1,
                        "remainingDayCount", 30, "companyName", user.company,
                        "companyLogoUrl", "", "hasDisneyContentAccess", true,
                        "hasSkillLaneAccess", true)));
            case "settings":
            case "authorize":
                Map<String, Object> settings = profileOf(user);
                settings.put("language", "en");
                settings.put("hideMature", false);
                return Response.json(Json.data(settings));
            case "devices":
                if (request.method.equals("DELETE")) {
                    user.devices.remove(request.segment(request.segments.length - 1));
                    return Response.json(Json.data(Json.obj("isSuccess", true)));
                }
                List<Object> devices = new ArrayList<>();
                for (Map.Entry<String, String> device : user.devices.entrySet()) {
                    devices.add(Json.obj("deviceClass", "android", "devicePlatform", "android", "deviceLocalId", device.getKey(),
                            "deviceLocalIdText", device.getKey(), "displayName", device.getValue()));
                }
                return Response.json(Json.data(Json.obj("items", devices)));
            case "ispaid":
                return Response.json(Json.data(Json.obj("value", false)));
            case "trial":
                return Response.json(Json.data(Json.obj("isEligible", false, "isActive", false, "remainingDays", 0)));
            case "plans":
                // the user's plans: a corporate membership, and each buffet package bought on Google Play
                List<Object> plans = new ArrayList<>();
                if (!user.company.isEmpty()) {
                    plans.add(Json.obj("subscriptionPlanCode", "corporate", "title", user.company, "isActive", user.membershipExpiry > System.currentTimeMillis(),
                            "subscriptionPlanDescription", java.time.Instant.ofEpochMilli(user.membershipExpiry).toString(), "quotaDayCount", 30, "priceText", ""));
                }
                for (String product : user.playPurchases) {
                    String period = product.replace(DataSet.BUFFET_PLAY_PREFIX, "");
                    if (product.startsWith(DataSet.BUFFET_PLAY_PREFIX) && data.buffetPrices.containsKey(period)) {
                        plans.add(Json.obj("subscriptionPlanCode", period, "title", period, "isActive", true, "isAutoRenewal", true,
                                "isUnlimited", true, "priceText", data.buffetPrices.get(period) + " THB"));
                    }
                }
                return Response.json(Json.data(Json.obj("plans", plans, "disneyPlans", Json.list())));
            case "freemium":
                return Response.json(Json.data(freemium(action, user)));
            case "points":
                return Response.json(Json.data(Json.obj("points", user.points)));
            case "referral":
                return Response.json(Json.data(Json.obj("referralCode", "REF" + user.id, "currentPointsBalance", user.points,
                        "rewardedPoints", user.points, "redeemedPoints", 0, "transactions", "")));
            case "skilllane":
                return skillLane(user, action, request);
            case "canpurchase":
                // a package may be bought while the user holds none (a Google Play or web package)
                String held = null;
                for (String product : user.playPurchases) {
                    held = product.startsWith(DataSet.BUFFET_PLAY_PREFIX) ? product : held;
                }
                return Response.json(Json.data(Json.obj("canPurchase", held == null, "canUseReferralCode", false,
                        "userMessage", held == null ? "" : "You already have the package " + held.substring(DataSet.BUFFET_PLAY_PREFIX.length()) + ".")));
            default:
                return Response.error(404, "no such user endpoint: " + action);
        }
    }

    /**
     * The plan level the user holds: 3 (premium) with a premium package, 2 with the full package
     * (each bought on Google Play or on the web checkout), 1 for a corporate member, else 0.
     */
    static int planLevel(User user) {
        int level = user.company.isEmpty() ? 0 : 1;
        synchronized (user.playPurchases) {
            for (String product : user.playPurchases) {
                String plan = product.startsWith(DataSet.BUFFET_PLAY_PREFIX) ? product.substring(DataSet.BUFFET_PLAY_PREFIX.length()) : "";
                level = Math.max(level, plan.startsWith("prem.") ? 3 : plan.startsWith("full.") ? 2 : 0);
            }
        }
        return level;
    }

    /**
     * The analytics service's subscription summary of a user (api/melnevex/{numeric id}/me/): a
     * user with a plan level (a package, a corporate membership) holds the paid main subscription.
     */
    Response subscription(Request request) throws Exception {
        Matcher m = Pattern.compile("api/melnevex/(\\d+)/me").matcher(request.rest());
        User user = m.matches() ? data.users.get(Integer.parseInt(m.group(1))) : null;
        if (user == null) {
            return Response.error(404, "no such user: " + request.rest());
        }
        boolean member = planLevel(user) > 0;
        return Response.json(Json.data(Json.obj("customerId", String.valueOf(user.id), "permissionLevel", planLevel(user),
                "isPaidForMainSubscription", member, "hasEverPaid", member, "hasEverTrial", false,
                "hasActiveDisneySubscription", false, "isPaidForDisneySubscription", false, "lastPaidProductCode", "")));
    }

    /** The profile: read (GET), updated (POST), and its image's upload target and confirmation. */
    private Response profile(User user, String action, Request request) throws Exception {
        if (action.equals("profile/image/uploadTarget")) {
            String key = UUID.randomUUID().toString().replace("-", "");
            return Response.json(Json.data(Json.obj("uploadUrl", request.root() + request.segment(0) + "/blobs/" + key,
                    "blobKey", key)));
        }
        if (action.equals("profile/image")) {
            String key = request.param("blobKey");
            boolean stored = key != null && data.blobs.containsKey(key);
            if (stored) {
                user.profileImage = key;
            }
            return Response.json(Json.data(Json.obj("isSuccess", stored)));
        }
        boolean saved = false;
        if (request.method.equals("POST")) {
            String first = request.param("firstName");
            String last = request.param("lastName");
            if (first != null) {
                user.displayName = (first + " " + (last == null ? "" : last)).trim();
                saved = true;
            }
        }
        String image = user.profileImage == null ? request.root() + "images/user" + user.id + ".png"
                : request.root() + request.segment(0) + "/blobs/" + user.profileImage;
        String[] names = user.displayName.split(" ", 2);
        return Response.json(Json.data(Json.obj("profileImage", image, "imageUrl", image, "profileImageUrl", image,
                "email", user.email, "emailAddress", user.email, "displayName", user.displayName,
                "firstName", names[0], "lastName", names.length > 1 ? names[1] : "", "userName", user.userName,
                "isVerified", true, "isDevice", false, "isSuccess", saved)));
    }

    /** A new account (app/{app}/register): a valid, unused e-mail and a password of 6 or more. */
    private Response register(Request request) throws Exception {
        String email = request.param("melnevexId");
        String password = request.param("password");
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return Response.error(400, "the e-mail address is not valid");
        }
        if (password == null || password.length() < 6) {
            return Response.error(400, "the password needs at least 6 characters");
        }
        synchronized (data.users) {
            if (data.findUser(email) != null) {
                return Response.error(409, "the e-mail address is already registered");
            }
            int id = data.users.keySet().stream().mapToInt(Integer::intValue).max().orElse(0) + 1;
            String name = (String.valueOf(request.param("firstName")) + " " + String.valueOf(request.param("lastName"))).trim();
            data.users.put(id, new User(id, email, password, email, name, false, ""));
        }
        return Response.json(Json.data(Json.obj("isSuccess", true, "userMessage", "")));
    }

    /**
     * The account's SkillLane link: profile (linked and with which e-mail), connect (the address of
     * SkillLane's sign-in, carrying a one-time code), connect/confirm with that code, disconnect.
     */
    private Response skillLane(User user, String action, Request request) throws Exception {
        switch (action) {
            case "skilllane/profile":
                return Response.json(Json.data(Json.obj("isConnected", user.skillLaneEmail != null, "email", user.skillLaneEmail)));
            case "skilllane/connect":
                user.skillLaneCode = UUID.randomUUID().toString().replace("-", "");
                return Response.json(Json.data(Json.obj("value", request.root() + "skilllane/signin?state=" + user.skillLaneCode)));
            case "skilllane/connect/confirm":
                boolean linked = user.skillLaneCode != null && user.skillLaneCode.equals(request.param("token"));
                if (linked) {
                    user.skillLaneEmail = user.email;
                    user.skillLaneCode = null;
                }
                return Response.json(Json.data(Json.obj("value", String.valueOf(linked))));
            case "skilllane/disconnect":
                user.skillLaneEmail = null;
                return Response.json(Json.data(Json.obj("value", "true")));
            default:
                return Response.error(404, "no such SkillLane endpoint: " + action);
        }
    }

    /** An uploaded file: stored by PUT under its key, served by GET. */
    private Response blob(Request request, String key) {
        if (request.method.equals("PUT")) {
            data.blobs.put(key, request.rawBytes);
            return new Response(201, "text/plain", new byte[0]);
        }
        byte[] bytes = data.blobs.get(key);
        return bytes == null ? Response.error(404, "no such blob") : new Response(200, "application/octet-stream", bytes);
    }

    /** The corporate account's expiry: isexpire tells it, activate renews it for a year. */
    private Response corporateAccount(User user, String action) throws Exception {
        if (user.company.isEmpty()) {
            return Response.error(404, "not a corporate account");
        }
        if (action.equals("activate")) {
            user.membershipExpiry = System.currentTimeMillis() + 365L * 24 * 3600 * 1000;
            return Response.json(Json.data(Json.obj("isSuccess", true)));
        }
        return Response.json(Json.data(Json.obj("isExpire", user.membershipExpiry < System.currentTimeMillis(),
                "expireDate", java.time.Instant.ofEpochMilli(user.membershipExpiry).toString())));
    }

    private Response login(Request request) throws Exception {
        String userName = request.param("userName");
        String password = request.param("password");
        String passwordHash = null;
        Object credential = request.body.get("melnevexCredential");
        if (credential instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) credential;
            userName = map.get("userName") == null ? null : String.valueOf(map.get("userName"));
            passwordHash = map.get("passwordHash") == null ? null : String.valueOf(map.get("passwordHash"));
        }
        User user = userName == null ? null : data.findUser(userName);
        if (user == null && userName != null && userName.matches("\\d+")) {
            // the register flow signs the new account in by its id
            user = data.users.get(Integer.parseInt(userName));
        }
        boolean valid = false;
        if (user != null) {
            if (passwordHash != null) {
                String nonce = request.param("nonce");
                String inner = sha256Hex(user.password + "|" + userName.toLowerCase(Locale.ROOT));
                valid = passwordHash.equalsIgnoreCase(sha256Hex(userName.toUpperCase(Locale.ROOT) + "|" + inner + "|" + nonce));
            } else {
                valid = user.password.equals(password);
            }
        }
        if (!valid) {
            return Response.error(403, "wrong user name or password");
        }
        // A password sign-in registers its device (machineId), up to MAX_DEVICES; the
        // device-management sign-in sends none and only opens a session to remove devices.
        String machineId = request.param("machineId");
        if (machineId != null && !user.devices.containsKey(machineId) && user.devices.size() >= MAX_DEVICES) {
            return Response.json(403, Json.obj("apiVersion", "1", "error", Json.obj("code", 403, "message",
                    "This account is already signed in on " + MAX_DEVICES + " devices", "reason", "MaximumDeviceLimitReached")));
        }
        if (machineId != null) {
            user.devices.put(machineId, String.valueOf(request.param("deviceName")));
        }
        return Response.json(Json.data(authorizeInfo(data.openSession(user))));
    }

    /** The book service's own session calls (RequestSessionId, RefreshToken), answered under "d". */
    private Response sessionService(Request request) throws Exception {
        String op = request.segment(request.segments.length - 1);
        if (op.equals("RequestSessionId")) {
            return Response.json(Json.obj("d", UUID.randomUUID().toString()));
        }
        if (op.equals("RefreshToken")) {
            String token = request.param("token");
            if (token == null || token.isEmpty()) {
                return Response.error(401, "no token");
            }
            return Response.json(Json.obj("d", UUID.randomUUID().toString()));
        }
        return Response.error(404, "no such operation: " + op);
    }

    private Map<String, Object> authorizeInfo(Session session) {
        User user = session.user;
        return Json.obj("accessToken", session.accessToken, "tokenKey", session.accessToken,
                "refreshToken", session.refreshToken, "userId", user.id, "accountId", user.id,
                "melnevexNumericId", user.id, "melnevexMeNumberId", user.id,
                "permissionLevel", user.company.isEmpty() ? 0 : 1, "expiresIn", 3600,
                "isRestricted", false, "isGlobleTest", user.tester, "isCancelled", false,
                "isNewUser", false, "isTester", user.tester, "pin", 0, "hasDisneyContentAccess", !user.company.isEmpty());
    }

    private Map<String, Object> userInfo(User user, Request request) {
        Map<String, Object> info = profileOf(user);
        info.putAll(Json.obj("melnevexMeUserId", user.id, "accountUserId", user.id, "effectiveAppCode", request.segment(2),
                "language", "en", "displayName", user.displayName, "email", user.email));
        return info;
    }

    /** The account's profile (the app's UserProfile3): ids, names, plan level and offline limits. */
    private Map<String, Object> profileOf(User user) {
        String[] names = user.displayName.split(" ", 2);
        return Json.obj("userId", user.id, "melnevexId", String.valueOf(user.id), "melnevexNumericId", user.id,
                "firstName", names[0], "lastName", names.length > 1 ? names[1] : "",
                "permissionLevel", planLevel(user), "canStoreLibraryItems", true,
                "maximumNumberOfDevicesAllowed", MAX_DEVICES, "offlineAccessLifetimeInSeconds", 30 * 24 * 3600,
                "serverTimeUtc", java.time.Instant.now().toString(), "referralCode", "REF" + user.id);
    }

    private Map<String, Object> permission(User user) {
        List<Object> permissions = new ArrayList<>();
        for (String code : user.library) {
            permissions.add(code);
        }
        return Json.obj("permissionLevel", planLevel(user), "accessLevel", planLevel(user),
                "permissions", permissions, "features", Json.list(), "isTestMode", user.tester);
    }

    private Map<String, Object> membership(User user) {
        boolean member = !user.company.isEmpty();
        return Json.obj("displayKind", member ? 1 : 0, "isHidden", !member,
                "expireDateUtc", member ? java.time.Instant.ofEpochMilli(user.membershipExpiry).toString() : null,
                "valueText", member ? "30" : "", "valueUnitText", member ? "days" : "", "value", member ? 30 : 0);
    }

    private Map<String, Object> corporateData(User user) {
        return Json.obj("companyName", user.company, "isCorporate", !user.company.isEmpty(), "userId", user.id);
    }

    /**
     * The user's free reading time left today: the data set's daily quota less what the user has
     * read, which counts on from the first answer the app counts down from.
     */
    static long freemiumSecondsLeft(DataSet data, int userId) {
        Long started = data.freemiumStartedAt.get(userId);
        long read = data.freemiumSecondsRead.getOrDefault(userId, 0L)
                + (started == null ? 0 : (System.currentTimeMillis() - started) / 1000);
        return Math.max(0, data.freemiumDailySeconds - read);
    }

    private Map<String, Object> freemium(String action, User user) {
        // the member's reading clock starts with the first answer the app counts down from: the
        // purchase status (a borrow, the reader), or the config (sign-in) once reading has started
        if (!action.startsWith("freemium/config") || freemiumSecondsLeft(data, user.id) < data.freemiumDailySeconds) {
            data.freemiumStartedAt.putIfAbsent(user.id, System.currentTimeMillis());
        }
        long left = freemiumSecondsLeft(data, user.id);
        long read = data.freemiumDailySeconds - left;
        String remain = String.format(java.util.Locale.US, "%02d:%02d:%02d", left / 3600, left / 60 % 60, left % 60);
        if (action.startsWith("freemium/config")) {
            return Json.obj("displayTimeExtend", "", "displayVipFreeTime", "", "isDisplayTimeExtend", false,
                    "isStartedRead", read > 0, "nextTimeLocal", "", "occursEveryPageSwipe", 0, "occursEveryTime", "",
                    "timeRemain", remain, "displayOnOpen", Json.obj("adsType", "", "isDisplay", false),
                    "displayOnClose", Json.obj("adsType", "", "isDisplay", false), "displayOnReading", Json.obj("adsType", "", "isDisplay", false));
        }
        return Json.obj("isSuccess", true, "isTimeUp", left == 0, "timeRemain", remain, "isPurchased", false);
    }

    private static String sha256Hex(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
