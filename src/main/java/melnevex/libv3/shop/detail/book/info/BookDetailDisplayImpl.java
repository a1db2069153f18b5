/*
 * Maps a book detail record onto the display interface the book detail fragment reads. Text fields
 * that are null or empty become "". Size and page count take PDF information first and EPUB
 * information second. The type lists every format that is present.
 */
package melnevex.libv3.shop.detail.book.info;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import app.config.AppFeatureFlags;
import melnevex.lib.content.ContentFormat2;
import melnevex.lib.utils.DateUtils2;
import melnevex.libv3.servicev4.shop.detail.book.model.BookDetailInfo;

import org.apache.commons.lang3.StringUtils;

public class BookDetailDisplayImpl implements BookDetailDisplay {

    private BookDetailInfo info;

    public BookDetailDisplayImpl(BookDetailInfo info) {
        this.info = info;
    }

    @Override
    public String getSummary() {
        // Returns "" for a null or empty summary; the same pattern covers language and country.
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
        // A missing date gives ""; otherwise it is converted from the API format to the long month
        // pattern.
        if (!TextUtils.isEmpty(info.getMelnevexSaleDate())) {
            return DateUtils2.convertDateFormat(info.getMelnevexSaleDate(), AppFeatureFlags.API_DATE_FORMAT, "MMMM d , yyyy");
        } else {
            return "";
        }
    }

    @Override
    public String getIsbn() {
        // Passed through unchecked, so a null ISBN shows as ": null".
        return info.getIsbn();
    }

    @Override
    public String getSize() {
        // When both formats exist, PDF wins. EPUB shows its raw byte count plus " Bytes", and "-"
        // stands in when neither is present.
        if (info.getPdfContentInfo() != null) {
            return info.getPdfContentInfo().getTotalPagesSizeDisplayText();
        } else if (info.getEpubContentInfo() != null) {

            return info.getEpubContentInfo().getFileSizeInBytes() + " Bytes";
        } else {
            return "-";
        }
    }

    @Override
    public String getInteractiveSize() {
        // Only PDF provides this value; EPUB-only books get "".
        if (info.getPdfContentInfo() != null) {
            return info.getPdfContentInfo().getInteractiveSizeDisplayText();
        } else {
            return "";
        }
    }

    @Override
    public int getPageCount() {
        // Follows the same PDF-then-EPUB order as getSize, and returns 0 when neither is present.
        if (info.getPdfContentInfo() != null) {
            return info.getPdfContentInfo().getPageCount();
        } else if (info.getEpubContentInfo() != null) {
            return info.getEpubContentInfo().getPageCount();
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
        // PDF is added before EPUB, so the order of the text is fixed.
        List<String> listFormat = new ArrayList<>();

        if (info.getPdfContentInfo() != null) {
            listFormat.add(ContentFormat2.PDF.getDisplayName());
        }

        if (info.getEpubContentInfo() != null) {
            listFormat.add(ContentFormat2.Epub.getDisplayName());
        }

        String contentFormatText = "";
        // Example with display names A and B: the loop builds "A , B , ", trim leaves "A , B ,",
        // and chop returns "A , B ". With no formats, the result is "".
        for (String s : listFormat) {
            contentFormatText = contentFormatText.concat(s).concat(" , ");
        }
        // chop drops the trailing comma left by the loop
        return StringUtils.chop(contentFormatText.trim());
    }
}
