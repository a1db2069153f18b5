/*
 * Fits a magazine record to the same display interface as books, so the book detail fragment can
 * show it. Per-issue fields come from the record's available issue, and file fields come from that
 * issue's PDF information. The two helper checks keep each getter away from a null issue or null
 * PDF info, and the getters fall back to "", "-" or 0. Only PDF is ever listed as a format.
 */
package melnevex.libv3.shop.detail.book.info;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import app.config.AppFeatureFlags;
import melnevex.lib.content.ContentFormat2;
import melnevex.lib.utils.DateUtils2;
import melnevex.libv3.servicev4.shop.detail.magazine.model.MagazineDetailInfo;

import org.apache.commons.lang3.StringUtils;

public class MagazineDetailDisplayImpl implements BookDetailDisplay {

    private MagazineDetailInfo info;

    public MagazineDetailDisplayImpl(MagazineDetailInfo info) {
        this.info = info;
    }

    /**
     * True when the record has an available issue. Every per-issue getter checks this first.
     */
    private boolean hasAvailableIssue() {
        if (info.getAvailableIssue() != null) {
            return true;
        } else {
            return false;
        }
    }

    private boolean hasPdfContent() {
        // The && short-circuits, so getPdfContentInfo is never called on a null issue.
        if (hasAvailableIssue() && info.getAvailableIssue().getPdfContentInfo() != null) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public String getSummary() {
        if (!TextUtils.isEmpty(info.getSummary())) {
            return info.getSummary();
        } else {
            return "";
        }
    }

    @Override
    public String getLanguage() {
        if (!TextUtils.isEmpty(info.getLanguage())) {
            return info.getLanguage();
        } else {
            return "";
        }
    }

    @Override
    public String getFormattedSaleDate() {
        // Both the issue and a non-empty sale date are needed; otherwise the result is "".
        if (hasAvailableIssue() && !TextUtils.isEmpty(info.getAvailableIssue().getMelnevexSaleDate())) {
            return DateUtils2.convertDateFormat(info.getAvailableIssue().getMelnevexSaleDate(), AppFeatureFlags.API_DATE_FORMAT, "MMMM d , yyyy");
        } else {
            return "";
        }
    }

    @Override
    public String getIsbn() {
        // Without an issue this returns "", so the screen shows ": " rather than ": null".
        if (hasAvailableIssue()) {
            return info.getAvailableIssue().getIsbn();
        } else {
            return "";
        }
    }

    @Override
    public String getSize() {
        // Gives "-" when there is no issue or no PDF information, matching the book fallback.
        if (hasPdfContent()) {
            return info.getAvailableIssue().getPdfContentInfo().getTotalPagesSizeDisplayText();
        } else {
            return "-";
        }
    }

    @Override
    public String getInteractiveSize() {
        // Gives "" when the issue or its PDF information is missing.
        if (hasPdfContent()) {
            return info.getAvailableIssue().getPdfContentInfo().getInteractiveSizeDisplayText();
        } else {
            return "";
        }
    }

    @Override
    public int getPageCount() {
        // Returns 0 without PDF information; the fragment shows it as ": 0".
        if (hasPdfContent()) {
            return info.getAvailableIssue().getPdfContentInfo().getPageCount();
        } else {
            return 0;
        }
    }

    @Override
    public String getCountry() {
        if (!TextUtils.isEmpty(info.getCountry())) {
            return info.getCountry();
        } else {
            return "";
        }
    }

    @Override
    public String getType() {
        // At most one format is added, so the list holds zero or one entry.
        List<String> listFormat = new ArrayList<>();
        if (hasPdfContent()) {
            listFormat.add(ContentFormat2.PDF.getDisplayName());
        }

        String contentFormatText = "";
        // Example with display name P: the loop gives "P , ", trim gives "P ,", and chop returns
        // "P ". An empty list yields "".
        for (String s : listFormat) {
            contentFormatText = contentFormatText.concat(s).concat(" , ");
        }
        // chop drops the trailing comma left by the loop
        return StringUtils.chop(contentFormatText.trim());
    }
}
