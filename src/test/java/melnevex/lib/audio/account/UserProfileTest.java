package melnevex.lib.audio.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserProfileTest {

    @Test
    public void cardDatesKeepTheirDayThroughToJsonWestOfUtc() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            JSONObject data = new JSONObject().put("RegisDate", "01/05/2020 10:00:00")
                    .put("The1CardLastUpdate", "2020/06/15").put("The1CardPointExpireDate", "2020/12/31");
            JSONObject saved = new UserProfile(data).toJson();
            assertEquals("2020/06/15", saved.getString("The1CardLastUpdate"));
            assertEquals("2020/12/31", saved.getString("The1CardPointExpireDate"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void aProfileWithoutARegistrationDateStillSaves() throws Exception {
        JSONObject saved = new UserProfile(new JSONObject().put("Email", "a@b.example")).toJson();
        assertEquals("a@b.example", saved.getString("Email"));
        assertFalse(saved.has("RegisDate"));
    }

    @Test
    public void aCardDateInAnotherFormatIsLeftOutOfTheSavedProfile() throws Exception {
        JSONObject saved = new UserProfile(new JSONObject().put("The1CardLastUpdate", "15-06-2020")).toJson();
        assertFalse(saved.has("The1CardLastUpdate"));
    }
}
