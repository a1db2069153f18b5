/*
 * Holds a user's profile details and normalizes them for display, with getters that turn null
 * strings into "" or, for names, "n/a". Objects come from three places: Jackson through the
 * annotated fields, the guest constructor, or a JSON string that Gson parses and whose values are
 * copied in through the getters. Gson ignores Jackson's @JsonProperty, so toJson and the String
 * constructor use the Java field names, such as "email", while Jackson uses names such as
 * "emailAddress". The setters change the names, gender, birth date, phone number and image URL.
 */
package melnevex.lib.ookbeeme.service.account2;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.Gson;

import melnevex.lib.utils.DateUtils2;

public class ProfileDetailInfo {
    /**
     * Shared guest profile built by the guest constructor, so its strings other than the names are
     * empty and its birth fields are -1.
     */
    public static ProfileDetailInfo GUEST = new ProfileDetailInfo("Guest", "", true);
    @JsonProperty("emailAddress")
    private String email;
    @JsonProperty("birthYear")
    private int birthYear;
    @JsonProperty("birthMonth")
    private int birthMonth;
    @JsonProperty("birthDay")
    private int birthDay;
    @JsonProperty("isVerified")
    private boolean isVerified;
    @JsonProperty("isDevice")
    private boolean isDevice;
    @JsonProperty("profileImageUrl")
    private String profileImageUrl;
    @JsonProperty("registrationDate")
    private String registrationDate;
    @JsonProperty("firstName")
    private String firstName;
    @JsonProperty("lastName")
    private String lastName;
    @JsonProperty("gender")
    private String gender;
    @JsonProperty("dateOfBirth")
    private String dateOfBirth;
    @JsonProperty("mobilePhoneNumber")
    private String mobilePhoneNumber;

    public ProfileDetailInfo() {

    }

    /**
     * With isGuest true, every string except the names is set to "" and each birth field to -1, so
     * the getters return these values instead of their null fallbacks.
     */
    public ProfileDetailInfo(String firstName, String lastName, boolean isGuest) {
        if (isGuest) {
            this.email = "";
            this.birthYear = -1;
            this.birthMonth = -1;
            this.birthDay = -1;
            this.isVerified = false;
            this.isDevice = false;
            this.profileImageUrl = "";
            this.registrationDate = "";
            this.firstName = firstName;
            this.lastName = lastName;
            this.gender = "";
            this.dateOfBirth = "";
            this.mobilePhoneNumber = "";
        }
    }

    /**
     * The parsed copy's values pass through the getters, so this object stores normalized values.
     * For example, a missing email becomes "", a missing first name becomes "n/a", and a date of
     * birth containing "T" is already formatted. Each copied value is then logged at debug level.
     */
    public ProfileDetailInfo(String json) {
        ProfileDetailInfo profileDetailInfo = new Gson().fromJson(json, ProfileDetailInfo.class);
        Log.d("20210424", "ProfileUserInfo profileDetailInfo: " + profileDetailInfo);
        this.email = profileDetailInfo.getEmail();
        Log.d("20210424", "ProfileUserInfo mEmailAddress: " + email);
        this.birthYear = profileDetailInfo.getBirthYear();
        Log.d("20210424", "ProfileUserInfo mBirthYear: " + birthYear);
        this.birthMonth = profileDetailInfo.getBirthMonth();
        Log.d("20210424", "ProfileUserInfo mBirthMonth: " + birthMonth);
        this.birthDay = profileDetailInfo.getBirthDay();
        Log.d("20210424", "ProfileUserInfo mBirthDay: " + birthDay);
        this.isVerified = profileDetailInfo.isVerified();
        Log.d("20210424", "ProfileUserInfo profileDetailInfo: " + isVerified);
        this.isDevice = profileDetailInfo.isDevice();
        Log.d("20210424", "ProfileUserInfo mIsDevice: " + isDevice);
        this.profileImageUrl = profileDetailInfo.getProfileImageUrl();
        Log.d("20210424", "ProfileUserInfo mProfileImageUrl: " + profileImageUrl);
        this.registrationDate = profileDetailInfo.getRegistrationDate();
        Log.d("20210424", "ProfileUserInfo mRegistrationDate: " + registrationDate);
        this.firstName = profileDetailInfo.getFirstName();
        Log.d("20210424", "ProfileUserInfo mFirstName: " + firstName);
        this.lastName = profileDetailInfo.getLastName();
        Log.d("20210424", "ProfileUserInfo mLastName: " + lastName);
        this.gender = profileDetailInfo.getGender();
        Log.d("20210424", "ProfileUserInfo mGender: " + gender);
        this.dateOfBirth = profileDetailInfo.getDateOfBirth();
        Log.d("20210424", "ProfileUserInfo mDateOfBirth: " + dateOfBirth);
        this.mobilePhoneNumber = profileDetailInfo.getMobilePhoneNumber();
        Log.d("20210424", "ProfileUserInfo mMobilePhoneNumber: " + mobilePhoneNumber);
    }

