package melnevex.libv3.shop.detail.audio.info;

import java.io.Serializable;

/**
 * The lines of an audiobook's information panel, as display text.
 */
public interface AudioDetailDisplay extends Serializable {
    String getDescription();

    String getLanguage();

    String getFormattedSaleDate();

    String getIsbn();

    String getSize();

    String getChapter();

    String getCountry();

    String getDuration();

    String getType();
}
