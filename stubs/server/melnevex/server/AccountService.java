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

    private static final Pattern USER_PATH = Pattern.compile("(?:^|/)user/(\\d+)(?:/|$)(.*)");

    private final DataSet data;

    AccountService(DataSet data) {
        this.data = data;
    }

    Response handle(String service, Request request) throws Exception {
        String path = request.rest();
        if (service.equals("melnevex_service")) {
            return sessionService(request);
        }
        if (path.endsWith("login/facebook") || path.endsWith("login/facebook/devicemanagement")) {
            return Response.error(403, "Facebook sign-in is not available");
        }
        if (path.matches("app/[^/]+/login(/devicemanagement|/device)?") || path.equals("login")) {
            return login(request);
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
        Matcher m = USER_PATH.matcher(path);
        if (!m.find()) {
            return Response.error(404, "no such endpoint: " + request.path);
        }
        int userId = Integer.parseInt(m.group(1));
        if (session == null || session.user.id != userId) {
            return Response.error(401, "the access token does not belong to user " + userId);
        }
        User user = session.user;
        String action = m.group(2);
        if (path.startsWith("user/") && path.contains("/app/") && action.endsWith("flags")) {
            // the user library's check for a test user
            return Response.json(Json.data(Json.obj("isFlagged", user.tester)));
        }
        switch (action.replaceAll("/.*", "")) {
            case "profile":
                return Response.json(Json.data(Json.obj("profileImage", request.root() + "images/user" + user.id + ".png",
                        "imageUrl", request.root() + "images/user" + user.id + ".png", "email", user.email,
                        "displayName", user.displayName, "userName", user.userName)));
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
                return Response.json(Json.data(Json.obj("id", user.id, "permissionLevel", user.company.isEmpty() ? 0 : 1,
                        "remainingDayCount", user.company.isEmpty() ? 0 : 30, "companyName", user.company,
                        "companyLogoUrl", "", "hasDisneyContentAccess", false)));
            case "settings":
            case "authorize":
                return Response.json(Json.data(Json.obj("userId", user.id, "language", "en", "hideMature", false)));
            case "devices":
                return Response.json(Json.data(Json.list(Json.obj("deviceClass", "android", "deviceLocalId",
                        "robolectric", "deviceName", "Robolectric"))));
            case "ispaid":
                return Response.json(Json.data(Json.obj("value", false)));
            case "trial":
                return Response.json(Json.data(Json.obj("isEligible", false, "isActive", false, "remainingDays", 0)));
            case "freemium":
                return Response.json(Json.data(freemium(action)));
            case "points":
                return Response.json(Json.data(Json.obj("points", 0)));
            default:
                return Response.error(404, "no such user endpoint: " + action);
        }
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
                "isNewUser", false, "isTester", user.tester, "pin", 0, "hasDisneyContentAccess", false);
    }

    private Map<String, Object> userInfo(User user, Request request) {
        String app = request.segment(2);
        return Json.obj("userId", user.id, "melnevexMeUserId", user.id, "accountUserId", user.id,
                "effectiveAppCode", app, "language", "en", "displayName", user.displayName, "email", user.email);
    }

    private Map<String, Object> permission(User user) {
        List<Object> permissions = new ArrayList<>();
        for (String code : user.library) {
            permissions.add(code);
        }
        return Json.obj("permissionLevel", user.company.isEmpty() ? 0 : 1, "accessLevel", user.company.isEmpty() ? 0 : 1,
                "permissions", permissions, "features", Json.list(), "isTestMode", user.tester);
    }

    private Map<String, Object> membership(User user) {
        boolean member = !user.company.isEmpty();
        return Json.obj("displayKind", member ? 1 : 0, "isHidden", !member,
                "expireDateUtc", member ? "2030-01-01T00:00:00Z" : null,
                "valueText", member ? "30" : "", "valueUnitText", member ? "days" : "", "value", member ? 30 : 0);
    }

    private Map<String, Object> corporateData(User user) {
        return Json.obj("companyName", user.company, "isCorporate", !user.company.isEmpty(), "userId", user.id);
    }

    private Map<String, Object> freemium(String action) {
        if (action.startsWith("freemium/config")) {
            return Json.obj("displayTimeExtend", "", "displayVipFreeTime", "", "isDisplayTimeExtend", false,
                    "isStartedRead", false, "nextTimeLocal", "", "occursEveryPageSwipe", 0, "occursEveryTime", "",
                    "timeRemain", "0");
        }
        return Json.obj("isTimeUp", true, "timeRemain", "0", "isPurchased", false);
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
