/*
 * Holds one membership record read from JSON: the display kind, a hidden flag, a UTC expiry
 * string, and a value with its text and unit. getFormattedExpireDate turns the expiry string into
 * display text. MembershipKind lists labelled kind codes 0 to 4, though nothing here converts kind
 * into it.
 */
package melnevex.lib.ookbeeme.service.membership;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.text.SimpleDateFormat;
import java.util.Date;

import melnevex.lib.utils.DateUtils2;

public class MembershipInfo {

    @JsonProperty("displayKind")
    private int kind;
    @JsonProperty("isHidden")
    private boolean hidden;
    @JsonProperty("expireDateUtc")
    private String expireDateUtc;

    /**
     * These defaults apply when the JSON omits the keys. An explicit null in "valueText" still
     * overwrites the default, and getValueText covers that case with "0".
     */
    @JsonProperty("valueText")
    private String valueText = "0";
    @JsonProperty("valueUnitText")
    private String valueUnitText = "day";
    @JsonProperty("value")
    private int value = 0;


    public int getKind() {
        return kind;
    }

    public String getExpireDateUtc() {
        return expireDateUtc;
    }

    /**
     * Returns null when DateUtils2 cannot produce a date. Otherwise it formats in the default
     * locale and time zone on a 12-hour clock with a two-digit year, so 14:05 shows as "02:05 PM"
     * in an English locale.
     */
    public String getFormattedExpireDate() {
        Date date = DateUtils2.parseDate(expireDateUtc);
        if (date != null) {
            SimpleDateFormat df = (SimpleDateFormat) SimpleDateFormat.getInstance();
            String pattern = "dd/MM/yy hh:mm a";
            df.applyPattern(pattern);
            return df.format(date);
        }
        return null;
    }

    public boolean isHidden() {
        return hidden;
    }

    public int getValue() {
        return value;
    }

    public String getValueText() {
        return valueText == null ? "0" : valueText;
    }

    public String getValueUnitText() {
        return valueUnitText;
    }

    /**
     * toString gives the label, and getCode returns the number passed in, which equals each
     * constant's ordinal here.
     */
    public enum MembershipKind {
        HIDDEN("Hidden", 0),
        PERSONAL("Personal", 1),
        TRIAL("Trial", 2),
        CORPERATE("Corporate", 3),
        GANG("Gang", 4);

        private int code;
        private String label;

        MembershipKind(String label, int code) {
            this.label = label;
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        @Override
        public String toString() {
            return label;
        }
    }
}