    /**
     * Birth fields are -1 for the guest profile and 0 when the source JSON lacks them.
     */
    public int getBirthDay() {
        return birthDay;
    }

    public int getBirthMonth() {
        return birthMonth;
    }

    public int getBirthYear() {
        return birthYear;
    }

    /**
     * Null gives "". A value containing "T" is handed whole to DateUtils2.formatDate with
     * "yyyy-MM-dd"; any other value is returned unchanged.
     */
    public String getDateOfBirth() {
        if (dateOfBirth == null) return "";
        if (dateOfBirth.contains("T")) {
            String[] split = dateOfBirth.split("T");
            String tmp = split[0];
            return DateUtils2.formatDate(dateOfBirth, "yyyy-MM-dd");
        }
        return dateOfBirth;
    }

    public String getEmail() {
        return email == null ? "" : email;
    }

    /**
     * A null name reads as "n/a" rather than "", so getFullName shows "n/a" for a missing half.
     */
    public String getFirstName() {
        return firstName == null ? "n/a" : firstName;
    }

    public String getGender() {
        return gender == null ? "" : gender;
    }

    public String getLastName() {
        return lastName == null ? "n/a" : lastName;
    }

    public String getMobilePhoneNumber() {
        return mobilePhoneNumber == null ? "" : mobilePhoneNumber;
    }

    /**
     * Joins the names with two spaces; when both are null the result is "n/a  n/a".
     */
    public String getFullName() {
        return getFirstName() + "  " + getLastName();
    }

    public String getProfileImageUrl() {
        return profileImageUrl == null ? "" : profileImageUrl;
    }

    public String getRegistrationDate() {
        return registrationDate == null ? "" : registrationDate;
    }

    public boolean isVerified() {
        return isVerified;
    }

    public boolean isDevice() {
        return isDevice;
    }

    /**
     * Gson writes the raw fields under their Java names and by default leaves out nulls, so the
     * output can be fed back to the String constructor.
     */
    public String toJson() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    /**
     * Setters store values as given; a null set here reads back through the getter as "" or "n/a".
     */
    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setMobilePhoneNumber(String mobilePhoneNumber) {
        this.mobilePhoneNumber = mobilePhoneNumber;
    }

    /**
     * Prints the raw fields, so nulls show as "null" here, unlike through the getters.
     */
    @Override
    public String toString() {
        return "ProfileDetailInfo{" +
                "mEmailAddress='" + email + '\'' +
                ", mBirthYear=" + birthYear +
                ", mBirthMonth=" + birthMonth +
                ", mBirthDay=" + birthDay +
                ", mIsVerified=" + isVerified +
                ", mIsDevice=" + isDevice +
                ", mProfileImageUrl='" + profileImageUrl + '\'' +
                ", mRegistrationDate='" + registrationDate + '\'' +
                ", mFirstName='" + firstName + '\'' +
                ", mLastName='" + lastName + '\'' +
                ", mGender='" + gender + '\'' +
                ", mDateOfBirth='" + dateOfBirth + '\'' +
                ", mMobilePhoneNumber='" + mobilePhoneNumber + '\'' +
                '}';
    }

    public void setProfileImageUrl(String profileImageUrl) {
        this.profileImageUrl = profileImageUrl;
    }
}
