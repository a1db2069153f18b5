/*
 * Turns a profile JSON object into typed fields and back. The constructor reads each key
 * leniently, falling back to empty text, false or 0, and toJson writes the same keys in the same
 * text formats, so a parsed profile can be stored and read again. The registration date uses a
 * day-first pattern with a time in the default zone, while the card dates use a year-first day
 * pattern in UTC. Any date that cannot be parsed stays null and is left out on the way back.
 */
package melnevex.lib.audio.account;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class UserProfile {

    /**
     * JSON key names shared by the constructor and toJson; changing one changes both the read and
     * the written form.
     */
    private static final String EMAIL = "Email";
    private static final String FIRST_NAME = "FirstName";
    private static final String LAST_NAME = "LastName";
    private static final String IS_TEST = "IsTest";
    private static final String REGIS_DATE = "RegisDate";
    private static final String IS_THE1_CARD_USER = "IsThe1CardUser";
    private static final String THE1_CARD_NUMBER = "The1CardNumber";
    private static final String THE1_CARD_CURRENT_REWARD_POINTS = "The1CardCurrentRewardPoints";
    private static final String THE1_CARD_LAST_UPDATE = "The1CardLastUpdate";
    private static final String THE1_CARD_POINT_EXPIRE_DATE = "The1CardPointExpireDate";
    private static final String THE1_CARD_EXPIRING_POINTS = "The1CardExpiringPoints";

    private String email;
    private String firstName;
    private String lastName;
    private boolean test;
    private Date registerDate;

    // The 1 Card
    private boolean the1CardUser;
    private String the1CardNumber;
    private int the1CardCurrentRewardPoints;
    private Date the1CardLastUpdate;
    private Date the1CardPointExpireDate;
    private int the1CardExpiringPoints;

    public UserProfile(JSONObject data) {
        // optString gives empty text for a missing key, so these text fields are not null after
        // construction.
        email = data.optString(EMAIL);
        firstName = data.optString(FIRST_NAME);
        lastName = data.optString(LAST_NAME);
        test = data.optBoolean(IS_TEST);

        // An empty or badly formed RegisDate only prints a stack trace and leaves registerDate
        // null, which toJson then leaves out.
        String regisDate = data.optString(REGIS_DATE);
        SimpleDateFormat rgsDs = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        try {
            registerDate = rgsDs.parse(regisDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        the1CardUser = data.optBoolean(IS_THE1_CARD_USER);
        the1CardNumber = data.optString(THE1_CARD_NUMBER);
        // optInt yields 0 when the key is missing or is not a number.
        the1CardCurrentRewardPoints = data.optInt(THE1_CARD_CURRENT_REWARD_POINTS);

        // A missing key yields the fallback date, but a JSON null comes back as the text null, so
        // that case is mapped to the same fallback here.
        String lastUpdatedDate = data.optString(THE1_CARD_LAST_UPDATE, "2011/07/01");
        if (lastUpdatedDate == null || lastUpdatedDate.equals("null")) {
            lastUpdatedDate = "2011/07/01";
        }
        String expireDate = data.optString(THE1_CARD_POINT_EXPIRE_DATE, "2011/07/01");
        if (expireDate == null || expireDate.equals("null")) {
            expireDate = "2011/07/01";
        }
        // One UTC formatter parses both card dates, and they share a try block, so a bad
        // last-update value also leaves the expire date unparsed and null.
        SimpleDateFormat lastUpdatedSdf = new SimpleDateFormat("yyyy/MM/dd");
        lastUpdatedSdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            the1CardLastUpdate = lastUpdatedSdf.parse(lastUpdatedDate);
            the1CardPointExpireDate = lastUpdatedSdf.parse(expireDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        the1CardExpiringPoints = data.optInt(THE1_CARD_EXPIRING_POINTS);
    }

    public String getEmail() {
        return  email;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public Date getRegisterDate() {
        return registerDate;
    }

    public int getCurrentRewardPoints() {
        return the1CardCurrentRewardPoints;
    }

    public int getExpiringPoints() {
        return the1CardExpiringPoints;
    }

    public Date getLastUpdate() {
        return the1CardLastUpdate;
    }

    public String getCardNumber() {
        return the1CardNumber;
    }

    public Date getPointExpireDate() {
        return the1CardPointExpireDate;
    }

    public boolean isThe1CardUser() {
        return the1CardUser;
    }

    public boolean isTest() { return  test; }

    /**
     * Builds a new object on each call; a JSONException is printed rather than thrown, so the
     * caller always gets an object, possibly without the keys after the failing put.
     */
    public JSONObject toJson() {
        JSONObject data = new JSONObject();

        try {
            data.put(EMAIL, email);
            data.put(FIRST_NAME, firstName);
            data.put(LAST_NAME, lastName);
            data.put(IS_TEST, test);

            // Same pattern and default zone as the constructor, so a registration date written
            // here parses back to the same instant.
            SimpleDateFormat rgsDs = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            // A null registerDate is left out, as the profile JSON it came from had no valid one.
            if (registerDate != null) {
                data.put(REGIS_DATE, rgsDs.format(registerDate));
            }

            data.put(IS_THE1_CARD_USER, the1CardUser);
            data.put(THE1_CARD_NUMBER, the1CardNumber);
            data.put(THE1_CARD_CURRENT_REWARD_POINTS, the1CardCurrentRewardPoints);
            // Formats in UTC, the zone the constructor parses card dates in.
            SimpleDateFormat lastUpdatedSdf = new SimpleDateFormat("yyyy/MM/dd");
            lastUpdatedSdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            // A card date that failed to parse is null and is left out, as put removes a key given
            // null.
            String uDs = the1CardLastUpdate != null ? lastUpdatedSdf.format(the1CardLastUpdate) : null;
            String eDs = the1CardPointExpireDate != null ? lastUpdatedSdf.format(the1CardPointExpireDate) : null;
            data.put(THE1_CARD_LAST_UPDATE, uDs);
            data.put(THE1_CARD_POINT_EXPIRE_DATE, eDs);
            data.put(THE1_CARD_EXPIRING_POINTS, the1CardExpiringPoints);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return data;
    }
}
