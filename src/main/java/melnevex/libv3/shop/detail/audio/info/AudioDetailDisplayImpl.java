/*
 * Adapts a parsed audio detail record to the display interface that the audio detail fragment
 * reads. Most getters pass the record's values through unchanged. Only the sale date is
 * reformatted, and the type is a fixed label.
 */
package melnevex.libv3.shop.detail.audio.info;

import android.text.TextUtils;

import app.config.AppFeatureFlags;
import melnevex.lib.content.ContentFormat2;
import melnevex.lib.utils.DateUtils2;
import melnevex.libv3.servicev4.shop.detail.audio.model.AudioDetailJson;

public class AudioDetailDisplayImpl implements AudioDetailDisplay {

    private AudioDetailJson.AudioDetailInfo info;

    public AudioDetailDisplayImpl(AudioDetailJson.AudioDetailInfo info) {
        this.info = info;
    }

    @Override
    public String getDescription() {
        return info.getDescription();
    }

    @Override
    public String getLanguage() {
        return info.getLanguage();
    }

    @Override
    public String getFormattedSaleDate() {
        // An empty or null sale date returns "" without calling the converter. Otherwise the date
        // is turned from the API format into a pattern with the full month name and a space before
        // the comma.
        if (!TextUtils.isEmpty(info.getSaleDate())) {
            return DateUtils2.convertDateFormat(info.getSaleDate(), AppFeatureFlags.API_DATE_FORMAT, "MMMM d , yyyy");
        } else {
            return "";
        }
    }

    @Override
    public String getIsbn() {
        return info.getIsbn();
    }

    @Override
    public String getSize() {
        // Returned raw. The fragment parses size and duration as numbers.
        return info.getSize();
    }

    @Override
    public String getChapter() {
        return info.getChapter();
    }

    @Override
    public String getCountry() {
        return info.getCountry();
    }

    @Override
    public String getDuration() {
        return info.getDuration();
    }

    @Override
    public String getType() {
        // Does not read the record, so every audio item shows the same type label.
        return ContentFormat2.Audio.getDisplayName();
    }
}
